/*
 * Takes stored failed orders from its start intent and asks PayManager to verify each one. An
 * order is deleted only when verify reports no error, and the service stops once every callback
 * has come back.
 */
package com.pelvavo.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import billing.PayManager
import com.github.bean.database.table.RechargeFailOrder

/** Tells the API again of paid orders it has not credited; each one credited is forgotten. */
class FailRechargeOrderService : Service() {

    object Launcher {
        fun start(context: Context, orders: ArrayList<RechargeFailOrder>) =
            context.startService(Intent(context, FailRechargeOrderService::class.java).putExtra("orders", orders))
    }

    override fun onBind(intent: Intent?): IBinder? = null

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val orders = intent?.getSerializableExtra("orders") as? ArrayList<RechargeFailOrder> ?: arrayListOf()
        // Counts outstanding callbacks: with three orders, stopSelf runs after the third answer,
        // whether it succeeded or not.
        var left = orders.size
        if (left == 0) stopSelf(startId)
        orders.forEach { order ->
            PayManager.getInstance().verify(order) { e ->
                if (e == null) order.delete()
                // stopSelf(startId) stops only if no later start has arrived, so a newer batch
                // keeps the service running.
                if (--left == 0) stopSelf(startId)
            }
        }
        // The service is not restarted if killed.
        return START_NOT_STICKY
    }

    companion object {
        @JvmField
        val instance = Launcher
    }
}
