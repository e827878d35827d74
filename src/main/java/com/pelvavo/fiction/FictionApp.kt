package com.pelvavo.fiction

import android.app.Application
import com.fiction.baselibrary.util.ContextHolder

class FictionApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ContextHolder.init(this)
    }
}
