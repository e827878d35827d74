package login

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.fiction.baselibrary.util.EventBusUtils
import com.fiction.baselibrary.util.PrefUtils
import com.fiction.baselibrary.util.UserUtils
import com.pelvavo.fiction.view.fragment.ReaderLoginWarningFragment
import com.tencent.common.util.ActivityUtils
import message.EventMessage
import signin.SignInClient

/** Signing in: whether the user is, the prompt that asks, and the sign-in itself. */
class LoginManager private constructor() {
    var isLogin = false
        private set

    /** Reads again whether the user is signed in. */
    fun refresh() {
        isLogin = UserUtils.getToken().isNotEmpty()
    }

    /** Shows the sign-in prompt on the screen on top. */
    fun showLogin() {
        (ActivityUtils.getTopActivity() as? FragmentActivity)?.let { ReaderLoginWarningFragment().showDialog(it, "login") }
    }

    /** Signs in with the given login type; the outcome goes on the bus as code 1, true or false. */
    fun openAction(type: Int, extras: Bundle?) {
        SignInClient.signIn(type) { token ->
            if (token != null) PrefUtils.putString("token", token)
            refresh()
            EventBusUtils.post(EventMessage(1, token != null))
        }
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
