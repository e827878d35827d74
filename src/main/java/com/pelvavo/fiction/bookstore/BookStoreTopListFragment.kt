/*
 * Shows a paged list of ranked books and opens the reader when a row is tapped. newInstance stores
 * a status in the arguments, and initArguments reads it back. createAdapter builds the adapter and
 * keeps a reference to it. showData and initListener reach the adapter only through that
 * reference, so before createAdapter runs they silently do nothing. A tap goes through the
 * companion's onItemClick, which starts reading and sends two tracking events.
 */
package com.pelvavo.fiction.bookstore

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fiction.baselibrary.base.DataView
import com.fiction.baselibrary.base.fragment.BaseListCustomFragment
import com.fiction.baselibrary.util.setVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.bean.model.BookStore
import com.jess.baselibrary.databinding.CommonListLayoutBinding
import com.pelvavo.fiction.R
import com.pelvavo.pv.presenter.RankPresenter
import com.pelvavo.reader.reading.ReadActivity
import com.pelvavo.sensors.SensorsConfig

class BookStoreTopListFragment : BaseListCustomFragment<BookStore.DataBean?, RankPresenter?>(),
    DataView<List<BookStore.DataBean>> {
    companion object {
        @JvmStatic
        fun newInstance(bookStatus: Int): BookStoreTopListFragment {
            val bundle = Bundle()
            val fragment = BookStoreTopListFragment()
            bundle.putInt("ARGUMENT_BOOK_STATUS", bookStatus)
            fragment.arguments = bundle
            return fragment
        }

        private fun onItemClick(
            fragment: BookStoreTopListFragment,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int,
        ) {
            // A null row or a row without book_id is ignored, so neither the reader nor tracking
            // runs.
            val book = adapter.data[position] as BookStore.DataBean?
            if (book == null || book.book_id == null) return
            ReadActivity.start(fragment.requireActivity(), book)
            SensorsConfig.trackBookClick(book.com_book_id, "discover_ranking", "", "", position)
            SensorsConfig.trackRankingClick("", "", position, "discover_ranking")//上传排行榜数据
        }
    }

    private var bookStatus = 0

    private var rankAdapter: BooksRankListAdapter? = null

    override fun createAdapter(): RecyclerView.Adapter<*> {
        return BooksRankListAdapter(R.layout.item_store_rank).apply { rankAdapter = this }
    }

    override fun initArguments() {
        // Missing arguments give 0 through the elvis, and a missing key gives 0 through getInt's
        // default.
        bookStatus = arguments?.getInt("ARGUMENT_BOOK_STATUS") ?: 0
    }

    override fun initInject() {
    }

    override fun showData(books: List<BookStore.DataBean>) {
        (binding as CommonListLayoutBinding).emptyView.setVisible(false)
        // On page 1, books replaces all rows. On page 2, ten books are appended after the existing
        // rows.
        if (getCurrentPage() == 1) {
            rankAdapter?.setList(books)
        } else {
            rankAdapter?.addData(books)
        }
    }

    override fun initListener() {
        super.initListener()
        // This is set on the adapter kept by createAdapter.
        rankAdapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            onItemClick(
                this,
                adapter,
                view,
                position
            )
        }
    }
}
