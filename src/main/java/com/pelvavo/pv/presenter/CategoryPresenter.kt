/*
 * Fetches the category list for an IDataView, picking the endpoint from
 * AppConfig.useNewCategoryList. Both branches send only the account id, route non-null results to
 * showData and route failures to showError.
 */
package com.pelvavo.pv.presenter

import api.ApiUrls
import callback.HttpCallback
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.IDataView
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.model.CategoryItem
import config.AppConfig

class CategoryPresenter : BasePresenter<IDataView<List<CategoryItem>>>(){

    /**
     * 分类列表加载
     */
    fun getCategoryList(page: Int,showLoading:Boolean) {
        // The newer endpoint goes through postWithLoading, so the showLoading argument applies
        // only to the older CATEGORY_LIST request.
        if(AppConfig.useNewCategoryList){
            postWithLoading(ApiUrls.NEW_CATEGORY_LIST, mapOf(
                Pair("account_id",UserUtils.getUserId()),
            ), object : HttpCallback<List<CategoryItem>>() {
                override fun onSuccess(
                    result: HttpResult<*>?,
                    t: List<CategoryItem>?
                ) {
                    // A null result makes no view call.
                    if (t != null) {
                        mView?.showData(t)
                    }
                }

                override fun onFailure(e: ApiException) {
                    super.onFailure(e)
                    mView?.showError(e)
                }
            })
            // Returning here keeps the older request from being sent as well.
            return
        }
            post(ApiUrls.CATEGORY_LIST, mapOf(
            Pair("account_id",UserUtils.getUserId()),
        ),showLoading, object : HttpCallback<List<CategoryItem>>() {

            override fun onSuccess(
                result: HttpResult<*>?,
                t: List<CategoryItem>?
            ) {
                if (t != null) {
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
