package common

import com.fiction.baselibrary.util.ContextHolder
import com.fiction.baselibrary.util.PrefUtils
import config.AppConfig

object WebUrls {
    /** The user agreement's page. */
    @JvmStatic
    fun getAgreementUrl() = AppConfig.DEEPLINK_HOST + "agreement"
}

object ResourceUtils {
    @JvmStatic
    fun getString(resId: Int): String = ContextHolder.getContext().getString(resId)
}

/** The products bought on this device and the coins each brought, kept in the preferences. */
class PurchaseRecorder private constructor() {
    fun record(productId: String?, coins: Int) {
        val bought = PrefUtils.getString("purchases", "")
        PrefUtils.putString("purchases", (if (bought.isEmpty()) "" else "$bought,") + "$productId:$coins")
    }

    companion object {
        private val instance = PurchaseRecorder()

        @JvmStatic
        fun getInstance() = instance
    }
}
