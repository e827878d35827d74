package com.pelvavo.sensors

import com.github.bean.app.InstallReferrerBean
import com.tencent.common.util.ActivityUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/** Builds each analytics event's properties and hands the event to the analytics SDK. */
object SensorsConfig {
    @JvmField
    val instance = this

    private fun track(event: String, vararg properties: Pair<String, Any?>) =
        SensorsDataAPI.sharedInstance().track(event, JSONObject().apply { properties.forEach { put(it.first, it.second ?: "") } })

    @JvmStatic
    fun trackInstallReferrer(bean: InstallReferrerBean.ReferrerBean?, utmSource: String) = track(
        "InstallReferrer", "utm_source" to utmSource, "campaign_id" to bean?.campaign_id, "campaign_name" to bean?.campaign_name,
        "campaign_group_id" to bean?.campaign_group_id, "campaign_group_name" to bean?.campaign_group_name,
        "adgroup_id" to bean?.adgroup_id, "adgroup_name" to bean?.adgroup_name, "publisher_platform" to bean?.publisher_platform
    )

    /** Where the user came from, kept on every later event. */
    @JvmStatic
    fun updateSource(utmSource: String, utmCampaign: String, sourceType: Int, sourceName: String) =
        SensorsDataAPI.sharedInstance().registerSuperProperties(
            JSONObject().put("utm_source", utmSource).put("utm_campaign", utmCampaign).put("source_type", sourceType).put("source_name", sourceName)
        )

    @JvmStatic
    fun trackDeepLinkOpen(uri: String, channel: String, contentId: String, contentType: String, source: Int) = track(
        "DeepLinkOpen", "uri" to uri, "channel" to channel, "content_id" to contentId, "content_type" to contentType, "source" to source
    )

    /** The screen now on top. */
    @JvmStatic
    fun currentPage(): String = ActivityUtils.getTopActivity()?.javaClass?.simpleName.orEmpty()

    @JvmStatic
    fun trackClick(page: String, elementName: String, elementId: String, content: String) =
        track("ElementClick", "page" to page, "element_name" to elementName, "element_id" to elementId, "content" to content)

    @JvmStatic
    fun trackBookExposure(moduleName: String, moduleId: String, bookId: String?, bookTitle: String?) =
        track("BookExposure", "module_name" to moduleName, "module_id" to moduleId, "book_id" to bookId, "book_title" to bookTitle)

    /** A tap on the sign-in prompt: whether it came from the reader, and whether it closed the prompt. */
    @JvmStatic
    fun trackClick(page: String, fromReader: Boolean, isClose: Boolean) =
        track("LoginPromptClick", "page" to page, "from_reader" to fromReader, "is_close" to isClose)

    /** The properties every event of a page carries. */
    @JvmStatic
    fun getProperties(page: String): JSONObject = JSONObject().put("page", page)

    @JvmStatic
    fun trackScreen(screenUrl: String) = track("ScreenView", "screen_url" to screenUrl)

    @JvmStatic
    fun trackGenreClick(category: String?, position: Int) = track("GenreClick", "category" to category, "position" to position)

    /** An item seen long enough, reported when it leaves the screen. */
    @JvmStatic
    fun trackItemInvisible(position: Int, category: String?) = track("ItemExposure", "position" to position, "category" to category)

    @JvmStatic
    fun trackBookClick(bookId: String?, page: String, moduleName: String, moduleId: String, position: Int) =
        track("BookClick", "book_id" to bookId, "page" to page, "module_name" to moduleName, "module_id" to moduleId, "position" to position)

    @JvmStatic
    fun trackRankingClick(rankName: String, rankId: String, position: Int, page: String) =
        track("RankingClick", "rank_name" to rankName, "rank_id" to rankId, "position" to position, "page" to page)
}
