package app

import android.content.Context
import com.fiction.baselibrary.util.ContextHolder

/** The application, for code that has no context of its own. */
class AppHolder private constructor() {
    fun getContext(): Context = ContextHolder.getContext()

    companion object {
        private val instance = AppHolder()

        @JvmStatic
        fun getInstance() = instance
    }
}
