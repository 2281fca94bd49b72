/*
 * Android version checks plus a notification factory. The flags compare the running SDK level with
 * Marshmallow, Nougat and Oreo. createNotification registers a silent channel on Oreo and later,
 * then builds with the Notification.Builder constructor that fits the API level.
 */
package com.jalroLia.serveros.extension

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

val isMarshmallowOrLater: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

val isNougatOrLater: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

// Callers also ask these as functions.
@JvmName("checkMarshmallowOrLater")
fun isMarshmallowOrLater() = isMarshmallowOrLater

@JvmName("checkNougatOrLater")
fun isNougatOrLater() = isNougatOrLater

fun runIfMarshmallow(action: () -> Unit) {
    if (isMarshmallowOrLater) {
        return action()
    }
}

fun runIfOreo(action: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        action()
    }
}

/**
 * The channel is registered on every call with sound off, and the caller's lambda configures the
 * builder before build.
 */
@SuppressLint("NewApi")
inline fun Context.createNotification(
    channelId: String,
    importance: Int,
    name: String,
    crossinline notificationBuilder: Notification.Builder.() -> Unit
): Notification {
    runIfOreo {
        val notificationChannel = NotificationChannel(channelId, name, importance)
        notificationChannel.setSound(null, null)
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(notificationChannel)
    }

    val builder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, channelId) else Notification.Builder(this)).apply(notificationBuilder)

    return builder.build()
}
