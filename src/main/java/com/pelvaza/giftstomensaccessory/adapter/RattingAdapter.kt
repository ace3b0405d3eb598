/*
 * Shows product reviews, one ItemReviewBinding row each, with star rating, title, description and
 * reviewer name. A tap on a row reports its position with Constants.itemClick.
 */
package com.pelvaza.giftstomensaccessory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvaza.giftstomensaccessory.databinding.ItemReviewBinding
import com.pelvaza.giftstomensaccessory.model.ProductReviewItem
import com.pelvaza.giftstomensaccessory.utils.Constants

class RattingAdapter(
    private val context: Context,
    private val list: ArrayList<ProductReviewItem>,
    private val itemClick: (Int, String) -> Unit
) : RecyclerView.Adapter<RattingAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemReviewBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemReviewBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val review = list[position]
        // RatingBar takes a Float, so the Int is converted, e.g. 4 becomes 4.0f. A missing rating
        // shows zero stars.
        holder.binding.ratingBar.rating = (review.rating ?: 0).toFloat()
        holder.binding.tvTitle.text = review.title
        holder.binding.tvDescription.text = review.description
        holder.binding.tvUserName.text = review.userName
        // The position is read on tap rather than captured at bind, so it stays right after rows
        // shift.
        holder.binding.root.setOnClickListener { itemClick(holder.bindingAdapterPosition, Constants.itemClick) }
    }
}
