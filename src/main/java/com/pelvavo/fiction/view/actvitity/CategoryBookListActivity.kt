/*
 * Shows a paged list of the books in one category. The category id and name arrive as Intent
 * extras put there by start. The presenter fetches each page and answers through showData or
 * showError, which hand on to PagedListActivity's showPage and showPageError. Tapping a row opens
 * the reader for that book.
 */
package com.pelvavo.fiction.view.actvitity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.fiction.baselibrary.base.IDataView
import com.fiction.baselibrary.request.ApiException
import com.github.bean.model.BookStore
import com.novel.ui.bookstore.bindBook
import com.pelvavo.fiction.R
import com.pelvavo.pv.presenter.CategoryBooksPresenter
import com.pelvavo.reader.reading.ReadActivity

/** The books of one category ("id"), under its name, page by page. */
class CategoryBookListActivity : PagedListActivity<BookStore.DataBean>(R.layout.item_book), IDataView<List<BookStore.DataBean>> {
    private val presenter = CategoryBooksPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("name")
        presenter.attachView(this)
        // The position indexes the adapter's current data, which showPage replaces on page 1 and
        // appends to on later pages.
        items.setOnItemClickListener { _, _, position -> ReadActivity.start(this, items.data[position]) }
        // page is still 1 here, so the first request starts the list from the top.
        load(page)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * A missing id extra is sent as an empty string.
     */
    override fun load(page: Int) = presenter.getCategoryBooks(page, intent.getStringExtra("id").orEmpty(), BOOK_CATEGORY)

    override fun bind(view: View, item: BookStore.DataBean) = bindBook(view, item)

    override fun showData(t: List<BookStore.DataBean>) = showPage(t)

    override fun showError(e: ApiException?) = showPageError(e)

    companion object {
        /** The category_data_type of a book category. */
        const val BOOK_CATEGORY = "1"

        @JvmStatic
        fun start(context: Context, id: String?, name: String?) =
            context.startActivity(Intent(context, CategoryBookListActivity::class.java).putExtra("id", id).putExtra("name", name))
    }
}
