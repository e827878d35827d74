/*
 * Fetches one page of ranking books for a book status and passes them to the DataView, or passes
 * the error to onDataFail. loadPage lets a list fragment drive it by page number and reads the
 * status from the fragment's arguments.
 */
package com.pelvavo.pv.presenter

import android.os.Bundle
import api.ApiUrls
import callback.HttpCallback
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.DataView
import com.fiction.baselibrary.base.fragment.BaseListCustomFragment
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.model.BookStore

/** The ranking's books for a book status, a page of 20 at a time. */
class RankPresenter : BasePresenter<DataView<List<BookStore.DataBean>>>(), BaseListCustomFragment.PagePresenter {

    fun getRankBooks(bookStatus: Int, page: Int) {
        post(ApiUrls.RANK_BOOKS, mapOf(
            "offset" to (page - 1) * 20,
            "limit" to page * 20,
            "account_id" to UserUtils.getUserId(),
            "book_status" to bookStatus
        ), page == 1, object : HttpCallback<List<BookStore.DataBean>>() {
            override fun onSuccess(result: HttpResult<*>?, t: List<BookStore.DataBean>?) {
                if (t != null) mView?.onData(t)
            }

            override fun onFailure(e: ApiException) {
                super.onFailure(e)
                mView?.onDataFail(e)
            }
        })
    }

    /**
     * Missing arguments or a missing key both give status 0.
     */
    override fun loadPage(page: Int, arguments: Bundle?) = getRankBooks(arguments?.getInt("ARGUMENT_BOOK_STATUS") ?: 0, page)
}
