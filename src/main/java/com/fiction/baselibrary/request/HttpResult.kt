package com.fiction.baselibrary.request

/**
 * The reply envelope of every API call: a code (0 is success), its message and the data.
 */
class HttpResult<T>(val code: Int, val msg: String?, val data: T?) {
    fun isSuccess() = code == 0
}
