/*
 * Related products as the server pages them. RelatedProductData carries the page numbers and the
 * rows. Each row's inWhishlist is a var, so a row can be updated in place after a wishlist change.
 */
package com.pelvaza.giftstomensaccessory.model

/** One page of related products. */
data class RelatedProductData(
    val currentPage: Int? = null,
    val lastPage: Int? = null,
    val data: ArrayList<RelatedProductDataItem>? = null,
    val message: String? = null
)

data class RelatedProductDataItem(
    val id: Int? = null,
    val name: String? = null,
    val coverImagePath: String? = null,
    val defaultVariantId: Int? = null,
    val finalPrice: String? = null,
    val discountPrice: String? = null,
    val originalPrice: String? = null,
    var inWhishlist: Boolean? = null,
    val message: String? = null
)
