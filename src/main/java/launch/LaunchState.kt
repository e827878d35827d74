package launch

import com.fiction.baselibrary.util.PrefUtils

/** Whether this run of the app is its first since install. */
class LaunchState private constructor() {
    private val state = if (PrefUtils.getBoolean("launched", false)) "launch" else "first_launch"

    init {
        PrefUtils.putBoolean("launched", true)
    }

    fun getState() = state

    companion object {
        private val launchState by lazy { LaunchState() }

        @JvmStatic
        fun getInstance() = launchState
    }
}
