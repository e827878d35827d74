/*
 * Pager adapter whose pages are item_book views for a fixed list of books. Each page is inflated
 * when it is needed, filled by bindBook and removed when the pager drops it.
 */
package com.pelvavo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.github.bean.model.BookStore
import com.novel.ui.bookstore.bindBook
import com.pelvavo.fiction.R

/** A page a book, its cover and title. */
class ScaleViewPagerAdapter2(private val context: Context, private val books: List<BookStore.DataBean>) : PagerAdapter() {
    override fun getCount() = books.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        LayoutInflater.from(context).inflate(R.layout.item_book, container, false).also {
            bindBook(it, books[position])
            container.addView(it)
        }

    /**
     * The object being destroyed is the page view returned by instantiateItem.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
