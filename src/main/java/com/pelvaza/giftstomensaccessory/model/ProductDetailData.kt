package com.pelvaza.giftstomensaccessory.model

data class ProductDetailData(
    val productInfo: ProductInfo? = null,
    val variant: ArrayList<VariantItem>? = null,
    val productImage: ArrayList<ProductImageItem>? = null,
    val productReview: ArrayList<ProductReviewItem>? = null
)

/** A variant group: its name and the values to choose from. */
data class VariantItem(val name: String? = null, val value: ArrayList<String>? = null)

data class ProductReviewItem(
    val title: String? = null,
    val description: String? = null,
    val rating: Int? = null,
    val userName: String? = null
)

data class DescriptionItem(val description: String? = null)

/** The price and stock of one variant, asked for by its sku. */
data class VariantStockData(
    val id: Int? = null,
    val variant: String? = null,
    val finalPrice: String? = null,
    val originalPrice: String? = null,
    val discountPrice: String? = null,
    val stock: Int? = null
)
