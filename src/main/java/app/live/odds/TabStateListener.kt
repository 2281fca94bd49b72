/*
 * Declares refresh, retry and tab-position callbacks; each implementer decides what they do.
 */
package app.live.odds

interface TabStateListener {
    fun onRefresh()

    fun onRetry()

    fun onTabChanged(position: Int)
}
