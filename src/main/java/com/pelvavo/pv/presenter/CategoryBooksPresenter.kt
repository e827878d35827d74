/*
 * Loads paged book lists into an IDataView, either for a category id and data type from
 * CATEGORY_BOOKS or for a tag name from TAG_BOOKS. Both overloads use 10-row pages, pass non-null
 * results to showData and pass failures to showError.
 */
package com.pelvavo.pv.presenter

import api.ApiUrls
import callback.HttpCallback
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.IDataView
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.model.BookStore.DataBean

class CategoryBooksPresenter : BasePresenter<IDataView<List<DataBean>>>() {
    /**
     * Page 2 sends offset 10 and limit 20. The Boolean after the map is true only for page 1; it
     * sits in the slot where CategoryPresenter passes its showLoading flag.
     */
    fun getCategoryBooks(offset: Int, bookCategoryId: String ,categoryDataType:String) {
        post(ApiUrls.CATEGORY_BOOKS, mapOf(
            Pair("offset",(offset-1)* 10),
            Pair("limit",offset * 10),
            Pair("account_id",UserUtils.getUserId()),
            Pair("book_category_id",bookCategoryId),
            Pair("category_data_type",categoryDataType),
        ),offset == 1, object : HttpCallback<List<DataBean>>() {
            override fun onSuccess(result: HttpResult<*>?, t: List<DataBean>?) {
                // A null list leaves the view untouched, so neither showData nor showError is
                // called.
                if(t != null){
                    mView?.showData(t)
                }
            }

            override fun onFailure(e: ApiException) {
                super.onFailure(e)
                mView?.showError(e)
            }
        })
    }
    /**
     * Same paging and callbacks as the category overload, with the request keyed by tag_name
     * instead of the category fields.
     */
    fun getCategoryBooks(offset: Int, tagName: String) {
        post(ApiUrls.TAG_BOOKS, mapOf(
            Pair("offset",(offset-1)* 10),
            Pair("limit",offset * 10),
            Pair("account_id",UserUtils.getUserId()),
            Pair("tag_name",tagName),
        ),offset == 1, object : HttpCallback<List<DataBean>>() {
            override fun onSuccess(result: HttpResult<*>?, t: List<DataBean>?) {
                if(t != null){
                    mView?.showData(t)
                }
            }

            override fun onFailure(e: ApiException) {
                super.onFailure(e)
                mView?.showError(e)
            }
        })
    }
}
