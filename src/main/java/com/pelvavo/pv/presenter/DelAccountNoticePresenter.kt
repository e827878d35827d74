/*
 * Sends account deletion and account state requests for the current user id and passes the
 * returned StateBean to the attached DelAccountView. Results are dropped when the bean is null or
 * no view is attached.
 */
package com.pelvavo.pv.presenter

import api.ApiUrls
import callback.BaseCallback
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.app.StateBean
import view.DelAccountView
import java.util.LinkedHashMap

class DelAccountNoticePresenter : BasePresenter<DelAccountView>() {
    fun delAccount(type: Int) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["account_id"] = UserUtils.getUserId()
        map["type"] = type
        // Deletion always shows loading, and the requested type is passed back with the result so
        // the view gets the same type it sent.
        postWithLoading(ApiUrls.DEL_ACCOUNT, map, object : BaseCallback<StateBean>() {
            override fun onSuccess(result: HttpResult<*>?, bean: StateBean?) {
                if (bean != null && mView != null) {
                    mView!!.onDelAccount(bean, type)
                }
            }
        })
    }

    fun getAccountState(loading: Boolean) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["account_id"] = UserUtils.getUserId()
        // The caller decides whether a state check shows loading.
        post(ApiUrls.ACCOUNT_STATE, map, loading, object : BaseCallback<StateBean>() {
            override fun onSuccess(result: HttpResult<*>?, bean: StateBean?) {
                if (bean != null && mView != null) {
                    mView!!.onAccountState(bean)
                }
            }
        })
    }
}
