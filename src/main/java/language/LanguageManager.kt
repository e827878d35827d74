package language

import com.fiction.baselibrary.util.JsonUtils
import com.fiction.baselibrary.util.PrefUtils
import com.github.bean.app.LanguageItemBean
import com.google.gson.reflect.TypeToken

/** The languages the app offers, from the server's list saved in the preferences. */
object LanguageManager {
    var languages: List<LanguageItemBean> = emptyList()
        private set

    /** Loads the saved list. */
    fun init() {
        val json = PrefUtils.getString("languages", "")
        languages = if (json.isEmpty()) emptyList() else JsonUtils.fromJson(json, object : TypeToken<List<LanguageItemBean>>() {}.type)
    }

    /** Saves the list, given as JSON, and uses it from now on. */
    fun save(json: String) {
        PrefUtils.putString("languages", json)
        init()
    }
}
