/*
 * Handles the dynamic book store response by writing it to BookStoreCache as JSON under its page
 * code, the same code that getBookStoreData passes to BookStoreCache.getBookStoreList. It holds no
 * view and shows nothing.
 */
package com.pelvavo.pv.presenter

import callback.HttpCallback
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.JsonUtils
import com.github.bean.model.BookStore
import logging.Logger
import storage.BookStoreCache

/**
 * 书城动态数据的网络请求回调，把数据存到本地
 */
class NetCacheCallback(private val pageCode: String ) : HttpCallback<List<BookStore>>() {
    public override fun onSuccess(
        result: HttpResult<*>?,
        t: List<BookStore>?
    ) {
        Logger.debug("getBookStoreData from net")
        //存入本地，这里存的是json字符串
        if (t != null) {
            BookStoreCache.saveBookStoreJson(pageCode, JsonUtils.toJson(t))
        }

        // update runs even when the list is null, in which case nothing was saved.
        BookStoreCache.update("bookStoreData-$pageCode")
    }

    /**
     * Failures get only the base HttpCallback handling.
     */
    public override fun onFailure(e: ApiException) {
        super.onFailure(e)
    }

}
