/*
 * Shows the product images passed in through the launching intent as a slider and closes when the
 * cancel view is tapped. initView uses _binding, which is set only in setLayout, so setLayout must
 * run before initView.
 */
package com.pelvaza.giftstomensaccessory.ui.activity

import android.util.Log
import android.view.View
import com.denzcoskun.imageslider.models.SlideModel
import com.pelvaza.giftstomensaccessory.api.ApiClient
import com.pelvaza.giftstomensaccessory.base.BaseActivity
import com.pelvaza.giftstomensaccessory.databinding.ActImageSliderBinding
import com.pelvaza.giftstomensaccessory.model.ProductImageItem
import com.pelvaza.giftstomensaccessory.utils.ExtensionFunctions.setSafeOnClickListener

class ActImageSlider : BaseActivity() {

    private lateinit var _binding: ActImageSliderBinding

    override fun setLayout(): View {
        _binding = ActImageSliderBinding.inflate(layoutInflater)
        return _binding.root
    }

    var imgList:ArrayList<ProductImageItem>?=null

    override fun initView() {

        // Reads the parcelable list stored under the "imageList" key by the activity that started
        // this screen.
        imgList = intent.getParcelableArrayListExtra("imageList")

        Log.e("ImageList",imgList.toString())

        val imageList = ArrayList<SlideModel>() // Create image list

        // imgList!! throws if the intent had no "imageList" extra, while an empty list just gives
        // an empty slider.
        for (i in 0 until imgList!!.size){
            // Each slide URL is the base image URL with the item's imagePath appended as is.
            imageList.add(SlideModel(ApiClient.ImageURL.BASE_URL+imgList!![i].imagePath))
        }

        _binding.imageSlider.setImageList(imageList)

        _binding.ivCancle.setSafeOnClickListener {

            finish()

        }
    }
}
