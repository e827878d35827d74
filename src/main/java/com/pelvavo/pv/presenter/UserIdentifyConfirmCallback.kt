package com.pelvavo.pv.presenter

import callback.BaseCallback
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import logging.Logger

internal class UserIdentifyConfirmCallback : BaseCallback<Any?>() {
    override fun onFail(e1: ApiException?) {
        super.onFail(e1)
        Logger.log("userIdentifyConfirm--onFail-->" + e1?.getErrorMessage())
    }

    override fun onSuccess(result: HttpResult<*>?, bean: Any?) {
        Logger.log("userIdentifyConfirm--onSuccess")
    }
}
