/*
 * A completion handler that removes the probe's socket from the act's active set and then cancels
 * it on a fresh IO coroutine.
 */
package com.jalroLia.serveros.module.other

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.WebSocket

/** 协程取消时断开 WebSocket 并从活跃集合移除 */
internal class OnProbeWebSocketCancelled(
    private val socketRef: Ref.ObjectRef<WebSocket?>,
    private val act: NativeCheckAct
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        // If the reference holds no socket yet, the handler does nothing, and the cause argument
        // is never read.
        val s = socketRef.element
        if (s != null) act.activeSockets.remove(s)
        s?.let { socket ->
            CoroutineScope(Dispatchers.IO).launch { cancelWebSocket(socket) }
        }
    }
}
