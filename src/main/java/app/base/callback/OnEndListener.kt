package app.base.callback

/**
 * Called by RoundProgressView when its countdown has run out.
 */
interface OnEndListener {
    fun onEnd()
}
