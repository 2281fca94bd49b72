package com.jalroLia.serveros.server

// No-op completion callback for messages sent after a cloud upload.
object PostFinishHandler : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        handleFinish(it)
    }

    /**
     * Does nothing, so completion of these sends triggers no follow-up.
     */
    fun handleFinish(it: Unit) {
        // Nothing to do on completion.
    }
}
