package app.util

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * A main-thread Handler that, between start() and stop(), delivers a message to handleMessage
 * at once and then every interval milliseconds. Runnables posted to it run as usual.
 */
open class IntervalHandler(private val interval: Long) : Handler(Looper.getMainLooper()) {

    private var running = false

    fun start() {
        running = true
        removeMessages(TICK)
        sendEmptyMessage(TICK)
    }

    fun stop() {
        running = false
        removeMessages(TICK)
    }

    fun isRunning(): Boolean = running

    override fun dispatchMessage(msg: Message) {
        val tick = msg.callback == null && msg.what == TICK
        super.dispatchMessage(msg)
        if (tick && running) {
            sendEmptyMessageDelayed(TICK, interval)
        }
    }

    private companion object {
        const val TICK = 0x7469636b
    }
}
