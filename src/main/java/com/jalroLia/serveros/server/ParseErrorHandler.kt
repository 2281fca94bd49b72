package com.jalroLia.serveros.server

// No-op callback used while parsing socket messages.
object ParseErrorHandler : (Int, String) -> Unit {
    override fun invoke(code: Int, unused: String) {
        handleParseError(code, unused)
    }

    /**
     * Ignores both arguments, so parse errors passed here are dropped silently.
     */
    fun handleParseError(code: Int, unused: String) {
        // Intentionally empty.
    }
}
