/*
 * Handles the common-config response by copying its userBooksViewMultiple value into
 * SettingsStore.viewMultiple, and leaves the stored setting untouched when the payload is null.
 */
package com.pelvavo.pv.presenter

import com.fiction.baselibrary.request.HttpResult
import com.github.bean.model.CommonConfigBean
import http.BaseCallback
import settings.SettingsStore

class CommonConfigCallback : BaseCallback<CommonConfigBean>() {
    override fun onSuccess(
        type: HttpResult<*>,
        data: CommonConfigBean?
    ) {
        if (data != null) {
            SettingsStore.viewMultiple = data.userBooksViewMultiple
        }
    }
}
