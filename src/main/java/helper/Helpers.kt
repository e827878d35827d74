package helper

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.pelvavo.ui.feedback.SendFeedBackActivity
import com.tencent.common.util.ActivityUtils
import router.Router

/** A loading message over the screen on top, one at a time. */
object LoadingHelper {
    private var dialog: AlertDialog? = null

    @JvmStatic
    fun show(context: Context, message: String, cancelable: Boolean) {
        val top = ActivityUtils.getTopActivity() ?: return
        // One on another screen goes with that screen.
        if (dialog?.ownerActivity === top) dismiss()
        dialog = AlertDialog.Builder(top).setMessage(message).setCancelable(cancelable).show()
    }

    @JvmStatic
    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}

object LoginHelper {
    @JvmStatic
    fun gotoLogin(activity: Activity) = Router.openUriString(activity, "/app/login/LoginActivity")
}

/** Support is the feedback screen, opened as from the top-up screen (from-type 4). */
object SupportHelper {
    @JvmStatic
    fun openSupport(activity: Activity, topic: String, userId: String) = SendFeedBackActivity.start(activity, 4)
}
