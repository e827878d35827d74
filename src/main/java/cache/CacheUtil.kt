package cache

import com.fiction.baselibrary.util.JsonUtils
import com.fiction.baselibrary.util.PrefUtils
import com.github.bean.database.table.BookInfo
import com.google.gson.reflect.TypeToken

/** Lists the app keeps between starts, as JSON in the preferences. */
object CacheUtil {

    fun getExitReadRecommendBooks(): List<BookInfo>? {
        val json = PrefUtils.getString("exit_read_recommend_books", "")
        if (json.isEmpty()) return null
        return JsonUtils.fromJson(json, object : TypeToken<List<BookInfo>>() {}.type)
    }

    fun saveLanguageList(json: String) = PrefUtils.putString("language_list", json)
}
