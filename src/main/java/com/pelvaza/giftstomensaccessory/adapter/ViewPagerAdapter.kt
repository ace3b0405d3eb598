/*
 * Supplies the product image pager with one centre-cropped ImageView per image. Each view is added
 * to the container when created and removed when destroyed. The view itself is the page key, so
 * isViewFromObject compares the view with that key. A tap on any page opens ActImageSlider with
 * the whole list.
 */
package com.pelvaza.giftstomensaccessory.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.pelvaza.giftstomensaccessory.api.ApiClient
import com.pelvaza.giftstomensaccessory.model.ProductImageItem
import com.pelvaza.giftstomensaccessory.ui.activity.ActImageSlider

/**
 * The product's image pager. A tap on an image opens all of them in ActImageSlider.
 */
class ViewPagerAdapter(private val imageList: ArrayList<ProductImageItem>, private val context: Context) : PagerAdapter() {

    override fun getCount() = imageList.size

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context).load(ApiClient.ImageURL.BASE_URL + imageList[position].imagePath).into(imageView)
        // Sends the full list under the key "imageList" but no position; this works because
        // ProductImageItem is Parcelable.
        imageView.setOnClickListener {
            context.startActivity(Intent(context, ActImageSlider::class.java).putParcelableArrayListExtra("imageList", imageList))
        }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
