/*
 * Reports a click as fast when it comes within 600 ms of the last accepted one; only accepted
 * clicks move lastClickTime.
 */
package app.util

import android.os.SystemClock

object ClickThrottle {

    private var lastClickTime: Long = 0

    /**
     * 判断是否是快速点击。
     */
    fun isFastClick(): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        val timeDiff = currentTime - lastClickTime
        if (timeDiff < 600) {
            return true
        }
        lastClickTime = currentTime
        return false
    }
}
