package com.pelvavo.fiction

import android.app.Activity
import com.pelvavo.fiction.view.actvitity.SplashActivity
import com.tencent.common.util.ActivityUtils
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start: launches the app from its launcher, SplashActivity, against the API stand-in on
 * localhost, and prints what the screen then shows. Run alone: mvn test -Dtest=StartApp
 */
class StartApp : ApiTest() {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var intent = shadowOf(splash).nextStartedActivity
        while (intent != null) {
            Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
            val until = System.currentTimeMillis() + 1500
            await { System.currentTimeMillis() > until }
            intent = shadowOf(splash.application).nextStartedActivity
        }
        val top = ActivityUtils.getTopActivity()
        println("Screen: " + top.javaClass.simpleName)
        texts(top).filter { it.isNotEmpty() }.forEach { println("  $it") }
    }
}
