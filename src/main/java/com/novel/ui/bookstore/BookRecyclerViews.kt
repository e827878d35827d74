/*
 * Book store widgets built on one base list. bindBook fills an item_book view, and both the base
 * list's adapter and the pager adapter elsewhere call it. Each subclass picks a layout manager and
 * passes its data to show, which records the module and category used when a click is reported.
 * ZoomOutPageTransformer animates pages in a pager.
 */
package com.novel.ui.bookstore

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.bean.model.BookStore
import com.pelvavo.fiction.R
import com.pelvavo.reader.reading.ReadActivity
import com.pelvavo.sensors.SensorsConfig

/** Shows a book's cover and title in item_book's views. */
fun bindBook(view: View, book: BookStore.DataBean) {
    view.findViewById<TextView>(R.id.tv_book_title).text = book.title
    val cover = view.findViewById<ImageView>(R.id.iv_cover)
    // The default cover is set first because the custom target keeps CustomTarget's empty start
    // and failure callbacks. The placeholder and error options therefore never reach the view, and
    // this cover stays shown while loading and after a failed load.
    cover.setImageResource(R.drawable.default_cover)
    Glide.with(view.context).asBitmap().load(book.cover).apply(RequestOptions().centerCrop().placeholder(R.drawable.default_cover).error(R.drawable.default_cover)).dontAnimate()
        .into(object : CustomTarget<Bitmap>(cover.layoutParams.width, cover.layoutParams.height) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = cover.setImageBitmap(resource)

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
}

/** A list of books, each its cover and title, laid out by the subclass; a tap opens the book in the reader. */
open class BookListRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    /**
     * Every subclass shares this adapter and its item_book cells; only the layout manager changes.
     */
    protected val books = object : BaseQuickAdapter<BookStore.DataBean, BaseViewHolder>(R.layout.item_book) {
        override fun convert(helper: BaseViewHolder, item: BookStore.DataBean) = bindBook(helper.itemView, item)
    }

    /** The module the books belong to, and the category tab they were picked from, for the click report. */
    private var module: BookStore.Module? = null
    private var categoryName: String? = null

    init {
        adapter = books
        // A single horizontal row is the default, and subclasses replace it in their own setup
        // methods.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        books.setOnItemClickListener { _, _, position ->
            val book = books.data[position]
            ReadActivity.start(context as Activity, book)
            // The label is the category when it is non-empty, and otherwise the module's name or
            // "". For example, categoryName "" with module "Hot" reports "Hot". A missing module
            // reports an empty id.
            SensorsConfig.trackBookClick(book.com_book_id, SensorsConfig.currentPage(), categoryName?.ifEmpty { null } ?: module?.name.orEmpty(),
                module?.module_id?.toString().orEmpty(), position)
        }
    }

    /**
     * Module and category are stored before the list, so clicks on the new items report the new
     * module.
     */
    protected fun show(list: List<BookStore.DataBean>?, module: BookStore.Module?, categoryName: String? = null) {
        this.module = module
        this.categoryName = categoryName
        books.setList(list)
    }
}

/** One line of small covers. */
class OneLineSmallRecyclerView(context: Context, attrs: AttributeSet?) : BookListRecyclerView(context, attrs) {
    fun setData(list: List<BookStore.DataBean>, module: BookStore.Module) = show(list, module)
}

/** The books in [rows] rows, scrolling sideways. */
class ThreeLineRecyclerView(context: Context, attrs: AttributeSet?) : BookListRecyclerView(context, attrs) {
    fun setLayout(context: Context, rows: Int) {
        // A horizontal grid treats spans as rows; with rows 3, items fill the three rows of a
        // column before moving to the next column.
        layoutManager = GridLayoutManager(context, rows, HORIZONTAL, false)
    }

    fun setData(list: List<BookStore.DataBean>?, module: BookStore.Module, categoryName: String?) = show(list, module, categoryName)
}

/** One line of at most [count] books. */
class OneLineViewNumRecyclerView(context: Context, attrs: AttributeSet?) : BookListRecyclerView(context, attrs) {
    fun init(context: Context, count: Int) {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    }

    /**
     * take keeps the first count books. From 10 books, count 4 shows books 0 to 3, and a count
     * above the size shows them all. A negative count throws IllegalArgumentException.
     */
    fun setData(list: List<BookStore.DataBean>, count: Int, module: BookStore.Module) = show(list.take(count), module)
}

/** The books one under another, in one column. */
class RowNColumn1RecyclerView(context: Context, attrs: AttributeSet?) : BookListRecyclerView(context, attrs) {
    fun init(context: Context) {
        // LinearLayoutManager's default orientation is vertical.
        layoutManager = LinearLayoutManager(context)
    }

    fun setData(list: List<BookStore.DataBean>, module: BookStore.Module?) = show(list, module)
}

/** Pages beside the current one shrink and fade as they move away from the centre. */
class ZoomOutPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Scale drops linearly from 1 at the centre to MIN_SCALE one page away, and maxOf holds it
        // there beyond that. Position 0.5 gives 1 - 0.5 * 0.15 = 0.925.
        val scale = maxOf(MIN_SCALE, 1 - kotlin.math.abs(position) * (1 - MIN_SCALE))
        page.scaleX = scale
        page.scaleY = scale
        // Alpha maps the scale range 0.85 to 1 onto 0.5 to 1. Scale 0.925 gives 0.5 + 0.5 * 0.5 =
        // 0.75, and pages beyond one page away are fully transparent.
        page.alpha = if (position < -1 || position > 1) 0f else MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
    }

    private companion object {
        const val MIN_SCALE = 0.85f
        const val MIN_ALPHA = 0.5f
    }
}
