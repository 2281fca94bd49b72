package com.jalroLia.serveros.module

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat

/** Context.createNotification called as a plain function: `notificationBuilder(this, channel, importance) { ... }`. */
fun notificationBuilder(
    context: Context,
    channelId: String,
    importance: NotificationImportance,
    builder: NotificationCompat.Builder.() -> Unit
): Notification = context.createNotification(channelId, importance, builder)
