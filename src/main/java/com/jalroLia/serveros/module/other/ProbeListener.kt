/*
 * Settles one WebSocket probe: opening counts as success, while closing or failure counts as
 * failure. Every outcome goes through finishProbe together with the shared done flag, socket
 * reference and continuation.
 */
package com.jalroLia.serveros.module.other

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** WebSocket 探测的 Listener 实现 */
internal class ProbeListener(
    private val done: AtomicBoolean,
    private val socketRef: Ref.ObjectRef<WebSocket?>,
    private val continuation: CancellableContinuation<NativeCheckAct.ProbeResult>,
    private val act: NativeCheckAct
) : WebSocketListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
        // Only the status code is kept, so the handshake response is closed here.
        response.close()
        finishProbe(done, socketRef, continuation, act, NativeCheckAct.ProbeResult(response.code, true))
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        // An empty close reason is replaced by a fixed connection-closed message.
        finishProbe(
            done, socketRef, continuation, act,
            NativeCheckAct.ProbeResult(code, false, reason.ifEmpty { "连接已关闭" })
        )
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // A failure without any response is reported with code 0.
        val code = response?.code ?: 0
        response?.close()
        finishProbe(
            done, socketRef, continuation, act,
            NativeCheckAct.ProbeResult(code, false, act.callErrorMessage(t))
        )
    }
}
