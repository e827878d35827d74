/*
 * Reports an error to the server under the current user id, with an error type that defaults to
 * "recharger". Null remarks or order are sent as empty strings, so both keys are always present.
 */
package com.pelvavo.pv.presenter

import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.BaseView
import com.fiction.baselibrary.util.UserUtils
import api.ApiUrls

class UploadErrorPresenter : BasePresenter<BaseView<Any>>() {

    fun uploadErrorMsg(
        errorType: String = "recharger",
        remarks: String?,
        order: String?
    ) {
        val url = ApiUrls.uploadErrorMsg
        val map = mutableMapOf<String, Any>()
        val uid = UserUtils.getUserId()
        map["account_id"] = uid
        map["error_type"] = errorType
        map["remarks"] = remarks.orEmpty()
        map["order"] = order.orEmpty()
        post(url, map, UploadErrorCallback())
    }

    fun uploadErrorMsgWhenRechargeSuccess(order: String?, msg: String?) {
        // msg is passed as remarks and order as order, which matches the parameter order of
        // uploadErrorMsg.
        uploadErrorMsg("recharger", msg, order)
    }
}
