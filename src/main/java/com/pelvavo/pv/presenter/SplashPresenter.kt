/*
 * Issues the startup requests. The common-config and language-list replies go to their own
 * dedicated callbacks, while the hidden-books reply goes to a callback supplied by the caller.
 */
package com.pelvavo.pv.presenter

import android.text.TextUtils
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.BaseView
import com.fiction.baselibrary.util.UserUtils
import http.BaseCallback
import language.LanguageManager
import api.ApiUrls

class SplashPresenter : BasePresenter<BaseView<List<String>>>() {

    fun getCommonConfig() {
        val url = ApiUrls.commonConfig
        val map = mutableMapOf<String, Any>()
        val uid = UserUtils.getUserId()
        map["account_id"] = uid
        post(url, map, CommonConfigCallback())
    }

    fun getHideBooks(callback: BaseCallback<List<String>>) {
        // With no user id the hidden-books request is skipped entirely, so the caller's callback
        // is never invoked.
        if (TextUtils.isEmpty(UserUtils.getUserId())) return
        val url = ApiUrls.hideBooks
        val map = mutableMapOf<String, Any>()
        val uid = UserUtils.getUserId()
        map["account_id"] = uid
        post(url, map, callback)
    }

    fun getLanguageList() {
        LanguageManager.init()
        // LanguageManager.init runs before this check, so it still happens when there is no user
        // id and the request is skipped.
        if (TextUtils.isEmpty(UserUtils.getUserId())) return
        val url = ApiUrls.languageList
        post(url, LanguageListCallback())
    }
}
