/*
 * Application start-up: registers the application with the context and activity helpers, starts
 * Sensors analytics at the app's base URL plus "sa", and starts attribution. The attribution data
 * arrives in a callback, is wrapped as JSON and is posted on the event bus as an upload event.
 */
package com.pelvavo.fiction

import android.app.Application
import attribution.AttributionClient
import com.fiction.baselibrary.util.EventBusUtils
import com.fiction.baselibrary.util.ContextHolder
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tencent.common.util.ActivityUtils
import config.AppConfig
import event.UploadFlyerEvent
import org.json.JSONObject

class FictionApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // This runs first because DataBaseManager.getInstance builds its helper from
        // ContextHolder's context.
        ContextHolder.init(this)
        ActivityUtils.init(this)
        SensorsDataAPI.startWithConfigOptions(this, SAConfigOptions(AppConfig.baseUrl + "sa"))
        AttributionClient.start(this) { data -> EventBusUtils.post(UploadFlyerEvent(JSONObject(data))) }
    }
}
