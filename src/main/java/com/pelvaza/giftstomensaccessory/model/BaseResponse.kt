package com.pelvaza.giftstomensaccessory.model

/**
 * The shop server's answer: status 1 on success, 0 refused (message), 9 session ended.
 */
data class BaseResponse<T>(
    val status: Int? = null,
    val message: String? = null,
    val count: Int? = null,
    val data: T? = null
)

/** The data of an answer that only reports: its message, and for the cart its count and stock flag. */
data class MessageData(val message: String? = null, val count: Int? = null, val isOutOFStock: Int? = null)

/** The body of an HTTP error answer. */
data class ErrorResponse(val status: Int? = null, val message: String? = null)
