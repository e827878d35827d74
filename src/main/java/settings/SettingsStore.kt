package settings

import com.fiction.baselibrary.util.PrefUtils

/** Settings the server hands the app, kept in the preferences. */
object SettingsStore {
    /** What a book's view count is multiplied by when it is shown. */
    var viewMultiple: Int
        get() = PrefUtils.getInt("view_multiple", 1)
        set(value) = PrefUtils.putInt("view_multiple", value)
}
