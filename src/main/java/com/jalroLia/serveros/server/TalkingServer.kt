/*
 * Keeps an unbound service running in the foreground on Oreo and later by posting an ongoing
 * notification as soon as it is created; nothing can bind to it because onBind returns null.
 */
package com.jalroLia.serveros.server

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.jalroLia.serveros.extension.createNotification
import com.jalroLia.serveros.extension.runIfOreo

class TalkingServer : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
    override fun onCreate() {
        super.onCreate()
        // On versions below Oreo no foreground notification is posted, so the service runs as an
        // ordinary started service.
        runIfOreo {
            startForeground(
                0xffffff, createNotification("org.lorletix.cytrituu.talkingVoice", 0, "语音通话中") {
                    setContentTitle("语音通话中").setContentText("语音通话中").setSmallIcon(0).setOngoing(true)
                }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopSelf()
    }
}
