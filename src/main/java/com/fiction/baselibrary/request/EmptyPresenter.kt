package com.fiction.baselibrary.request

import com.fiction.baselibrary.base.BasePresenter

/** The presenter of a screen that makes no requests. */
class EmptyPresenter : BasePresenter<Any>()
