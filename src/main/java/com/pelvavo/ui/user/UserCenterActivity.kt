/*
 * Builds one button per account screen. On each resume, it asks the presenter again for the
 * nickname and the unread-reply flag. The entry buttons carry no extras, so feedback opened here
 * gets fromType 0.
 */
package com.pelvavo.ui.user

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fiction.baselibrary.util.setVisible
import com.github.bean.user.AccountInfo
import com.pelvavo.fiction.R
import com.pelvavo.pv.presenter.UserPresenter
import com.pelvavo.ui.feedback.SendFeedBackActivity
import view.UserView

/** The account: its name, whether feedback has an unread reply, and the account's other screens. */
class UserCenterActivity : FragmentActivity(), UserView {
    private val presenter = UserPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        // Each label resource is paired with the screen it opens; the buttons appear in this
        // order.
        val screens = listOf(
            R.string.wallet to WalletActivity::class.java, R.string.top_up_records to TopUpRecordActivity::class.java,
            R.string.bonus_records to BonusRecordActivity::class.java, R.string.feedback to SendFeedBackActivity::class.java,
            R.string.delete_account to DelAccountActivity::class.java
        )
        screens.forEach { (label, screen) ->
            findViewById<LinearLayout>(R.id.list_entries).addView(Button(this).apply {
                setText(label)
                setOnClickListener { startActivity(Intent(this@UserCenterActivity, screen)) }
            })
        }
        // Attached in onCreate, before the first onResume sends requests.
        presenter.attachView(this)
    }

    override fun onResume() {
        super.onResume()
        // Asked on every resume, so coming back from feedback or the wallet shows fresh data.
        presenter.getUserInfo()
        presenter.getUnReadFeedback()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun showList(t: AccountInfo) {
        findViewById<TextView>(R.id.tv_nickname).text = t.nickname
    }

    /**
     * The unread mark shows only while the presenter reports an unread reply.
     */
    override fun showUnRead(hasUnRead: Boolean) = findViewById<TextView>(R.id.tv_unread).setVisible(hasUnRead)
}
