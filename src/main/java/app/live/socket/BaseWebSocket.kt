/*
 * Keeps one OkHttp WebSocket open to the match URL and leaves the init message and message
 * handling to subclasses. Construction connects at once. onOpen sends the subclass's init message,
 * and onMessage forwards text to handleMessage. A failure schedules a reconnect on the main-thread
 * handler after 2 seconds, up to 100 times. heartbeat sends a pong and reconnects if the send
 * fails, and reConnect(false) stops all further reconnection.
 */
package app.live.socket

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.base.callback.AppUrls
import app.base.frag.AppConfig
import app.event.TypedContent
import app.util.AppForegroundTracker
import app.util.CommonUtils
import app.base.callback.AppUpdater
import com.jalroLia.serveros.net.OkClientHelper
import org.greenrobot.eventbus.EventBus
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.io.EOFException

/**
 * WebSocket 基础类
 * 提供通用的 WebSocket 连接管理功能
 */
abstract class BaseWebSocket(private val context:Context) : WebSocketListener() {
    private val handler = Handler(Looper.getMainLooper())
    private var socket: WebSocket? = null
    /**
     * Counts failure-driven retries. A successful open does not reset it; only heartbeat failure
     * or reConnect with needClearCount does.
     */
    private var reconnectCount = 0
    private var connectCount = 0
    /**
     * Once reConnect(false) clears this, heartbeat, reconnect and failure retries all do nothing.
     */
    private var mIsReconnect = true


    /**
     * 创建初始化消息
     * 子类实现具体的初始化消息
     */
    abstract fun createInitMessage(): String

    /**
     * 处理消息
     * 子类实现具体的消息处理逻辑
     */
    abstract fun handleMessage(msg: String)

    fun reconnect() {
        if (this.mIsReconnect) {
            reConnect(true)
        }
    }
    fun heartbeat() {
        if (this.mIsReconnect) {
            val socket = this.socket
            val message="{\"init\":\"pong\"}"
            // 无连接或发送失败时重连
            val status = socket?.send(message) == true
            if (!status) {
                reconnectCount = 0
                reConnect(true)
            }
        }
    }

    /**
     * This runs during the base constructor, so the socket is created before subclass construction
     * finishes.
     */
    init {
        conn()
    }
    @Synchronized
    fun reConnect(isReconnect: Boolean, needClearCount: Boolean=false) {
        this.mIsReconnect = isReconnect
        if (needClearCount) {
            reconnectCount = 0
        }
        // The old socket is closed, cancelled and dropped. Its later onFailure then fails the
        // identity check below and schedules no duplicate retry.
        socket?.close(1000, "");
        socket?.cancel();
        socket = null
        if (isReconnect) {

            conn()
        }
    }
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
    }
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // EOF and "Socket is closed" errors come from normal teardown, so they are not reported.
        if (t !is EOFException && !(t.message ?: "").contains("Socket is closed")) {
            // ✅ 前台运行中才上报 socket 异常
            if (AppForegroundTracker.isAppForeground) {
                if(CommonUtils.helper.isNetworkAvailable(AppConfig.appContext)){
                    EventBus.getDefault().post(TypedContent(type="ws", content=AppUrls.wsUrl+t.message))
                }
            }
        }
        // 最多重连 100 次，每次延迟 2 秒
        if (this.mIsReconnect && webSocket === socket && CommonUtils.helper.isNetworkAvailable(context) && ++reconnectCount <= 100) {
            handler.postDelayed({
                reconnect()
            }, 2000)
        }
    }
    fun conn(){
        val request = Request.Builder()
            .addHeader("origin", "wss://ws-android.example")
            .addHeader("timezone",  AppUpdater.utcOffsetLabel())
            .url(AppUrls.wsMatchUrl).build()
        socket = OkClientHelper.socketClient.newWebSocket(request, this)
    }
    override fun onMessage(webSocket: WebSocket, text: String) {

        handleMessage(text)
    }

    /**
     * connectCount is reset here but is never read in this class.
     */
    override fun onOpen(webSocket: WebSocket, response: Response) {
        connectCount = 0
        val initMessage = createInitMessage()
        webSocket.send(initMessage)
    }
}
