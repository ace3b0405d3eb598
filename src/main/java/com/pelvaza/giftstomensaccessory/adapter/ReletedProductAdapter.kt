/*
 * Binds related products into ItemRelatedProductBinding rows. Each row shows the name, the price
 * after the stored currency, a wishlist heart, and a cover image that Glide loads from the image
 * base address. Each of the three tap targets reports the holder's current position with its own
 * constant, so the caller can tell the heart, the cart button and the row apart.
 */
package com.pelvaza.giftstomensaccessory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelvaza.giftstomensaccessory.R
import com.pelvaza.giftstomensaccessory.api.ApiClient
import com.pelvaza.giftstomensaccessory.databinding.ItemRelatedProductBinding
import com.pelvaza.giftstomensaccessory.model.RelatedProductDataItem
import com.pelvaza.giftstomensaccessory.utils.Constants
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import com.pelvaza.giftstomensaccessory.utils.Utils

/**
 * Related product rows. A tap reports the row and what was tapped: the heart (favClick), the
 * cart button (cartClick) or the row itself (itemClick).
 */
class ReletedProductAdapter(
    private val context: Context,
    private val list: ArrayList<RelatedProductDataItem>,
    private val itemClick: (Int, String) -> Unit
) : RecyclerView.Adapter<ReletedProductAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemRelatedProductBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemRelatedProductBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = list[position]
        // Read from preferences on every bind; a missing currency gives an empty prefix.
        val currency = SharePreference.getStringPref(context, SharePreference.currency).orEmpty()
        holder.binding.tvProductName.text = product.name
        // The currency text is joined directly to the formatted price, with no separator.
        holder.binding.tvProductPrice.text = currency.plus(Utils.getPrice(product.finalPrice.toString()))
        // Set on every bind because rows are recycled; a null inWhishlist shows the empty heart.
        holder.binding.ivWishlist.setBackgroundResource(
            if (product.inWhishlist == true) R.drawable.ic_wishlist else R.drawable.ic_diswishlist
        )
        // The cover path is appended to ImageURL.BASE_URL, which ApiClient.getClient fills from
        // the image_url setting.
        Glide.with(context).load(ApiClient.ImageURL.BASE_URL + product.coverImagePath).into(holder.binding.ivProduct)
        holder.binding.ivWishlist.setOnClickListener { itemClick(holder.bindingAdapterPosition, Constants.favClick) }
        holder.binding.btnAddToCart.setOnClickListener { itemClick(holder.bindingAdapterPosition, Constants.cartClick) }
        holder.binding.root.setOnClickListener { itemClick(holder.bindingAdapterPosition, Constants.itemClick) }
    }
}
