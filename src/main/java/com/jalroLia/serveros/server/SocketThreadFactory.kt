package com.jalroLia.serveros.server

// Lazy initializer for the shared SocketThread instance.
object SocketThreadFactory : () -> SocketThread {
    /**
     * Returns a new SocketThread on every call; any sharing is up to the caller.
     */
    override fun invoke(): SocketThread {
        return SocketThread()
    }
}
