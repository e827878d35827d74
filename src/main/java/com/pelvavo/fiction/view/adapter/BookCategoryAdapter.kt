/*
 * Each row is one item_category view, and its text is the category's name.
 */
package com.pelvavo.fiction.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.bean.model.CategoryItem
import com.pelvavo.fiction.R

/** The genres, a cell each with its name. */
class BookCategoryAdapter : BaseQuickAdapter<CategoryItem, BaseViewHolder>(R.layout.item_category) {
    /**
     * The cast needs the layout's root to be a TextView; any other root throws here.
     */
    override fun convert(helper: BaseViewHolder, item: CategoryItem) {
        (helper.itemView as TextView).text = item.name
    }
}
