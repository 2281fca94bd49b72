package com.jalroLia.serveros.server

// Lazy initializer for the bind list.
object BindListFactory : () -> HashSet<String> {
    /**
     * Returns a new, empty HashSet on every call, so nothing is shared.
     */
    override fun invoke(): HashSet<String> {
        return HashSet<String>()
    }
}
