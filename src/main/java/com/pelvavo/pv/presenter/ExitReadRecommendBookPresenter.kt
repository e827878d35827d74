/*
 * Supplies a recommended book list for a book id, preferring the list cached by CacheUtil and
 * otherwise posting the account and book id to the server. Results and failures go to the attached
 * DataView.
 */
package com.pelvavo.pv.presenter

import api.ApiUrls
import cache.CacheUtil
import callback.BaseCallback
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.DataView
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.database.table.BookInfo
import java.util.LinkedHashMap

class ExitReadRecommendBookPresenter : BasePresenter<DataView<List<BookInfo?>?>?>() {
    fun getRecommendBooks(bookId: String?) {
        // A null or empty book id returns without notifying the view.
        if (bookId == null || bookId.isEmpty()) {
            return
        }
        val list = CacheUtil.getExitReadRecommendBooks()
        // A non-empty cached list wins and no request is made. The server result is not saved to
        // this cache here.
        if (list != null && !list.isEmpty()) {
            if (mView != null) {
                mView!!.onData(list)
            }
            return
        }
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["account_id"] = UserUtils.getUserId()
        map["book_id"] = bookId
        post(ApiUrls.EXIT_READ_RECOMMEND, map, object : BaseCallback<List<BookInfo?>?>() {
            override fun onFail(e: ApiException?) {
                super.onFail(e)
                if (mView != null) {
                    mView!!.onDataFail(e)
                }
            }

            override fun onSuccess(result: HttpResult<*>?, beans: List<BookInfo?>?) {
                if (beans != null && mView != null) {
                    mView!!.onData(beans)
                }
            }
        })
    }
}
