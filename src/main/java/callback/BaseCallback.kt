/*
 * Adapts RequestCallback to onSuccess and onFail. deliver passes on the reply and its parsed data,
 * fail passes on the error, and by default onFail logs the error and shows its message.
 */
package callback

import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.request.RequestCallback

abstract class BaseCallback<T> : RequestCallback<T>() {

    abstract fun onSuccess(result: HttpResult<*>?, t: T?)

    open fun onFail(e: ApiException?) = defaultFailure(e)

    override fun deliver(result: HttpResult<*>, data: T?) = onSuccess(result, data)

    override fun fail(e: ApiException) = onFail(e)
}
