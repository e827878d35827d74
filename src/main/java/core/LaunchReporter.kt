package core

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/** Reports to analytics that a launch opened the reader, with the launch's state. */
class LaunchReporter private constructor() {
    fun report(state: String) = SensorsDataAPI.sharedInstance().track("LaunchRead", JSONObject().put("launch_state", state))

    companion object {
        private val instance = LaunchReporter()

        @JvmStatic
        fun getInstance() = instance
    }
}
