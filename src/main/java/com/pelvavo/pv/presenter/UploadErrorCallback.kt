/*
 * Callback for error uploads that does nothing with a successful reply; any other outcome is left
 * to BaseCallback.
 */
package com.pelvavo.pv.presenter

import com.fiction.baselibrary.request.HttpResult
import http.BaseCallback

class UploadErrorCallback : BaseCallback<Any>() {
    override fun onSuccess(type: HttpResult<*>, data: Any?) {}
}
