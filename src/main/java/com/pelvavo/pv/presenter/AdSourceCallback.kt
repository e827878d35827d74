/*
 * Reacts to the result of the ad source report posted by DeepLinkPresenter.recordAdSource. On
 * failure it keeps the request, and on success it sets the has_set_install_referrer preference.
 */
package com.pelvavo.pv.presenter

import cache.CacheUtil
import callback.BaseCallback
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.JsonUtils
import com.fiction.baselibrary.util.PrefUtils
import logging.Logger

internal class AdSourceCallback(private val map: Map<String, Any>) : BaseCallback<Any?>() {
    override fun onFail(e: ApiException?) {
        super.onFail(e)
        // The whole request map is serialized to JSON and saved, not just the error, so the same
        // fields can be posted again.
        CacheUtil.saveAdSourceCache(JsonUtils.toJson(map))
        Logger.log("DeepLinkPresenter-->recordAdSource-->fail: ${e?.message}")
    }

    override fun onSuccess(result: HttpResult<*>?, bean: Any?) {
        PrefUtils.put("has_set_install_referrer", true)
        Logger.log("DeepLinkPresenter-->recordAdSource-->adId: ${map[""].toString()}")
    }
}
