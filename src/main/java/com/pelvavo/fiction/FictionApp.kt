package com.pelvavo.fiction

import android.app.Application
import com.fiction.baselibrary.util.ContextHolder
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tencent.common.util.ActivityUtils
import config.AppConfig

class FictionApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ContextHolder.init(this)
        ActivityUtils.init(this)
        SensorsDataAPI.startWithConfigOptions(this, SAConfigOptions(AppConfig.baseUrl + "sa"))
    }
}
