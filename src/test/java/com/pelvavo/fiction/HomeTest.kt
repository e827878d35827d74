/*
 * Checks MainActivity's home page against the canned bookstore/page reply. The checks cover which
 * modules and titles show, banner images and clicks, view-all targets, book taps, ranking tabs,
 * the saved dynamic page and book-exposure events. home() installs a Sensors Analytics track
 * callback that appends each event's name and properties to events, then builds MainActivity and
 * waits for the page text. Tests then read those events and the intents popped by next().
 * CopyOnWriteArrayList lets the callback add events while a test iterates them.
 */
package com.pelvavo.fiction

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.novel.ui.widget.BannerView
import com.pelvavo.fiction.bookstore.BookStoreSubAdapter
import com.pelvavo.fiction.view.actvitity.BookDetailActivity
import com.pelvavo.fiction.view.actvitity.CategoryBookListActivity
import com.pelvavo.fiction.view.actvitity.CategoryGridActivity
import com.pelvavo.fiction.view.actvitity.MainActivity
import com.pelvavo.fiction.view.actvitity.RankingActivity
import com.pelvavo.reader.reading.ReadActivity
import com.pelvavo.ui.main.bookstore.ViewAllActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

class HomeTest : ApiTest() {
    private val events = CopyOnWriteArrayList<Pair<String, JSONObject>>()

    private fun home(): MainActivity {
        // The callback is installed before the activity is built, so events from the first layout
        // are caught.
        SensorsDataAPI.sharedInstance().setTrackEventCallBack { name, properties -> events.add(name to properties) }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main -> await { "Fresh Ink" in texts(main) } }
    }

    private fun next(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun MainActivity.viewAll(title: String): Intent {
        (findText(this, title).parent as ViewGroup).getChildAt(1).performClick()
        return next()
    }

    @Test
    fun homeShowsEveryModuleWithItsTitleAndBooks() {
        val main = home()
        val shown = texts(main)
        val modules = listOf("Three", "Small", "Five", "Seven", "Twelve", "Eighteen", "Twenty", "Twenty Two", "Eighty One", "Row", "Scale")
        // Each module must show both its A and B books.
        modules.forEach { assertTrue(it, "$it A" in shown && "$it B" in shown) }
        listOf("Three Lines", "Small Picks", "Rows", "Scale", "Ranking", "Hot A", "Newest Books", "Fresh Ink").forEach { assertTrue(it, it in shown) }
        // Too Few and Unknown Template stay off the page with their books, as do the New tab's
        // books until that tab is chosen.
        listOf("Too Few", "Few A", "Unknown Template", "New A").forEach { assertFalse(it, it in shown) }
        assertTrue(find<BannerView>(main.window.decorView) { it is BannerView } != null)
    }

    @Test
    fun aFailedPageShowsItsErrorAndHidesTheLoading() {
        data("bookstore/page", null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The failed request's message is shown in the page.
        await { "no such endpoint: bookstore/page" in texts(main) }
        assertFalse(main.findViewById<View>(R.id.loading).isShown)
    }

    @Test
    fun bannerImagesFillTheirSlotsAndAClickOpensItsLink() {
        val main = home()
        val banner = find<BannerView>(main.window.decorView) { it is BannerView }!!
        // Each image is of one colour (blue, green); the loader scales it to the slot's 320 × 180.
        val image = { slot: Int -> ((banner.getChildAt(slot) as ImageView).drawable as? BitmapDrawable)?.bitmap?.let { listOf(it.width, it.height, it.getPixel(0, 0)) } }
        // getPixel returns an ARGB Int, so the Long literals need toInt(). image() is null until
        // the bitmap has loaded.
        await { image(0) == listOf(320, 180, 0xFF2F6FD2.toInt()) && image(1) == listOf(320, 180, 0xFF3CA55C.toInt()) }
        banner.getChildAt(0).performClick()
        assertEquals(listOf(BookDetailActivity::class.java.name, "101"), next().let { listOf(it.component!!.className, it.getStringExtra("book_id")) })
        // The banner click is also tracked as ElementClick with the book id 101.
        await { events.any { it.first == "ElementClick" && it.second.optString("element_id") == "101" } }
    }

    @Test
    fun viewAllOpensTheModulesUriOrItsOwnScreen() {
        val main = home()
        // Five Line opens its category list with id 2, Small Picks the genres grid and Ranking the
        // ranking screen.
        assertEquals(listOf(CategoryBookListActivity::class.java.name, "2"), main.viewAll("Five Line").let { listOf(it.component!!.className, it.getStringExtra("id")) })
        assertEquals(CategoryGridActivity::class.java.name, main.viewAll("Small Picks").component!!.className)
        assertEquals(RankingActivity::class.java.name, main.viewAll("Ranking").component!!.className)
        // Three Lines opens ViewAllActivity, which then shows the module's title and books.
        val all = main.viewAll("Three Lines")
        val screen = Robolectric.buildActivity(ViewAllActivity::class.java, all).setup().get()
        assertTrue(texts(screen).containsAll(listOf("Three Lines", "Three A")))
    }

    @Test
    fun aBookTapInAModuleOpensItInTheReaderAndReportsTheModule() {
        val main = home()
        listOf(Triple("Three A", "151", "Three Lines"), Triple("Small A", "41", "Small Picks")).forEach { (title, id, module) ->
            (findText(main, title).parent as View).performClick()
            assertEquals(listOf(ReadActivity::class.java.name, id), next().let { listOf(it.component!!.className, it.getStringExtra("book_id")) })
            // The reader gets the bare id, while BookClick reports the 1U-prefixed id with the
            // module's name.
            await { events.any { it.first == "BookClick" && it.second.optString("module_name") == module && it.second.optString("book_id") == "1U$id" } }
        }
    }

    @Test
    fun rankingTabsAndScaleCaptionsFollowTheSelection() {
        val main = home()
        // Tapping the New tab swaps the ranking module's books from Hot to New.
        findText(main, "New").performClick()
        await { "New A" in texts(main) }
        assertFalse("Hot A" in texts(main))
        // The Scale module's root is two levels above its title.
        val scale = findText(main, "Scale").parent.parent as ViewGroup
        scale.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        // Paging to item 1 moves the captions to the second book and its intro.
        assertEquals(listOf("Scale B", "Intro of Scale B"), listOf(R.id.tv_last_title, R.id.tv_last_intro).map { scale.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun theSavedDynamicPageIsWhatTheNextStartShows() {
        home()
        // A second MainActivity shows the page saved by the first start, with its own modules.
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main -> await { "Row One" in texts(main) } }.let { main ->
            assertTrue(texts(main).containsAll(listOf("Top Picks", "Week", "Glass Tower", "More To Read")))
        }
        // Only one bookstore/page request was made across both starts.
        assertEquals(1, server.sent("bookstore/page").size)
    }

    @Test
    fun theFirstModulesBooksAreReportedAsExposedOnlyInListMode0() {
        val main = home()
        val exposed = { events.filter { it.first == "BookExposure" }.map { it.second.getString("book_title") } }
        await { exposed().size >= 4 }
        // In list mode 0, only the first module's four books are reported as exposed.
        assertEquals(setOf("Three A", "Three B", "Three C", "Three D"), exposed().toSet())
        val list = main.findViewById<RecyclerView>(R.id.rv_book_store)
        events.clear()
        // The same data under a new adapter with mode 1 must report no exposure.
        list.adapter = BookStoreSubAdapter((list.adapter as BookStoreSubAdapter).data, main, 1)
        await { "Three A" in texts(main) }
        // The fixed wait gives any exposure report time to arrive before asserting that none did.
        Thread.sleep(300)
        assertTrue(exposed().isEmpty())
    }
}
