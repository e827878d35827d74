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

/** A view of one kind of data: it arrives by onData and is shown by showData. */
interface DataView<T> : IView {
    fun showData(t: T)

    fun onData(t: T) = showData(t)

    fun onDataFail(e: ApiException?) {}
}
