package track

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/** Attributes an open of the app through a link to its ad network and campaign. */
class AttributionTracker private constructor() {
    fun trackOpen(uri: String, network: String, bookId: String, campaign: String, adSet: String) =
        SensorsDataAPI.sharedInstance().track(
            "AttributionOpen",
            JSONObject().put("uri", uri).put("network", network).put("book_id", bookId).put("campaign", campaign).put("ad_set", adSet)
        )

    companion object {
        private val instance = AttributionTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
