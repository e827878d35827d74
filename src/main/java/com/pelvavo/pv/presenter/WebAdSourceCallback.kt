/*
 * Handles the result of the web deep link ad source report. Like AdSourceCallback, it caches the
 * request map as JSON on failure, but it sets no preference on success; it only logs the ad group
 * id passed in.
 */
package com.pelvavo.pv.presenter

import cache.CacheUtil
import callback.BaseCallback
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.JsonUtils
import logging.Logger

internal class WebAdSourceCallback(
    private val adId: String,
    private val map: Map<String, Any>
) : BaseCallback<Any?>() {
    override fun onFail(e: ApiException?) {
        super.onFail(e)
        CacheUtil.saveAdSourceCache(JsonUtils.toJson(map))
        Logger.log("DeepLinkPresenter-->recordAdSource-->fail: ${e?.message}")
    }

    override fun onSuccess(result: HttpResult<*>?, bean: Any?) {
        Logger.log("DeepLinkPresenter-->recordWebAdSource-->adId: $adId")
    }
}
