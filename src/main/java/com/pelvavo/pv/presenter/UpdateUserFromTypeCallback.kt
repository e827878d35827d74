/*
 * Clears the cached from-type book id once the update succeeds, so checkUserFromTypeCache stops
 * resending it.
 */
package com.pelvavo.pv.presenter

import cache.CacheUtil
import callback.BaseCallback
import com.fiction.baselibrary.request.HttpResult

internal class UpdateUserFromTypeCallback : BaseCallback<Any?>() {
    override fun onSuccess(result: HttpResult<*>?, bean: Any?) {
        CacheUtil.clearFromTypeBookId()
    }
}
