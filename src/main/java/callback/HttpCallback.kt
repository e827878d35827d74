/*
 * Same adapter as BaseCallback, but failures go to onFailure, which takes a non-null ApiException
 * and by default logs it and shows its message.
 */
package callback

import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.request.RequestCallback

abstract class HttpCallback<T> : RequestCallback<T>() {

    abstract fun onSuccess(result: HttpResult<*>?, t: T?)

    open fun onFailure(e: ApiException) = defaultFailure(e)

    override fun deliver(result: HttpResult<*>, data: T?) = onSuccess(result, data)

    override fun fail(e: ApiException) = onFailure(e)
}
