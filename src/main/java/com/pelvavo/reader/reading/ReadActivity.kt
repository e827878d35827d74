/*
 * Shows one book's chapter list and reports how long the screen stayed open. onCreate sets up the
 * list and attaches the recommendation presenter. When there is a book id, it then loads the first
 * chapter page. Pressing back asks that presenter for books to read next; they arrive in showData,
 * or on failure the screen closes. openedAt is taken when the activity object is built and is read
 * again in onDestroy, where the presenter is detached before the time report is sent.
 */
package com.pelvavo.reader.reading

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.HttpCallback
import com.fiction.baselibrary.base.DataView
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.setVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.bean.book.ChapterListBean
import com.github.bean.database.table.BookInfo
import com.github.bean.model.BookStore
import com.pelvavo.fiction.R
import com.pelvavo.pv.presenter.ChapterListPresenter
import com.pelvavo.pv.presenter.ExitReadRecommendBookPresenter
import com.pelvavo.pv.presenter.UploadRecordCallback
import com.pelvavo.pv.presenter.UploadRecordPresenter
import deeplink.DeepLinkManager
import org.json.JSONObject

/**
 * The reader: the book is the "book_id" extra, else the last segment of the link it was opened
 * with. It shows the book's chapters; leaving it shows books to read next; closing it reports the
 * time read.
 */
class ReadActivity : FragmentActivity(), DataView<List<BookInfo?>?> {
    /**
     * One row per chapter; the row layout's root view must be a TextView, since convert casts
     * itemView to it.
     */
    private val chapters = object : BaseQuickAdapter<ChapterListBean.Chapter, BaseViewHolder>(R.layout.item_chapter) {
        override fun convert(helper: BaseViewHolder, item: ChapterListBean.Chapter) {
            (helper.itemView as TextView).text = item.chapter_name
        }
    }
    private val recommend = ExitReadRecommendBookPresenter()
    /**
     * Elapsed realtime keeps counting through deep sleep, so the reported time includes any sleep
     * while the screen was open.
     */
    private val openedAt = SystemClock.elapsedRealtime()

    fun getBookId(): String? = intent.getStringExtra("book_id") ?: intent.data?.lastPathSegment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read)
        findViewById<RecyclerView>(R.id.rv_chapters).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = chapters
        }
        findViewById<TextView>(R.id.btn_leave).setOnClickListener { finish() }
        recommend.attachView(this)
        // The presenter is attached before this early return, so a screen without a book still
        // pairs with onDestroy's detachView.
        val bookId = getBookId() ?: return
        ChapterListPresenter().getChapterList(bookId, 0, object : HttpCallback<ChapterListBean>() {
            override fun onSuccess(result: HttpResult<*>?, t: ChapterListBean?) {
                chapters.setList(t?.chapter_list)
                // The book is marked as really read only once its chapter list has loaded, not
                // merely because the screen opened.
                DeepLinkManager.getInstance().setBookReallyHaveRead(bookId)
            }
        })
    }

    override fun onDestroy() {
        recommend.detachView()
        // Whole seconds, truncated: 125400 ms open sends 125. With no book id, book_id is sent as
        // an empty string.
        val read = JSONObject().put("book_id", getBookId().orEmpty()).put("seconds", (SystemClock.elapsedRealtime() - openedAt) / 1000)
        UploadRecordPresenter().uploadReadTimeRecord(read.toString(), UploadRecordCallback())
        super.onDestroy()
    }

    override fun onBackPressed() {
        // With no book the screen just closes; otherwise it stays open, since showData only
        // reveals the panel and only onDataFail finishes.
        if (getBookId().isNullOrEmpty()) finish() else recommend.getRecommendBooks(getBookId())
    }

    override fun showData(t: List<BookInfo?>?) {
        val books = findViewById<LinearLayout>(R.id.list_recommend)
        books.removeAllViews()
        t.orEmpty().filterNotNull().forEach { book -> books.addView(TextView(this).apply { text = book.title }) }
        findViewById<LinearLayout>(R.id.panel_recommend).setVisible(true)
    }

    override fun onDataFail(e: ApiException?) = finish()

    companion object {
        @JvmStatic
        fun start(activity: Activity, bookId: String) =
            activity.startActivity(Intent(activity, ReadActivity::class.java).putExtra("book_id", bookId))

        @JvmStatic
        fun start(activity: Activity, book: BookStore.DataBean) = start(activity, book.book_id)
    }
}
