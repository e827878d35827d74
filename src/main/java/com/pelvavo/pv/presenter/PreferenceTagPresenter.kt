/*
 * Loads the tag set for the current account and hands it to the DataView. It also saves the chosen
 * tags, and the reply to the save is ignored.
 */
package com.pelvavo.pv.presenter

import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.DataView
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.model.PreferenceTagBean
import http.BaseCallback
import api.ApiUrls

/** The tags a reader may prefer, and the ones the reader chose. */
class PreferenceTagPresenter : BasePresenter<DataView<PreferenceTagBean>>() {

    fun getPreferenceTags() {
        val map = mutableMapOf<String, Any>()
        map["account_id"] = UserUtils.getUserId()
        postWithLoading(ApiUrls.PREFERENCE_TAGS, map, object : BaseCallback<PreferenceTagBean>() {
            override fun onSuccess(type: HttpResult<*>, data: PreferenceTagBean?) {
                if (data != null) {
                    // An empty body is dropped, so the view gets no call at all in that case.
                    mView?.onData(data)
                }
            }
        })
    }

    fun savePreferenceTags(tags: List<PreferenceTagBean.TagBean>) {
        val map = mutableMapOf<String, Any>()
        map["account_id"] = UserUtils.getUserId()
        // Tag ids are joined by commas, so tags with ids 3, 7 and 12 are sent as "3,7,12", and an
        // empty list sends an empty string.
        map["tag_ids"] = tags.joinToString(",") { it.id }
        post(ApiUrls.SAVE_PREFERENCE_TAGS, map, object : BaseCallback<Any>() {
            override fun onSuccess(type: HttpResult<*>, data: Any?) {
            }
        })
    }
}
