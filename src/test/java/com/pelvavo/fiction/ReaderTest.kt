package com.pelvavo.fiction

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import com.fiction.baselibrary.util.EventBusUtils
import com.fiction.baselibrary.util.PrefUtils
import com.github.bean.model.PreferenceTagBean
import com.pelvavo.fiction.view.actvitity.EmailLoginActivity
import com.pelvavo.fiction.view.actvitity.MainActivity
import com.pelvavo.fiction.view.actvitity.PreferenceSettingActivity
import com.pelvavo.fiction.view.fragment.PreferenceSettingFragment
import com.pelvavo.reader.reading.ReadActivity
import router.Router
import events.LoginEvent
import login.LoginManager
import message.EventMessage
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.SignInClient

class ReaderTest : ApiTest() {
    /**
     * Collects, in arrival order, the login flag of each LoginEvent and the data of each
     * EventMessage posted on the bus.
     */
    class Bus {
        val events = mutableListOf<Any>()

        @Subscribe
        fun on(event: LoginEvent) = events.add(event.isLogin)

        @Subscribe
        fun on(event: EventMessage<*>) = events.add(event.data!!)
    }

    @Test
    fun loginWarningSignsInOrClosesAndOpensEmailSignIn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bus = Bus().also { EventBusUtils.register(it) }
        // Yields the "login" dialog fragment only while it is added, so a dismissed dialog reads
        // as null.
        val dialog = { main.supportFragmentManager.findFragmentByTag("login")?.takeIf { it.isAdded } }
        // The !! makes a tap fail at once if the dialog is gone.
        val tap = { id: Int -> dialog()!!.requireView().findViewById<View>(id).performClick() }
        LoginManager.getInstance().showLogin()
        await { dialog() != null }
        tap(R.id.btn_email_login)
        assertEquals(EmailLoginActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        // This sign-in button posts a logged-out event and leaves the dialog open.
        tap(R.id.btn_login_type6)
        await { bus.events == listOf(false) }
        assertNotNull(dialog())
        // Gives the sign-in client an account for the next tap; the finally block clears it so
        // later tests start signed out.
        SignInClient.setAccount("token-1")
        try {
            tap(R.id.btn_login_type5)
            await { dialog() == null }
        } finally {
            SignInClient.setAccount(null)
        }
        assertEquals(listOf(false, true), bus.events)
        assertTrue(LoginManager.getInstance().isLogin)
        LoginManager.getInstance().showLogin()
        await { dialog() != null }
        // Closing the dialog posts one more logged-out event, even after the sign-in.
        tap(R.id.btn_close)
        await { dialog() == null }
        assertEquals(listOf(false, true, false), bus.events)
        // Unregistered so that the Bus receives no events from later tests.
        EventBusUtils.unregister(bus)
    }

    @Test
    fun preferenceLinkLoadsTheTagsSendsTheCheckedOnesAndClosesOnClose() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Routes a link from a plain activity and builds whatever activity that link started,
        // using the started intent.
        val open = { link: String ->
            Router.openUriString(from, link)
            Robolectric.buildActivity(PreferenceSettingActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        }
        val dialog = { activity: PreferenceSettingActivity -> activity.supportFragmentManager.findFragmentByTag("preference") as PreferenceSettingFragment? }
        val screen = open("preference")
        await { dialog(screen) != null }
        val view = dialog(screen)!!.requireView()
        // Expected texts in screen order: the close button, each group with its tags, then
        // Confirm.
        assertEquals(listOf("Close", "Genre", "Romance", "Fantasy", "Length", "Short", "Confirm"), texts(view))
        listOf("Fantasy", "Short").forEach { tag -> find<CheckBox>(view) { it is CheckBox && it.text == tag }!!.isChecked = true }
        findText(view, "Confirm").performClick()
        assertTrue(screen.isFinishing)
        // Fantasy and Short map to tag ids "2" and "3", which come back in the result intent.
        assertEquals(listOf("2", "3"), shadowOf(screen).resultIntent.getParcelableArrayListExtra<PreferenceTagBean.TagBean>("tags")!!.map { it.id })
        // The save request may arrive after the screen has finished, so it is awaited; the ids are
        // joined with commas.
        await { server.sent("tag/save_preference").firstOrNull()?.params?.get("tag_ids") == "2,3" }
        // The path form of the link opens the same screen.
        val closing = open("/app/preference/PreferenceSettingActivity")
        await { dialog(closing) != null }
        dialog(closing)!!.requireView().findViewById<View>(R.id.btn_close).performClick()
        await { closing.isFinishing }
    }

    @Test
    fun readerShowsTheChaptersAndOnLeavingTheRecommendations() {
        val opened = Robolectric.buildActivity(ReadActivity::class.java, Intent().putExtra("book_id", "1U9")).setup()
        val reader = opened.get()
        await { "Chapter 2 The Road" in texts(reader) }
        // Opening a book records its id in the "deeplink_books" preference.
        assertTrue(PrefUtils.getString("deeplink_books", "").contains("1U9"))
        reader.onBackPressed()
        await { "Stay Awhile" in texts(reader) }
        findText(reader, "Leave").performClick()
        assertTrue(reader.isFinishing)
        // Destroying the reader sends the read-time report, whose "report" parameter is JSON
        // carrying the book id.
        opened.destroy()
        await { server.sent("report/read_time").isNotEmpty() }
        assertEquals("1U9", JSONObject(server.sent("report/read_time")[0].params["report"]!!).getString("book_id"))
        // With recommendations stored under this key, the second reader shows "Kept" on back press
        // and sends no second exit_recommend request.
        PrefUtils.putString("exit_read_recommend_books", "[{\"book_id\":\"9\",\"title\":\"Kept\"}]")
        val again = Robolectric.buildActivity(ReadActivity::class.java, Intent().putExtra("book_id", "1U9")).setup().get()
        again.onBackPressed()
        assertTrue("Kept" in texts(again))
        assertEquals(1, server.sent("book/exit_recommend").size)
    }
}
