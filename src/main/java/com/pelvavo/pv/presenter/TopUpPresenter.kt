/*
 * Loads one page of top-up records for a list view. Results go to showList, and failures go to
 * showError after the base error handling has run.
 */
package com.pelvavo.pv.presenter

import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.BaseView
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.qianbao.TopUpBean
import http.BaseCallback
import api.ApiUrls

class TopUpPresenter : BasePresenter<BaseView<List<TopUpBean>>>() {
    fun getTopUpData(page: Int) {
        val url = ApiUrls.topUp
        val map = mutableMapOf<String, Any>()
        // Pages start at 1 with 20 items each. For example, page 2 gives offset 20 and limit 40,
        // so limit grows with the page number instead of staying at the page size.
        map["offset"] = (page - 1) * 20
        map["limit"] = page * 20
        val uid = UserUtils.getUserId()
        map["account_id"] = uid
        post(url, map, page == 1, object : BaseCallback<List<TopUpBean>>() {
            override fun onError(e: ApiException) {
                super.onError(e)
                mView?.showError(e)
            }

            override fun onSuccess(type: HttpResult<*>, data: List<TopUpBean>?) {
                if (data != null) {
                    mView?.showList(data)
                }
            }
        })
    }
}
