/*
 * Logs the outcome of the identify confirm request. Failure logs the error message after base
 * handling; success ignores the returned data.
 */
package com.pelvavo.pv.presenter

import callback.BaseCallback
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import logging.Logger

internal class UserIdentifyConfirmCallback : BaseCallback<Any?>() {
    override fun onFail(e: ApiException?) {
        super.onFail(e)
        Logger.log("userIdentifyConfirm--onFail-->" + e?.getErrorMessage())
    }

    override fun onSuccess(result: HttpResult<*>?, bean: Any?) {
        Logger.log("userIdentifyConfirm--onSuccess")
    }
}
