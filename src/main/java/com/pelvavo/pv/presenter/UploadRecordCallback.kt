package com.pelvavo.pv.presenter

import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import http.BaseCallback
import logging.Logger

/** A record report's answer: nothing reaches any view, and a failure is only logged. */
class UploadRecordCallback : BaseCallback<Any>() {
    override fun onSuccess(type: HttpResult<*>, data: Any?) {}

    override fun onError(e: ApiException) = Logger.warn("record upload failed: " + e.getDetailMessage())
}
