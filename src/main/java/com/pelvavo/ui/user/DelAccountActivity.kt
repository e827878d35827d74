package com.pelvavo.ui.user

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.github.bean.app.StateBean
import com.pelvavo.fiction.R
import com.pelvavo.pv.presenter.DelAccountNoticePresenter
import view.DelAccountView

/** Deleting the account: its state now, and the request to delete it, with the server's answer. */
class DelAccountActivity : FragmentActivity(), DelAccountView {
    private val presenter = DelAccountNoticePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_del_account)
        findViewById<TextView>(R.id.btn_delete).setOnClickListener { presenter.delAccount(DELETE) }
        presenter.attachView(this)
        presenter.getAccountState(true)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun onAccountState(bean: StateBean) {
        findViewById<TextView>(R.id.tv_state).text = bean.msg
    }

    override fun onDelAccount(bean: StateBean, type: Int) = onAccountState(bean)

    companion object {
        /** The request type that asks for the account to be deleted. */
        const val DELETE = 1
    }
}
