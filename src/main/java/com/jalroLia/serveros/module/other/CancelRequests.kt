/*
 * Tears down outstanding network work by cancelling each given call and socket, then draining the
 * client if one is given.
 */
package com.jalroLia.serveros.module.other

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.WebSocket

internal fun cancelRequests(
    calls: List<Call>,
    sockets: List<WebSocket>,
    client: OkHttpClient?
) {
    // Each cancel is wrapped in runCatching, so one throwing cancel never stops the remaining
    // cleanup.
    calls.forEach { it.runCatching { cancel() } }
    sockets.forEach { it.runCatching { cancel() } }
    client?.let { runCatching { it.dispatcher.cancelAll() } }
    client?.let { runCatching { it.connectionPool.evictAll() } }
    client?.let { runCatching { it.dispatcher.executorService.shutdown() } }
}
