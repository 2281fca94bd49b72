/*
 * Keeps one shared room WebSocket connected while the app wants it and forwards server room events
 * onto EventBus. connect() fetches a token, and openSocket() then opens the socket with this
 * class's listener. On each connection-established event, every room in subscribedRooms that is
 * not yet in joinedRooms gets a subscribe frame. A heartbeat sends pings and arms timed checks,
 * and any incoming text cancels them. If the link goes quiet or fails, the pending tasks call
 * connect() again, but only while wanted is true.
 */
package com.jalroLia.serveros.server

import android.os.Message
import app.base.callback.AppUpdater
import app.base.callback.AppUrls
import app.base.callback.ObjectCallback
import app.base.frag.AppConfig
import app.event.ForbiddenUserEvent
import app.event.RoomHolder
import app.event.RoomIdHolder
import app.event.TypedContent
import app.util.AppForegroundTracker
import app.util.CommonUtils
import app.util.IntervalHandler
import app.util.LogUtils
import com.jalroLia.serveros.entity.RoomBean
import com.jalroLia.serveros.entity.RoomDeleteMsgEvent
import com.jalroLia.serveros.entity.SockeetRoomDelMsg
import com.jalroLia.serveros.entity.WsData
import com.jalroLia.serveros.entity.socket.SocketData
import com.jalroLia.serveros.net.OkClientHelper
import common.json.util.JsonUtil
import org.greenrobot.eventbus.EventBus
import java.io.EOFException
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class RoomServer {

    companion object {
        /**
         * Renames the generated getter of the delegated property so it does not clash on the JVM
         * with getInstance() below.
         */
        @get:JvmName("lazyInstance")
        private val instance: RoomServer by lazy { RoomServer() }

        @JvmStatic
        fun getInstance(): RoomServer {
            return instance
        }
    }

    private val pingMessage ="{\"event\":\"woker:ping\"}"

    private val reconnectTask = ReconnectTask()
    private val retryTask = RetryConnectTask()
    private val pingCheckTask = PingCheckTask()
    /**
     * Rooms the caller has asked for; they survive reconnects and are replayed on each
     * connection-established event until unsubscribeRoom() removes them.
     */
    private val subscribedRooms: MutableSet<String> by lazy { mutableSetOf() }
    /**
     * Rooms that already got a subscribe frame on the current socket; onFailure and onClosed clear
     * it so the next connection re-sends every subscription.
     */
    private val joinedRooms: HashSet<String> by lazy { HashSet<String>() }

    /**
     * Gates every automatic reconnect; start() sets it, and disconnect() or disconnectIfIdle()
     * clears it.
     */
    private var wanted = false
    private var socket: WebSocket? = null


    /**
     * 链接状态回调监听
     */
    private fun getWebSocketListener(): WebSocketListener {
        return object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                heartbeat.start()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                handleSocketText(text)
                LogUtils.instance.d("Room-ws", text)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // Ignores failures from a socket that openSocket() has already replaced, so a
                // stale socket cannot stop the heartbeat or schedule a reconnect.
                if (socket != null && webSocket !== socket) return
                synchronized(this@RoomServer) { joinedRooms.clear() }
                LogUtils.instance.d("Room-ws", "onFailure  ${t.message}")
                // Reports only failures that are not end-of-stream or socket-closed errors, and
                // only while the app is in the foreground with network available.
                if (t !is EOFException && !t.message.toString().contains("Socket is closed") && !t.message.toString().contains("Socket closed") && AppForegroundTracker.isAppForeground && CommonUtils.helper.isNetworkAvailable(
                        AppConfig.getAppContext()
                    )
                ) {
                    EventBus.getDefault()
                        .post(TypedContent("ws", AppUrls.wsUrl + t.message))
                }
                heartbeat.stop()
                if (wanted) {
                    scheduleReconnect()
                }
            }




            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                synchronized(this@RoomServer) { joinedRooms.clear() }
            }
        }
    }



    /**
     * 心跳内容
     */
    private val heartbeat: IntervalHandler = object : IntervalHandler(10000) {
        // After a ping that was accepted for sending, pingCheckTask fires 8000 ms later unless a
        // message arrives first. If send returns false or there is no socket, sendPing() starts
        // the slower probe right away.
        override fun handleMessage(msg: Message) {
            val sent: Boolean? = socket?.send(pingMessage)
            if (sent != null && sent){
                postDelayed(pingCheckTask, 8000)
            }else{
                sendPing()
            }
        }
    }

    /**
     * 处理收到的消息
     */
    fun handleSocketText(messageStr: String) {
        try {
            // Any incoming text proves the link is alive, so all pending check and reconnect tasks
            // are dropped and the heartbeat restarts if sendPing() had stopped it.
            heartbeat.removeCallbacks(pingCheckTask)
            heartbeat.removeCallbacks(retryTask)
            heartbeat.removeCallbacks(reconnectTask)
            if (!heartbeat.isRunning()) {
                heartbeat.start()
            }
        } catch (e: Exception) {
            // ignore
        }

        // An empty object has already reset the timers above, so it counts as a heartbeat reply
        // and is not parsed.
        if ("{}" == messageStr) return

        try {
            val socketData: SocketData = JsonUtil.fromJson(messageStr, SocketData::class.java)
            when (socketData.event) {
                "woker:connection_established" -> {
                    // 使用已订阅列表重新加入房间（避免重复）
                    synchronized(this) {
                        // Marking the room joined before sending keeps a concurrent
                        // subscribeRoom() from sending the same frame twice.
                        for (rid in subscribedRooms) {
                            if (!joinedRooms.contains(rid)) {
                                joinedRooms.add(rid)
                                socket?.send(buildSubscribeMessage("room-$rid"))
                                EventBus.getDefault().post(RoomIdHolder(rid))
                            }
                        }
                    }
                }

                "banUser" -> {
                    val msgInfo = JsonUtil.fromJson(socketData.data, RoomBean::class.java)
                    EventBus.getDefault().post(ForbiddenUserEvent(msgInfo.ban_uid,msgInfo.room_id,msgInfo.type))
                }

                "room" -> {
                    val msgInfo2 = JsonUtil.fromJson(socketData.data, RoomBean::class.java)
                    // 兜底：服务器若没下发 room_id，用 channel 推导
                    if (msgInfo2.room_id.isNullOrEmpty()) {
                        // Derives the id from the channel, for example channel "room-42" gives
                        // room_id "42".
                        msgInfo2.room_id = socketData.channel.replace("room-", "")
                    }
                    // Messages without a content type are treated as "system" for this event only;
                    // roomMsg leaves the type as sent.
                    if (msgInfo2.content_type.isNullOrEmpty()) msgInfo2.content_type =
                        "system"
                    EventBus.getDefault().post(RoomHolder(msgInfo2))
                }

                "roomMsg" -> {
                    val msgInfo = JsonUtil.fromJson(socketData.data, RoomBean::class.java)
                    if (msgInfo.room_id.isNullOrEmpty()) {
                        msgInfo.room_id = socketData.channel.replace("room-", "")
                    }
                    EventBus.getDefault().post(RoomHolder(msgInfo))
                }

                "delRoomMsg" ->{
                    val socketRoomMsg = JsonUtil.fromJson(socketData.data, SockeetRoomDelMsg::class.java)
                    EventBus.getDefault().post(RoomDeleteMsgEvent(socketRoomMsg))
                }

            }
        } catch (e: Exception) {
            // Parse errors and unknown events are dropped, so one bad frame does not affect the
            // connection.
            e.printStackTrace()
        }
    }

    /**
     * 延迟2秒后尝试重新连接
     */
    @Synchronized
    fun scheduleReconnect() {
        // Uses the heartbeat handler only as a timer; RetryConnectTask checks wanted again when it
        // runs.
        heartbeat.postDelayed(retryTask, 2000)
    }


    /**
     * 订阅房间
     * @param roomId
     */
    fun subscribeRoom(roomId: String?) {
        // The room is always recorded as wanted. A frame is sent only when a socket exists and the
        // room is not already joined; otherwise it waits for the next connection-established
        // event.
        if (roomId == null) return
        // 记录为“想订阅”
        subscribedRooms.add(roomId)
        // 避免重复
        if (joinedRooms.contains(roomId)) return
        if (socket != null) {
            joinedRooms.add(roomId)
            socket?.send(buildSubscribeMessage("room-$roomId"))
        }
    }

    /**
     * 发送ping包
     * 停止心跳后发送一次ping包，3秒后检查是否需要重连
     */
    fun sendPing() {
        // Silence after this ping means a reconnect: for example, a ping at 0 s with no reply
        // makes pingCheckTask run at 8 s, and reconnectTask then runs at 11 s.
        heartbeat.stop()
        socket?.send(pingMessage)
        heartbeat.postDelayed(reconnectTask, 3000)
    }

    /**
     * 重连的逻辑
     */
    inner class ReconnectTask : Runnable {
        override fun run() {
            if (wanted) {
                connect()
            }
        }
    }

    /**
     * 服务检测的逻辑
     */
    inner class PingCheckTask : Runnable {
        override fun run() {
            LogUtils.instance.d("Room-ws","检测心跳包是否响应")
            sendPing()
        }
    }

    /**
     * 连接失败后，再次尝试连接
     */
    inner class RetryConnectTask : Runnable {
        override fun run() {
            if (wanted) {
                connect()
            }
        }
    }


    /**
     * Drops any pending check and retry tasks, then closes and cancels the old socket before
     * opening a new one, so only one socket is current at a time.
     */
    fun openSocket(token: String) {
        try {
            //停止心跳包
            heartbeat.removeCallbacks(pingCheckTask)
            heartbeat.removeCallbacks(retryTask)
            heartbeat.removeCallbacks(reconnectTask)
        } catch (ignored: Exception) {
        }

        if (socket != null) {
            socket?.close(1000, "")
            socket?.cancel()
            socket = null
        }


        // The token goes in the query string as t. The returned socket becomes the current one
        // that onFailure compares against.
        socket = OkClientHelper.socketClient
            .newWebSocket(
                Request.Builder().url(AppUrls.wsImUrl + "?t=" + token  + "&os=android")
                    .addHeader("version", "2.0.6")
                    .addHeader("origin",  "wss://ws-android.example")
                    .addHeader("timezone", AppUpdater.utcOffsetLabel())
                    .build(), getWebSocketListener()
            )


        socket?.request()
    }

    /**
     * 构建订阅消息
     */
    fun buildSubscribeMessage(channel: String): String {
        // Produces a JSON object with the subscribe event and data.channel. The channel text is
        // inserted as-is, so it must already be valid inside a JSON string.
        return "{" + "\"event\": \"woker:subscribe\"," +
                "\"data\": {" +
                "\"channel\": \"" + channel + "\"" +
                "}" +
                "}"
    }



    /**
     * 构建退订消息
     */
    fun buildUnsubscribeMessage(channel: String): String {
        // Same shape as the subscribe message, with the unsubscribe event.
        return "{" +
                "\"event\": \"woker:unsubscribe\"," +
                "\"data\": {" +
                "\"channel\": \"" + channel + "\"" +
                "}" +
                "}"
    }


    /**
     * 获取 ws token 后连接socket
     */
    private fun fetchToken() {
        // Both branches react the same way: a WsData with code 200 opens the socket with its
        // token, and anything else retries after 2 s. Each branch clears tokenFetching first so a
        // later connect() can fetch again.
        val callback: ObjectCallback = object : ObjectCallback {
            override fun onError(result: Any?) {
                tokenFetching.set(false)
                val r = result as? WsData
                if (r != null && r.code == 200) {
                    openSocket(r.data.t)
                } else {
                    scheduleReconnect()
                }
            }

            override fun onSuccess(result: Any?) {
                tokenFetching.set(false)
                val r = result as? WsData
                if (r != null && r.code == 200) {
                    openSocket(r.data.t)
                } else {
                    scheduleReconnect()
                }
            }
        }
        OkClientHelper.getAsyncSimple("ws_token?os=android", WsData::class.java, callback)
    }

    private val tokenFetching = AtomicBoolean(false)

    /**
     * 连接socket
     */
    fun connect() {
        // getAndSet makes overlapping connect() calls start a single token request until its
        // callback clears the flag.
        if (!tokenFetching.getAndSet(true)) {
            fetchToken()
        }
    }


    /**
     * 退出连接
     */
    fun disconnect() {
        try {
            // Cleared before closing so that any failure callback raised by the close does not
            // schedule a reconnect; subscribedRooms is kept for a later start().
            wanted = false
            if (socket != null) {
                heartbeat.stop()
                // Passing null removes every pending task and message on the handler, including
                // retry and ping checks.
                heartbeat.removeCallbacksAndMessages(null)
                socket?.close(1000, "Intercept")
                socket?.cancel()
                socket = null
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * 退出房间连接
     */
    fun disconnectIfIdle() {
        // 还有订阅 就不处理
        if (subscribedRooms.isNotEmpty()) {
            // Stays connected while any room is still subscribed.
            return
        }
        //没有要求连接
        if (!wanted) {
            return
        }
        // 停止重连
        wanted = false

        // 停心跳，关闭 websocket（不 cancel）
        try {
            heartbeat.stop()
            if (socket != null) {
                socket?.close(1000, "Intercept")
                socket = null
            }
        } catch (ignored: Exception) {}
        // 清理心跳和任务
        try {
            // Drops every pending task so that no queued check or retry reopens the connection
            // after wanted was cleared.
            heartbeat.removeCallbacksAndMessages(null)
            heartbeat.stop()

            if (socket != null) {
                socket?.close(1000, "")
                socket?.cancel()
                socket = null
            }
        } catch (ignored: Exception) {}
    }

    /**
     * 开启socket链接
     * @param force 是否强制重连 true 是
     */
    fun start(force: Boolean = false) {
        // 强制重连，如果没有订阅的房间就不连接
        if (force && subscribedRooms.isEmpty()) return
        // With force set and no subscriptions, the method returns before this line, so wanted
        // keeps its earlier value.
        wanted = true
        // An existing socket may be stale, so it is probed with sendPing(), which reconnects after
        // 3 s if nothing comes back.
        if (socket != null) {
            // 已连接：立即发送一次心跳
            sendPing()
        } else {
            // 还没连接：真正开启连接
            connect()
        }
    }


    @Synchronized
    fun unsubscribeRoom(roomId: String?) {
        if (roomId == null) return
        // 既然退出房间，就不再无限订阅它
        joinedRooms.remove(roomId)
        // 立即向服务器发退出帧
        socket?.send(buildUnsubscribeMessage("room-$roomId"))
        // Removing the room from subscribedRooms keeps the next connection-established event from
        // joining it again.
        subscribedRooms.remove(roomId)
    }



}
