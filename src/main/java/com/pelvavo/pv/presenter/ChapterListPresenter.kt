/*
 * Requests a book's chapter list from CHAPTER_LIST and hands the result to a callback supplied by
 * the caller, not to the view.
 */
package com.pelvavo.pv.presenter

import api.ApiUrls
import callback.HttpCallback
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.IDataView
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.book.ChapterListBean

class ChapterListPresenter : BasePresenter<IDataView<ChapterListBean>>() {
    /**
     * Asks for everything in one call with offset 0 and limit 10000, passing sortDesc through as
     * sort_desc.
     */
    fun getChapterList(bookId:String,sortDesc:Int,callback: HttpCallback<ChapterListBean>) {
        post(ApiUrls.CHAPTER_LIST, mapOf(
            Pair("offset",0),
            Pair("limit",10000),
            Pair("account_id",UserUtils.getUserId()),
            Pair("book_id",bookId),
            Pair("sort_desc",sortDesc),
        ),callback)
    }
    /**
     * offset here is a raw position, not a page number: offset 1000 sends limit 1500. sort_desc is
     * fixed at 0.
     */
    fun getChapterListFrom(bookId:String,offset: Int,callback: HttpCallback<ChapterListBean>) {
        post(ApiUrls.CHAPTER_LIST, mapOf(
            Pair("offset",offset),
            Pair("limit",offset + 500),
            Pair("account_id",UserUtils.getUserId()),
            Pair("book_id",bookId),
            Pair("sort_desc",0),
        ),callback)
    }
}
