package cache

import com.fiction.baselibrary.util.JsonUtils
import com.fiction.baselibrary.util.PrefUtils
import com.github.bean.database.table.BookInfo
import com.google.gson.reflect.TypeToken

/** What the app keeps between starts, in the preferences. */
object CacheUtil {

    fun getExitReadRecommendBooks(): List<BookInfo>? {
        val json = PrefUtils.getString("exit_read_recommend_books", "")
        if (json.isEmpty()) return null
        return JsonUtils.fromJson(json, object : TypeToken<List<BookInfo>>() {}.type)
    }

    fun saveLanguageList(json: String) = PrefUtils.putString("language_list", json)

    fun saveAdId(adId: String) = PrefUtils.putString("adId", adId)

    /** A failed ad-source report, as JSON, to send again at the next launch. */
    fun saveAdSourceCache(json: String) = PrefUtils.putString("ad_source_cache", json)

    fun getAdSourceCache(): Map<String, Any>? {
        val json = PrefUtils.getString("ad_source_cache", "")
        if (json.isEmpty()) return null
        return JsonUtils.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
    }

    /** The book a deep link opened, until the server has been told the user came from it. */
    fun getFromTypeBookId(): String = PrefUtils.getString("from_type_book_id", "")

    fun saveFromTypeBookId(bookId: String?) = PrefUtils.putString("from_type_book_id", bookId.orEmpty())

    fun clearFromTypeBookId() = PrefUtils.putString("from_type_book_id", "")
}
