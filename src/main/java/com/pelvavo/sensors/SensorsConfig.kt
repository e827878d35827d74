/*
 * Most events go through track, which turns named pairs into one JSON object and sends it to
 * SensorsDataAPI. updateSource and trackBookInfo instead register super properties that the SDK
 * adds to later events. The book id set by setBookId is shared state, read by trackRestore and
 * trackRechargeEntry until release or the next set. The recharge create and result events take
 * their own book id instead.
 */
package com.pelvavo.sensors

import com.github.bean.app.InstallReferrerBean
import com.tencent.common.util.ActivityUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/** Builds each analytics event's properties and hands the event to the analytics SDK. */
object SensorsConfig {
    @JvmField
    val instance = this

    /**
     * Null values become empty strings, because JSONObject.put with null removes the key; this way
     * each listed property is always present. Int, Double and Boolean values are put as they are.
     */
    private fun track(event: String, vararg properties: Pair<String, Any?>) =
        SensorsDataAPI.sharedInstance().track(event, JSONObject().apply { properties.forEach { put(it.first, it.second ?: "") } })

    /**
     * A null bean still sends the event, with every campaign property empty and only utm_source
     * filled.
     */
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

    /**
     * source is sent as a number, next to the link and the content it points at.
     */
    @JvmStatic
    fun trackDeepLinkOpen(uri: String, channel: String, contentId: String, contentType: String, source: Int) = track(
        "DeepLinkOpen", "uri" to uri, "channel" to channel, "content_id" to contentId, "content_type" to contentType, "source" to source
    )

    /** The screen now on top. */
    @JvmStatic
    fun currentPage(): String = ActivityUtils.getTopActivity()?.javaClass?.simpleName.orEmpty()

    /**
     * The general element click, told apart from the sign-in prompt overload by its four String
     * parameters.
     */
    @JvmStatic
    fun trackClick(page: String, elementName: String, elementId: String, content: String) =
        track("ElementClick", "page" to page, "element_name" to elementName, "element_id" to elementId, "content" to content)

    /**
     * A null book id or title is sent as an empty string.
     */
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

    /**
     * The book's position within its module goes with the click, next to the page and module it
     * was on.
     */
    @JvmStatic
    fun trackBookClick(bookId: String?, page: String, moduleName: String, moduleId: String, position: Int) =
        track("BookClick", "book_id" to bookId, "page" to page, "module_name" to moduleName, "module_id" to moduleId, "position" to position)

    @JvmStatic
    fun trackRankingClick(rankName: String, rankId: String, position: Int, page: String) =
        track("RankingClick", "rank_name" to rankName, "rank_id" to rankId, "position" to position, "page" to page)

    /** The book a top-up is made for, carried by the recharge events until [release]. */
    private var bookId = ""

    /**
     * Stays set until release or the next call; only trackRestore and trackRechargeEntry read it.
     */
    fun setBookId(bookId: String) {
        this.bookId = bookId
    }

    /**
     * Reset to an empty string, not null, so later events still carry a book_id key.
     */
    fun release() {
        bookId = ""
    }

    /** The book now read, kept on every later event; empty values clear it. */
    fun trackBookInfo(bookId: String, bookName: String, chapterIndex: Int, chapterId: String) =
        SensorsDataAPI.sharedInstance().registerSuperProperties(
            JSONObject().put("book_id", bookId).put("book_name", bookName).put("chapter_index", chapterIndex).put("chapter_id", chapterId)
        )

    /**
     * The stored book id, not a parameter, goes with this event.
     */
    fun trackRestore(page: String, elementId: String, orderIds: String) =
        track("Restore", "page" to page, "element_id" to elementId, "order_ids" to orderIds, "book_id" to bookId)

    /**
     * Sends the entry point with the stored book id, which is empty when none is set.
     */
    @JvmStatic
    fun trackRechargeEntry(entry: String) = track("RechargeEntry", "entry" to entry, "book_id" to bookId)

    fun trackButtonClick(name: String, elementId: String, elementType: String, content: String) =
        track("ButtonClick", "name" to name, "element_id" to elementId, "element_type" to elementType, "content" to content)

    /**
     * The bookId parameter shadows the stored field, so this event carries the caller's book, not
     * the one from setBookId. A null orderNo or payment arrives as an empty string.
     */
    fun trackRechargeCreate(
        bookId: String, contentType: String, orderNo: String?, money: Double, face: Int, give: Int, payment: String?,
        isFirst: Boolean, primaryAmount: Int, primaryGive: Int, primaryActivity: Int
    ) = track(
        "RechargeCreate", "book_id" to bookId, "content_type" to contentType, "order_no" to orderNo, "money" to money, "face" to face,
        "give" to give, "payment" to payment, "is_first" to isFirst, "primary_amount" to primaryAmount, "primary_give" to primaryGive,
        "primary_activity" to primaryActivity
    )

    /**
     * Sends the same properties as trackRechargeCreate, minus is_first and plus success and
     * reason; a null reason is sent empty.
     */
    fun trackRechargeResult(
        bookId: String, contentType: String, orderNo: String?, success: Boolean, reason: String?, money: Double, face: Int, give: Int,
        payment: String?, primaryAmount: Int, primaryGive: Int, primaryActivity: Int
    ) = track(
        "RechargeResult", "book_id" to bookId, "content_type" to contentType, "order_no" to orderNo, "success" to success,
        "reason" to reason, "money" to money, "face" to face, "give" to give, "payment" to payment, "primary_amount" to primaryAmount,
        "primary_give" to primaryGive, "primary_activity" to primaryActivity
    )
}
