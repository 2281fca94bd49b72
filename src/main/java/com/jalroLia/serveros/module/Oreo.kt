/*
 * Holds process-wide LiveData counters and a flag. createNotification maps NotificationImportance
 * to a channel importance, registers a silent channel on Oreo and later, and builds with
 * NotificationCompat.Builder configured by the caller's lambda.
 */
package com.jalroLia.serveros.module

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.MutableLiveData

/**
 * These top-level LiveData objects live for the whole process and start at 0 or false, and every
 * observer shares the same instance.
 */
val unreadCount = MutableLiveData<Int>(0)
val badgeCount = MutableLiveData<Int>(0)
val tabCount = MutableLiveData<Int>(0)
val visibleFlag = MutableLiveData<Boolean>(false)

fun runIfOreo(action: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        action()
    }
}

fun Context.createNotification(
    channelId: String,
    importance: NotificationImportance,
    notificationBuilder: NotificationCompat.Builder.() -> Unit
): Notification {
    runIfOreo {
        // 通知重要性
        val internalImportance = when (importance) {
            NotificationImportance.HIGH -> NotificationManagerCompat.IMPORTANCE_HIGH
            NotificationImportance.NORMAL -> NotificationManagerCompat.IMPORTANCE_DEFAULT
            NotificationImportance.LOW -> NotificationManagerCompat.IMPORTANCE_LOW
        }

        // 通道名称
        val name = "178"

        // 创建通道
        val notificationChannel = NotificationChannel(channelId, name, internalImportance)

        // 关闭声音
        notificationChannel.setSound(null, null)

        // 把通道邦定到notification
        val notificationManager: NotificationManager = getSystemService(
            NotificationManager::class.java
        )!!
        // Registering an existing channel id again keeps the importance and sound the channel
        // already has, so only the first call sets them.
        notificationManager.createNotificationChannel(notificationChannel)
    }

    // 生成一个notification
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationCompat.Builder(this, channelId)
    } else {
        NotificationCompat.Builder(this, channelId)
    }.apply(notificationBuilder)

    return builder.build()
}
