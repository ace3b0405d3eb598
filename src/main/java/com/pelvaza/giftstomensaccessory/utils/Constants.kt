/*
 * Shared string keys, such as the product-id extra a detail screen reads.
 */
package com.pelvaza.giftstomensaccessory.utils

object Constants {
    const val productId = "productId"
    const val favClick = "favClick"
    const val cartClick = "cartClick"
    const val itemClick = "itemClick"
}
