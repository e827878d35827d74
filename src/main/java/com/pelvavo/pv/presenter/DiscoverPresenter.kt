/*
 * Loads the discover page solutions and the language list for a DiscoverView. Solutions are
 * fetched with GET and DataEnum.CACHE_ONLY, and failures are reported to the view. The language
 * list is saved to CacheUtil as JSON before the view is told, so the cache is updated even when no
 * view is attached.
 */
package com.pelvavo.pv.presenter

import api.ApiUrls
import cache.CacheUtil
import callback.BaseCallback
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.DataEnum
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.JsonUtils
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.app.LanguageItemBean
import com.github.bean.model.SolutionBean
import view.DiscoverView
import java.util.LinkedHashMap

class DiscoverPresenter : BasePresenter<DiscoverView>() {

    fun getPageSolutions(needLoading: Boolean) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["account_id"] = UserUtils.getUserId()
        get(
            ApiUrls.PAGE_SOLUTIONS, map,
            needLoading, DataEnum.CACHE_ONLY, object : BaseCallback<List<SolutionBean?>?>() {
                // Failures reach onSolutionsFail after the base handling. A null list on success
                // is ignored, so the view gets neither callback.
                override fun onFail(e: ApiException?) {
                    super.onFail(e)
                    if (mView != null) {
                        mView!!.onSolutionsFail(e)
                    }
                }

                override fun onSuccess(result: HttpResult<*>?, beans: List<SolutionBean?>?) {
                    if (beans != null && mView != null) {
                        mView!!.onSolutions(beans)
                    }
                }
            }
        )
    }

    fun getLanguageList() {
        // This overload takes no parameter map. A null list neither updates the cache nor notifies
        // the view.
        post(ApiUrls.LANGUAGE_LIST, object : BaseCallback<List<LanguageItemBean?>?>() {
            override fun onSuccess(result: HttpResult<*>?, beans: List<LanguageItemBean?>?) {
                if (beans != null) {
                    CacheUtil.saveLanguageList(JsonUtils.toJson(beans))
                    if (mView != null) {
                        mView!!.onLanguageList(beans)
                    }
                }
            }
        })
    }
}
