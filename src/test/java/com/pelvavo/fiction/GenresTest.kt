/*
 * Exercises the genres grid, a category's paged book list and the ranking list against the test
 * server. Each test builds an activity, waits for server data to show as text, taps views, and
 * checks the intent popped by next() and the params the server received. Failure cases change an
 * endpoint's canned reply with data(). The offline test also points AppConfig.baseUrl at an
 * unreachable address before restoring server.url. The login test drives the sign-in dialog
 * through SignInClient.
 */
package com.pelvavo.fiction

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fiction.baselibrary.util.EventBusUtils
import com.pelvavo.fiction.view.actvitity.CategoryBookListActivity
import com.pelvavo.fiction.view.actvitity.CategoryGridActivity
import com.pelvavo.fiction.view.actvitity.RankingActivity
import com.pelvavo.reader.reading.ReadActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import account.UserManager
import com.fiction.baselibrary.util.UserUtils
import config.AppConfig
import message.EventMessage
import message.MessageManager
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import signin.SignInClient

class GenresTest : ApiTest() {
    /**
     * The declared Intent return type makes a call fail at once if no activity was started.
     */
    private fun next(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun genresFillTheGridAndACategoryListsItsBooksPageByPage() {
        val grid = Robolectric.buildActivity(CategoryGridActivity::class.java).setup().get()
        await { "Fantasy" in texts(grid) }
        assertEquals("Genres", MessageManager.getInstance().pageTitle)
        // The report param holds JSON as a string, so the genres page name is searched for as
        // text.
        await { server.sent("report/page_view").any { "\"page_name\":\"genres\"" in it.params["report"]!! } }
        findText(grid, "Fantasy").performClick()
        val open = next()
        // A category tap passes its id and lowercase name to the book list.
        assertEquals(listOf(CategoryBookListActivity::class.java.name, "2", "fantasy"), listOf(open.component!!.className, open.getStringExtra("id"), open.getStringExtra("name")))
        val books = Robolectric.buildActivity(CategoryBookListActivity::class.java, open).setup().get()
        await { "Hearts Apart" in texts(books) }
        // autoLoadMore requests the second page: offset 10 and limit 20 for category 2, after
        // which the list holds 4 items.
        books.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        await { books.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount == 4 }
        assertEquals(listOf("2", "10", "20"), server.sent("category/books")[1].params.let { listOf(it["book_category_id"], it["offset"], it["limit"]) })
        (findText(books, "Hearts Apart").parent as View).performClick()
        assertEquals(listOf(ReadActivity::class.java.name, "501"), next().let { listOf(it.component!!.className, it.getStringExtra("book_id")) })
    }

    @Test
    fun aTapOnTheListsErrorLoadsThePageAgain() {
        // The canned reply is read first so it can be put back after the failing load.
        val saved = java.io.File(folder.root, "category/books.json").readText()
        data("category/books", null)
        val books = Robolectric.buildActivity(CategoryBookListActivity::class.java, Intent().putExtra("id", "2")).setup().get()
        await { "Couldn't load. Tap to try again" in texts(books) }
        data("category/books", saved)
        books.findViewById<View>(R.id.empty_view).performClick()
        await { "Hearts Apart" in texts(books) }
        // The tap on the empty view made the second, successful request.
        assertEquals(2, server.sent("category/books").size)
    }

    @Test
    fun offlineShowsNoNetworkAndTheEmptyViewAsksForASignInThatReloads() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        // No active network and an unreachable base URL make the grid's load fail with the
        // no-network message.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        AppConfig.baseUrl = "http://localhost:1/"
        val grid = Robolectric.buildActivity(CategoryGridActivity::class.java).setup().get()
        await { "No network connection" in texts(grid) }
        shadowOf(connectivity).setActiveNetworkInfo(online)
        AppConfig.baseUrl = server.url
        // With the network back, a tap on the empty view opens the login dialog.
        grid.findViewById<View>(R.id.empty_view).performClick()
        await { grid.supportFragmentManager.findFragmentByTag("login") != null }
        // Posting EventMessage(1, true) makes the grid reload and hide its empty view.
        EventBusUtils.post(EventMessage(1, true))
        await { "Romance" in texts(grid) }
        assertFalse(grid.findViewById<View>(R.id.empty_view).isShown)
    }

    @Test
    fun signingInFromTheLoginDialogKeepsTheAccountTheApiAnswers() {
        val grid = Robolectric.buildActivity(CategoryGridActivity::class.java).setup().get()
        await { "Fantasy" in texts(grid) }
        // dialog() is null until the login fragment is added; facebook() taps btn_login_type5 in
        // it.
        val dialog = { grid.supportFragmentManager.findFragmentByTag("login")?.takeIf { it.isAdded } }
        val facebook = { dialog()!!.requireView().findViewById<View>(R.id.btn_login_type5).performClick() }
        val reply = java.io.File(folder.root, "user/login.json").readText()
        // The first login fails; SignInClient hands back fb-token until finally clears it.
        data("user/login", null)
        SignInClient.setAccount("fb-token")
        try {
            grid.findViewById<View>(R.id.empty_view).performClick()
            await { dialog() != null }
            facebook()
            await { ShadowToast.getTextOfLatestToast() == "no such endpoint: user/login" }
            // After the failed login no token or user is kept, and the dialog stays open for
            // another try.
            assertTrue(UserUtils.getToken().isEmpty() && UserManager.getInstance().getUser() == null && dialog() != null)
            data("user/login", reply)
            facebook()
            // The successful login closes the dialog and reloads the category list.
            await { dialog() == null && server.sent("category/list").size == 2 }
        } finally {
            SignInClient.setAccount(null)
        }
        // The second login sends login_type 5 with the token, and the reload carries account_id
        // u200 from the login reply.
        assertEquals(listOf("5", "fb-token"), server.sent("user/login")[1].params.let { listOf(it["login_type"], it["token"]) })
        assertEquals("u200", server.sent("category/list")[1].params["account_id"])
        assertEquals(1, UserManager.getInstance().getUser()!!.is_paying)
    }

    @Test
    fun rankingListFillsAndABookOpensInTheReader() {
        val ranking = Robolectric.buildActivity(RankingActivity::class.java).setup().get()
        await { "Tide Singer" in texts(ranking) }
        // The ranking request asks with book_status 0.
        assertEquals("0", server.sent("rank/books")[0].params["book_status"])
        (findText(ranking, "Tide Singer").parent as View).performClick()
        assertEquals(listOf(ReadActivity::class.java.name, "802"), next().let { listOf(it.component!!.className, it.getStringExtra("book_id")) })
    }
}
