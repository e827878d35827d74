/*
 * Sends feedback requests on behalf of a SendFeedBackView. sendFeedBack posts the user's feedback,
 * which may be tied to a book and chapter, and getFeedBackProblems loads the list of problem
 * types. Both requests go through postWithLoading, and the view is called back only when the
 * response carries non-null data.
 */
package com.pelvavo.pv.presenter

import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.app.ProblemBean
import http.BaseCallback
import api.ApiUrls
import view.SendFeedBackView

class SendFeedBackPresenter : BasePresenter<SendFeedBackView>() {

    fun sendFeedBack(
        typeId: String,
        content: String,
        contacts: String,
        fromType: Int,
        bookId: String?,
        chapterId: String?,
        chapterIndex: Int
    ) {
        val url = ApiUrls.sendFeedBack
        val map = mutableMapOf<String, Any>()
        val uid = UserUtils.getUserId()
        map["account_id"] = uid
        map["type_id"] = typeId
        map["content"] = content
        map["contacts"] = contacts
        map["from_type"] = fromType
        // book_id and chapter_id are added only when they are non-empty, so a null or empty id
        // leaves that key out of the request.
        if (!bookId.isNullOrEmpty()) {
            map["book_id"] = bookId.toString()
        }
        if (!chapterId.isNullOrEmpty()) {
            map["chapter_id"] = chapterId.toString()
        }
        // chapter_index is sent only when both ids are present and the index is positive; for
        // example, bookId "b1" with a null chapterId and index 3 sends only book_id.
        if (!bookId.isNullOrEmpty() && !chapterId.isNullOrEmpty() && chapterIndex > 0) {
            map["chapter_index"] = chapterIndex
        }
        postWithLoading(url, map, object : BaseCallback<Any>() {
            override fun onSuccess(type: HttpResult<*>, data: Any?) {
                if (data != null) {
                    mView?.onSendSuccess()
                }
            }
        })
    }

    fun getFeedBackProblems() {
        postWithLoading(
            ApiUrls.feedBackProblems,
            object : BaseCallback<List<ProblemBean>>() {
                override fun onSuccess(type: HttpResult<*>, data: List<ProblemBean>?) {
                    if (data != null) {
                        mView?.showList(data)
                    }
                }
            }
        )
    }
}
