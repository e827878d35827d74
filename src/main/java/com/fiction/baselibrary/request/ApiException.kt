package com.fiction.baselibrary.request

/**
 * A failed call: a non-success code from the server, or [NETWORK_ERROR] when no reply came.
 */
class ApiException(
    val code: Int,
    private val errorMessage: String?,
    private val detailMessage: String? = errorMessage
) : Exception(errorMessage) {

    fun getErrorMessage(): String = errorMessage ?: ""

    fun getDetailMessage(): String = detailMessage ?: ""

    companion object {
        const val NETWORK_ERROR = -1
    }
}
