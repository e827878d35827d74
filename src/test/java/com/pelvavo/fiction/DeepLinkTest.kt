/*
 * Drives the app's deep-link paths under Robolectric and checks which screen each one starts and
 * which requests reach the test server. The paths are router links, web links, the clipboard, Play
 * Store and Facebook install referrers, server identification and ad-source reports. Most tests
 * call launch(), which goes through SplashActivity into MainActivity, then pop started intents
 * with next() or wait for the reader with awaitReader(). DeepLinkManager is one object per
 * process, so freshManager() copies a new instance's fields onto it before each test. A test can
 * also call it again mid-test to start over. FacebookReferrerProvider's companion fields carry the
 * referrer and a query count between the test and the provider instance.
 */
package com.pelvavo.fiction

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import com.facebook.applinks.AppLinkData
import com.fiction.baselibrary.util.EventBusUtils
import com.fiction.baselibrary.util.PrefUtils
import com.fiction.baselibrary.util.StringUtils
import com.github.bean.database.DataBaseManager
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.pelvavo.fiction.view.actvitity.BookDetailActivity
import com.pelvavo.fiction.view.actvitity.MainActivity
import com.pelvavo.fiction.view.actvitity.SplashActivity
import com.pelvavo.pv.presenter.DeepLinkPresenter
import com.pelvavo.reader.reading.ReadActivity
import com.pelvavo.ui.feedback.SendFeedBackActivity
import deeplink.DeepLinkManager
import attribution.AttributionClient
import o0.AppFlags
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import router.Router
import router.RouterActivity
import java.lang.reflect.Modifier
import java.net.URLEncoder
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class DeepLinkTest : ApiTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The book id sits inside deep_link_value as book=1U901. The ad, campaign, cookie and pixel
     * ids are the values the ad_source and user_info reports are checked for. The package
     * parameter is what isWebDeeplinkUrl rejects once it is changed.
     */
    private val webLink = "https://link.pelvavo.com/deeplink?deep_link_value=book=1U901&utm_ad_id=a1&utm_adset_id=s1" +
        "&utm_campaign_id=c1&cookie_id=ck9&pixel_id=px9&package=com.pelvavo.fiction"

    /** The manager is one per process: each test starts from a new one's state. */
    @Before
    fun freshManager() {
        // A second instance made through the no-arg constructor supplies the starting field
        // values. It is unregistered from the default EventBus so that, if construction registered
        // it, only the singleton stays a subscriber.
        val fresh = DeepLinkManager::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        EventBus.getDefault().unregister(fresh)
        // Only instance fields are copied, onto the object getInstance() returns. Static fields
        // are left untouched, so callers keep the same manager, now holding a new instance's
        // state.
        DeepLinkManager::class.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(DeepLinkManager.getInstance(), it.get(fresh)) }
        // Reset because a launch leaves AppFlags.enabled true, as
        // launchMakesTheSplashCallsAndShowsTheHome asserts.
        AppFlags.enabled = false
    }

    /** The Play Store's referrer service, bound as on a device with the store; without it the client finds no store. */
    private fun playStoreReferrer(referrer: String) {
        // The package entry, the service entry and the bind intent filter let the bind intent
        // resolve; the binder registered below is what bindService then hands back.
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = store.packageName; versionCode = 80837300 })
            addServiceIfNotPresent(store)
            addIntentFilterForService(store, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        }
        shadowOf(app).setComponentNameAndServiceForBindService(store, object : IGetInstallReferrerService.Stub() {
            // Every request to the stub gets the same bundle: install_referrer set to the given
            // string, whatever the request holds.
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", referrer) }
        })
    }

    /**
     * Starts SplashActivity with the given intent, then builds MainActivity from the intent the
     * splash started next. Link data therefore reaches MainActivity only as far as the splash
     * forwards it.
     */
    private fun launch(data: Intent = Intent()): ActivityController<MainActivity> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, data).setup().get()
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
    }

    /**
     * Pops the oldest started activity intent from the application's shadow; null once none is
     * left, which tests assert to show that nothing more opened.
     */
    private fun next(): Intent? = shadowOf(app).nextStartedActivity

    private fun awaitReader(): Intent {
        var intent: Intent? = null
        // Each poll pops one intent, so intents for other screens seen on the way are dropped
        // until one targets ReadActivity.
        await { next()?.takeIf { it.component?.className == ReadActivity::class.java.name }?.also { intent = it } != null }
        return intent!!
    }

    /** A referrer as the store hands it: its campaign encrypted with the app's key. */
    private fun referrer(campaign: String): String {
        // The key resource is read as hex, two characters per byte; for example "0a1b" gives bytes
        // 0x0a and 0x1b.
        val key = app.getString(R.string.referrer_key).chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // A fixed 12-byte nonce of 0 through 11. With a 128-bit tag, GCM appends 16 tag bytes, so
        // data is the JSON's length plus 16.
        val nonce = ByteArray(12) { it.toByte() }
        val data = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce)) }
            .doFinal(JSONObject().put("campaign_group_name", campaign).toString().toByteArray())
        val hex = { b: ByteArray -> b.joinToString("") { "%02x".format(it) } }
        // The ciphertext and nonce go hex-encoded under source.data and source.nonce inside
        // utm_content.
        val content = JSONObject().put("source", JSONObject().put("data", hex(data)).put("nonce", hex(nonce)))
        // The whole referrer is URL-encoded once more.
        return URLEncoder.encode("utm_source=apps.facebook.com&utm_content=$content", "UTF-8")
    }

    @Test
    fun launchMakesTheSplashCallsAndShowsTheHome() {
        signIn()
        val main = launch().get()
        // The three requests awaited here are the ones the launch must make before the home counts
        // as shown.
        await { listOf("app/config", "language/list", "book/hidden").all { server.sent(it).isNotEmpty() } }
        assertTrue(AppFlags.enabled && !main.isFinishing)
    }

    @Test
    fun bothLinkFormsResolveToTheRouter() {
        listOf("fiction://app/read/24680", webLink).forEach { link ->
            val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            // The link is the assertion message, so a failure names which form did not resolve
            // through the manifest's VIEW and BROWSABLE filters.
            assertEquals(link, RouterActivity::class.java.name, app.packageManager.resolveActivity(view, 0)?.activityInfo?.name)
        }
    }

    @Test
    fun readLinkOpensTheReaderOnceWhetherTheAppIsUpOrNot() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("fiction://app/read/123"))
        // With AppFlags.enabled true, the router starts the reader directly and the bare 123
        // arrives as book_id 1U123.
        AppFlags.enabled = true
        Robolectric.buildActivity(RouterActivity::class.java, link).setup()
        assertEquals("1U123", next()!!.getStringExtra("book_id"))
        AppFlags.enabled = false
        Robolectric.buildActivity(RouterActivity::class.java, link).setup()
        val splash = next()!!
        // With it false, the router instead starts an intent carrying bookId and an originUri
        // rebuilt with the prefixed id. launch() passes that intent to SplashActivity.
        assertEquals(listOf("1U123", "fiction://app/read/1U123"), listOf(splash.getStringExtra("bookId"), splash.getStringExtra("originUri")))
        val main = launch(splash)
        assertEquals("1U123", awaitReader().getStringExtra("book_id"))
        // Pausing and resuming the home, and waiting until user/identify is sent, must start
        // nothing more, so the link opens the reader only once.
        main.pause().resume()
        await { server.sent("user/identify").isNotEmpty() }
        assertNull(next())
    }

    @Test
    fun webDeepLinkOpensItsBookAndReportsItsAdSource() {
        signIn()
        assertTrue(DeepLinkManager.getInstance().isWebDeeplinkUrl(webLink))
        // Changing only the package parameter makes isWebDeeplinkUrl fail.
        assertFalse(DeepLinkManager.getInstance().isWebDeeplinkUrl(webLink.replace("com.pelvavo.fiction", "other.app")))
        // getBookIdFromUri strips the book= part of deep_link_value.
        assertEquals("1U901", DeepLinkManager.getInstance().getBookIdFromUri(Uri.parse(webLink)))
        // The added utm_campaign holds "%of", which is no valid percent escape; the link must
        // still open its book.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("$webLink&utm_campaign=50%off")))
        assertEquals("1U901", awaitReader().getStringExtra("book_id"))
        await { server.sent("report/ad_source").isNotEmpty() && server.sent("report/user_info").isNotEmpty() }
        // The ad_source report echoes the link's cookie and campaign ids, and user_info its pixel
        // and cookie ids.
        assertEquals(listOf("ck9", "c1"), server.sent("report/ad_source")[0].params.let { listOf(it["cookie_id"], it["utm_campaign_id"]) })
        assertEquals(listOf("px9", "ck9"), server.sent("report/user_info")[0].params.let { listOf(it["pixel_id"], it["cookie_id"]) })
    }

    @Test
    fun clipboardLinkOpensOnceAndIsClearedWhenTheBookIsRead() {
        StringUtils.setClipboardText(webLink)
        launch()
        assertEquals("1U901", awaitReader().getStringExtra("book_id"))
        // Marking the book read empties the clipboard, so the same link cannot trigger on a later
        // start.
        DeepLinkManager.getInstance().setBookReallyHaveRead("1U901")
        assertEquals("", StringUtils.getClipboardText())
        // A deferred app link for the same, already read book must start no reader. It is cleared
        // in finally so later tests see none.
        AppLinkData.setDeferred(Uri.parse("fiction://app/read/1U901"))
        try {
            launch()
            await { server.sent("user/identify").isNotEmpty() }
        } finally {
            AppLinkData.setDeferred(null)
        }
        assertNull(next())
    }

    @Test
    fun googleReferrerOpensItsCampaignsBook() {
        // The campaign name carries the book id between other words; the encrypted referrer must
        // be decrypted and its campaign_group_name parsed to 1U777.
        playStoreReferrer(referrer("Novel 1U777 US"))
        launch()
        assertEquals("1U777", awaitReader().getStringExtra("book_id"))
    }

    /**
     * Answers the Facebook install-referrer query. Each query bumps queries and returns one row:
     * the companion's referrer, with 0 for is_ct and actual_timestamp.
     */
    class FacebookReferrerProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("install_referrer", "is_ct", "actual_timestamp")).apply { queries++; addRow(arrayOf(referrer, 0, 0L)) }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        /**
         * Companion fields let the test set the referrer and read the count without a handle on
         * the instance Robolectric creates; the test resets both first.
         */
        companion object {
            var referrer = ""
            var queries = 0
        }
    }

    @Test
    fun facebookReferrerOpensItsCampaignsBookUnlessItWasRead() {
        FacebookReferrerProvider.referrer = referrer("Novel 1U778")
        FacebookReferrerProvider.queries = 0
        // The authority is tied to the Facebook package so the resolver finds it;
        // buildContentProvider creates the instance that answers queries.
        val info = ProviderInfo().apply { authority = "com.facebook.katana.provider.InstallReferrerProvider"; packageName = "com.facebook.katana"; name = FacebookReferrerProvider::class.java.name }
        shadowOf(app.packageManager).addOrUpdateProvider(info)
        Robolectric.buildContentProvider(FacebookReferrerProvider::class.java).create(info)
        val history = DataBaseManager.getInstance().writableDatabase
        // Putting the campaign's book into read history makes the first launch query the provider
        // once and open nothing.
        history.execSQL("INSERT INTO read_history VALUES ('1U778', 1)")
        launch()
        await { FacebookReferrerProvider.queries == 1 }
        assertNull(next())
        // Clearing the history, the has_fetch_install_referrer flag and the manager state lets a
        // second launch fetch the referrer again and open 1U778.
        history.execSQL("DELETE FROM read_history")
        PrefUtils.putBoolean("has_fetch_install_referrer", false)
        freshManager()
        launch()
        assertEquals("1U778", awaitReader().getStringExtra("book_id"))
    }

    @Test
    fun twoFailedLookupsStartServerIdentificationWhoseLinkOpens() {
        // An organic referrer names no book. With no other link found, the app sends
        // user/identify, whose canned reply supplies book 1U555 and cookie ck5.
        playStoreReferrer("utm_source=google-play&utm_medium=organic")
        data("user/identify", "{\"sub_code\":0,\"book\":\"1U555\",\"cookie_id\":\"ck5\",\"utm_ad_id\":\"a\",\"utm_adset_id\":\"s\",\"utm_campaign_id\":\"c\"}")
        launch()
        assertEquals("1U555", awaitReader().getStringExtra("book_id"))
        await { server.sent("user/identify_confirm").isNotEmpty() }
        assertEquals("ck5", server.sent("user/identify_confirm")[0].params["cookie_id"])
        // The read defaults to true, so false here means the app wrote user_identity_flag.
        assertFalse(PrefUtils.getBoolean("user_identity_flag", true))
    }

    @Test
    fun adSourceFromTheAttributionSdkIsCleanedSignedAndResentAfterAFailure() {
        signIn()
        // Passing null makes report/ad_source fail on the first launch, so the report must be kept
        // and sent again later.
        data("report/ad_source", null)
        launch()
        try {
            // The conversion data has a $-prefixed key and two other keys; it is cleared in
            // finally so it cannot reach later tests.
            AttributionClient.setConversionData(mapOf("\$utm_campaign" to "Novel 1U321", "is_instagram" to "no", "publisher_platform" to "fb"))
            await { server.sent("report/ad_source").isNotEmpty() && server.sent("report/user_info").isNotEmpty() }
        } finally {
            AttributionClient.setConversionData(null)
        }
        val sent = server.sent("report/ad_source")[0].params
        // The sent params show the cleaning. $utm_campaign became utm_campaign and
        // publisher_platform became utm_publisher_platform. is_instagram was dropped, and
        // account_id u100 was added.
        assertEquals(mapOf("account_id" to "u100", "utm_campaign" to "Novel 1U321", "utm_publisher_platform" to "fb"), sent)
        val user = server.sent("report/user_info")[0].params
        assertEquals("1U321", user["book_id"])
        // The sign is exactly 64 lowercase hex characters.
        assertTrue(user["sign"]!!.matches(Regex("[0-9a-f]{64}")))
        data("report/ad_source", "{}")
        launch()
        // Once the endpoint answers, the next launch resends the failed report with identical
        // params.
        await { server.sent("report/ad_source").size == 2 }
        assertEquals(sent, server.sent("report/ad_source")[1].params)
    }

    @Test
    fun userFromTypeIsCachedUntilSignedIn() {
        // Called before signIn, so from_type and the book id are kept in prefs rather than sent.
        DeepLinkPresenter().updateUserFromType(1, "1U5")
        signIn()
        DeepLinkPresenter().checkUserFromTypeCache()
        // After sign-in the cache check sends them and empties from_type_book_id.
        await { server.sent("user/from_type").isNotEmpty() && PrefUtils.getString("from_type_book_id", "").isEmpty() }
        assertEquals(listOf("1", "1U5"), server.sent("user/from_type")[0].params.let { listOf(it["from_type"], it["book_id"]) })
        // Exactly one request reached the server, so nothing was sent while signed out.
        assertEquals(1, server.requests.size)
    }

    @Test
    fun routerPathsAliasesAndParameters() {
        val app = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A class path with a query starts that activity, with the query parameters as extras.
        assertTrue(Router.openUriString(app, "/app/book/BookDetailActivity?book_id=9"))
        assertEquals(listOf(BookDetailActivity::class.java.name, "9"), next()!!.let { listOf(it.component!!.className, it.getStringExtra("book_id")) })
        Router.openUriString(app, "book/42")
        assertEquals("42", next()!!.getStringExtra("book_id"))
        Router.openUriString(app, "fiction://app/book/43")
        assertEquals("43", next()!!.getStringExtra("book_id"))
        // The class path without its book_id is refused.
        assertFalse(Router.openUriString(app, "/app/book/BookDetailActivity"))
        // The query parameter decides the extra: category/7?id=8 gives id 8.
        Router.openUriString(app, "category/7?id=8")
        assertEquals("8", next()!!.getStringExtra("id"))
        Router.openUriString(app, "feedback?fromType=3")
        assertEquals(3, next()!!.getIntExtra("fromType", -1))
        // A non-numeric segment still opens the feedback screen, with fromType 0.
        Router.openUriString(app, "feedback/bad")
        assertEquals(listOf(SendFeedBackActivity::class.java.name, 0), next()!!.let { listOf(it.component!!.className, it.getIntExtra("fromType", -1)) })
        assertFalse(Router.openUriString(app, "nowhere/1"))
        // buildUri drops the leading slash.
        assertEquals("book/1", Router.buildUri("/book/1").toString())
    }

    @Test
    fun linkLookupsStopAfterAWeekOrOnceAnAdIdIsSet() {
        StringUtils.setClipboardText(webLink)
        // With adId set, the first launch must not take the clipboard link.
        PrefUtils.putString("adId", "ad1")
        launch()
        PrefUtils.putString("adId", "")
        // With adId cleared but first_enter_timestamp 8 days back (691,200,000 ms), the second
        // launch must not take it either.
        PrefUtils.putLong("first_enter_timestamp", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)
        freshManager()
        launch()
        // Two app/config requests show that both launches ran before asserting that nothing
        // opened.
        await { server.sent("app/config").size == 2 }
        assertNull(next())
    }

    @Test
    fun anOpenReaderKeepsItsBookAndIsReopenedOnResume() {
        AppFlags.enabled = true
        val main = launch()
        val reader = Robolectric.buildActivity(ReadActivity::class.java, Intent().putExtra("book_id", "1U1")).setup()
        // With the reader open on 1U1, a link to the same book starts nothing, while a link to 2
        // opens 1U2.
        Robolectric.buildActivity(RouterActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("fiction://app/read/1U1"))).setup()
        assertNull(next())
        Robolectric.buildActivity(RouterActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("fiction://app/read/2"))).setup()
        assertEquals("1U2", next()!!.getStringExtra("book_id"))
        reader.pause().stop().destroy()
        main.pause().resume()
        // Once the reader is destroyed, resuming the home reopens its book 1U1.
        assertEquals("1U1", next()!!.getStringExtra("book_id"))
    }
}
