/*
 * Base for a screen with one pull-to-refresh list. The subclass supplies load, which fetches a
 * page, and bind, which fills a row, and passes results back through showPage or showPageError.
 * The page counter is shared by the pull handlers and showPage, which uses it to decide whether
 * results replace the list or are appended.
 */
package com.pelvavo.fiction.view.actvitity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.util.setVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jess.baselibrary.databinding.CommonListLayoutBinding
import com.pelvavo.fiction.R

/** A screen of one list, loaded page by page: pulling down starts again, pulling up loads the next page. */
abstract class PagedListActivity<T>(itemLayout: Int) : FragmentActivity() {
    protected var page = 1
    protected lateinit var list: CommonListLayoutBinding
    /**
     * Created along with the object, before onCreate, so a subclass can set listeners on it in its
     * own onCreate after calling super.
     */
    protected val items = object : BaseQuickAdapter<T, BaseViewHolder>(itemLayout) {
        override fun convert(helper: BaseViewHolder, item: T) = bind(helper.itemView, item)
    }

    abstract fun load(page: Int)

    abstract fun bind(view: View, item: T)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = CommonListLayoutBinding.bind(layoutInflater.inflate(R.layout.common_list_layout, null))
        setContentView(list.root)
        list.recyclerView.layoutManager = LinearLayoutManager(this)
        list.recyclerView.adapter = items
        list.refreshLayout.setOnRefreshListener {
            page = 1
            load(page)
            it.finishRefresh()
        }
        list.refreshLayout.setOnLoadMoreListener {
            // The counter is raised before the request, so showPage then sees a page above 1 and
            // appends.
            load(++page)
            it.finishLoadMore()
        }
    }

    fun showPage(t: List<T>) {
        if (page == 1) items.setList(t) else items.addData(t)
        list.emptyView.setVisible(items.data.isEmpty())
    }

    fun showPageError(e: ApiException?) {
        list.emptyView.showState(R.string.network_bad, R.drawable.ic_empty)
        // Tapping the empty view retries whichever page is current.
        list.emptyView.setOnClickListener { load(page) }
        list.emptyView.setVisible(items.data.isEmpty())
    }
}
