/*
 * The main details of one product from the product-detail answer. Prices arrive as strings, and
 * every field is nullable in case the answer leaves it out.
 */
package com.pelvaza.giftstomensaccessory.model

data class ProductInfo(
    val id: Int? = null,
    val name: String? = null,
    val tagApi: String? = null,
    val finalPrice: String? = null,
    val originalPrice: String? = null,
    val discountPrice: String? = null,
    val averageRating: Double? = null,
    val inWhishlist: Boolean? = null,
    val variantName: String? = null,
    val defaultVariantId: Int? = null,
    val coverImagePath: String? = null,
    val retuen_text: String? = null,
    val is_review: Int? = null,
    val productStock: Int? = null,
    val otherDescriptionArray: ArrayList<DescriptionItem>? = null
)
