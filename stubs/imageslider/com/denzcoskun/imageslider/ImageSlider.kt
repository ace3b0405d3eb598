/*
 * Stand-in for com.denzcoskun.imageslider (no registry here serves it): a view that pages
 * through the slides' images, loaded with Glide.
 */
package com.denzcoskun.imageslider

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.denzcoskun.imageslider.models.SlideModel

class ImageSlider(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * In this stub, pages change only by swiping: it draws no page dots and never cycles by
     * itself, unlike the library's slider, which offers both.
     */
    fun setImageList(imageList: List<SlideModel>) {
        adapter = object : PagerAdapter() {
            override fun getCount() = imageList.size

            override fun isViewFromObject(view: View, obj: Any) = view == obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(context)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                Glide.with(context).load(imageList[position].imageUrl).into(imageView)
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
    }
}
