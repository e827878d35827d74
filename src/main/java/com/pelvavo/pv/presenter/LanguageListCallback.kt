/*
 * Takes the language list returned by the server, passes it through ListConverter.convert and
 * hands the result to LanguageManager.save; a null payload saves nothing.
 */
package com.pelvavo.pv.presenter

import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.ListConverter
import com.github.bean.app.LanguageItemBean
import http.BaseCallback
import language.LanguageManager

class LanguageListCallback : BaseCallback<List<LanguageItemBean>>() {
    override fun onSuccess(type: HttpResult<*>, data: List<LanguageItemBean>?) {
        if (data != null) {
            LanguageManager.save(
                ListConverter.convert(data)
            )
        }
    }
}
