/*
 * Robolectric tests that drive the account screens against the local API server from ApiTest: the
 * user centre, the wallet and its record lists, feedback, account deletion and discover. Each test
 * opens a screen, runs the main looper until the expected text shows, clicks through, and checks
 * which activity was asked to start next or which parameters the server received. Failures are
 * provoked by deleting an endpoint's JSON file.
 */
package com.pelvavo.fiction

import android.content.Intent
import android.widget.EditText
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.fiction.view.actvitity.CategoryBookListActivity
import com.pelvavo.fiction.view.actvitity.MainActivity
import com.pelvavo.ui.discover.DiscoverActivity
import com.pelvavo.ui.feedback.SendFeedBackActivity
import com.pelvavo.ui.pay.PayActivity
import com.pelvavo.ui.user.BonusRecordActivity
import com.pelvavo.ui.user.DelAccountActivity
import com.pelvavo.ui.user.TopUpRecordActivity
import com.pelvavo.ui.user.UserCenterActivity
import com.pelvavo.ui.user.WalletActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AccountTest : ApiTest() {
    /**
     * Takes the next start request recorded by the shadow application; nothing is launched until
     * the intent is passed to open.
     */
    private fun next(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Builds the activity class named in the intent's component with that intent, so its extras
     * reach the screen, and runs it through setup.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(FragmentActivity::class.java), intent).setup().get()

    private fun <A : FragmentActivity> open(screen: Class<A>) = Robolectric.buildActivity(screen).setup().get()

    @Test
    fun userCentreFromTheHomeShowsTheNameAndTheUnreadMark() {
        findText(open(MainActivity::class.java), "Me").performClick()
        // The start request is only recorded, so the user centre is opened here from the intent
        // the Me tab produced.
        val user = open(next())
        await { "Reader One" in texts(user) && "New reply to your feedback" in texts(user) }
        findText(user, "Wallet").performClick()
        assertEquals(WalletActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun walletBalanceAndRecordsPageByPage() {
        val wallet = open(WalletActivity::class.java)
        await { "Balance: 1250 coins" in texts(wallet) }
        findText(wallet, "Top up").performClick()
        assertEquals(PayActivity::class.java.name, next().component!!.className)
        for ((screen, entry) in listOf(TopUpRecordActivity::class.java to "T1001", BonusRecordActivity::class.java to "Chapter unlock")) {
            val records = open(screen)
            await { entry in texts(records) }
            val list = records.findViewById<RecyclerView>(R.id.recycler_view).adapter!!
            // Loading more must append a page of the same size, doubling the count, and the last
            // request must ask from offset 20.
            val firstPage = list.itemCount
            records.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
            await { list.itemCount == 2 * firstPage }
            assertEquals("20", server.requests.last().params["offset"])
        }
        // Removing the endpoint's file makes the request fail, so the record screen must show its
        // retry text.
        data("wallet/top_up", null)
        val failed = open(TopUpRecordActivity::class.java)
        await { "Couldn't load. Tap to try again" in texts(failed) }
    }

    @Test
    fun feedbackSendsTheFormWithTheBookAndShowsSuccess() {
        // The extras describe a report made from a book chapter (fromType 2); the expected form
        // below carries each of them as a string, with an empty account_id since nobody signed in.
        val intent = Intent(RuntimeEnvironment.getApplication(), SendFeedBackActivity::class.java)
            .putExtra("fromType", 2).putExtra("book_id", "1U9").putExtra("chapter_id", "c2").putExtra("chapter_index", 2)
        val feedback = open(intent)
        await { "Content" in texts(feedback) }
        (findText(feedback, "Content") as RadioButton).isChecked = true
        feedback.findViewById<EditText>(R.id.et_content).setText("Pages are blank")
        feedback.findViewById<EditText>(R.id.et_contacts).setText("me@mail.test")
        findText(feedback, "Send").performClick()
        await { "Thanks, your feedback was sent" in texts(feedback) }
        assertEquals(
            mapOf("account_id" to "", "type_id" to "2", "content" to "Pages are blank", "contacts" to "me@mail.test", "from_type" to "2", "book_id" to "1U9", "chapter_id" to "c2", "chapter_index" to "2"),
            server.sent("feedback/send")[0].params
        )
    }

    @Test
    fun deleteAccountShowsTheStateAndTheAnswer() {
        val screen = open(DelAccountActivity::class.java)
        await { "Account in use" in texts(screen) }
        findText(screen, "Delete account").performClick()
        await { "Your account will be deleted in 7 days" in texts(screen) }
        assertEquals("1", server.sent("account/delete")[0].params["type"])
    }

    @Test
    fun discoverShowsTheSolutionsOrTheFailure() {
        val discover = open(DiscoverActivity::class.java)
        await { "Weekend Reading" in texts(discover) && "Español" in texts(discover) }
        findText(discover, "Weekend Reading").performClick()
        // The solution's id must travel as a string extra named id.
        assertEquals(listOf(CategoryBookListActivity::class.java.name, "2"), next().let { listOf(it.component!!.className, it.getStringExtra("id")) })
        data("discover/solutions", null)
        // Clears the app's response cache, so the second open asks the removed endpoint and shows
        // its error instead of the data saved by the first open.
        RuntimeEnvironment.getApplication().getSharedPreferences("http_cache", 0).edit().clear().commit()
        val failed = open(DiscoverActivity::class.java)
        await { "no such endpoint: discover/solutions" in texts(failed) }
    }
}
