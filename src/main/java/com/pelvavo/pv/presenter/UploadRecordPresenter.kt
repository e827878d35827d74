/*
 * Uploads page-view and read-time reports for the current user. Both methods build the same
 * account_id plus report body and differ only in endpoint, and the caller's callback handles the
 * reply.
 */
package com.pelvavo.pv.presenter

import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.BaseView
import com.fiction.baselibrary.util.UserUtils
import http.BaseCallback
import api.ApiUrls

class UploadRecordPresenter : BasePresenter<BaseView<Any>>() {

    /**
     * report is sent exactly as given, so its format is set by the caller.
     */
    fun uploadPageViewRecord(report: String, callback: BaseCallback<Any>) {
        val url = ApiUrls.uploadPageViewRecord
        val map = mutableMapOf<String, Any>()
        val uid = UserUtils.getUserId()
        map["account_id"] = uid
        map["report"] = report
        post(url, map, callback)
    }

    fun uploadReadTimeRecord(report: String, callback: BaseCallback<Any>) {
        val url = ApiUrls.uploadReadTimeRecord
        val map = mutableMapOf<String, Any>()
        val uid = UserUtils.getUserId()
        map["account_id"] = uid
        map["report"] = report
        post(url, map, callback)
    }
}
