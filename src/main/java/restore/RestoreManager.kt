package restore

import com.fiction.baselibrary.util.EventBusUtils
import com.github.bean.database.table.RechargeFailOrder
import events.LoadingEvent
import store.StoreBilling

/**
 * Restores what was paid and not credited: each purchase the store still holds is told to the API.
 * It posts LoadingEvent 1 while it runs and 0 when done, failed when nothing was restored.
 */
class RestoreManager private constructor() {

    fun interface RestoreListener {
        fun onRestoreResult(success: Boolean)
    }

    private var listener: RestoreListener? = null

    fun setRestoreListener(listener: RestoreListener) {
        this.listener = listener
    }

    fun startRestore() {
        EventBusUtils.post(LoadingEvent(1))
        val purchases = StoreBilling.ownedPurchases()
        if (purchases.isEmpty()) return finish(false)
        var left = purchases.size
        var restored = 0
        purchases.forEach { token ->
            billing.PayManager.getInstance().verify(RechargeFailOrder().apply { purchaseToken = token }) { e ->
                if (e == null) restored++
                if (--left == 0) finish(restored > 0)
            }
        }
    }

    private fun finish(success: Boolean) {
        EventBusUtils.post(LoadingEvent(0, !success))
        listener?.onRestoreResult(success)
    }

    companion object {
        private val instance = RestoreManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
