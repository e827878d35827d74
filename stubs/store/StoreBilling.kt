/*
 * Stand-in for the store's billing client, a billing service that can't run here. As on a device
 * without the store, it has no product details and holds no purchases, and it answers every
 * payment unpaid (BILLING_UNAVAILABLE) on the main thread. Only a test's own call to setPaid makes
 * a payment go through, with a purchase token.
 */
package store

import android.app.Activity
import com.fiction.baselibrary.util.ThreadUtils

object StoreBilling {
    const val OK = 0
    const val BILLING_UNAVAILABLE = 3
    private var paid = false

    /** Only for tests: whether a payment goes through. */
    fun setPaid(paid: Boolean) {
        this.paid = paid
    }

    /** The product's price in the user's currency, from the store's product details; none here. */
    fun localPrice(productId: String?): String? = null

    /** The purchases waiting for the user to finish paying; none here. */
    fun pendingPurchases(): List<String> = emptyList()

    /** The purchases paid and not yet consumed; none here. */
    fun ownedPurchases(): List<String> = emptyList()

    fun purchase(activity: Activity, productId: String?, orderNo: String?, callback: (code: Int, message: String, token: String?) -> Unit) {
        val ok = paid
        ThreadUtils.getMainHandler().post {
            if (ok) callback(OK, "", "token-$orderNo") else callback(BILLING_UNAVAILABLE, "Billing unavailable", null)
        }
    }
}
