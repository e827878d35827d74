/*
 * Fires the start-up requests without waiting for them, hands the launch link to DeepLinkManager
 * and reports the cached ad-source info. It then opens MainActivity and finishes itself, so the
 * launcher does not stay on the back stack.
 */
package com.pelvavo.fiction.view.actvitity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cache.CacheUtil
import com.fiction.baselibrary.request.HttpResult
import com.pelvavo.pv.presenter.DeepLinkPresenter
import com.pelvavo.pv.presenter.SplashPresenter
import deeplink.DeepLinkManager
import http.BaseCallback
import logging.Logger

/** The launcher: the start-up calls, the link the app was opened with, then the home screen. */
class SplashActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplashPresenter().run {
            getCommonConfig()
            getLanguageList()
            getHideBooks(object : BaseCallback<List<String>>() {
                override fun onSuccess(type: HttpResult<*>, data: List<String>?) = Logger.info("hidden books: $data")
            })
        }
        // A link in the Intent data wins; the originUri extra is used only when there is none.
        DeepLinkManager.getInstance().onAppLaunch(intent.dataString ?: intent.getStringExtra("originUri"))
        DeepLinkPresenter().reportCacheAdSourceInfo(CacheUtil.getAdSourceCache())
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
