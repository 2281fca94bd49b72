/*
 * Reports a live-status change as an integer and passes message text.
 */
package app.live.odds

interface StatusListener {
    fun onStatusChanged(isLive: Int)
    fun onMessage(message: String?)
}
