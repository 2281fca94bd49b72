// Stand-in for the app's own backend, which can't be had here.
// It runs on loopback (127.0.0.1, ephemeral port) on okhttp's MockWebServer and keeps its state in memory,
// seeded from a JSON file (stubs/server/seed.json). It serves:
//  - HTTP under /v3/ with the envelope {code, msg, data} (200 ok, 401 for a missing or unknown token);
//    GET queries are read as they come; POST fields arrive RSA-encrypted as rsa_str under the app's built-in public
//    key, whose private half the project doesn't hold: so the stand-in makes its own 4096-bit key pair (once per JVM),
//    pointApp copies its public key into the app's built-in key (same length, in place; the app's code unchanged),
//    and each request's rsa_str is decoded (JSON array of Base64 chunks, slashes escaped) into its fields;
//  - three websockets: /ws/im (IM, AppUrls.wsUrl), /ws/room (chat rooms, AppUrls.wsImUrl, woker:* events),
//    /ws/match/ (scores, AppUrls.wsMatchUrl, {"type":"init","task_id":...});
//  - /config/app_configs.json (host list naming this server), /files/* (a small placeholder PNG), /h5/*.
// A run or test pushes events with pushIm / pushRoom / pushMatch / deliver / ring / applyFriend / pcLogin, and points the app at the
// server with pointApp(context). It checks no licence or payment; access follows the seeded state.
package stubs.server

import android.content.Context
import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONArray
import com.alibaba.fastjson2.JSONObject
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class AppServer(seedFile: File = File("stubs/server/seed.json")) : Closeable {
    /** The whole state: the seed, changed by the requests. Guard with synchronized(state). */
    val state: JSONObject = JSON.parseObject(seedFile.readText())

    init {
        // A seeded match is on a day counted from the run's day ("day": 0 today, 1 tomorrow, -1 yesterday) at a
        // local "time": it gets the date and week the lists are asked by, and match_time_int/start_time_int.
        arr("matches").objs().forEach { m ->
            val at = java.time.LocalDate.now().plusDays(m.getLongValue("day")).atTime(java.time.LocalTime.parse(m.getString("time")))
            m["date"] = at.toLocalDate().toString(); m["week"] = "周" + "一二三四五六日"[at.dayOfWeek.value - 1]
            m["match_time_int"] = at.atZone(java.time.ZoneId.systemDefault()).toEpochSecond(); m["start_time_int"] = m["match_time_int"]
        }
        // An offline user without a logout time went offline two hours before the run.
        arr("users").objs().filter { it.getString("state") == "offline" }.forEach { it.putIfAbsent("logout_timestamp", now() - 7200) }
    }
    /** Every request seen, as "METHOD /path?query" (websocket frames from the app as "WS <kind> <text>"). */
    val log = CopyOnWriteArrayList<String>()
    /** The loopback object store behind `buckets/credentials`: object key -> bytes PUT by an uploader. */
    val files = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()
    var verbose = System.getProperty("server.verbose") == "true"

    private val server = MockWebServer()
    private val tokens = HashMap<String, String>()          // token -> uid
    private val ids = AtomicLong(System.currentTimeMillis() / 1000 * 10)
    private val sockets = CopyOnWriteArrayList<Sock>()

    val host get() = "http://127.0.0.1:${server.port}"
    val apiBase get() = "$host/"
    val wsImUrl get() = "ws://127.0.0.1:${server.port}/ws/im"
    val wsRoomUrl get() = "ws://127.0.0.1:${server.port}/ws/room"
    val wsMatchUrl get() = "ws://127.0.0.1:${server.port}/ws/match/"
    val h5Url get() = "$host/h5/"

    fun start(): AppServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    override fun close() {
        sockets.forEach { it.ws.close(1001, "server stops") }
        // The app may still hold a connection while the test ends; the next test starts its own server.
        try { server.shutdown() } catch (e: java.io.IOException) { }
    }

    /** Writes the app's host settings (the *_backconfig_pre preferences App.onCreate reads) so it uses this server. */
    fun pointApp(context: Context) {
        val prefs = mapOf(
            "api_backconfig_pre" to apiBase, "ws_backconfig_pre" to wsImUrl, "room_backconfig_pre" to wsRoomUrl,
            "match_backconfig_pre" to wsMatchUrl, "h5host_backconfig_pre" to h5Url,
            "custom_config_url" to "$host/config/app_configs.json",
        )
        // The app's own preference helper decides the file; without it, the default preferences file.
        val put = runCatching {
            Class.forName("app.util.PrefsUtil", true, context.classLoader)
                .getMethod("putString", Context::class.java, String::class.java, String::class.java)
        }.getOrNull()
        if (put != null) prefs.forEach { (k, v) -> put.invoke(null, context, k, v) }
        else context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .apply { prefs.forEach { (k, v) -> putString(k, v) } }.commit()
        // The request key: the stand-in's public key copied over the app's built-in one, which has the same length.
        val builtIn = Class.forName("app.base.callback.ParamSignInterceptor", true, context.classLoader)
            .getDeclaredField("publicKey").apply { isAccessible = true }.get(null) as ByteArray
        val mine = Base64.getEncoder().encode(KEYS.public.encoded)
        check(mine.size == builtIn.size) { "stand-in key ${mine.size} bytes, built-in ${builtIn.size}" }
        System.arraycopy(mine, 0, builtIn, 0, mine.size)
    }

    /** The fields of an rsa_str as ParamSignInterceptor builds it: a JSON array of Base64 RSA chunks ("/" sent as "\/"). */
    private fun fields(rsaStr: String?): Map<String, String> {
        if (rsaStr.isNullOrEmpty()) return emptyMap()
        val cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(javax.crypto.Cipher.DECRYPT_MODE, KEYS.private) }
        val text = JSON.parseArray(rsaStr).strs().joinToString("") { chunk ->
            Base64.getMimeDecoder().decode(chunk.replace("\\/", "/")).toList().chunked(512)
                .joinToString("") { String(cipher.doFinal(it.toByteArray()), Charsets.UTF_8) }
        }
        return JSON.parseObject(text).mapValues { it.value?.toString().orEmpty() }
    }

    // ---------------------------------------------------------------- push API

    /** Sends a raw frame to every open IM socket. */
    fun pushIm(json: String) = send("im", null, json)
    /** Sends {channel, event, data} (data as a JSON string, the SocketData shape) on the IM socket. */
    fun pushIm(channel: String, event: String, data: Any?) = send("im", null, frame(channel, event, data))
    /** Sends a chat-room frame (events room, roomMsg, banUser, delRoomMsg) to the sockets subscribed to room-<roomId>. */
    fun pushRoom(roomId: String, event: String, data: Any?) = send("room", "room-$roomId", frame("room-$roomId", event, data))
    fun pushRoom(json: String) = send("room", null, json)
    /** Sends {"type": type, "result": result} to the score sockets whose task is [task] (all when null). */
    fun pushMatch(type: String, result: Any?, task: String? = null) =
        send("match", task, JSON.toJSONString(mapOf("type" to type, "result" to result)))
    fun pushMatch(json: String) = send("match", null, json)

    /** Stores a chat message from [from] to a user or group ([type] 1 friend, 2 group) and pushes it on the IM socket
     *  ([extra]: remark, quote, sendId as the sender posted them). */
    fun deliver(from: String, to: String, content: String, type: String = "1", contentType: String = "txt", extra: Map<String, Any?> = emptyMap()): JSONObject {
        val msg = JSONObject(mapOf("mid" to nextId(), "from" to from, "to" to to, "type" to type,
            "content_type" to contentType, "content" to content, "timestamp" to now()) + extra)
        val bean = synchronized(state) { arr("messages").add(msg); msgBean(msg) }
        // Pushed to a receiver's own open IM socket (another user's app may watch the channel too), it counts as delivered to
        // them and is not handed out again by get_off_line_msg.
        val channel = if (type == "2") "group-$to" else "presence-$to"
        pushIm(channel, "message", bean)
        synchronized(state) {
            val receivers = if (type == "2") arr("groups").find("gid", to)?.getJSONArray("members")?.strs().orEmpty() else listOf(to)
            receivers.filter { r -> sockets.any { it.kind == "im" && channel in it.channels && tokens[it.query["t"]] == r } }
                .forEach { (obj("delivered").getJSONArray(it) ?: JSONArray().also { a -> obj("delivered")[it] = a }).add(msg["mid"]) }
        }
        return msg
    }

    /** [from] calls [to]: the invitation is kept open for the callee and pushed on their IM socket (voice_call, AgoreBean). */
    fun ring(from: String, to: String): JSONObject {
        val invite = JSONObject(mapOf("token" to "call_" + nextId(), "uid_token" to "agora_" + nextId(), "user_token" to "agora_" + nextId(),
            "time" to now(), "users" to "[$from]", "from" to from, "to" to to, "handled" to false))
        synchronized(state) { arr("voice_invites").add(invite) }
        pushIm("presence-$to", "voice_call", invite)
        return invite
    }

    /** [from] answers the 1:1 call [to] made: [to]'s IM socket gets the accept_voice event (its number of sockets). */
    fun answer(from: String, to: String) = pushIm("presence-$to", "accept_voice", mapOf("uid" to from))

    /** [from] asks [to] to be friends with [msg]: the request is stored for the new-friends list and announced on [to]'s IM socket. */
    fun applyFriend(from: String, to: String, msg: String = "") {
        synchronized(state) { arr("applies").add(JSONObject(mapOf("nid" to nextId(), "uid" to from, "to" to to, "msg" to msg, "operation" to "0", "timestamp" to now()))) }
        pushIm("presence-$to", "friendApply", mapOf("uid" to from, "type" to "friendApply"))
    }

    /** A desktop asks to log in as [uid] with [code]: the app sees it in its next offline sync (pc_login, 5 minutes),
     *  and the code waits (pc_codes) for the app's qr_login_link / qr_login_auth for 5 minutes. */
    fun pcLogin(uid: String, code: String) = synchronized(state) {
        obj("pc_codes")[code] = JSONObject(mapOf("uid" to uid, "date" to now()))
        obj("pc_login")[uid] = mapOf("uid" to uid, "code" to code, "date" to now())
    }

    /** An IM event ([kind] revoke, read, group_del_msg) for the users [to]: pushed on [channel], and kept for their next
     *  get_off_line_msg, which hands it out once under the same name. */
    private fun imEvent(channel: String, kind: String, data: Map<String, Any?>, to: List<String>) {
        to.forEach { arr("im_events").add(JSONObject(mapOf("id" to nextId(), "uid" to it, "kind" to kind, "data" to data))) }
        pushIm(channel, kind, data)
    }

    // ---------------------------------------------------------------- websockets

    private inner class Sock(val kind: String, val query: Map<String, String>) : WebSocketListener() {
        lateinit var ws: WebSocket
        val channels = HashSet<String>()
        override fun onOpen(webSocket: WebSocket, response: Response) {
            ws = webSocket; sockets += this
            if (kind != "match") webSocket.send(frame(null, "woker:connection_established",
                mapOf("socket_id" to nextId(), "uid" to tokens[query["t"]])))
        }
        override fun onMessage(webSocket: WebSocket, text: String) {
            log += "WS $kind $text"; if (verbose) println("[server] WS $kind $text")
            val m = runCatching { JSON.parseObject(text) }.getOrNull() ?: return
            when (m.getString("event") ?: m.getString("type")) {
                "woker:ping" -> webSocket.send(frame(null, "woker:pong", emptyMap<String, Any>()))
                "woker:subscribe" -> m.getJSONObject("data")?.getString("channel")?.let {
                    channels += it
                    webSocket.send(frame(it, "woker:subscription_succeeded", emptyMap<String, Any>()))
                }
                "woker:unsubscribe" -> m.getJSONObject("data")?.getString("channel")?.let { channels -= it }
                "init" -> m.getString("task_id")?.let { task -> channels += task; initialScores(task).forEach { webSocket.send(it.replace("{host}", host)) } }
            }
            if (m.getString("init") == "pong") webSocket.send("{\"type\":\"ping\"}")
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { sockets -= this; webSocket.close(code, null) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { sockets -= this }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { sockets -= this }
    }

    private fun send(kind: String, channel: String?, text: String): Int {
        val to = sockets.filter { it.kind == kind && (channel == null || channel in it.channels) }
        to.forEach { it.ws.send(text.replace("{host}", host)) }
        return to.size
    }

    private fun frame(channel: String?, event: String, data: Any?) = JSON.toJSONString(mapOf(
        "channel" to channel, "event" to event, "data" to (data as? String ?: JSON.toJSONString(data))))

    /** What a score socket gets right after init: the live lists from the seeded matches. */
    private fun initialScores(task: String): List<String> = synchronized(state) {
        val sport = when (task) { "footballlive", "football_list" -> 1; "basketballlive" -> 2; else -> 0 }
        if (sport == 0) return emptyList()
        val live = arr("matches").objs().filter { it.getIntValue("tournament_type") == sport && it.getIntValue("state") in 2..9 }
        listOf(JSON.toJSONString(mapOf("type" to if (task == "football_list") "on_time" else "live", "result" to live)))
    }

    // ---------------------------------------------------------------- HTTP

    private class Reply(val code: Int, val msg: String, val data: Any? = null, val extra: Map<String, Any?> = emptyMap())

    private inner class Req(val method: String, val vars: List<String>, val q: Map<String, String>, val uid: String?) {
        val me: JSONObject get() = user(uid!!)!!
        fun q(name: String) = q[name].orEmpty()
    }

    private class Route(val method: String, val parts: List<String>, val auth: Boolean, val h: Req.() -> Any?)

    /** Each request is logged once it is answered, so a test that sees it in [log] sees its change in [state] too. */
    private fun answer(r: RecordedRequest): MockResponse {
        val line = "${r.method} ${r.requestUrl!!.encodedPath}${r.requestUrl!!.encodedQuery?.let { "?" + it.replace(Regex("&?rsa_str=[^&]*"), "") } ?: ""}"
        if (verbose) println("[server] $line")
        return try { handle(r) } finally { log += line }
    }

    private fun handle(r: RecordedRequest): MockResponse {
        val url = r.requestUrl!!
        val path = url.encodedPath
        // rsa_str: a form field of a POST, or the last query parameter of a GET (its Base64 '+' kept as it is)
        val rsa = ((if (r.method == "POST") r.body.clone().readUtf8() else null)?.takeIf { it.startsWith("rsa_str=") } ?: url.encodedQuery)
            ?.let { Regex("(?:^|&)rsa_str=([^&]*)").find(it)?.groupValues?.get(1) }?.let { java.net.URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
        val q = url.queryParameterNames.filter { it != "rsa_str" }.associateWith { url.queryParameter(it).orEmpty() } +
            (runCatching { fields(rsa) }.getOrElse { e -> println("[server] rsa_str not read: $e"); emptyMap() })
        if (verbose && r.method == "POST") println("[server]   fields $q")
        if (path.startsWith("/ws/")) return MockResponse().withWebSocketUpgrade(Sock(path.split('/')[2], q))
        if (r.method == "PUT") { files[path.removePrefix("/").substringAfter('/')] = r.body.readByteArray(); return MockResponse().setHeader("ETag", "\"${files.size}\"") }
        if (path.startsWith("/files/")) return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(files[path.removePrefix("/files/")] ?: PNG))
        if (path == "/config/app_configs.json") return json(JSON.toJSONString(mapOf(
            "api_urls" to listOf(apiBase), "ws_urls" to listOf(wsImUrl), "match_ws_urls" to listOf(wsMatchUrl),
            "chatroom_ws_urls" to listOf(wsRoomUrl), "h5_urls" to listOf(h5Url), "ex_headers" to emptyList<Any>(),
            "timeout" to 10, "api_check_uri" to "v3/get_version")))
        if (!path.startsWith("/v3/")) return MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>stand-in</body></html>")
        val segs = path.removePrefix("/v3/").split('/').map { java.net.URLDecoder.decode(it, "UTF-8") }
        val route = routes.firstOrNull { rt -> rt.method == r.method && rt.parts.size == segs.size &&
            rt.parts.indices.all { rt.parts[it] == "*" || rt.parts[it] == segs[it] } }
            ?: return envelope(Reply(404, "no such api: ${r.method} ${segs.joinToString("/")}"))
        val uid = synchronized(state) { tokens[r.getHeader("Authorization").orEmpty()] }
        if (route.auth && uid == null) return envelope(Reply(401, "请重新登录"))
        val vars = route.parts.indices.filter { route.parts[it] == "*" }.map { segs[it] }
        val out = try { synchronized(state) { route.h(Req(r.method.orEmpty(), vars, q, uid)) } } catch (e: Exception) {
            e.printStackTrace(); Reply(500, "stand-in error: $e")
        }
        return envelope(out as? Reply ?: Reply(200, "操作成功", out))
    }

    private fun envelope(rep: Reply): MockResponse {
        val body = LinkedHashMap<String, Any?>(); body["code"] = rep.code; body["msg"] = rep.msg; body["data"] = rep.data; body.putAll(rep.extra)
        return json(JSON.toJSONString(body, com.alibaba.fastjson2.JSONWriter.Feature.WriteMapNullValue))
    }

    private fun json(text: String) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(text.replace("{host}", host))

    // ---------------------------------------------------------------- state helpers

    private fun arr(key: String): JSONArray = state.getJSONArray(key) ?: JSONArray().also { state[key] = it }
    private fun obj(key: String): JSONObject = state.getJSONObject(key) ?: JSONObject().also { state[key] = it }
    private fun JSONArray.objs(): List<JSONObject> = (0 until size).map { getJSONObject(it) }
    private fun JSONArray.strs(): List<String> = (0 until size).map { getString(it) }
    private fun JSONArray.find(key: String, v: String?) = objs().firstOrNull { it.getString(key) == v }
    private fun nextId() = ids.incrementAndGet().toString()
    private fun now() = System.currentTimeMillis() / 1000
    private fun ok() = null

    private fun user(uid: String) = arr("users").find("uid", uid)
    private fun friendsOf(uid: String) = arr("friends").objs().mapNotNull {
        when (uid) { it.getString("a") -> it.getString("b") to it.getString("remark").orEmpty(); it.getString("b") -> it.getString("a") to ""; else -> null }
    }
    private fun isFriend(a: String, b: String) = friendsOf(a).any { it.first == b }
    private fun blocked(uid: String) = arr("blacklist").objs().filter { it.getString("uid") == uid }.map { it.getString("black_uid") }
    private fun groupsOf(uid: String) = arr("groups").objs().filter { uid in it.getJSONArray("members").strs() }
    private fun group(gid: String) = arr("groups").find("gid", gid) ?: throw IllegalArgumentException("no group $gid")

    /** A user bean (BaseUserBean/ExtUserBean fields) as seen by [viewer]. */
    private fun userBean(uid: String, viewer: String? = null): JSONObject {
        val u = JSONObject(user(uid) ?: mapOf("uid" to uid, "nickname" to uid)).apply { remove("password") }
        if (viewer != null) {
            val remark = friendsOf(viewer).firstOrNull { it.first == uid }?.second.orEmpty()
            u["remark"] = remark; u["user_remark"] = remark
            u["is_friend"] = isFriend(viewer, uid)
            u["is_black"] = if (uid in blocked(viewer)) 1 else 0
            u["be_black"] = if (viewer in blocked(uid)) 1 else 0
            u["is_disturb"] = if (arr("disturbs").objs().any { it.getString("uid") == viewer && it.getString("type") == "1" && it.getString("id") == uid }) 1 else 0
            u["is_focused"] = if (arr("focused").objs().any { it.getString("uid") == viewer && it.getString("f_uid") == uid }) 1 else 0
            // The viewer's tags that hold this user (ExtUserBean.tags of TagTemp).
            u["tags"] = arr("tags").objs().filter { it.getString("uid") == viewer && uid in it.getJSONArray("users").strs() }.map { mapOf("id" to it["tag_id"], "title" to it["title"]) }
        }
        return u
    }

    private fun groupBean(g: JSONObject, viewer: String?): JSONObject {
        val members = g.getJSONArray("members").strs()
        return JSONObject(mapOf("gid" to g["gid"], "groupname" to g["groupname"], "avatar" to g["avatar"],
            "owner_uid" to g["owner_uid"], "uid" to g["owner_uid"], "groupnotice" to g["notice"], "num" to members.size,
            "total" to members.size, "is_disturb" to g.getIntValue("is_disturb"), "agree_join" to g.getIntValue("agree_join"),
            "is_owner" to (g.getString("owner_uid") == viewer), "timestamp" to g["timestamp"], "user_remark" to g.getJSONObject("remarks")?.get(viewer),
            "managerId" to g.getJSONArray("managers").strs().joinToString(","), "state" to "1",
            "voice_list" to emptyList<String>(), "agoraList" to emptyList<String>()))
    }

    private fun memberBean(g: JSONObject, uid: String): JSONObject = userBean(uid).apply {
        this["identity"] = when { g.getString("owner_uid") == uid -> 1; uid in g.getJSONArray("managers").strs() -> 2; else -> 0 }
        this["gid"] = g["gid"]
    }

    private fun msgBean(m: JSONObject): JSONObject = JSONObject(m).apply {
        val from = user(m.getString("from"))
        this["nickname"] = from?.get("nickname"); this["from_name"] = from?.get("nickname"); this["avatar"] = from?.get("avatar")
        this["from_avatar"] = from?.get("avatar"); this["uid"] = m["from"]; this["type"] = if (m.getString("type") == "2") "group" else "friend"
        if (m.getString("type") == "2") { this["gid"] = m["to"]; this["groupname"] = arr("groups").find("gid", m.getString("to"))?.get("groupname") }
        this["to_name"] = if (m.getString("type") == "2") this["groupname"] else user(m.getString("to"))?.get("nickname")
    }

    /** Messages the user may see: to or from them, or in their groups, less those they deleted (del_msg, del_multi_chats). */
    private fun msgsOf(uid: String): List<JSONObject> {
        val gids = groupsOf(uid).map { it.getString("gid") }
        val deleted = obj("deleted").getJSONArray(uid)?.strs().orEmpty().toSet()
        return arr("messages").objs().filter { it.getString("mid") !in deleted }.filter { m ->
            if (m.getString("type") == "2") m.getString("to") in gids else m.getString("to") == uid || m.getString("from") == uid
        }
    }

    private fun match(id: String) = arr("matches").find("tournament_id", id)
    private fun matchLists(type: String): JSONObject {
        val sport = type.toIntOrNull() ?: 99
        val ms = arr("matches").objs().filter { sport !in 1..2 || it.getIntValue("tournament_type") == sport }
        val days = ms.groupBy { it.getString("date") }.toSortedMap()
        return JSONObject(mapOf(
            "match_list" to days.map { (d, l) -> mapOf("date" to d, "week" to l.first()["week"], "list" to l.map(::liveBean)) },
            "date_list" to days.map { (d, l) -> mapOf("date" to d, "week" to l.first()["week"], "count" to l.size) }))
    }
    /** A match as the live and score beans read it: team names also as home_team_zh/away_team_zh (traditional: *_zht),
     *  the league also as league_name (LiveInfoBean, LiveDetailsBean), the Hot flag `level` also as is_hot (LiveListData). */
    private fun matchBean(m: JSONObject) = JSONObject(m).apply {
        this["home_team_zh"] = m["home_name_zh"]; this["away_team_zh"] = m["away_name_zh"]; this["league_name"] = m["league_name_zh"]; this["is_hot"] = m["level"]
        this["home_team_zht"] = m["home_name_zht"]; this["away_team_zht"] = m["away_name_zht"]
    }
    private fun liveBean(m: JSONObject) = matchBean(m).apply {
        this["type"] = m.getString("tournament_type")
        this["users"] = arr("anchors").objs().filter { it.getString("tournament_id") == m.getString("tournament_id") }
    }
    /** An anchor or banner with the league, teams and sport of its match (by tournament_id), as LiveInfoBean reads them. */
    private fun withMatch(bean: JSONObject) = bean.apply { match(bean.getString("tournament_id") ?: "")?.let { m ->
        this["league_name_zh"] = m["league_name_zh"]; this["home_team_zh"] = m["home_name_zh"]; this["away_team_zh"] = m["away_name_zh"]; this["type"] = m.getString("tournament_type") } }
    /** A score-list match with is_follow for [viewer]. */
    private fun scoreBean(m: JSONObject, viewer: String?) = matchBean(m).apply {
        this["is_follow"] = if (arr("match_follows").objs().any { it.getString("uid") == viewer && it.getString("tournament_id") == m.getString("tournament_id") }) 1 else 0
    }
    /** The seeded matches of a sport on [day] (as the app writes it, y-M-d; all days when empty). */
    private fun matchesOn(sport: Int, day: String) = arr("matches").objs().filter { it.getIntValue("tournament_type") == sport &&
        (day.isEmpty() || runCatching { java.time.LocalDate.parse(day, java.time.format.DateTimeFormatter.ofPattern("y-M-d")).toString() == it.getString("date") }.getOrDefault(false)) }
    private fun anchorBean(a: JSONObject, viewer: String?) = JSONObject(a).apply {
        val f = arr("anchor_follows").objs().firstOrNull { it.getString("uid") == viewer && it.getString("anchor_uid") == a.getString("uid") }
        this["is_follow"] = if (f != null) 1 else 0; this["is_top"] = f?.getIntValue("is_top") ?: 0; this["is_push"] = f?.getIntValue("is_push") ?: 0
    }
    private fun anchor(memberId: String) = arr("anchors").objs().firstOrNull { it.getString("member_id") == memberId || it.getString("uid") == memberId }
    private fun liveDetail(memberId: String, viewer: String?): Any? {
        val a = anchor(memberId)
        val m = match(memberId) ?: a?.getString("tournament_id")?.let(::match)
        val an = a ?: arr("anchors").objs().firstOrNull { it.getString("tournament_id") == m?.getString("tournament_id") }
        if (m == null && an == null) return Reply(404, "直播不存在")
        return JSONObject().apply {
            m?.let { putAll(matchBean(it)) }
            an?.let { this["anchor"] = anchorBean(it, viewer); this["room_id"] = it["room_id"]; this["yx_room_id"] = it["yx_room_id"]
                this["anchor_uid"] = it["uid"]; this["member_id"] = it["member_id"]; this["is_friend"] = if (viewer != null && isFriend(viewer, it.getString("uid"))) 1 else 0
                this["uid"] = it["uid"]; this["nickname"] = it["nickname"]; this["is_follow"] = anchorBean(it, viewer)["is_follow"]; this["is_live"] = it["is_live"] }
            m?.let { this["type"] = it.getString("tournament_type"); this["users"] = liveBean(it)["users"] }
            an?.let { this["url"] = it["url"] }
        }
    }
    private fun page(list: List<Any>, q: Req, size: Int = 20): JSONObject {
        val p = q.q["page"]?.toIntOrNull() ?: 1
        val part = list.drop((p - 1) * size).take(size)
        return JSONObject(mapOf("list" to part, "count" to list.size, "next" to if (p * size < list.size) 1 else 0))
    }

    // ---------------------------------------------------------------- the endpoint table

    private val routes: List<Route> = buildList {
        fun get(p: String, auth: Boolean = false, h: Req.() -> Any?) = add(Route("GET", p.split('/').map { if (it.startsWith("{")) "*" else it }, auth, h))
        fun post(p: String, auth: Boolean = true, h: Req.() -> Any?) = add(Route("POST", p.split('/').map { if (it.startsWith("{")) "*" else it }, auth, h))
        fun del(p: String, h: Req.() -> Any?) = add(Route("DELETE", p.split('/').map { if (it.startsWith("{")) "*" else it }, true, h))
        /** Ids as the app posts them: a JSON array, or a comma list. */
        fun ids(s: String) = if (s.startsWith("[")) JSON.parseArray(s).strs() else s.split(',').filter { it.isNotEmpty() }

        // --- account and auth
        // The account is the user name or the phone (a registered user's name is their phone).
        post("login_v3", false) {
            val u = arr("users").objs().firstOrNull { q("username").isNotEmpty() && (it.getString("username") == q("username") || it.getString("phone") == q("username")) }
            if (u == null || u.getString("password") != q("password")) return@post Reply(400, "账号或密码错误")
            if (u.containsKey("cancelled")) return@post Reply(400, "该账号已注销")
            val uid = u.getString("uid"); val token = "tk_${uid}_${nextId()}"
            tokens[token] = uid
            userBean(uid).apply { this["token"] = token }
        }
        // An SMS code is good when it is the seed's sms_code.
        fun Req.badCode() = if (q("code") != state.getString("sms_code")) Reply(400, "验证码错误") else null
        fun byPhone(phone: String) = arr("users").objs().firstOrNull { phone.isNotEmpty() && it.getString("phone") == phone }
        post("register", false) {
            badCode()?.let { return@post it }
            if (byPhone(q("phone")) != null || arr("users").find("username", q("phone")) != null) return@post Reply(400, "该手机号已注册")
            val uid = (arr("users").objs().maxOf { it.getString("uid").toLong() } + 1).toString()
            arr("users").add(JSONObject(mapOf("uid" to uid, "username" to q("phone"), "phone" to q("phone"), "password" to q("password"), "nickname" to q("nickname").ifEmpty { "新用户$uid" },
                "avatar" to "{host}/files/u$uid.png", "role" to 1, "is_assistant" to 0, "state" to "offline")))
            mapOf("uid" to uid)
        }
        // With a captcha on, the posted ticket must be one captcha_ticket gave (each serves once).
        post("send_sms3", false) { if (state.getString("captcha_verify_type") != "off" && obj("tickets").remove(q("ticket")) == null) Reply(400, "请先完成安全验证") else ok() }
        post("reset_password", false) {
            badCode()?.let { return@post it }
            val u = byPhone(q("phone")) ?: return@post Reply(404, "该手机号未注册")
            u["password"] = q("password"); ok()
        }
        post("change_password") {
            when {
                me.getString("password") != q("old_password") -> Reply(400, "原密码错误")
                q("new_password") != q("confirm_password") -> Reply(400, "两次输入的密码不一致")
                else -> { me["password"] = q("new_password"); ok() }
            }
        }
        post("reset_phone") {
            badCode()?.let { return@post it }
            if (byPhone(q("phone")).let { it != null && it.getString("uid") != uid }) return@post Reply(400, "该手机号已被绑定")
            me["phone"] = q("phone"); ok()
        }
        post("set_reg_id") { ok() }
        post("login_out") { tokens.values.removeAll { v -> v == uid }; ok() }
        post("cancel_user") { me["logout_timestamp"] = now(); me["cancelled"] = now(); tokens.values.removeAll { v -> v == uid }; ok() }
        get("auth/config") { mapOf("captcha_verify_type" to state.getString("captcha_verify_type")) }
        // An image captcha's key is good until solved; its code is the seed's captcha_code (the image is the placeholder PNG).
        get("get_captcha") { val key = nextId(); obj("captchas")[key] = now(); mapOf("key" to key, "img" to "data:image/png;base64," + Base64.getEncoder().encodeToString(PNG)) }
        post("captcha_ticket", false) {
            if ("img_code" in q && (q("key") !in obj("captchas") || q("img_code") != state.getString("captcha_code"))) return@post Reply(400, "图形验证码错误")
            obj("captchas").remove(q("key")); val ticket = "ticket_" + nextId(); obj("tickets")[ticket] = now(); mapOf("ticket" to ticket)
        }
        get("retrieve/allow", true) { obj("retrieve") }

        // --- user, profile, media assets
        get("get_user", true) { userBean(uid!!).apply {
            this["is_pclogin"] = obj("pc_config").getIntValue("online"); this["clear_msg"] = 0; this["qiniu_url_1"] = host + "/files/"; this["qiniu_url_2"] = host + "/files/"
            this["limits"] = mapOf("nickname" to mapOf("canModify" to true, "remainingSeconds" to 0, "remainingDays" to 0, "remainingText" to ""))
            this["user_points_info"] = user(uid)!!["user_points_info"] ?: mapOf("user_point_level" to 1, "user_points" to 0)
            this["fans_count"] = 0; this["follow_count"] = arr("anchor_follows").objs().count { it.getString("uid") == uid }
        } }
        post("update_user") { listOf("nickname", "sign", "avatar").filter { it in q }.forEach { me[it] = q(it) }; ok() }
        // type 1: the caller's own code, 2: the group gid's.
        post("get_qrcode") { mapOf("qr_url" to if (q("type") == "2") "{host}/files/qr_group_${q("gid")}.png" else "{host}/files/qr_$uid.png") }
        post("feedback") { arr("feedbacks").add(JSONObject(mapOf("uid" to uid, "content" to q("content"), "contact" to q("contact"), "imgs" to q("imgs"), "timestamp" to now()))); ok() }
        get("buckets/credentials", true) { mapOf("provider" to "none", "credentials" to mapOf("Url" to "{host}/files", "Bucket" to "local",
            "SavePath" to "${q("scene")}/${q("fileName")}", "Endpoint" to host, "Region" to "local", "AccessKeyId" to "local", "SecretAccessKey" to "local-secret",
            "SessionToken" to "local-token", "Expiration" to "")) }
        get("user/emo/list", true) { arr("emojis").objs().filter { it.getString("uid") == uid } }
        post("user/emo/create") { JSONObject(mapOf("id" to (arr("emojis").objs().maxOfOrNull { it.getIntValue("id") } ?: 0) + 1, "uid" to uid, "image_url" to q("image_url"),
            "width" to q("width").toIntOrNull(), "height" to q("height").toIntOrNull())).also { arr("emojis").add(it) } }
        post("user/emo/delete") { val del = ids(q("emo_ids")); arr("emojis").removeIf { (it as JSONObject).getString("uid") == uid && it.getString("id") in del }; ok() }
        get("retrieve/favorite", true) { arr("favorites").objs().filter { it.getString("uid") == uid } }
        post("user/favorite/add") { JSONObject(mapOf("id" to nextId(), "uid" to uid, "mid" to q("mid"), "content" to q("content"), "content_type" to q("content_type"),
            "remark" to q("remark"), "sender" to q("sender"), "sent_time" to (q("sent_time").toLongOrNull() ?: now()))).also { arr("favorites").add(it) } }
        fun Req.favorite(id: String) = arr("favorites").objs().firstOrNull { it.getString("uid") == uid && it.getString("id") == id }
        post("user/favorite/edit") { val f = favorite(q("id")) ?: return@post Reply(404, "收藏不存在"); f["content"] = q("content"); ok() }
        post("user/favorite/delete") { val f = favorite(q("id")) ?: return@post Reply(404, "收藏不存在"); arr("favorites").remove(f); ok() }

        // --- app configuration
        get("chatroom_status") { obj("chatroom_status") }
        get("get_version") { obj("version") }
        get("config") { obj("config") }
        get("get_clear_time") { mapOf("time" to state.getLongValue("clear_time")) }
        get("get_favorite_sites") { obj("favorite_sites") }
        get("sls/credentials") { mapOf("credentials" to mapOf("endpoint" to "{host}/v3/sls", "project" to "cytrituu", "logstore" to "app", "accessKeyId" to "", "secretAccessKey" to "", "sessionToken" to "")) }
        get("ws_token") { val t = "ws_" + nextId(); uid?.let { tokens[t] = it }; mapOf("t" to t) }
        get("world/client/setting") { arr("world_setting") }

        // --- home, live, anchors, chat room
        get("new_indexs") { mapOf(
            "banner" to arr("banners").objs().map { withMatch(JSONObject(it)) },
            // The live anchors (video_type 0), then the seed's replays and highlights (video_type 1), each with its match.
            "recommend" to arr("anchors").objs().filter { it.getIntValue("is_live") == 1 }.map { withMatch(anchorBean(it, uid)).apply { this["video_type"] = 0 } } +
                arr("recommend").objs().map { withMatch(JSONObject(it)) },
            "hot_matches" to arr("matches").objs().filter { it.getIntValue("level") == 1 }.map(::liveBean)) }
        get("follow_anchor_list", true) {
            val list = arr("anchor_follows").objs().filter { it.getString("uid") == uid }
                .mapNotNull { f -> anchor(f.getString("anchor_uid"))?.let { anchorBean(it, uid) } }
                .filter { q("keyword").isEmpty() || it.getString("nickname").contains(q("keyword")) }
            page(list, this)
        }
        get("get_match_lists/{type}") { matchLists(vars[0]) }
        // member_id: the tournament id (get_match) or the anchor's member id (anchor/live/detail).
        post("get_match/{a}/detail/{b}", false) { liveDetail(q("member_id"), uid) }
        post("anchor/live/detail", false) { liveDetail(q("member_id"), uid) }
        // uid: the anchor's uid; is_follow 1 follows (reminders on), 0 unfollows.
        post("follow_anchor") {
            arr("anchor_follows").removeIf { (it as JSONObject).getString("uid") == uid && it.getString("anchor_uid") == q("uid") }
            if (q("is_follow") == "1") arr("anchor_follows").add(JSONObject(mapOf("uid" to uid, "anchor_uid" to q("uid"), "is_top" to 0, "is_push" to 1)))
            ok()
        }
        get("anchor/detail") { anchor(q("member_id"))?.let { a -> mapOf("detail" to anchorBean(a, uid).apply { this["fans_count"] = a["fans"]; this["username"] = user(a.getString("uid"))?.get("username")
                this["live"] = if (a.getIntValue("is_live") == 1) listOf(withMatch(JSONObject(a))) else emptyList<Any>() },
            "schedule" to arr("matches").objs().filter { it.getString("tournament_id") == a.getString("tournament_id") }.map(::matchBean)) } ?: Reply(404, "主播不存在") }
        // The followed anchor's (uid) reminder (push / not_push) and pin (topping / cancel).
        listOf("push" to ("is_push" to 1), "not_push" to ("is_push" to 0), "topping" to ("is_top" to 1), "cancel" to ("is_top" to 0)).forEach { (p, flag) -> post(p) {
            val f = arr("anchor_follows").objs().firstOrNull { it.getString("uid") == uid && it.getString("anchor_uid") == q("uid") } ?: return@post Reply(404, "未关注该主播")
            f[flag.first] = flag.second; ok()
        } }
        get("get_anchor_fans", true) {
            val a = arr("anchors").objs().firstOrNull { it.getString("uid") == uid }
            // Fans as TVUser reads them: is_friend 1|0, face, no presence text (TVUser.state is a number).
            page(if (a == null) emptyList() else arr("anchor_follows").objs().filter { it.getString("anchor_uid") == uid }.map { f -> userBean(f.getString("uid")).apply {
                remove("state"); this["face"] = this["avatar"]; this["is_friend"] = if (isFriend(uid!!, f.getString("uid"))) 1 else 0 } }
                .filter { q("keyword").isEmpty() || it.getString("nickname").contains(q("keyword")) }, this)
        }
        fun banned(room: String, who: String?) = arr("room_bans").objs().any { it.getString("room_id") == room && it.getString("uid") == who }
        get("room/message/history") {
            var ms = arr("room_messages").objs().filter { it.getString("room_id") == q("room_id") && !banned(q("room_id"), it.getString("uid")) }.sortedBy { it.getString("mid").toLong() }
            q["mid"]?.toLongOrNull()?.let { mid -> ms = if (q["compare"] == "desc") ms.filter { it.getString("mid").toLong() < mid } else ms.filter { it.getString("mid").toLong() > mid } }
            val isMod = uid != null && arr("anchors").objs().any { it.getString("room_id") == q("room_id") && it.getString("uid") == uid }
            mapOf("data" to ms.takeLast(50), "is_ban" to if (isMod) 1 else 0, "is_del" to if (isMod) 1 else 0)
        }
        // A room's line goes to everyone in room-<room_id>, the sender too; the anchor's lines have perm 3.
        post("room/message/send") {
            val room = q("room_id")
            if (banned(room, uid)) return@post Reply(403, "你已被禁言")
            val anchor = arr("anchors").objs().any { it.getString("room_id") == room && it.getString("uid") == uid }
            val m = JSONObject(mapOf("room_id" to room, "mid" to nextId(), "uid" to uid, "nickname" to me["nickname"], "content" to q("content"),
                "content_type" to q("content_type").ifEmpty { "txt" }, "perm" to if (anchor) "3" else "0", "timestamp" to now(),
                "ext" to JSON.toJSONString(mapOf("uid" to uid, "platform" to "android", "level" to (me.getJSONObject("user_points_info")?.getIntValue("user_point_level") ?: 1)))))
            arr("room_messages").add(m); pushRoom(room, "roomMsg", m)
            mapOf("mid" to m["mid"])
        }
        post("room/message/del") {
            arr("room_messages").removeIf { (it as JSONObject).getString("room_id") == q("room_id") && it.getString("mid") == q("mid") }
            pushRoom(q("room_id"), "delRoomMsg", mapOf("mid" to q("mid"), "room_id" to q("room_id"))); ok()
        }
        // ban_uid may no longer write in room_id, and their lines leave it (banUser type 1: this room).
        post("room/ban_user") {
            if (!banned(q("room_id"), q("ban_uid"))) arr("room_bans").add(JSONObject(mapOf("room_id" to q("room_id"), "uid" to q("ban_uid"), "by" to uid, "timestamp" to now())))
            pushRoom(q("room_id"), "banUser", mapOf("ban_uid" to q("ban_uid"), "room_id" to q("room_id"), "type" to 1)); ok()
        }
        get("match_search") {
            val k = q("keyword")
            // "ball": the live rooms of the matches found, each with its match's league and teams.
            val found = arr("matches").objs().filter { k.isNotEmpty() && (it.getString("home_name_zh") + it.getString("away_name_zh") + it.getString("league_name_zh")).contains(k) }
            mapOf("ball" to found.flatMap { m -> arr("anchors").objs().filter { it.getIntValue("is_live") == 1 && it.getString("tournament_id") == m.getString("tournament_id") }
                .map { withMatch(anchorBean(it, uid)) } },
                "match_list" to found.map(::matchBean),
                // Anchors as TVUser reads them: avatar, state 1 online, logout_timestamp, and live (their match's room) when live.
                "anchor_list" to arr("anchors").objs().filter { k.isNotEmpty() && it.getString("nickname").contains(k) }.map { a -> anchorBean(a, uid).apply {
                    val u = user(a.getString("uid")); this["avatar"] = a["face"]; this["state"] = if (u?.getString("state") == "online") 1 else 0
                    this["logout_timestamp"] = u?.get("logout_timestamp")
                    this["live"] = if (a.getIntValue("is_live") == 1) listOf(mapOf("tournament_id" to a["tournament_id"], "tournament_type" to match(a.getString("tournament_id"))?.getString("tournament_type"), "url" to a["url"])) else emptyList() } })
        }
        get("hot_key") { arr("hot_keys") }

        // --- scores, odds, league data
        get("football_score_list") { matchesOn(1, q("day")).map { scoreBean(it, uid) } }
        listOf("football_score_league" to 1, "basketball_score_league" to 2).forEach { (p, sport) -> get(p) {
            val ms = matchesOn(sport, q("day"))
            val leagues = ms.groupBy { it.getString("league_id") }.map { (id, l) -> val hot = if (l.any { it.getIntValue("level") == 1 }) 1 else 0
                mapOf("league_id" to id, "name_zh" to l[0]["league_name_zh"], "gb_short" to l[0]["league_name_zh"], "level" to hot, "is_hot" to hot, "num" to l.size,
                    "letter" to (l[0].getString("league_letter") ?: "#")) }
            // "list": the leagues grouped by their initial letter, which the app turns into lettered sections.
            mapOf("hot" to leagues.filter { it["level"] == 1 }, "list" to leagues.groupBy { it["letter"] })
        } }
        get("get_match_follow_list", true) {
            arr("match_follows").objs().filter { it.getString("uid") == uid && (q("genre").isEmpty() || it.getString("genre") == q("genre")) }
                .mapNotNull { f -> match(f.getString("tournament_id"))?.let { scoreBean(it, uid) } }
        }
        // tournament_id, genre (1 football, 2 basketball), is_follow 1 follows, 0 unfollows.
        post("set_match_follow") {
            arr("match_follows").removeIf { (it as JSONObject).getString("uid") == uid && it.getString("tournament_id") == q("tournament_id") }
            if (q("is_follow") == "1") arr("match_follows").add(JSONObject(mapOf("uid" to uid, "tournament_id" to q("tournament_id"), "genre" to (q("genre").toIntOrNull() ?: 1))))
            ok()
        }
        get("get_football_text") { match(q("tournament_id"))?.let { JSONObject(it).apply { this["even"] = arr("text_live").objs().filter { e -> e.getString("tournament_id") == q("tournament_id") } } } ?: Reply(404, "比赛不存在") }
        get("get_basketball_text") { match(q("tournament_id"))?.let { JSONObject(it).apply { this["tlive"] = arr("text_live").objs().filter { e -> e.getString("tournament_id") == q("tournament_id") } } } ?: Reply(404, "比赛不存在") }
        get("basketball_lineup") { val none = mapOf("firstround" to emptyList<Any>(), "reserve" to emptyList<Any>()); mapOf("homeplayerlist" to none, "guestplayerlist" to none) }
        // Odds and league tables: the seed holds none, so these answer empty (read by the callers as "no data").
        listOf("getbasketball_oddshistory", "lol_odds", "kog_odds", "dota2_odds", "csgo_odds",
            "lol_odds_list", "kog_odds_list", "dota2_odds_list", "csgo_odds_list", "ranking/v2/get_member_data",
            "ranking/v2/basketball-battle-match", "ranking/v2/football-battle-match").forEach { get(it) { emptyList<Any>() } }
        get("getoddsrecord") { val recs = arr("odds_records").objs().filter { it.getString("tournament_id") == q("tournament_id") && it.getString("type") == q("type") }
            mapOf("data" to recs.filter { it.getString("company_id") == q("company_id") }, "company" to recs.distinctBy { it.getString("company_id") }.map { mapOf("company_id" to it["company_id"], "name" to it["name"]) }) }
        get("ranking/v2/get_league_remark") { "" }
        get("ranking/v2/get_league") { arr("matches").objs().distinctBy { it.getString("league_id") }
            .map { mapOf("league_id" to it["league_id"], "name_zh" to it["league_name_zh"], "gb_short" to it["league_name_zh"], "type" to it["tournament_type"], "logo" to "{host}/files/l${it["league_id"]}.png") } }

        // --- news (home area): beans as NewsBean/CommentBean read them.
        fun news(id: String) = arr("news").find("id", id)
        fun liked(key: String, id: String?, who: String?) = arr(key).objs().any { it.getString("uid") == who && it.getString("id") == id }
        fun commentBean(c: JSONObject, who: String?): JSONObject = JSONObject(c).apply {
            this["member_id"] = c["uid"]; this["memberid"] = mapOf("member_id" to c["uid"], "username" to c["nickname"], "face" to c["avatar"])
            this["is_like"] = c.getString("likes"); this["likes"] = mapOf("comment_id" to c["id"], "pid" to (c["pid"] ?: "0"), "likes" to if (liked("comment_likes", c.getString("id"), who)) "1" else "0")
            this["comments"] = c.getJSONArray("replies")?.size ?: 0; this["pid"] = c["pid"] ?: "0"; remove("replies")
        }
        fun newsBean(n: JSONObject, who: String?): JSONObject = JSONObject(n).apply {
            this["is_like"] = n.getString("likes"); this["likes"] = mapOf("list_id" to n["id"], "likes" to if (liked("news_likes", n.getString("id"), who)) "1" else "0")
            // Comments and their replies, as the article counts them.
            this["comments"] = arr("comments").objs().filter { it.getString("list_id") == n.getString("id") }.sumOf { 1 + (it.getJSONArray("replies")?.size ?: 0) }.toString()
            this["memberid"] = mapOf("member_id" to "0", "username" to "编辑部")
        }
        /** A comment or reply by id, with the top-level comment it sits under (itself for a top-level one). */
        fun comment(id: String) = arr("comments").objs().firstNotNullOfOrNull { c -> if (c.getString("id") == id) c to c else c.getJSONArray("replies")?.find("id", id)?.let { it to c } }
        get("consult_detail") { news(q("id"))?.let { newsBean(it, uid) } ?: Reply(404, "资讯不存在") }
        get("consult_correlation") { arr("news").objs().filter { it.getString("id") != q("id") }.map { newsBean(it, uid) } }
        get("consult_pachiraall") { arr("comments").objs().filter { it.getString("list_id") == q("id") }.map { commentBean(it, uid) } }
        get("consult_pachiraalls") { arr("comments").find("id", q("id"))?.getJSONArray("replies")?.objs()?.map { commentBean(it, uid) } ?: emptyList<Any>() }
        listOf("consult_pachira", "consult_pachiras").forEach { p -> post(p) {
            // A reply lands under the top-level comment of the one it answers.
            val parent = if (p == "consult_pachiras") comment(q("id"))?.second ?: return@post Reply(404, "评论不存在") else null
            if (news(q("list_id")) == null) return@post Reply(404, "资讯不存在")
            val c = JSONObject(mapOf("id" to nextId(), "list_id" to q("list_id"), "pid" to (parent?.get("id") ?: "0"), "uid" to uid, "nickname" to me["nickname"], "avatar" to me["avatar"],
                "content" to q("content"), "likes" to 0, "created_at" to now().toString(), "replies" to JSONArray()))
            if (parent != null) parent.getJSONArray("replies").add(c) else arr("comments").add(c)
            commentBean(c, uid)
        } }
        post("consult_likes") { val id = q("list_id"); val n = news(id) ?: return@post Reply(404, "资讯不存在")
            val on = arr("news_likes").objs().none { it.getString("uid") == uid && it.getString("id") == id }
            if (on) arr("news_likes").add(JSONObject(mapOf("uid" to uid, "id" to id))) else arr("news_likes").removeIf { (it as JSONObject).getString("uid") == uid && it.getString("id") == id }
            n["likes"] = n.getIntValue("likes") + if (on) 1 else -1
            mapOf("list_id" to id, "likes" to if (on) "1" else "0") }
        post("consult_pachira_like") { val id = q("comment_id"); val c = comment(id)?.first ?: return@post Reply(404, "评论不存在")
            val on = !liked("comment_likes", id, uid)
            if (on) arr("comment_likes").add(JSONObject(mapOf("uid" to uid, "id" to id))) else arr("comment_likes").removeIf { (it as JSONObject).getString("uid") == uid && it.getString("id") == id }
            c["likes"] = c.getIntValue("likes") + if (on) 1 else -1
            mapOf("comment_id" to id, "pid" to (c.getString("pid") ?: "0"), "likes" to if (on) "1" else "0") }
        post("consult_paly", false) { ok() }

        // --- messages
        get("get_off_line_msg", true) {
            val seen = obj("delivered").getJSONArray(uid) ?: JSONArray().also { obj("delivered")[uid] = it }
            val since = q("last_time").toLongOrNull() ?: 0
            val fresh = msgsOf(uid!!).filter { it.getString("from") != uid && it.getString("mid") !in seen.strs() && it.getLongValue("timestamp") > since }
            fresh.forEach { seen.add(it.getString("mid")) }
            val events = arr("im_events").objs().filter { it.getString("uid") == uid }.also { e -> arr("im_events").removeAll(e.toSet()) }
            fun ev(kind: String) = events.filter { it.getString("kind") == kind }.map { it["data"] }
            mapOf("msg" to fresh.map(::msgBean), "apply" to arr("applies").objs().filter { it.getString("to") == uid && it.getString("operation") == "0" }.map { mapOf("uid" to it["uid"], "type" to "addFriend") },
                "read" to ev("read"), "revoke" to ev("revoke"), "group_del_msg" to ev("group_del_msg"), "msg2" to emptyList<Any>(), "short_time_msg" to emptyList<Any>(), "pc_login" to obj("pc_login").remove(uid))
        }
        get("retrieve/chat/message", true) {
            val since = now() - (q("day").toLongOrNull() ?: 7) * 86400
            msgsOf(uid!!).filter { it.getLongValue("timestamp") >= since || q("day").isEmpty() }.map(::msgBean)
        }
        get("retrieve/chat/partners", true) {
            val partners = msgsOf(uid!!).groupBy { if (it.getString("type") == "2") "group" + it.getString("to") else "friend" + (if (it.getString("from") == uid) it.getString("to") else it.getString("from")) }
                .map { (key, l) -> val last = l.maxBy { it.getLongValue("timestamp") }
                    msgBean(last).apply { this["key"] = key; this["unread_count"] = 0; this["id"] = key.removePrefix("friend").removePrefix("group")
                        this["name"] = if (key.startsWith("group")) this["groupname"] else user(this.getString("id"))?.get("nickname") } }
            mapOf("partners" to partners)
        }
        // to, type (1 friend, 2 group), content_type, content, remark, quote, verify (the sender's sendId): stored and delivered;
        // the answer is the stored message (MsgSendCallback reads its mid and content).
        post("send") {
            if (q("type") != "2" && q("to") in blocked(uid!!)) return@post Reply(3101, "你已将对方拉黑")
            if (q("type") != "2" && uid in blocked(q("to"))) return@post Reply(3102, "对方已将你拉黑")
            msgBean(deliver(uid!!, q("to"), q("content"), q("type").ifEmpty { "1" }, q("content_type").ifEmpty { "txt" },
                mapOf("remark" to q("remark"), "quote" to q("quote"), "sendId" to q("verify"))))
        }
        // message: [{content, content_type, remark}], to: [{id, type friend|group}]. Each message reaches each target; a
        // friend's copy is also pushed to the sender's own channel, so their chats show it (a group's reaches them with the group).
        post("message/forward") {
            val msgs = JSON.parseArray(q("message")).objs()
            JSON.parseArray(q("to")).objs().forEach { t -> val type = if (t.getString("type") == "group") "2" else "1"
                msgs.forEach { m -> val sent = deliver(uid!!, t.getString("id"), m.getString("content").orEmpty(), type, m.getString("content_type") ?: "txt", mapOf("remark" to m["remark"]))
                    if (type == "1") pushIm("presence-$uid", "message", msgBean(sent)) } }
            ok()
        }
        // to, type, mid: the sender's message becomes a notice, and the other side learns of it (revoke).
        post("revoke") {
            val m = arr("messages").find("mid", q("mid"))?.takeIf { it.getString("from") == uid } ?: return@post Reply(404, "消息不存在")
            m["content_type"] = "notice"; m["sub_type"] = "notice"; m["content"] = "此消息已撤回"
            val group = q("type") == "2"
            imEvent(if (group) "group-${q("to")}" else "presence-${q("to")}", "revoke", mapOf("mid" to q("mid"), "type" to if (group) "group" else "friend", "uid" to uid, "id" to q("to"), "from" to uid),
                if (group) group(q("to")).getJSONArray("members").strs() - uid!! else listOf(q("to")))
            ok()
        }
        // uid: the friend whose messages were read up to mid; they get the receipt (read, from the reader).
        post("read_msg") { imEvent("presence-${q("uid")}", "read", mapOf("from" to uid, "mid" to q("mid"), "type" to "friend"), listOf(q("uid"))); ok() }
        fun Req.hide(mids: List<String>) { (obj("deleted").getJSONArray(uid) ?: JSONArray().also { obj("deleted")[uid] = it }).addAll(mids) }
        // mid (comma-joined): gone for the caller only.
        post("del_msg") { hide(ids(q("mid"))); ok() }
        // chats: [{type 1|2, id}]: the caller's whole chats with them.
        post("del_multi_chats") {
            JSON.parseArray(q("chats")).objs().forEach { c -> hide(msgsOf(uid!!).filter { m -> if (c.getString("type") == "2") m.getString("type") == "2" && m.getString("to") == c.getString("id")
                else m.getString("type") != "2" && (m.getString("from") == c.getString("id") || m.getString("to") == c.getString("id")) }.map { it.getString("mid") }) }
            ok()
        }
        // type 1 (friend), id: the caller's do-not-disturb for that chat flips (userBean's is_disturb).
        post("disturb_chat") {
            val d = arr("disturbs").objs().firstOrNull { it.getString("uid") == uid && it.getString("type") == q("type") && it.getString("id") == q("id") }
            if (d != null) arr("disturbs").remove(d) else arr("disturbs").add(JSONObject(mapOf("uid" to uid, "type" to q("type"), "id" to q("id"))))
            ok()
        }
        post("clear_msg") { arr("messages").removeIf { m -> (m as JSONObject).getString("from") == uid || m.getString("to") == uid }; ok() }
        // mid: a group message removed for every member (group_del_msg).
        post("del_msg_group/{gid}") {
            arr("messages").removeIf { (it as JSONObject).getString("mid") == q("mid") && it.getString("to") == vars[0] }
            imEvent("group-${vars[0]}", "group_del_msg", mapOf("mid" to q("mid"), "gid" to vars[0]), group(vars[0]).getJSONArray("members").strs() - uid!!)
            ok()
        }

        // --- friends
        get("get_friend_list", true) { mapOf("list" to friendsOf(uid!!).map { userBean(it.first, uid) }.sortedBy { it.getString("letter") }, "data" to JSONObject()) }
        get("get_friend_lists", true) { friendsOf(uid!!).map { userBean(it.first, uid) } }
        get("get_friend_info/{uid}", true) { user(vars[0])?.let { userBean(vars[0], uid) } ?: Reply(404, "用户不存在") }
        // f_uid, is_focused 1|0: the caller's 特别关注 on that friend (userBean's is_focused).
        post("friends/focused") { arr("focused").removeIf { (it as JSONObject).getString("uid") == uid && it.getString("f_uid") == q("f_uid") }
            if (q("is_focused") == "1") arr("focused").add(JSONObject(mapOf("uid" to uid, "f_uid" to q("f_uid")))); ok() }
        post("apply_friend/{uid}") {
            val to = vars[0]
            when {
                user(to) == null -> Reply(404, "用户不存在")
                to in blocked(uid!!) -> Reply(3101, "你已将对方拉黑")
                uid in blocked(to) -> Reply(3102, "对方已将你拉黑")
                isFriend(uid, to) -> Reply(200, "已是好友")
                else -> { arr("applies").add(JSONObject(mapOf("nid" to nextId(), "uid" to uid, "to" to to, "msg" to q("msg"), "operation" to "0", "timestamp" to now())))
                    pushIm("presence-$to", "addFriend", mapOf("type" to "addFriend", "uid" to uid)); ok() }
            }
        }
        get("apply_friend_lists", true) {
            val list = arr("applies").objs().filter { it.getString("to") == uid }.map { a -> userBean(a.getString("uid")).apply { this["nid"] = a["nid"]; this["msg"] = a["msg"]; this["operation"] = a["operation"]; this["timestamp"] = a.getLongValue("timestamp") } }
            val size = q("limit").toIntOrNull() ?: 20; val p = q("page").toIntOrNull() ?: 1
            list.drop((p - 1) * size).take(size)
        }
        // keyword: a part of the name, nickname, phone or id (search: other users; search_friend: the caller's friends, also by remark).
        fun Req.found(vararg s: Any?) = q("keyword").let { k -> k.isNotEmpty() && s.any { it?.toString()?.contains(k, true) == true } }
        post("search") { arr("users").objs().filter { it.getString("uid") != uid && found(it["username"], it["nickname"], it["phone"], it["uid"]) }.map { userBean(it.getString("uid"), uid) } }
        post("search_friend") { friendsOf(uid!!).map { userBean(it.first, uid) }.filter { found(it["username"], it["nickname"], it["remark"], it["uid"]) } }
        get("blacklist/lists", true) {
            val list = blocked(uid!!).map { userBean(it, uid) }
            // group=1: grouped by the initial letter, {data: {letter: [users]}, data_key: [letters]}.
            val byLetter = list.onEach { it["letter"] = it.getString("letter") ?: "#" }.groupBy { it.getString("letter") }.toSortedMap()
            if (q("group") == "1") mapOf("data" to byLetter, "data_key" to byLetter.keys.toList()) else list
        }

        // --- groups
        get("lists_group", true) { groupsOf(uid!!).map { groupBean(it, uid) } }
        post("search_group") { groupsOf(uid!!).filter { found(it["groupname"], it["gid"]) }.map { groupBean(it, uid) } }
        // members: a JSON array of uids (or a comma list). A group change reaches the members as a notice message
        // (content_type and sub_type "notice", as the app marks its own; drawn centred in the chat) on the group's channel,
        // and on the presence channel of those just added, who aren't subscribed to the group yet.
        fun names(us: List<String>) = us.mapNotNull { user(it)?.getString("nickname") }.joinToString("、")
        fun Req.notice(g: JSONObject, text: String, added: List<String> = emptyList()) {
            val m = deliver(uid!!, g.getString("gid"), text, "2", "notice", mapOf("sub_type" to "notice"))
            added.forEach { pushIm("presence-$it", "message", msgBean(m)) }
        }
        // The app posts no name: the group is named after its members, the owner first.
        post("create_group") {
            val gid = (arr("groups").objs().maxOf { it.getString("gid").toLong() } + 1).toString()
            val members = (listOf(uid!!) + ids(q("members"))).distinct()
            val g = JSONObject(mapOf("gid" to gid, "groupname" to names(members), "avatar" to "{host}/files/g$gid.png", "owner_uid" to uid,
                "managers" to JSONArray(), "members" to JSONArray(members), "notice" to "", "forbidden" to JSONArray(), "allow_friend" to JSONArray(), "is_disturb" to 0, "agree_join" to 0, "timestamp" to now()))
            arr("groups").add(g); if (members.size > 1) notice(g, "${me["nickname"]}邀请${names(members - uid)}加入了群聊", members - uid)
            mapOf("gid" to gid, "groupname" to g["groupname"])
        }
        get("lists_member_group/{gid}", true) { val g = group(vars[0])
            mapOf("lists" to g.getJSONArray("members").strs().map { memberBean(g, it) }, "identity" to memberBean(g, uid!!)["identity"],
                "manager" to listOf(memberBean(g, g.getString("owner_uid"))), "supervise" to g.getJSONArray("managers").strs().map { memberBean(g, it) },
                "total" to g.getJSONArray("members").size) }
        get("detail_group/{gid}", true) { val g = group(vars[0]); val members = g.getJSONArray("members").strs()
            mapOf("group" to groupBean(g, uid).apply { this["agora_user_list"] = ""; this["agora_uid_token"] = "" },
                "manager_uid" to g.getString("owner_uid"), "supervise_uid" to g.getJSONArray("managers"), "is_owner" to (g.getString("owner_uid") == uid),
                "members" to members.map { memberBean(g, it) }, "notices" to (g.getString("notice")?.takeIf { it.isNotEmpty() }?.let { mapOf("mid" to "notice" + g["gid"], "from" to g["owner_uid"], "to" to g["gid"],
                    "nickname" to user(g.getString("owner_uid")!!)?.get("nickname"), "content_type" to "group_notice", "content" to it, "timestamp" to g["timestamp"]) } ?: emptyList<Any>()))
        }
        get("get_group/{gid}", true) { val g = group(vars[0]); mapOf("gid" to g["gid"], "groupname" to g["groupname"], "num" to g.getJSONArray("members").size, "avatar" to g["avatar"]) }
        post("join_group/{gid}") { val g = group(vars[0])
            when {
                uid in g.getJSONArray("members").strs() -> Reply(200, "已在群中")
                g.getIntValue("agree_join") == 1 -> { arr("group_applies").add(JSONObject(mapOf("nid" to nextId(), "gid" to g["gid"], "uid" to uid))); Reply(201, "已申请，等待群主同意") }
                else -> { g.getJSONArray("members").add(uid); ok() }
            }
        }
        post("add_member_group") { val g = group(q("gid")); val add = ids(q("members")) - g.getJSONArray("members").strs().toSet()
            g.getJSONArray("members").addAll(add); if (add.isNotEmpty()) notice(g, "${me["nickname"]}邀请${names(add)}加入了群聊", add); ok() }
        post("del_member_group") { val g = group(q("gid")); val del = ids(q("members"))
            listOf("members", "managers", "forbidden").forEach { g.getJSONArray(it)?.removeAll(del.toSet()) }; notice(g, "${names(del)}被移出了群聊"); ok() }
        post("transfer") { val g = group(q("gid")); g["owner_uid"] = q("uid"); g.getJSONArray("managers").remove(q("uid")); notice(g, "${names(listOf(q("uid")))}已成为新群主"); ok() }
        post("set_super") { val g = group(q("gid")); if (q("uid") !in g.getJSONArray("managers").strs()) g.getJSONArray("managers").add(q("uid"))
            notice(g, "${names(listOf(q("uid")))}被设为管理员"); ok() }
        post("cancel_super") { val g = group(q("gid")); g.getJSONArray("managers").remove(q("uid")); notice(g, "${names(listOf(q("uid")))}被取消管理员"); ok() }
        // time 0 lifts the mute.
        post("forbidden_user") { val g = group(q("gid")); val f = g.getJSONArray("forbidden"); f.remove(q("uid"))
            if (q("time") != "0") f.add(q("uid")); notice(g, names(listOf(q("uid"))) + if (q("time") == "0") "被解除禁言" else "被禁言"); ok() }
        // The caller's own remark (name) of the group, answered as user_remark.
        post("remark_group") { (group(q("gid")).getJSONObject("remarks") ?: JSONObject().also { group(q("gid"))["remarks"] = it })[uid] = q("user_remark"); ok() }
        post("group/allow_add_friend_off") { group(q("gid")).getJSONArray("allow_friend")?.remove(q("id")); ok() }
        get("forbidden_status", true) { mapOf("forbidden" to (q("uid") in (arr("groups").find("gid", q("gid"))?.getJSONArray("forbidden")?.strs() ?: emptyList()))) }
        get("get_forbidden_users/{gid}", true) { group(vars[0]).getJSONArray("forbidden").strs().map { userBean(it) }.let { mapOf("list" to it, "total" to it.size) } }
        // Kept as the group's notice (detail_group's notices) and sent to the members as a group_notice message.
        post("send_notice") { val g = group(q("gid")); g["notice"] = q("content")
            val m = deliver(uid!!, g.getString("gid"), q("content"), "2", "group_notice"); mapOf("mid" to m["mid"], "content" to m["content"], "timestamp" to m["timestamp"]) }
        get("apply_list_group/{gid}", true) { arr("group_applies").objs().filter { it.getString("gid") == vars[0] }.map { a -> userBean(a.getString("uid")).apply { this["nid"] = a["nid"]; this["operation"] = "not_operated" } } }
        post("apply_agree_group/{nid}") { val a = arr("group_applies").find("nid", vars[0]) ?: return@post Reply(404, "申请不存在")
            arr("group_applies").remove(a); arr("groups").find("gid", a.getString("gid"))?.getJSONArray("members")?.add(a.getString("uid")); ok() }
        post("apply_refuse_group/{nid}") { val a = arr("group_applies").find("nid", vars[0]) ?: return@post Reply(404, "申请不存在"); arr("group_applies").remove(a); ok() }
        get("group/get_allow_friend_list", true) { (group(q("gid")).getJSONArray("allow_friend") ?: JSONArray()).strs().map { userBean(it) } }

        // --- voice call
        post("set_agora_token") { mapOf("uid_token" to "agora_" + nextId(), "user_token" to "agora_" + nextId(), "time" to now()) }
        // A callee's invitation (see ring) stays open until one of their devices handles it (push_voice_event);
        // the token check after that answers non-200, as for a call taken on another device.
        post("agora_token_invalid") { if (arr("voice_invites").objs().any { it.getString("to") == uid && !it.getBooleanValue("handled") }) ok() else Reply(2003, "已在其他设备处理") }
        post("push_voice_event") { arr("voice_invites").objs().filter { it.getString("to") == uid }.forEach { it["handled"] = true }; ok() }
        post("group_voice_in") { ok() }

        // --- tags
        fun tagsOf(u: String?) = arr("tags").objs().filter { it.getString("uid") == u }
        fun tagBean(t: JSONObject) = mapOf("tag_id" to t["tag_id"], "id" to t["tag_id"], "title" to t["title"], "num" to t.getJSONArray("users").size, "count" to t.getJSONArray("users").size,
            "users" to t.getJSONArray("users").strs().map { userBean(it) }, "nicknames" to t.getJSONArray("users").strs().mapNotNull { user(it)?.getString("nickname") }.joinToString("、"))
        get("tag/get_list", true) { tagsOf(uid).map(::tagBean) }
        get("tag/get", true) { tagsOf(uid).map(::tagBean) }
        get("tag/detail", true) { tagsOf(uid).firstOrNull { it.getString("tag_id") == q("tag_id") }?.let(::tagBean) ?: Reply(404, "标签不存在") }
        get("tag/choose_friend_list_rev", true) { friendsOf(uid!!).map { userBean(it.first, uid) } }
        // Newest first, 20 a page after last_id ("0" the first page), with the tag's receivers.
        get("tag/get_message_history_list", true) {
            val last = q("last_id").toLongOrNull() ?: 0
            mapOf("list" to arr("tag_messages").objs().filter { it.getString("uid") == uid && (last == 0L || it.getString("id").toLong() < last) }
                .sortedByDescending { it.getString("id").toLong() }.take(20).map { m -> JSONObject(m).apply {
                    val users = tagsOf(uid).firstOrNull { it.getString("tag_id") == m.getString("tag_id") }?.getJSONArray("users")?.strs().orEmpty()
                    this["user_count"] = users.size; this["usernames"] = users.mapNotNull { user(it)?.getString("nickname") }.joinToString("、") } })
        }
        post("tag/create_title") { arr("tags").add(JSONObject(mapOf("tag_id" to nextId(), "uid" to uid, "title" to q("title"), "users" to JSONArray()))); ok() }
        // Kept in the tag's send history, and sent to each of the tag's users as a message from the sender.
        post("tag/send_message") { val t = tagsOf(uid).firstOrNull { it.getString("tag_id") == q("tag_id") } ?: return@post Reply(404, "标签不存在")
            arr("tag_messages").add(JSONObject(mapOf("id" to nextId(), "uid" to uid, "tag_id" to q("tag_id"), "content" to q("content"), "content_type" to q("content_type"),
                "remark" to q("remark"), "created_at" to now())))
            t.getJSONArray("users").strs().forEach { deliver(uid!!, it, q("content"), "1", q("content_type")) }; ok() }
        post("tag/delete") { val del = ids(q("tag_id")); arr("tags").removeIf { (it as JSONObject).getString("uid") == uid && it.getString("tag_id") in del }; ok() }
        post("tag/save") { val t = tagsOf(uid).firstOrNull { it.getString("tag_id") == q("tag_id") } ?: return@post Reply(404, "标签不存在")
            t["title"] = q("title"); t["users"] = JSONArray(ids(q("user_ids"))); ok() }
        // The friend ends up in exactly the tags picked.
        post("tag/bind_tag") { val picked = ids(q("tag_ids"))
            tagsOf(uid).forEach { t -> val users = t.getJSONArray("users"); users.remove(q("user_id")); if (t.getString("tag_id") in picked) users.add(q("user_id")) }; ok() }

        // --- labels
        fun labelsOf(u: String?) = arr("labels").objs().filter { it.getString("uid") == u }
        // A member as LabelMember reads it: {uid|gid, avatar, show_name, type 1 user | 2 group}.
        fun labelMember(m: String, viewer: String?) = m.split(':').let { (k, id) ->
            if (k == "uid") userBean(id, viewer).let { u -> mapOf("uid" to id, "avatar" to u["avatar"], "show_name" to (u.getString("remark")?.takeIf { it.isNotEmpty() } ?: u["nickname"]), "type" to 1) }
            else arr("groups").find("gid", id)?.let { g -> mapOf("gid" to id, "avatar" to g["avatar"], "show_name" to g["groupname"], "type" to 2) } }
        fun labelBean(l: JSONObject) = mapOf("label_id" to l["label_id"], "id" to l["label_id"], "label_name" to l["label_name"], "is_system" to l["is_system"], "label_type" to (l["label_type"] ?: 1),
            "num" to l.getJSONArray("members").size, "members" to l.getJSONArray("members").strs().mapNotNull { labelMember(it, l.getString("uid")) })
        // Unused: the seed's presets (label_presets) of a label_type the user holds no preset list of (labels/create with is_system 1).
        get("label/lists", true) { mapOf("use_list" to labelsOf(uid).filter { it.getIntValue("use") == 1 }.map(::labelBean), "no_use_list" to (labelsOf(uid).filter { it.getIntValue("use") != 1 } +
            arr("label_presets").objs().filter { p -> labelsOf(uid).none { it.getIntValue("is_system") == 1 && it.getIntValue("label_type") == p.getIntValue("label_type") } }).map(::labelBean)) }
        get("label/{id}/members", true) { labelsOf(uid).firstOrNull { it.getString("label_id") == vars[0] }?.let { l ->
            mapOf("label_info" to labelBean(l), "is_system" to l["is_system"], "members" to l.getJSONArray("members").strs().mapNotNull { labelMember(it, uid) }) } ?: Reply(404, "列表不存在") }
        // Members come as "<uid>:1" (a friend) or "<gid>:2" (a group), kept as "uid:<uid>" / "gid:<gid>".
        fun members(s: String) = ids(s).map { m -> m.split(':').let { (id, type) -> (if (type == "2") "gid:" else "uid:") + id } }
        fun Req.label(id: String) = labelsOf(uid).firstOrNull { it.getString("label_id") == id }
        post("labels/create") { val id = ((arr("labels").objs().maxOfOrNull { it.getString("label_id").toInt() } ?: 0) + 1).toString()
            arr("labels").add(JSONObject(mapOf("label_id" to id, "uid" to uid, "label_name" to q("label_name"), "is_system" to (q("is_system").toIntOrNull() ?: 0),
                "label_type" to q("label_type").toIntOrNull(), "use" to 1, "members" to JSONArray(members(q("members")))))); mapOf("label_id" to id) }
        del("labels/{id}") { arr("labels").removeIf { (it as JSONObject).getString("label_id") == vars[0] && it.getString("uid") == uid }; ok() }
        // The user's lists in the posted order.
        post("labels/sort") { val order = ids(q("label_ids")).mapNotNull { label(it) }; arr("labels").removeAll(order.toSet()); arr("labels").addAll(order); ok() }
        post("labels/{id}/members/add") { val l = label(vars[0]) ?: return@post Reply(404, "列表不存在")
            if ("label_name" in q) l["label_name"] = q("label_name")
            members(q("members")).filter { it !in l.getJSONArray("members").strs() }.forEach { l.getJSONArray("members").add(it) }; ok() }
        post("labels/{id}/members/remove") { val l = label(vars[0]) ?: return@post Reply(404, "列表不存在"); l.getJSONArray("members").removeAll(members(q("members")).toSet()); ok() }

        // --- contacts: answering friend requests (t-contacts)
        listOf("agree", "refuse").forEach { op -> post("apply_${op}_friend/{nid}") {
            val a = arr("applies").objs().firstOrNull { it.getString("nid") == vars[0] && it.getString("to") == uid } ?: return@post Reply(404, "申请不存在")
            if (a.getString("operation") != "0") return@post Reply(400, "该申请已处理")
            a["operation"] = op
            if (op == "agree" && !isFriend(uid!!, a.getString("uid"))) {
                arr("friends").add(JSONObject(mapOf("a" to uid, "b" to a.getString("uid"), "remark" to "")))
                listOf(uid, a.getString("uid")).forEach { pushIm("presence-$it", "addFriend", mapOf("type" to "addFriend", "uid" to if (it == uid) a["uid"] else uid)) }
            }
            ok()
        } }

        // --- PC login: the scanned code must be one a desktop waits with (pc_codes, see pcLogin), for this user, under 5 minutes old
        fun Req.waiting() = obj("pc_codes").getJSONObject(q("code"))?.takeIf { it.getString("uid") == uid && now() - it.getLongValue("date") < 300 }
        post("qr_login_link") { if (waiting() == null) Reply(2003, "二维码已失效") else ok() }
        // check 2 confirms (the desktop is logged in, with the auto_login picked), 3 cancels; the code is used up either way,
        // and no longer waits in the next offline sync.
        post("qr_login_auth") { if (waiting() == null) return@post Reply(2003, "二维码已失效")
            obj("pc_codes").remove(q("code")); if ((obj("pc_login")[uid] as? Map<*, *>)?.get("code") == q("code")) obj("pc_login").remove(uid)
            if (q("check") == "2") { obj("pc_config")["online"] = 1; obj("pc_config")["auto_login"] = q("auto_login").toIntOrNull() ?: 0 }; ok() }
        post("pc_loin_out") { obj("pc_config")["online"] = 0; ok() }
        post("save_pc_config") { obj("pc_config")["auto_login"] = q("auto_login").toIntOrNull() ?: 0; obj("pc_config")["app_notice"] = q("app_notice").toIntOrNull() ?: 0; ok() }
        get("get_pc_config", true) { obj("pc_config") }

        // --- live rooms, matches and scores (t-live)
        get("basketball_score_list") { matchesOn(2, q("day")).map { scoreBean(it, uid) } }
        get("getfootball_oddshistory") { val odds = arr("odds").objs().filter { it.getString("tournament_id") == q("id") }
            listOf("asia", "eu", "bs").associateWith { t -> odds.filter { it.getString("type") == t } } }
        get("ranking/v2/get_league_season") { arr("league_seasons").objs().filter { it.getString("league_id") == q("league_id") } }
        get("ranking/v2/get_league_data") {
            val stand = arr("league_stands").objs().filter { it.getString("league_id") == q("league_id") && it.getString("season") == q("season") }.sortedBy { it.getIntValue("ranking") }
            mapOf("cate" to 1, "is_rank" to if (stand.isEmpty()) 0 else 1, "stand" to stand, "match" to arr("matches").objs().filter { it.getString("league_id") == q("league_id") })
        }

        // --- diagnostic logs (the SLS stand-in sends each log in the web-tracking form: fields in the query)
        get("sls/logstores/{store}/track") { arr("sls_logs").add(JSONObject(q).apply { this["logstore"] = vars[0] }); ok() }

        // --- chat media, uploads and forwarding (t-media); uploads land in `files` through PUT (see answer)
        get("get_friend_lists", true) { friendsOf(uid!!).map { userBean(it.first, uid) } }
    }

    companion object {
        /** The stand-in's request key pair (see pointApp), 4096 bits as the app's built-in key. */
        val KEYS: java.security.KeyPair by lazy { java.security.KeyPairGenerator.getInstance("RSA").apply { initialize(4096) }.generateKeyPair() }
        /** A 1x1 grey PNG for every /files/ URL and the image captcha. */
        val PNG: ByteArray = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")
    }
}
