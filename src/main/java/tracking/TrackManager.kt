package tracking

import android.app.Activity
import com.pelvavo.pv.presenter.UploadRecordCallback
import com.pelvavo.pv.presenter.UploadRecordPresenter
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/** Reports the pages viewed to analytics and to the API. */
class TrackManager private constructor() {
    fun trackPage(pageName: String, pageUrl: String) {
        val page = JSONObject().put("page_name", pageName).put("page_url", pageUrl)
        SensorsDataAPI.sharedInstance().track("PageView", page)
        UploadRecordPresenter().uploadPageViewRecord(page.toString(), UploadRecordCallback())
    }

    /** A top-up of [money] about to be paid on the web. */
    fun trackRecharge(activity: Activity, money: Double) =
        SensorsDataAPI.sharedInstance().track("Recharge", JSONObject().put("page", activity.javaClass.simpleName).put("money", money))

    companion object {
        private val instance = TrackManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
