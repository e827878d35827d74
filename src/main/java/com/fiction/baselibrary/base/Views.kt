package com.fiction.baselibrary.base

import com.fiction.baselibrary.request.ApiException

/** Every screen a presenter talks to: it shows and hides loading for requests made with it. */
interface IView {
    fun showLoading() {}

    fun hideLoading() {}
}

interface BaseView<T> : IView {
    fun showList(t: T)

    fun showError(e: ApiException?) {}
}

interface IDataView<T> : IView {
    fun showData(t: T)

    fun showError(e: ApiException?)
}

interface DataView<T> : IView {
    fun onData(t: T)

    fun onDataFail(e: ApiException?)
}
