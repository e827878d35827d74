/*
 * Fetches account info and unread-feedback state for a UserView. getUserInfo clears the loading
 * state on both error and success and shows the account only when data arrives. getUnReadFeedback
 * passes the hasUnRead flag to showUnRead and ignores a null payload.
 */
package com.pelvavo.pv.presenter

import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.book.UnReadNumBean
import com.github.bean.user.AccountInfo
import http.BaseCallback
import api.ApiUrls
import view.UserView

class UserPresenter : BasePresenter<UserView>() {

    fun getUserInfo() {
        val userUrl = ApiUrls.userInfo
        val map = mutableMapOf<String, Any>()
        var uid = UserUtils.getUserId()
        map["account_id"] = uid
        post(userUrl, map, object : BaseCallback<AccountInfo>() {
            override fun onError(e: ApiException) {
                // On failure the base handling runs first and then the loading indicator is
                // hidden; the view receives no account data.
                super.onError(e)
                mView?.hideLoading()
            }

            override fun onSuccess(type: HttpResult<*>, data: AccountInfo?) {
                if (data != null) {
                    mView?.showList(data)
                }
                // hideLoading runs even when data is null, so the view leaves its loading state
                // whatever the payload.
                mView?.hideLoading()
            }
        })
    }

    fun getUnReadFeedback() {
        val unReadUrl = ApiUrls.unReadFeedback
        val map = mutableMapOf<String, Any>()
        val uid = UserUtils.getUserId()
        map["account_id"] = uid
        post(unReadUrl, map, object : BaseCallback<UnReadNumBean>() {
            override fun onSuccess(type: HttpResult<*>, data: UnReadNumBean?) {
                if (data != null) {
                    mView?.showUnRead(data.hasUnRead)
                }
            }
        })
    }
}
