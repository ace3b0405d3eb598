/*
 * A payment method; isSelect is a var so the payment list can mark one choice.
 */
package com.pelvaza.giftstomensaccessory.model

data class PaymentData(
    val nameString: String? = null,
    val image: String? = null,
    val status: String? = null,
    var isSelect: Boolean? = false
)
