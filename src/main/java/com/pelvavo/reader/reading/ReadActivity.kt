package com.pelvavo.reader.reading

import android.app.Activity
import android.content.Intent
import com.pelvavo.fiction.view.actvitity.PlainActivity

/** The reader: the book is the "book_id" extra, else the last segment of the link it was opened with. */
class ReadActivity : PlainActivity() {
    fun getBookId(): String? = intent.getStringExtra("book_id") ?: intent.data?.lastPathSegment

    companion object {
        @JvmStatic
        fun start(activity: Activity, bookId: String) =
            activity.startActivity(Intent(activity, ReadActivity::class.java).putExtra("book_id", bookId))
    }
}
