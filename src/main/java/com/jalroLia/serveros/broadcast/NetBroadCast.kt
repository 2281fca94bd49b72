package com.jalroLia.serveros.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.event.EmptyBackupEvent
import org.greenrobot.eventbus.EventBus

/**
 * Registered by MainActivity for connectivity and Wi-Fi changes; each change is posted as an
 * EmptyBackupEvent, whose subscribers check the network again.
 */
class NetBroadCast : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        EventBus.getDefault().post(EmptyBackupEvent())
    }
}
