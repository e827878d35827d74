package router

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/** Receives the app's VIEW links and hands them to [Router.handleDeepLink]. */
class RouterActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Router.handleDeepLink(this, intent.data)
        finish()
    }
}
