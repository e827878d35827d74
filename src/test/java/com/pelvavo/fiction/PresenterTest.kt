package com.pelvavo.fiction

import cache.CacheUtil
import callback.HttpCallback
import com.fiction.baselibrary.base.BaseView
import com.fiction.baselibrary.base.DataView
import com.fiction.baselibrary.base.IDataView
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.PrefUtils
import com.github.bean.app.StateBean
import com.github.bean.book.ChapterListBean
import com.github.bean.database.table.BookInfo
import com.github.bean.model.BookStore
import com.github.bean.model.CategoryItem
import com.github.bean.model.SolutionBean
import com.github.bean.qianbao.ConsumptionBean
import com.github.bean.qianbao.QianbaoBean
import com.github.bean.qianbao.TopUpBean
import com.github.bean.user.AccountInfo
import com.pelvavo.pv.presenter.*
import config.AppConfig
import http.BaseCallback
import language.LanguageManager
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import settings.SettingsStore
import storage.BookStoreCache
import text.TextNormalizer
import view.*

class PresenterTest : ApiTest() {

    // Builds a Recorder for a view interface given as a raw Class, so generic views such as
    // IDataView must be cast at attachView.
    private fun <V> recorder(type: Class<V>) = Recorder(type)

    @Test
    fun bookStorePageKeepsListedModulesAndLoadsTheNewestBooks() {
        val v = recorder(BookStoreView::class.java)
        BookStorePresenter().apply { attachView(v.view) }.getBookStoreData("home", true, false)
        await { v.has("showNewUpdateBooks") && v.has("hideLoading") }
        // module 70 is under its minimum count, 99 is no listed template, 19 is the extra module
        assertEquals(listOf(15, 1, 4, 5, 7, 12, 18, 20, 22, 81, 21, 23, 24), v.arg<List<BookStore>>("showData").map { it.module.module_id })
        assertEquals(listOf(true, "Newest Books"), v.args("showExtraModule"))
        assertEquals("Fresh Ink", v.arg<List<BookStore.DataBean>>("showNewUpdateBooks")[0].title)
        // Compared as a whole map, so any extra or missing parameter fails; account_id is empty
        // because no user is signed in here.
        assertEquals(mapOf("offset" to "0", "limit" to "10", "account_id" to ""), server.sent("bookstore/new_update")[0].params)
        assertTrue(v.has("showLoading"))
    }

    @Test
    fun savedDynamicPageIsShownNextWithoutAPageRequest() {
        val v = recorder(BookStoreView::class.java)
        val p = BookStorePresenter().apply { attachView(v.view) }
        // Fetches and saves the dynamic layout for "home"; the next getBookStoreData call must
        // find it in BookStoreCache and request no page.
        p.getDynamicBookStoreData("home")
        await { BookStoreCache.getBookStoreList("home") != null }
        p.getBookStoreData("home", false, false)
        await { v.has("showRowNColumn1Books") }
        assertTrue(server.sent("bookstore/page").isEmpty())
        assertEquals("6", server.sent("bookstore/row_books")[0].params["module_id"])
        assertEquals(listOf(true, "More To Read"), v.args("showExtraModule"))
        assertEquals(listOf(21), v.arg<List<BookStore>>("showData").map { it.module.module_id })
        // The second argument of showRowNColumn1Books is the module id, 6, which the row_books
        // request also sent.
        assertEquals(6, v.args("showRowNColumn1Books")[1])
        assertEquals(listOf(true), v.args("onBookStoreDataLoaded"))
    }

    @Test
    fun cachedPageAnswersFirstThenTheNetwork() {
        val v = recorder(BookStoreView::class.java)
        val p = BookStorePresenter().apply { attachView(v.view) }
        p.getBookStoreData("home", false, false)
        await { v.has("onNetDataLoaded") }
        // Cleared so that the next checks see only the second call, which finds the first call's
        // page in the cache.
        v.calls.clear()
        p.getBookStoreData("home", false, false)
        await { v.has("onNetDataLoaded") }
        // The cached answer arrives as onBookStoreDataLoaded(false) before onNetDataLoaded.
        assertEquals(listOf(false), v.calls.first { it.first == "onBookStoreDataLoaded" }.second)
        // NET_ONLY skips the cache
        v.calls.clear()
        p.getBookStoreData("home", false, true)
        await { v.has("onNetDataLoaded") }
        assertFalse(v.has("onBookStoreDataLoaded"))
    }

    @Test
    fun categoryListComesFromTheEndpointTheSettingPicks() {
        val v = recorder(IDataView::class.java)
        // The cast is needed because the Recorder was built from the raw IDataView class.
        val p = CategoryPresenter().apply { attachView(v.view as IDataView<List<CategoryItem>>) }
        p.getCategoryList(1, false)
        await { v.has("showData") }
        assertEquals(2, v.arg<List<CategoryItem>>("showData").size)
        assertFalse(v.has("showLoading"))
        // AppConfig is global, so the finally block restores the flag and leaves other tests
        // unaffected.
        AppConfig.useNewCategoryList = true
        try {
            p.getCategoryList(1, false)
            await { v.count("showData") == 2 }
        } finally {
            AppConfig.useNewCategoryList = false
        }
        // The list from the new endpoint has at least three items, the third named "Mystery"; this
        // path also shows the loading indicator, which the old endpoint did not.
        assertEquals("Mystery", v.arg<List<CategoryItem>>("showData")[2].name)
        assertTrue(v.has("showLoading"))
    }

    @Test
    fun categoryBooksPageByCategoryAndByTag() {
        signIn()
        val v = recorder(IDataView::class.java)
        val p = CategoryBooksPresenter().apply { attachView(v.view as IDataView<List<BookStore.DataBean>>) }
        // Page 3 of category "2" with data type "hot"; the expected map pins this page's offset
        // and limit and the signed-in account id.
        p.getCategoryBooks(3, "2", "hot")
        await { v.has("showData") }
        assertEquals(
            mapOf("offset" to "20", "limit" to "30", "account_id" to "u100", "book_category_id" to "2", "category_data_type" to "hot"),
            server.sent("category/books")[0].params
        )
        assertFalse(v.has("showLoading"))
        // With no category type, the call goes to tag/books and sends the tag as tag_name.
        p.getCategoryBooks(1, "fantasy")
        await { v.count("showData") == 2 }
        assertEquals("Dragon's Oath", v.arg<List<BookStore.DataBean>>("showData")[0].title)
        assertEquals("fantasy", server.sent("tag/books")[0].params["tag_name"])
        assertTrue(v.has("showLoading"))
    }

    @Test
    fun chapterListWholeAndByOffset() {
        val got = mutableListOf<ChapterListBean?>()
        val callback = object : HttpCallback<ChapterListBean>() {
            override fun onSuccess(result: HttpResult<*>?, t: ChapterListBean?) {
                got.add(t)
            }
        }
        ChapterListPresenter().getChapterList("b1", 1, callback)
        await { got.size == 1 }
        assertEquals("Chapter 2 The Road", got[0]!!.chapter_list[1].chapter_name)
        assertEquals("10000", server.sent("book/chapters")[0].params["limit"])
        ChapterListPresenter().getChapterListFrom("b1", 500, callback)
        await { got.size == 2 }
        // getChapterListFrom sends the given offset, a limit of 1000 and ascending order
        // (sort_desc "0").
        assertEquals(listOf("500", "1000", "0"), server.sent("book/chapters")[1].params.let { listOf(it["offset"], it["limit"], it["sort_desc"]) })
    }

    @Test
    fun walletBalanceTopUpAndBonusRecords() {
        val wallet = recorder(BaseView::class.java)
        WalletPresenter().apply { attachView(wallet.view as BaseView<QianbaoBean>) }.getWalletBalance()
        val topUp = recorder(BaseView::class.java)
        TopUpPresenter().apply { attachView(topUp.view as BaseView<List<TopUpBean>>) }.getTopUpData(2)
        val bonus = recorder(IDataView::class.java)
        ConsumptionPresenter().apply { attachView(bonus.view as IDataView<List<ConsumptionBean>>) }.getBonusData(2)
        // The three presenters run in parallel; the test waits for all three results and for the
        // wallet's hideLoading.
        await { wallet.has("showList") && topUp.has("showList") && bonus.has("showData") && wallet.has("hideLoading") }
        assertEquals(1250, wallet.arg<QianbaoBean>("showList").balance)
        assertEquals("T1001", topUp.arg<List<TopUpBean>>("showList")[0].order_no)
        assertEquals(-15, bonus.arg<List<ConsumptionBean>>("showData")[1].amount)
        // Page 2 of the top-up and bonus lists each sends offset "20" and limit "40".
        assertEquals(listOf("20", "40"), server.sent("wallet/top_up")[0].params.let { listOf(it["offset"], it["limit"]) })
        assertEquals(listOf("20", "40"), server.sent("wallet/bonus")[0].params.let { listOf(it["offset"], it["limit"]) })
        assertFalse(topUp.has("showLoading") || bonus.has("showLoading"))
    }

    @Test
    fun userInfoAndUnreadFeedback() {
        val v = recorder(UserView::class.java)
        UserPresenter().apply { attachView(v.view) }.run { getUserInfo(); getUnReadFeedback() }
        await { v.has("showList") && v.has("showUnRead") }
        assertEquals("Reader One", v.arg<AccountInfo>("showList").nickname)
        assertEquals(listOf(true), v.args("showUnRead"))
        assertTrue(v.has("hideLoading"))
    }

    @Test
    fun feedbackProblemsAndTheKeysSent() {
        val v = recorder(SendFeedBackView::class.java)
        val p = SendFeedBackPresenter().apply { attachView(v.view) }
        p.getFeedBackProblems()
        p.sendFeedBack("1", "Pages are blank", "me@mail.test", 2, "b1", "", 3)
        await { v.has("showList") && v.has("onSendSuccess") }
        assertEquals(2, v.arg<List<*>>("showList").size)
        assertEquals(setOf("account_id", "type_id", "content", "contacts", "from_type", "book_id"), server.sent("feedback/send")[0].params.keys)
        p.sendFeedBack("1", "Typo", "", 1, "b1", "c2", 2)
        await { v.count("onSendSuccess") == 2 }
        // With a chapter id given, the last argument goes out as chapter_index.
        assertEquals("2", server.sent("feedback/send")[1].params["chapter_index"])
    }

    @Test
    fun splashCallsNeedAUserForHiddenBooksAndLanguages() {
        val p = SplashPresenter()
        var hidden: List<String>? = null
        val callback = object : BaseCallback<List<String>>() {
            override fun onSuccess(type: HttpResult<*>, data: List<String>?) {
                hidden = data
            }
        }
        p.getHideBooks(callback)
        p.getLanguageList()
        // Without a signed-in user, getHideBooks and getLanguageList send no request at all.
        assertTrue(server.requests.isEmpty())
        signIn()
        p.getCommonConfig()
        p.getLanguageList()
        p.getHideBooks(callback)
        // getCommonConfig stores viewMultiple in SettingsStore; getLanguageList fills
        // LanguageManager with two languages.
        await { hidden != null && SettingsStore.viewMultiple == 3 && LanguageManager.languages.size == 2 }
        assertEquals(listOf("801", "802"), hidden)
        // Calls init again so that the check runs against the saved list, which must still hold
        // "es" second.
        LanguageManager.init()
        assertEquals("es", LanguageManager.languages[1].code)
    }

    @Test
    fun discoverSolutionsFromCacheOnlyAndLanguageListSaved() {
        val v = recorder(DiscoverView::class.java)
        val p = DiscoverPresenter().apply { attachView(v.view) }
        p.getPageSolutions(false)
        p.getLanguageList()
        await { v.has("onSolutions") && v.has("onLanguageList") }
        assertEquals("Weekend Reading", v.arg<List<SolutionBean>>("onSolutions")[0].title)
        // The language list is also saved in preferences under "language_list".
        assertTrue(PrefUtils.getString("language_list", "").contains("English"))
        p.getPageSolutions(false)
        await { v.count("onSolutions") == 2 }
        // The second getPageSolutions(false) is answered from the cache; only one request reaches
        // discover/solutions.
        assertEquals(1, server.sent("discover/solutions").size)
    }

    @Test
    fun deleteAccountSendsItsTypeAndAccountState() {
        val v = recorder(DelAccountView::class.java)
        DelAccountNoticePresenter().apply { attachView(v.view) }.run { getAccountState(false); delAccount(2) }
        await { v.has("onAccountState") && v.has("onDelAccount") }
        assertEquals("Account in use", v.arg<StateBean>("onAccountState").msg)
        // onDelAccount passes the deletion type back as its second argument, and the request sends
        // it as "type".
        assertEquals(2, v.args("onDelAccount")[1])
        assertEquals("2", server.sent("account/delete")[0].params["type"])
    }

    @Test
    fun exitReadRecommendationsFromTheCacheElseTheNetwork() {
        val v = recorder(DataView::class.java)
        val p = ExitReadRecommendBookPresenter().apply { attachView(v.view as DataView<List<BookInfo?>?>) }
        p.getRecommendBooks("")
        p.getRecommendBooks("b1")
        await { v.has("onData") }
        assertEquals("Stay Awhile", v.arg<List<BookInfo>>("onData")[0].title)
        // Once recommendations are stored under this key, getRecommendBooks answers from them
        // synchronously, without await and without a new request.
        PrefUtils.putString("exit_read_recommend_books", "[{\"book_id\":\"9\",\"title\":\"Kept\"}]")
        p.getRecommendBooks("b1")
        assertEquals("Kept", v.arg<List<BookInfo>>("onData")[0].title)
        assertEquals(1, server.requests.size)
        assertEquals(1, CacheUtil.getExitReadRecommendBooks()!!.size)
    }

    @Test
    fun errorAndRecordUploads() {
        signIn()
        var answers = 0
        val callback = object : BaseCallback<Any>() {
            override fun onSuccess(type: HttpResult<*>, data: Any?) {
                answers++
            }
        }
        // A null remark is sent as an empty "remarks" value, and error_type is fixed to
        // "recharger".
        UploadErrorPresenter().uploadErrorMsgWhenRechargeSuccess("o1", null)
        UploadRecordPresenter().run { uploadPageViewRecord("p", callback); uploadReadTimeRecord("r", callback) }
        await { answers == 2 && server.sent("report/error").isNotEmpty() }
        assertEquals(mapOf("account_id" to "u100", "error_type" to "recharger", "remarks" to "", "order" to "o1"), server.sent("report/error")[0].params)
        assertEquals("r", server.sent("report/read_time")[0].params["report"])
    }

    @Test
    fun textNormalizer() {
        // Worked example: ideographic and ordinary spaces at line ends are trimmed, inner runs
        // collapse to one space, CRLF counts as a line break, blank lines are dropped and no
        // trailing newline is kept.
        assertEquals("Hello world\nNext line", TextNormalizer.getInstance().normalize("\u3000 Hello \u3000 world\r\n\r\n\n  Next line\n"))
        assertEquals("", TextNormalizer.getInstance().normalize(null))
    }

    @Test
    fun aNonSuccessCodeFailsWithTheServersMessage() {
        data("tag/books", null)
        val v = recorder(IDataView::class.java)
        CategoryBooksPresenter().apply { attachView(v.view as IDataView<List<BookStore.DataBean>>) }.getCategoryBooks(1, "x")
        await { v.has("showError") }
        val e = v.arg<ApiException>("showError")
        assertEquals(404, e.code)
        assertEquals("no such endpoint: tag/books", ShadowToast.getTextOfLatestToast())
        // The order is part of the contract: loading is hidden before the error is shown.
        assertEquals(listOf("showLoading", "hideLoading", "showError"), v.calls.map { it.first })
    }

    @Test
    fun anUnreachableServerFailsTheCall() {
        // Nothing is expected to listen on port 1, so the call fails as a network error, not as a
        // server reply.
        AppConfig.baseUrl = "http://localhost:1/"
        val v = recorder(DiscoverView::class.java)
        DiscoverPresenter().apply { attachView(v.view) }.getPageSolutions(true)
        await { v.has("onSolutionsFail") }
        assertEquals(ApiException.NETWORK_ERROR, v.arg<ApiException>("onSolutionsFail").code)
        assertTrue(v.has("hideLoading"))
    }

    @Test
    fun nullDataReachesNoViewButLoadingIsHidden() {
        // The replies carry a JSON null as their data; the presenters must skip the view callbacks
        // but still hide loading.
        data("user/info", "null")
        data("feedback/send", "null")
        val user = recorder(UserView::class.java)
        UserPresenter().apply { attachView(user.view) }.getUserInfo()
        val feedback = recorder(SendFeedBackView::class.java)
        SendFeedBackPresenter().apply { attachView(feedback.view) }.sendFeedBack("1", "c", "", 1, null, null, 0)
        await { user.has("hideLoading") && feedback.has("hideLoading") }
        assertFalse(user.has("showList") || feedback.has("onSendSuccess"))
    }
}
