/*
 * Adapter for the ranking list, showing each book's title and its place.
 */
package com.pelvavo.fiction.bookstore

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.bean.model.BookStore
import com.pelvavo.fiction.R

/** The ranking: each book with its place. */
class BooksRankListAdapter(layoutResId: Int) : BaseQuickAdapter<BookStore.DataBean?, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: BookStore.DataBean?) {
        // Places count from 1, so the row at position 0 shows "1". A null item leaves the title
        // empty.
        helper.getView<TextView>(R.id.tv_rank).text = (helper.bindingAdapterPosition + 1).toString()
        helper.getView<TextView>(R.id.tv_title).text = item?.title
    }
}
