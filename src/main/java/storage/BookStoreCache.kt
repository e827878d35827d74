package storage

import com.fiction.baselibrary.util.JsonUtils
import com.fiction.baselibrary.util.PrefUtils
import com.github.bean.model.BookStore
import com.google.gson.reflect.TypeToken

/** The book store's dynamic pages, saved as JSON under their page code, and when each was updated. */
object BookStoreCache {

    fun getBookStoreList(pageCode: String): List<BookStore>? {
        val json = PrefUtils.getString("book_store_page-$pageCode", "")
        if (json.isEmpty()) return null
        return JsonUtils.fromJson(json, object : TypeToken<List<BookStore>>() {}.type)
    }

    fun saveBookStoreJson(pageCode: String, json: String) = PrefUtils.putString("book_store_page-$pageCode", json)

    /** Marks the data under [key] as updated now. */
    fun update(key: String) = PrefUtils.putLong("update_time-$key", System.currentTimeMillis())
}
