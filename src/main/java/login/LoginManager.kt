package login

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import callback.BaseCallback
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.JsonUtils
import com.fiction.baselibrary.util.EventBusUtils
import com.fiction.baselibrary.util.PrefUtils
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.user.User
import com.pelvavo.pv.presenter.LoginPresenter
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

    /**
     * Signs in with the given login type, then with the API, keeping the account it answers; the
     * outcome goes on the bus as code 1, true or false.
     */
    fun openAction(type: Int, extras: Bundle?) {
        SignInClient.signIn(type) { token ->
            if (token == null) finish(false) else LoginPresenter().login(type, token, object : BaseCallback<User>() {
                override fun onSuccess(result: HttpResult<*>?, t: User?) {
                    if (t != null) {
                        PrefUtils.putString("account_id", t.account_id.orEmpty())
                        PrefUtils.putString("token", t.token.orEmpty())
                        PrefUtils.putString("create_time", t.create_time.orEmpty())
                        PrefUtils.putString("user", JsonUtils.toJson(t))
                    }
                    finish(t != null)
                }

                override fun onFail(e: ApiException?) {
                    super.onFail(e)
                    finish(false)
                }
            })
        }
    }

    private fun finish(signedIn: Boolean) {
        refresh()
        EventBusUtils.post(EventMessage(1, signedIn))
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
