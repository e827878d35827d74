/*
 * Talks to the pay API for a PayView. One call loads the payment platforms and their rules, and
 * the other creates a recharge order. Replies reach the view only while one is attached, through
 * mView.
 */
package com.pelvavo.pv.presenter

import api.ApiUrls
import callback.HttpCallback
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.qianbao.RechargePlatformBean
import com.github.bean.zhifu.RechargeOrderBean
import contract.PayView

class PayPresenter : BasePresenter<PayView>() {

    fun getPayPlatformRules() {
        post(ApiUrls.PAY_PLATFORM_RULES, mapOf("account_id" to UserUtils.getUserId()), object : HttpCallback<List<RechargePlatformBean>>() {
            override fun onSuccess(result: HttpResult<*>?, t: List<RechargePlatformBean>?) {
                if (t == null) return
                (t.firstOrNull { it.checked == 1 } ?: t.firstOrNull())?.rules_info?.let { mView?.onZhifuListLoaded(it) }
                mView?.onPlatformsLoaded(t)
            }
        })
    }

    fun rechargeOrder(zhifuId: String, platformCode: Int, payment: String?, bookId: String, marketId: String, taskId: String, pushId: String) {
        postWithLoading(ApiUrls.RECHARGE_ORDER, mapOf(
            "account_id" to UserUtils.getUserId(), "zhifu_id" to zhifuId, "platform" to platformCode, "payment" to payment.orEmpty(),
            "book_id" to bookId, "market_id" to marketId, "task_id" to taskId, "push_id" to pushId
        ), object : HttpCallback<RechargeOrderBean>() {
            override fun onSuccess(result: HttpResult<*>?, t: RechargeOrderBean?) {
                // A success with no body still counts as a failed order and is reported with a
                // null exception.
                if (t != null) mView?.onOrderCreated(t) else mView?.onOrderFailed(null)
            }

            override fun onFailure(e: ApiException) {
                super.onFailure(e)
                mView?.onOrderFailed(e)
            }
        })
    }
}
