/*
 * Waits 3.3 seconds, then hides the given icon entirely.
 */
package com.jalroLia.serveros.module.live

import android.view.View
import android.widget.ImageView
import kotlinx.coroutines.delay

suspend fun hideFollowIcon(icon: ImageView) {
    delay(3300)
    icon.visibility = View.GONE
}
