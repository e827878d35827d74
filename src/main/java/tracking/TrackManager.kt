package tracking

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/** Reports the pages viewed to analytics. */
class TrackManager private constructor() {
    fun trackPage(pageName: String, pageUrl: String) =
        SensorsDataAPI.sharedInstance().track("PageView", JSONObject().put("page_name", pageName).put("page_url", pageUrl))

    companion object {
        private val instance = TrackManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
