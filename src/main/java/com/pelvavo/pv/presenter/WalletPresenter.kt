/*
 * Fetches the current user's wallet balance using the loading variant of post and hands a non-null
 * result to the view's showList. On null data or an error, this presenter passes nothing to the
 * view.
 */
package com.pelvavo.pv.presenter

import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.BaseView
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.qianbao.QianbaoBean
import http.BaseCallback
import api.ApiUrls

class WalletPresenter : BasePresenter<BaseView<QianbaoBean>>() {

    fun getWalletBalance() {
        val walletUrl = ApiUrls.walletBalance
        val map = mutableMapOf<String, Any>()
        var uid = UserUtils.getUserId()
        map["account_id"] = uid
        postWithLoading(walletUrl, map, object : BaseCallback<QianbaoBean>() {
            override fun onSuccess(type: HttpResult<*>, data: QianbaoBean?) {
                if (data != null) {
                    mView?.showList(data)
                }
            }
        })
    }
}
