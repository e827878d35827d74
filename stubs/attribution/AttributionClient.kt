/*
 * Stand-in for the attribution SDK, an ad service whose conversion data comes only from its own
 * servers, which can't be had here. Started at launch, it answers the install's conversion data on
 * the main thread once it has some; it has none unless a test's own call to setConversionData
 * hands it some.
 */
package attribution

import android.content.Context
import com.fiction.baselibrary.util.ThreadUtils

object AttributionClient {
    private var listener: ((Map<String, Any?>) -> Unit)? = null
    private var data: Map<String, Any?>? = null

    fun start(context: Context, listener: (data: Map<String, Any?>) -> Unit) {
        this.listener = listener
        deliver()
    }

    /** Only for tests: the conversion data that arrives for this install, or null for none. */
    fun setConversionData(data: Map<String, Any?>?) {
        this.data = data
        deliver()
    }

    private fun deliver() {
        val answer = data ?: return
        val to = listener ?: return
        ThreadUtils.getMainHandler().post { to(answer) }
    }
}
