package com.pelvavo.pv.presenter

import android.text.TextUtils
import api.ApiUrls
import callback.BaseCallback
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.PrefUtils
import com.fiction.baselibrary.util.UserUtils
import deeplink.DeepLinkManager
import tools.RetryScheduler

/** Reports the user's ad attribution for the Facebook pixel, retrying a failed report. */
class FBTrackPresenter : BasePresenter<Any>() {

    /** The web deep link's pixel and cookie, for the signed-in user. */
    fun reportUserInfo() {
        if (TextUtils.isEmpty(UserUtils.getUserId())) return
        retryReportUserInfo(
            0, mutableMapOf(
                "account_id" to UserUtils.getUserId(),
                "pixel_id" to PrefUtils.getString("pixel_id", ""),
                "cookie_id" to DeepLinkManager.getInstance().getCookieId().orEmpty()
            )
        )
    }

    /** Sends the report; a failure is sent again, at most [MAX_RETRY] times. */
    fun retryReportUserInfo(retry: Int, map: MutableMap<String, Any>) {
        post(ApiUrls.REPORT_USER_INFO, map, object : BaseCallback<Any?>() {
            override fun onSuccess(result: HttpResult<*>?, t: Any?) {}

            override fun onFail(e: ApiException?) {
                super.onFail(e)
                if (retry < MAX_RETRY) RetryScheduler.schedule(retry + 1) { retryReportUserInfo(retry + 1, map) }
            }
        })
    }

    companion object {
        const val MAX_RETRY = 3
    }
}
