/*
 * Loads paged bonus records for an IDataView, showing non-null lists and reporting failures
 * through showError.
 */
package com.pelvavo.pv.presenter

import api.ApiUrls
import callback.HttpCallback
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.IDataView
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.qianbao.ConsumptionBean

class ConsumptionPresenter : BasePresenter<IDataView<List<ConsumptionBean>>>() {
    /**
     * Pages hold 20 rows: page 1 sends offset 0 and limit 20, and page 2 sends offset 20 and limit
     * 40. The Boolean after the map is true only for page 1.
     */
    fun getBonusData(offset: Int) {
        post(
            ApiUrls.BONUS_DATA, mapOf(
                Pair("offset", (offset - 1) * 20),
                Pair("limit", offset * 20),
                Pair("account_id", UserUtils.getUserId())
            ), offset == 1, object : HttpCallback<List<ConsumptionBean>>() {
                override fun onSuccess(
                    result: HttpResult<*>?,
                    t: List<ConsumptionBean>?
                ) {
                    // A null list makes no view call.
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
