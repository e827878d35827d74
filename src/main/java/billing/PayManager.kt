/*
 * Runs a store purchase in three steps chained through callbacks. startPay posts the order, the
 * order's number goes with the SKU to StoreBilling, and a good purchase is sent to verify. The
 * caller's PayCallback hears onOrderCreated once the order exists, then onSuccess or onError. The
 * shared instance never has a view attached, so no loading is shown.
 */
package billing

import android.app.Activity
import api.ApiUrls
import callback.BaseCallback
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.github.bean.database.table.RechargeFailOrder
import com.github.bean.zhifu.RechargeOrderBean
import com.pelvavo.pv.presenter.UploadErrorPresenter
import store.StoreBilling

interface PayCallback {
    fun onError(errorCode: Int, errorMsg: String?)

    fun onSuccess()

    /**
     * Called before the store payment starts. The bean may be null when the reply carried no data.
     */
    fun onOrderCreated(orderBean: RechargeOrderBean?)
}

/**
 * Pays through the store: the order is made with the API, the store's billing client takes the
 * payment, and the API is told of the purchase to credit it. A purchase it can't be told of is
 * kept as a failed order and reported.
 */
class PayManager private constructor() : BasePresenter<Any>() {

    fun getLocalPrice(productId: String?): String? = StoreBilling.localPrice(productId)

    fun startPay(
        activity: Activity, userId: String, zhifuId: String, payType: Int, payment: String?, productId: String?, skuId: String?,
        face: Int, money: Double, price: String?, bookId: String, marketId: String, taskId: String, pushId: String, callback: PayCallback
    ) {
        // A null payment or product id is sent as an empty string; platform carries the payType
        // number.
        val order = mapOf(
            "account_id" to userId, "zhifu_id" to zhifuId, "platform" to payType, "payment" to payment.orEmpty(), "product_id" to productId.orEmpty(),
            "book_id" to bookId, "market_id" to marketId, "task_id" to taskId, "push_id" to pushId
        )
        post(ApiUrls.RECHARGE_ORDER, order, object : BaseCallback<RechargeOrderBean>() {
            override fun onSuccess(result: HttpResult<*>?, t: RechargeOrderBean?) {
                callback.onOrderCreated(t)
                // The order number links the store purchase to this order; a null bean passes a
                // null order number.
                StoreBilling.purchase(activity, skuId, t?.orderNo) { code, message, token ->
                    if (code != StoreBilling.OK) return@purchase callback.onError(code, message)
                    // The store SKU, not productId, is kept as the product id that verify sends,
                    // along with the store's purchase token.
                    val paid = RechargeFailOrder().apply { orderNo = t?.orderNo; this.productId = skuId; purchaseToken = token }
                    verify(paid) { e ->
                        if (e == null) callback.onSuccess() else {
                            // A purchase that was paid but not credited is saved locally and
                            // reported with the server's message before the caller hears the
                            // error.
                            paid.save()
                            UploadErrorPresenter().uploadErrorMsgWhenRechargeSuccess(paid.orderNo, e.getErrorMessage())
                            callback.onError(e.code, e.getErrorMessage())
                        }
                    }
                }
            }

            override fun onFail(e: ApiException?) {
                // super.onFail logs the failure and toasts its message. A null exception is then
                // reported as NETWORK_ERROR with no message.
                super.onFail(e)
                callback.onError(e?.code ?: ApiException.NETWORK_ERROR, e?.getErrorMessage())
            }
        })
    }

    /** Tells the API of a paid order; [done] gets null once it is credited. */
    fun verify(order: RechargeFailOrder, done: (ApiException?) -> Unit) =
        post(ApiUrls.VERIFY_PURCHASE, mapOf(
            "order_no" to order.orderNo.orEmpty(), "product_id" to order.productId.orEmpty(), "purchase_token" to order.purchaseToken.orEmpty()
        ), object : BaseCallback<Any?>() {
            override fun onSuccess(result: HttpResult<*>?, t: Any?) = done(null)

            // Every failure reaches done as non-null, so done(null) means only success; a missing
            // exception becomes NETWORK_ERROR.
            override fun onFail(e: ApiException?) = done(e ?: ApiException(ApiException.NETWORK_ERROR, null))
        })

    companion object {
        private val instance = PayManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
