package params

import com.fiction.baselibrary.util.AppUtils
import com.fiction.baselibrary.util.UserUtils

/** The parameters every report carries: who, which app and version, where. */
class PublicParamsBuilder {
    fun getPublicParameters(): Map<String, Any> = linkedMapOf(
        "account_id" to UserUtils.getUserId(),
        "package" to AppUtils.getPackageName(),
        "version" to AppUtils.getVersionName(),
        "platform" to 1,
        "language" to AppUtils.getLanguageAndCountryCode(),
        "time_zone" to AppUtils.getTimeZone()
    )
}
