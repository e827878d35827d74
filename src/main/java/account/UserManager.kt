package account

import com.fiction.baselibrary.util.JsonUtils
import com.fiction.baselibrary.util.PrefUtils
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.user.User

/** The signed-in user: kept in the preferences as JSON, and signed in while a token is held. */
class UserManager private constructor() {
    fun getUser(): User? = PrefUtils.getString("user", "").takeIf { it.isNotEmpty() }?.let { JsonUtils.fromJson(it, User::class.java) }

    fun isLogin() = UserUtils.getToken().isNotEmpty()

    companion object {
        private val instance = UserManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
