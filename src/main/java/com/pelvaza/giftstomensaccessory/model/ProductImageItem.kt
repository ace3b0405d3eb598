/*
 * One product image path, made Parcelable so the image list can travel in an Intent. The parcel
 * holds only the path string, written and read in the same order.
 */
package com.pelvaza.giftstomensaccessory.model

import android.os.Parcel
import android.os.Parcelable

data class ProductImageItem(val imagePath: String? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(imagePath)

    companion object CREATOR : Parcelable.Creator<ProductImageItem> {
        override fun createFromParcel(source: Parcel) = ProductImageItem(source.readString())

        override fun newArray(size: Int) = arrayOfNulls<ProductImageItem>(size)
    }
}
