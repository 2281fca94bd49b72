/*
 * Cancels one WebSocket and swallows any exception the cancel throws.
 */
package com.jalroLia.serveros.module.other

import okhttp3.WebSocket

internal fun cancelWebSocket(socket: WebSocket) {
    socket.runCatching { cancel() }
}
