package config

/** The app's settings: where the API is, and which category endpoint the genre page uses. */
object AppConfig {
    /** The API server the app talks to; set it to reach another one. */
    @JvmField
    var baseUrl = "http://localhost:8080/"

    @JvmField
    var useNewCategoryList = false

    /** 0 once the user asked not to see the restore tip again. */
    @JvmField
    var restoreTipStatus = 1

    /** The market a top-up counts for when the screen is not told one. */
    @JvmField
    var defaultMarketId = ""

    /** Where web deep links point; server identification builds its link on it. */
    const val DEEPLINK_HOST = "https://link.pelvavo.com/"

    const val DEBUG = false

    const val TRACK_HOOK_ENABLED = false
}
