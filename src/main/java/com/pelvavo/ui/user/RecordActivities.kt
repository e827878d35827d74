/*
 * Two paged record screens that share bindRecord for their two-line rows. Each one attaches its
 * presenter and asks for the base's current page. Results go to showPage and failures to
 * showPageError. load is the hook that fetches a given page.
 */
package com.pelvavo.ui.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fiction.baselibrary.base.BaseView
import com.fiction.baselibrary.base.IDataView
import com.fiction.baselibrary.request.ApiException
import com.github.bean.qianbao.ConsumptionBean
import com.github.bean.qianbao.TopUpBean
import com.pelvavo.fiction.R
import com.pelvavo.fiction.view.actvitity.PagedListActivity
import com.pelvavo.pv.presenter.ConsumptionPresenter
import com.pelvavo.pv.presenter.TopUpPresenter

/** Shows a record as two lines: what it is, then its amount and time. */
fun bindRecord(view: View, what: String?, amount: Int, time: String?) {
    // text1 and text2 are the two lines of android.R.layout.simple_list_item_2, the row layout
    // both screens pass.
    view.findViewById<TextView>(android.R.id.text1).text = what
    // The amount and the time fill the record_amount string, in that order.
    view.findViewById<TextView>(android.R.id.text2).text = view.context.getString(R.string.record_amount, amount, time)
}

/** The top-ups made, page by page. */
class TopUpRecordActivity : PagedListActivity<TopUpBean>(android.R.layout.simple_list_item_2), BaseView<List<TopUpBean>> {
    private val presenter = TopUpPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attached before the first load so its answer can reach showList.
        presenter.attachView(this)
        load(page)
    }

    override fun load(page: Int) = presenter.getTopUpData(page)

    /**
     * The order number stands as the record's name.
     */
    override fun bind(view: View, item: TopUpBean) = bindRecord(view, item.order_no, item.amount, item.create_time)

    override fun showList(t: List<TopUpBean>) = showPage(t)

    override fun showError(e: ApiException?) = showPageError(e)
}

/** The bonus received and spent, page by page. */
class BonusRecordActivity : PagedListActivity<ConsumptionBean>(android.R.layout.simple_list_item_2), IDataView<List<ConsumptionBean>> {
    private val presenter = ConsumptionPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
        load(page)
    }

    override fun load(page: Int) = presenter.getBonusData(page)

    /**
     * Bonus records show their title in that place instead.
     */
    override fun bind(view: View, item: ConsumptionBean) = bindRecord(view, item.title, item.amount, item.create_time)

    override fun showData(t: List<ConsumptionBean>) = showPage(t)

    override fun showError(e: ApiException?) = showPageError(e)
}
