package com.pelvavo.fiction.view.actvitity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import deeplink.DeepLinkManager
import o0.AppFlags

/** The home screen; once it exists the app is up, and each resume opens a pending deep link. */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppFlags.enabled = true
    }

    override fun onResume() {
        super.onResume()
        DeepLinkManager.getInstance().openDeeplinkOnResume(this)
    }
}
