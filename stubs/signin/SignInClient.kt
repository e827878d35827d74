/*
 * Stand-in for the sign-in services behind the login types (a sign-in service can't run here): a
 * sign-in answers on the main thread with the account's token, or null as when the user backs out;
 * it answers null unless a test's own call to setAccount gave it an account.
 */
package signin

import com.fiction.baselibrary.util.ThreadUtils

object SignInClient {
    private var token: String? = null

    /** Only for tests: the token a finished sign-in answers, or null for none. */
    fun setAccount(token: String?) {
        this.token = token
    }

    fun signIn(type: Int, callback: (token: String?) -> Unit) {
        val answer = token
        ThreadUtils.getMainHandler().post { callback(answer) }
    }
}
