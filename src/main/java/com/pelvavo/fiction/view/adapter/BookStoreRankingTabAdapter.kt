/*
 * Lists the ranking tabs and remembers which one is selected. A tap stores the position, redraws
 * every row so that only that tab shows as selected, and then calls the listener given through
 * setOnTabClickListener.
 */
package com.pelvavo.fiction.view.adapter

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.bean.model.BookStore
import com.pelvavo.fiction.R

/** The ranking module's tabs, one a ranking; a tap selects it and hands on its index. */
class BookStoreRankingTabAdapter(layoutResId: Int, context: Context, tabs: List<BookStore.DataBean>) :
    BaseQuickAdapter<BookStore.DataBean, BaseViewHolder>(layoutResId, tabs.toMutableList()) {
    /**
     * Starts at 0, so the first tab shows as selected before any tap.
     */
    private var selected = 0

    init {
        setOnItemClickListener { _, _, position ->
            selected = position
            notifyDataSetChanged()
            // Null-safe: a tap before any listener is set only moves the selection.
            onTabClick?.invoke(position)
        }
    }

    private var onTabClick: ((Int) -> Unit)? = null

    fun setOnTabClickListener(listener: (Int) -> Unit) {
        onTabClick = listener
    }

    override fun convert(helper: BaseViewHolder, item: BookStore.DataBean) {
        helper.getView<TextView>(R.id.tv_tab).apply {
            text = item.category_name
            isSelected = helper.bindingAdapterPosition == selected
        }
    }
}
