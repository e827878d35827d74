/*
 * Shows the wallet's coin balance and bonus and opens the top-up screen from its button. The
 * presenter is attached in onCreate, asked for the balance on every resume, and answers through
 * showList, which fills both lines from their format strings.
 */
package com.pelvavo.ui.user

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fiction.baselibrary.base.BaseView
import com.github.bean.qianbao.QianbaoBean
import com.pelvavo.fiction.R
import com.pelvavo.pv.presenter.WalletPresenter
import com.pelvavo.ui.pay.PayActivity

/** The wallet: coins and bonus. */
class WalletActivity : FragmentActivity(), BaseView<QianbaoBean> {
    private val presenter = WalletPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        findViewById<TextView>(R.id.btn_top_up).setOnClickListener { PayActivity.start(this) }
        presenter.attachView(this)
    }

    override fun onResume() {
        super.onResume()
        // Fetching on each resume rather than only on create shows the new balance when the user
        // returns from the top-up screen.
        presenter.getWalletBalance()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun showList(t: QianbaoBean) {
        findViewById<TextView>(R.id.tv_balance).text = getString(R.string.wallet_balance, t.balance)
        findViewById<TextView>(R.id.tv_bonus).text = getString(R.string.wallet_bonus, t.bonus)
    }
}
