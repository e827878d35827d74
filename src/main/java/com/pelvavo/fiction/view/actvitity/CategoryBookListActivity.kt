package com.pelvavo.fiction.view.actvitity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.fiction.baselibrary.base.IDataView
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.util.setVisible
import com.fold.recyclyerview.BaseQuickAdapter
import com.fold.recyclyerview.BaseViewHolder
import com.github.bean.model.BookStore
import com.jess.baselibrary.databinding.CommonListLayoutBinding
import com.novel.ui.bookstore.bindBook
import com.pelvavo.fiction.R
import com.pelvavo.pv.presenter.CategoryBooksPresenter

/** The books of one category ("id"), under its name, page by page. */
class CategoryBookListActivity : FragmentActivity(), IDataView<List<BookStore.DataBean>> {
    private val presenter = CategoryBooksPresenter()
    private var page = 1
    private lateinit var list: CommonListLayoutBinding
    private val books = object : BaseQuickAdapter<BookStore.DataBean, BaseViewHolder>(R.layout.item_book) {
        override fun convert(helper: BaseViewHolder, item: BookStore.DataBean) = bindBook(helper.itemView, item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = CommonListLayoutBinding.bind(layoutInflater.inflate(R.layout.common_list_layout, null))
        setContentView(list.root)
        title = intent.getStringExtra("name")
        list.recyclerView.layoutManager = LinearLayoutManager(this)
        list.recyclerView.adapter = books
        list.refreshLayout.setOnRefreshListener {
            page = 1
            load()
            it.finishRefresh()
        }
        list.refreshLayout.setOnLoadMoreListener {
            page++
            load()
            it.finishLoadMore()
        }
        presenter.attachView(this)
        load()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    private fun load() = presenter.getCategoryBooks(page, intent.getStringExtra("id").orEmpty(), BOOK_CATEGORY)

    override fun showData(t: List<BookStore.DataBean>) {
        if (page == 1) books.a0(t) else books.addData(t)
        list.emptyView.setVisible(books.data.isEmpty())
    }

    override fun showError(e: ApiException?) {
        list.emptyView.showState(R.string.network_bad, R.drawable.ic_empty)
        list.emptyView.setVisible(books.data.isEmpty())
    }

    companion object {
        /** The category_data_type of a book category. */
        const val BOOK_CATEGORY = "1"

        @JvmStatic
        fun start(context: Context, id: String?, name: String?) =
            context.startActivity(Intent(context, CategoryBookListActivity::class.java).putExtra("id", id).putExtra("name", name))
    }
}
