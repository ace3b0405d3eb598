package com.pelvaza.giftstomensaccessory.model

/**
 * One line of the guest cart, kept as JSON in preferences.
 */
data class ProductListItem(
    val image: String? = null,
    val variantId: String? = null,
    val finalPrice: String? = null,
    val discountPrice: String? = null,
    val productId: String? = null,
    var qty: Int? = null,
    val name: String? = null,
    val categoryName: String? = null,
    val returnText: String? = null,
    val variantName: String? = null,
    val originalPrice: String? = null
)
