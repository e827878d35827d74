package com.pelvavo.pv.presenter

import com.fiction.baselibrary.base.BasePresenter
import com.github.bean.user.User
import api.ApiUrls
import callback.BaseCallback

/** Signs in to the API with the token a sign-in service gave; the reply is the account. */
class LoginPresenter : BasePresenter<Any>() {

    fun login(type: Int, token: String, callback: BaseCallback<User>) {
        val map = mutableMapOf<String, Any>()
        map["login_type"] = type
        map["token"] = token
        post(ApiUrls.LOGIN, map, callback)
    }
}
