package link

import android.app.Activity
import android.content.Intent
import android.net.Uri
import router.Router

/** Opens a link: a web link in the browser, an app path through [Router]. */
object LinkOpener {
    @JvmStatic
    fun openLink(activity: Activity, link: String?) {
        if (link.isNullOrEmpty()) return
        if (link.startsWith("http://") || link.startsWith("https://")) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } else {
            Router.openUri(activity, Router.buildUri(link))
        }
    }
}
