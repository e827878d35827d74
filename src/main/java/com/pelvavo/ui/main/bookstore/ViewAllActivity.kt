/*
 * Rebuilds a book store module from the JSON that start puts in the intent, shows the given name
 * as the title and hands the module's books to a one-column list.
 */
package com.pelvavo.ui.main.bookstore

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fiction.baselibrary.util.JsonUtils
import com.github.bean.model.BookStore
import com.novel.ui.bookstore.RowNColumn1RecyclerView
import com.pelvavo.fiction.R

/** All the books of one book store module, under its name. */
class ViewAllActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all)
        // The module travels as a JSON string made by JsonUtils in start and is read back here as
        // a BookStore.
        val module = JsonUtils.fromJson(intent.getStringExtra("module"), BookStore::class.java)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("name")
        // No module data gives an empty list.
        findViewById<RowNColumn1RecyclerView>(R.id.rv_books).setData(module.moduleData.orEmpty(), module.module)
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, item: BookStore, name: String?, moduleId: String, page: String) =
            activity.startActivity(
                Intent(activity, ViewAllActivity::class.java).putExtra("module", JsonUtils.toJson(item))
                    .putExtra("name", name).putExtra("module_id", moduleId).putExtra("page", page)
            )
    }
}
