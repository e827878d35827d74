package com.pelvavo.ui.feedback

import android.app.Activity
import android.content.Intent
import com.pelvavo.fiction.view.actvitity.PlainActivity

class SendFeedBackActivity : PlainActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity, fromType: Int) =
            activity.startActivity(Intent(activity, SendFeedBackActivity::class.java).putExtra("fromType", fromType))
    }
}
