package tracking

import android.app.Activity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/** Reports the pages viewed to analytics. */
class TrackManager private constructor() {
    fun trackPage(pageName: String, pageUrl: String) =
        SensorsDataAPI.sharedInstance().track("PageView", JSONObject().put("page_name", pageName).put("page_url", pageUrl))

    /** A top-up of [money] about to be paid on the web. */
    fun trackRecharge(activity: Activity, money: Double) =
        SensorsDataAPI.sharedInstance().track("Recharge", JSONObject().put("page", activity.javaClass.simpleName).put("money", money))

    companion object {
        private val instance = TrackManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
