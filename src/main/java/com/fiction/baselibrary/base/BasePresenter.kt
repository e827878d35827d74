/*
 * Every request goes through request, which shows the view's loading when asked and gives
 * HttpClient a done hook that hides it again on the main thread. POST always uses NET_ONLY. GET
 * picks its DataEnum, and the one-callback get hands the same callback both the cached and the
 * network answer.
 */
package com.fiction.baselibrary.base

import com.fiction.baselibrary.request.DataEnum
import com.fiction.baselibrary.request.HttpClient
import com.fiction.baselibrary.request.RequestCallback

/**
 * A screen's presenter: reaches the API for its view, showing the view's loading while a request
 * made with loading runs.
 */
open class BasePresenter<V> {
    /**
     * Null until attachView and again after detachView. Loading is shown only when the view
     * implements IView.
     */
    var mView: V? = null

    fun attachView(view: V) {
        mView = view
    }

    fun detachView() {
        mView = null
    }

    /** The first callback answers from the cache, the second from the network. */
    fun get(
        url: String, map: Map<String, Any>, showLoading: Boolean, dataEnum: DataEnum,
        cacheCallback: RequestCallback<*>, callback: RequestCallback<*>
    ) = request("GET", url, map, showLoading, dataEnum, cacheCallback, callback)

    fun get(url: String, map: Map<String, Any>, showLoading: Boolean, dataEnum: DataEnum, callback: RequestCallback<*>) =
        get(url, map, showLoading, dataEnum, callback, callback)

    fun post(url: String, map: Map<String, Any>, showLoading: Boolean, callback: RequestCallback<*>) =
        request("POST", url, map, showLoading, DataEnum.NET_ONLY, callback, callback)

    fun post(url: String, map: Map<String, Any>, callback: RequestCallback<*>) = post(url, map, false, callback)

    fun post(url: String, callback: RequestCallback<*>) = post(url, emptyMap(), false, callback)

    fun postWithLoading(url: String, map: Map<String, Any>, callback: RequestCallback<*>) = post(url, map, true, callback)

    fun postWithLoading(url: String, callback: RequestCallback<*>) = post(url, emptyMap(), true, callback)

    private fun request(
        method: String, url: String, map: Map<String, Any>, showLoading: Boolean, dataEnum: DataEnum,
        cacheCallback: RequestCallback<*>, callback: RequestCallback<*>
    ) {
        if (showLoading) (mView as? IView)?.showLoading()
        HttpClient.request(method, url, map, dataEnum, cacheCallback, callback) {
            // mView is read again when done runs, so a view detached in the meantime gets no
            // hideLoading.
            if (showLoading) (mView as? IView)?.hideLoading()
        }
    }
}
