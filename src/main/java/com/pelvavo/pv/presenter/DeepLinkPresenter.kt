/*
 * Sends install and deep-link attribution data, the user's source type and device identification
 * to the server through BasePresenter's post. recordAdSource forwards the keys of a JSON object
 * and then queues a background report with a signed, sorted parameter set for FBTrackPresenter.
 * recordWebAdSource rebuilds similar fields from a stored web deep link URI and also passes them
 * to SensorsConfig. The ad source and from-type reports return early when UserUtils has no user
 * id. Failed ad source posts are cached by their callbacks, and checkUserFromTypeCache replays an
 * update that was not yet confirmed.
 */
package com.pelvavo.pv.presenter

import android.net.Uri
import android.text.TextUtils
import api.ApiUrls
import cache.CacheUtil
import callback.BaseCallback
import callback.HttpCallback
import com.blankj.utilcode.util.i
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.util.AppUtils
import com.fiction.baselibrary.util.ContextHolder
import com.fiction.baselibrary.util.JsonUtils
import com.fiction.baselibrary.util.ScreenUtils
import com.fiction.baselibrary.util.ThreadUtils
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.app.InstallReferrerBean
import com.github.bean.app.WebDeeplinkBean
import com.pelvavo.sensors.SensorsConfig
import com.fiction.baselibrary.util.PrefUtils
import deeplink.DeepLinkManager
import logging.Logger
import org.json.JSONObject
import params.PublicParamsBuilder
import session.SessionManager
import tools.BookIdUtils
import java.util.LinkedHashMap

class DeepLinkPresenter : BasePresenter<Any>() {
    /**
     * 上报渠道统计信息.
     */
    fun recordAdSource(jsonObject: JSONObject) {
        // 未登录不上报
        if (TextUtils.isEmpty(UserUtils.getUserId())) {
            return
        }
        // Both early returns happen before anything is posted or any background work is queued.
        if (DeepLinkManager.getInstance().shouldSkipAppLinkFetch()) {
            return
        }

        // LinkedHashMap keeps insertion order, so account_id comes first in the body, followed by
        // the JSON keys in iteration order.
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["account_id"] = UserUtils.getUserId()

        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next() ?: continue
            // is_instagram and empty keys are never uploaded.
            if (key == "is_instagram" || key == "") {
                continue
            }

            val value = jsonObject.optString(key) ?: ""
            // Every $ is removed from a key, so "$utm_campaign" is sent as "utm_campaign".
            // publisher_platform is renamed to utm_publisher_platform, and all other keys pass
            // through unchanged.
            if (key.startsWith("$")) {
                map[key.replace("$", "")] = value
            } else if (key == "publisher_platform") {
                map["utm_publisher_platform"] = value
            } else {
                map[key] = value
            }
        }

        // The same map instance goes to AdSourceCallback, which serializes it if the post fails.
        post(ApiUrls.REPORT_AD_SOURCE, map, AdSourceCallback(map))

        // This receives the raw jsonObject, not the renamed map, so it can still read the original
        // $-prefixed keys.
        reportUserInfoFromDirectDeeplink(jsonObject)

        Logger.log("DeepLinkPresenter-->recordAdSource-->$jsonObject")
    }

    /**
     * Nothing is sent when no URI is stored under web_deep_link_uri, when there is no user id, or
     * when decodeUri returns null.
     */
    fun recordWebAdSource() {
        val uriStr = PrefUtils.get("web_deep_link_uri", "")
        if (uriStr.isNullOrEmpty()) {
            return
        }

        if (TextUtils.isEmpty(UserUtils.getUserId())) {
            return
        }

        val uri = DeepLinkManager.getInstance().decodeUri(Uri.parse(uriStr)) ?: return
        // Each absent query parameter becomes an empty string, so every field is present in the
        // map.
        val campaignId = uri.getQueryParameter("utm_campaign_id") ?: ""
        val campaign = uri.getQueryParameter("utm_campaign") ?: ""
        val adGroupId = uri.getQueryParameter("") ?: ""
        val adGroupName = uri.getQueryParameter("") ?: ""
        val adsetName = uri.getQueryParameter("utm_adset_name") ?: ""
        val adsetId = uri.getQueryParameter("utm_adset_id") ?: ""
        val accountId = uri.getQueryParameter("") ?: ""
        val cookieId = uri.getQueryParameter("cookie_id") ?: ""
        val platform = uri.getQueryParameter("utm_publisher_platform") ?: ""

        // The ad group id is cached only when it is non-empty, so a missing value here never
        // overwrites a saved one.
        if (adGroupId.isNotEmpty()) {
            CacheUtil.saveAdId(adGroupId)
            PrefUtils.put("", adGroupId)
        }

        val map: MutableMap<String, Any> = LinkedHashMap()
        map["account_id"] = UserUtils.getUserId()
        // Source and medium are fixed to facebook on this path and are not read from the URI.
        map["utm_source"] = "facebook"
        map["utm_medium"] = "facebook"
        map["utm_campaign_id"] = campaignId
        map["utm_campaign"] = campaign
        map[""] = adGroupId
        map[""] = adGroupName
        map["utm_adset_id"] = adsetId
        map["utm_adset_name"] = adsetName
        map[""] = accountId
        map["cookie_id"] = cookieId
        map["publisher_platform"] = platform
        // WebAdSourceCallback gets the ad group id for its log and the map to cache on failure.
        post(ApiUrls.REPORT_AD_SOURCE, map, WebAdSourceCallback(adGroupId, map))

        // The same values are copied onto a referrer bean for SensorsConfig. It is tracked right
        // after the post is issued, whatever the post's result.
        val referrerBean = InstallReferrerBean.ReferrerBean()
        referrerBean.campaign_id = campaignId
        referrerBean.ad_id = ""
        referrerBean.account_id = accountId
        referrerBean.adgroup_id = adGroupId
        referrerBean.adgroup_name = adGroupName
        referrerBean.ad_objective_name = "facebook"
        referrerBean.campaign_id = adsetId
        referrerBean.campaign_name = adsetName
        referrerBean.campaign_group_id = campaignId
        referrerBean.campaign_group_name = campaign
        referrerBean.setIs_instagram(false)
        referrerBean.publisher_platform = "facebook"

        SensorsConfig.trackInstallReferrer(referrerBean, "facebook")

        Logger.log("DeepLinkPresenter-->recordWebAdSource-->$map")
    }

    /**
     * Posts a map that is already built, as it is; null or empty maps send nothing, and a failure
     * is not cached again by CacheAdSourceCallback.
     */
    fun reportCacheAdSourceInfo(map: Map<String, Any>?) {
        if (map == null || map.isEmpty()) {
            return
        }

        post(ApiUrls.REPORT_AD_SOURCE, map, CacheAdSourceCallback(map))
    }

    /**
     * A cached book id means an earlier from-type update was never cleared by a successful post.
     * It is resent with fromType 1, whatever type was used before.
     */
    fun checkUserFromTypeCache() {
        val fromTypeCache = CacheUtil.getFromTypeBookId()
        if (!TextUtils.isEmpty(fromTypeCache)) {
            updateUserFromType(1, fromTypeCache)
        }
    }

    fun updateUserFromType(fromType: Int, bookId: String?) {
        // The book id is cached before the login check, so a call made while logged out can be
        // replayed later by checkUserFromTypeCache.
        CacheUtil.saveFromTypeBookId(bookId)
        // 未登录不上报
        if (TextUtils.isEmpty(UserUtils.getUserId())) {
            return
        }

        val map: MutableMap<String, Any> = LinkedHashMap()
        map["account_id"] = UserUtils.getUserId()
        map["from_type"] = fromType
        map["book_id"] = bookId ?: ""
        post(ApiUrls.UPDATE_USER_FROM_TYPE, map, UpdateUserFromTypeCallback())
    }

    /**
     * Width and height stay 0 when ContextHolder has no context.
     */
    fun userIdentify(callback: HttpCallback<WebDeeplinkBean>) {
        var width = 0
        var height = 0
        if (ContextHolder.getContext() != null) {
            width = ScreenUtils.getScreenWidth(ContextHolder.getContext())
            height = ScreenUtils.getScreenHeight(ContextHolder.getContext())
        }
        val map: MutableMap<String, Any> = LinkedHashMap()
        // Falls back to an empty string when the http.agent system property is unset.
        val userAgent = System.getProperty("http.agent") ?: ""
        map[""] = userAgent
        map["screen"] = width.toString() + "" + height
        map["language"] = AppUtils.getLanguageAndCountryCode()
        map["time_zone"] = AppUtils.getTimeZone()
        post(ApiUrls.USER_IDENTIFY, map, callback)
    }

    /**
     * Nothing is sent until DeepLinkManager holds a cookie id. The body is the public parameters
     * plus cookie_id, which replaces any cookie_id among them because it is set after putAll.
     */
    fun userIdentifyConfirm() {
        val cookieId = DeepLinkManager.getInstance().getCookieId()
        if (cookieId.isNullOrEmpty()) {
            return
        }

        val map: MutableMap<String, Any> = LinkedHashMap()
        val publicParams = PublicParamsBuilder().getPublicParameters()
        map.putAll(publicParams)
        map["cookie_id"] = cookieId
        post(ApiUrls.USER_IDENTIFY_CONFIRM, map, UserIdentifyConfirmCallback())
    }

    /**
     * 上报直接接收到的utm数据.
     */
    private fun reportUserInfoFromDirectDeeplink(jsonObject: JSONObject?) {
        // All checks run inside the background task, so they see the login state when the task
        // runs, not when it was queued.
        ThreadUtils.get().background().execute {
            val accountId = UserUtils.getUserId()
            if (accountId.isNullOrEmpty()) {
                return@execute
            }
            if (jsonObject == null) {
                return@execute
            }
            Logger.log("reportUserInfoFromDirectDeeplink-->$jsonObject")

            // This reads the $-prefixed key that recordAdSource strips, which works because the
            // original JSON is passed in. Missing keys fall back to empty strings.
            val campaign = jsonObject.optString("\$utm_campaign") ?: ""
            val adset = jsonObject.optString("") ?: ""
            val account =
                jsonObject.opt("") ?: ""
            val psid =
                jsonObject.opt("") ?: ""
            val utmCampaignId = jsonObject.opt("utm_campaign_id") ?: ""
            val utmAdsetId = jsonObject.opt("utm_adset_id") ?: ""

            val googlePlay =
                PrefUtils.get("install_from_google_play", false)
            // The create time falls back to SessionManager when UserUtils has none; if both are
            // empty, create_time is left out of attr.
            var createTime = UserUtils.getCreateTime()
            if (createTime.isNullOrEmpty()) {
                createTime = SessionManager.getInstance().getCreateTime()
            }

            val attrMap: MutableMap<String, Any> = LinkedHashMap()
            // 上报时注册时间戳
            if (!createTime.isNullOrEmpty()) {
                attrMap["create_time"] = createTime
            }
            // is_first_open is 1 only when install_from_google_play is false and
            // report_first_time_user_info is true (true is its default when unset); otherwise it
            // is 0.
            attrMap["is_first_open"] =
                if (!googlePlay && PrefUtils.get("report_first_time_user_info", true)) 1 else 0

            // The book id comes from the campaign first and is taken from the adset only when the
            // campaign yields nothing.
            var bookId = BookIdUtils.parseBookId(campaign)
            if (bookId.isNullOrEmpty()) {
                bookId = BookIdUtils.parseBookId(adset)
            }

            // sortedMapOf orders keys alphabetically, for example account_id before ad_account_id
            // before book_id, so the string built below is always in the same order. nonce changes
            // that string on every call.
            val realReportInfo = sortedMapOf<String, Any>(
                Pair("account_id", UserUtils.getUserId()),
                Pair("", psid),
                Pair("ad_account_id", account),
                Pair("campaign_id", utmCampaignId),
                Pair("adset_id", utmAdsetId),
                Pair("book_id", bookId ?: ""),
                Pair("event", "register"),
                Pair("attr", JsonUtils.toJson(attrMap)),
                Pair("package", AppUtils.getPackageName()),
                Pair("version", AppUtils.getVersionName()),
                Pair("platform", 1),
                Pair("nonce", System.currentTimeMillis().toString())
            )

            // Pairs are joined as key=value&, so {a=1, b=2} gives "a=1&b=2&", and the trailing &
            // is then trimmed to "a=1&b=2".
            val builder = StringBuilder()
            for ((key, value) in realReportInfo) {
                builder.append(key).append("=").append(value).append("&")
            }
            var signStr = builder.toString()
            if (signStr.isNotEmpty() && signStr.endsWith("&")) {
                signStr = signStr.substring(0, signStr.length - 1)
            }

            // sign is added only after the string is built, so its own value is never part of the
            // input passed to i.b.
            realReportInfo["sign"] = i.b(signStr, "")

            // The signed map is handed to FBTrackPresenter's retryReportUserInfo with 0 as its
            // first argument.
            FBTrackPresenter().retryReportUserInfo(0, realReportInfo)
        }
    }
}
