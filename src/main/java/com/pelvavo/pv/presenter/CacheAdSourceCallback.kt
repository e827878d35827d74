/*
 * Handles the result of reposting an ad source map. Unlike AdSourceCallback, it caches nothing on
 * failure and sets no preference on success; it only logs the success.
 */
package com.pelvavo.pv.presenter

import callback.BaseCallback
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import logging.Logger

internal class CacheAdSourceCallback(private val map: Map<String, Any>) : BaseCallback<Any?>() {
    override fun onFail(e: ApiException?) {
        super.onFail(e)
    }

    override fun onSuccess(result: HttpResult<*>?, bean: Any?) {
        Logger.log("DeepLinkPresenter-->recordWebAdSource-->adId: ${map[""].toString()}")
    }
}
