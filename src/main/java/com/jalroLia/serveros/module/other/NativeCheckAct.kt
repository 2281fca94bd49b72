/*
 * Runs network checks and reports the fastest working address of each group. `restart` cancels any
 * earlier run and its open requests, then runs a check block in `lifecycleScope`, renders the
 * results and posts them on EventBus under "nettools". The helpers write their results into
 * `clientIp`, `defaultConfig`, `customConfig` and the config item objects. `callUpdateUi` rebuilds
 * the whole text from that shared state after each change. Every HTTP call goes through `execute`
 * and every socket is added to `activeSockets`, so a restart or `onDestroy` can cancel work that
 * is still running.
 */
package com.jalroLia.serveros.module.other

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.AppUrls
import app.event.TypedContent
import app.util.PrefsUtil
import com.alibaba.fastjson2.JSON
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.ConfigUriBean
import com.jalroLia.serveros.entity.NativeCheckConfigResult
import com.jalroLia.serveros.entity.NativeCheckGroup
import com.jalroLia.serveros.entity.NativeCheckItem
import com.jalroLia.serveros.entity.NativeCheckOutput
import com.jalroLia.serveros.entity.OutBestUrlBean
import common.json.util.JsonUtil
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import java.net.InetAddress
import java.net.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * Network diagnostics ("nettools"): fetches the public IP, the default config (first of
 * AppUrls.configUrls that answers) and the saved custom config, then probes every domain of the
 * successful configs (HTTP for api/h5, WebSocket for the ws groups) and lists the results.
 */
class NativeCheckAct : BaseAct() {

    /**
     * Code 0 stands for a probe that got no HTTP status: an invalid address or an exception.
     */
    class ProbeResult(val code: Int, val success: Boolean, val message: String? = null)

    /**
     * `Proxy.NO_PROXY` makes probes connect directly. The 15 s call timeout caps a whole request,
     * including the 12 s connect and read limits.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .callTimeout(15, TimeUnit.SECONDS)
        .proxy(Proxy.NO_PROXY)
        .build()
    /**
     * Copy-on-write lists, because OkHttp callback threads can change them while coroutines add to
     * them.
     */
    val activeSockets: MutableList<WebSocket> = CopyOnWriteArrayList()
    private val activeCalls: MutableList<Call> = CopyOnWriteArrayList()
    /**
     * Empty until the IP lookup finishes. The UI shows a placeholder meanwhile.
     */
    private var clientIp = ""
    private var defaultConfig: NativeCheckConfigResult? = null
    var customConfig: NativeCheckConfigResult? = null
    private var job: Job? = null

    override fun getLayoutId(): Int = LayoutIds.actNativeCheck

    override fun initViews() {
        findViewById<TextView>(ViewIds.tvTitle).text = "网络检测"
        // The box is filled with the saved custom config link, or left empty if none was saved.
        findViewById<EditText>(ViewIds.etContent).setText(getCurrentConfigUrl().orEmpty())
    }

    override fun initListeners() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { finish() }
        // The line check page (checkHost.html) probes a config's hosts itself and applies the chosen ones.
        findViewById<TextView>(ViewIds.tvRight).setOnClickListener { startActivity<HostCheckWebAct>() }
        // A link typed in the box is checked on its own; an empty box runs the full check again.
        findViewById<TextView>(ViewIds.btnCheck).setOnClickListener {
            val link = findViewById<EditText>(ViewIds.etContent).text.toString().trim()
            // A non-empty link is checked alone. An empty box runs the full check again.
            restart { if (link.isEmpty()) FullDetection(this@NativeCheckAct)() else runCustomDetection(link) }
        }
    }

    override fun initData() {
        restart { FullDetection(this@NativeCheckAct)() }
    }

    /**
     * The old job is cancelled before the new one starts. If the job is cancelled while `block` is
     * suspended, the final render and report are skipped.
     */
    private fun restart(block: suspend () -> Unit) {
        job?.cancel()
        stopRequests()
        job = lifecycleScope.launch {
            block()
            callUpdateUi()
            reportOutput()
        }
    }

    /**
     * Snapshots are cancelled, so both lists can be cleared right away for the next run.
     */
    private fun stopRequests() {
        cancelRequests(activeCalls.toList(), activeSockets.toList(), null)
        activeCalls.clear()
        activeSockets.clear()
    }

    override fun onDestroy() {
        job?.cancel()
        cancelRequests(activeCalls.toList(), activeSockets.toList(), client)
        super.onDestroy()
    }

    fun getCurrentConfigUrl(): String? = PrefsUtil.getString(this, "custom_config_url", null)

    fun getDefaultConfig(): NativeCheckConfigResult? = defaultConfig

    /**
     * The public `customConfig` property already produces a JVM getter named `getCustomConfig`;
     * renaming this function avoids that signature clash.
     */
    @JvmName("getCustomConfigResult")
    fun getCustomConfig(): NativeCheckConfigResult? = customConfig

    fun callSetClientIp(ip: String) {
        clientIp = ip
    }

    fun callSetDefaultConfig(r: NativeCheckConfigResult?) {
        defaultConfig = r
    }

    fun callSetCustomConfig(r: NativeCheckConfigResult?) {
        customConfig = r
    }

    fun callIsJsonUrl(url: String): Boolean {
        val parsed = url.toHttpUrlOrNull() ?: return false
        return parsed.encodedPath.endsWith(".json", ignoreCase = true)
    }

    fun callErrorMessage(t: Throwable): String =
        t.message?.takeIf(NonEmptyText) ?: t.javaClass.simpleName

    /**
     * The call is registered only while it blocks, so a restart can cancel it. `finally` removes
     * it even on failure. Callers run on the IO dispatcher because this blocks.
     */
    private fun execute(request: Request): okhttp3.Response {
        val call = client.newCall(request)
        activeCalls.add(call)
        try {
            return call.execute()
        } finally {
            activeCalls.remove(call)
        }
    }

    /** The address the app's own API host sees; only the last segment is shown. */
    suspend fun callFetchPublicIp(): String = withContext(Dispatchers.IO) {
        try {
            val body = execute(Request.Builder().url(AppUrls.apiBaseUrl).build()).use { it.body?.string().orEmpty() }
            Regex("\\b\\d{1,3}(\\.\\d{1,3}){3}\\b").find(body)?.let { "*.*.*." + ParsePublicIpSegment(it) } ?: "未知"
        } catch (e: Exception) {
            "未知（" + callErrorMessage(e) + "）"
        }
    }

    /**
     * Tries the config links in order and names each result by its 1-based index. For example, if
     * link 1 fails and link 2 succeeds, result 2 is returned. If all fail, the last attempt is
     * returned; if there are no links, null.
     */
    suspend fun callLoadFirstDefault(): NativeCheckConfigResult? {
        var last: NativeCheckConfigResult? = null
        for ((i, url) in AppUrls.configUrls.withIndex()) {
            last = callFetchConfig(url, false).also { it.name = "默认配置" + (i + 1) }
            if (last.success) break
        }
        return last
    }

    /**
     * The measured delay starts before DNS resolution, so it includes it. A non-2xx answer whose
     * body still parses keeps its groups but is marked failed. A parse error leaves the groups as
     * they were.
     */
    suspend fun callFetchConfig(url: String, custom: Boolean): NativeCheckConfigResult = withContext(Dispatchers.IO) {
        val cr = NativeCheckConfigResult()
        cr.url = url
        cr.name = if (custom) "自定义配置" else "默认配置"
        cr.status = NativeCheckItem.STATUS_RUNNING
        val start = System.currentTimeMillis()
        try {
            cr.resolvedIps = resolve(url)
            execute(Request.Builder().url(url).header("Cache-Control", "no-cache").build()).use { response ->
                cr.code = response.code
                cr.rawConfig = response.body?.string().orEmpty()
            }
            cr.delayMs = System.currentTimeMillis() - start
            val bean = JsonUtil.fromJson(cr.rawConfig, ConfigUriBean::class.java)
            cr.config = bean
            // The config's timeout is given in seconds and stored in milliseconds, so 5 becomes
            // 5000.
            cr.timeoutMs = bean.timeout * 1000
            // Groups are always built in this fixed order of five keys, and their items are
            // filtered by `NonEmptyText`.
            cr.groups = listOf(
                "api_urls" to bean.api_urls, "h5_urls" to bean.h5_urls, "ws_urls" to bean.ws_urls,
                "match_ws_urls" to bean.match_ws_urls, "chatroom_ws_urls" to bean.chatroom_ws_urls
            ).map { (key, urls) ->
                NativeCheckGroup().apply {
                    this.key = key
                    items = urls.orEmpty().filter(NonEmptyText).map { NativeCheckItem().apply { this.url = it } }
                }
            }
            // Only 2xx counts as success. For example, 304 is stored as the error "HTTP 304".
            cr.success = cr.code in 200..299
            if (!cr.success) cr.error = "HTTP ${cr.code}"
        } catch (e: Exception) {
            cr.success = false
            cr.error = callErrorMessage(e)
        }
        // Set on both the success and failure paths, so the UI never stays on running.
        cr.status = NativeCheckItem.STATUS_DONE
        cr
    }

    private fun resolve(url: String): List<String> = try {
        // ws and wss links are rewritten to https because HttpUrl only parses http and https. DNS
        // or parse failures give an empty list and do not fail the probe.
        val host = url.replaceFirst(Regex("^wss?://", RegexOption.IGNORE_CASE), "https://").toHttpUrlOrNull()?.host
        if (host == null) emptyList() else InetAddress.getAllByName(host).mapNotNull { it.hostAddress }
    } catch (_: Exception) {
        emptyList()
    }

    suspend fun callProbeConfigDomains(results: List<NativeCheckConfigResult>) {
        // Flattens every item into a (config, group key, item) triple, so one set of workers
        // handles all the configs.
        val items = results.flatMap { cr -> cr.groups.flatMap { g -> g.items.map { Triple(cr, g.key, it) } } }
        // `coroutineScope` returns only after every launched worker has finished, so the render
        // that follows sees the final results.
        coroutineScope { launchProbeWorkers(items, this@NativeCheckAct) }
        callUpdateUi()
    }

    suspend fun callProbeDomainItem(cr: NativeCheckConfigResult, domain: String, item: NativeCheckItem) {
        // The delay below includes DNS resolution. Group keys containing "ws" are probed as
        // sockets, so api_urls and h5_urls use HTTP.
        item.status = NativeCheckItem.STATUS_RUNNING
        callUpdateUi()
        val start = System.currentTimeMillis()
        item.resolvedIps = resolve(item.url)
        val result = try {
            if (domain.contains("ws")) probeWebSocket(item.url) else probeHttp(cr, domain, item.url)
        } catch (e: Exception) {
            ProbeResult(0, false, callErrorMessage(e))
        }
        item.delayMs = System.currentTimeMillis() - start
        item.code = result.code
        item.success = result.success
        item.error = result.message.orEmpty()
        item.status = NativeCheckItem.STATUS_DONE
        callUpdateUi()
    }

    private fun probeHttp(cr: NativeCheckConfigResult, domain: String, url: String): ProbeResult {
        val base = url.toHttpUrlOrNull() ?: return ProbeResult(0, false, "地址无效")
        val target = if (domain == "api_urls") base.resolve(cr.config?.api_check_uri ?: "v3/get_version") ?: base else base
        return execute(Request.Builder().url(target).build()).use(ProbeH5Response)
    }

    /**
     * Suspends until `finishProbe` resumes it. The cancel handler is set up before the socket
     * exists.
     */
    private suspend fun probeWebSocket(url: String): ProbeResult = suspendCancellableCoroutine { cont ->
        val done = AtomicBoolean(false)
        val socketRef = Ref.ObjectRef<WebSocket?>()
        cont.invokeOnCancellation(OnProbeWebSocketCancelled(socketRef, this))
        val socket = client.newWebSocket(Request.Builder().url(url).build(), ProbeListener(done, socketRef, cont, this))
        // The listener may settle the probe before `socketRef` is set, when `finishProbe` cannot
        // see the socket yet. The check below then removes and cancels the socket itself.
        socketRef.element = socket
        activeSockets.add(socket)
        if (done.get()) {
            activeSockets.remove(socket)
            cancelWebSocket(socket)
        }
    }

    /**
     * Can be called from IO threads: the text is built on the calling thread and set on the UI
     * thread, unless the activity is finishing. Groups with no items are left out.
     */
    fun callUpdateUi() {
        val text = buildString {
            append("本机公网IP：").append(clientIp.ifEmpty { "检测中…" }).append('\n')
            listOfNotNull(defaultConfig, customConfig).forEach { cr ->
                append('\n').append(cr.name).append("：").append(cr.url).append('\n')
                append("  ").append(if (cr.success) "成功" else if (cr.status == NativeCheckItem.STATUS_DONE) "失败" else "检测中")
                // The code and delay are shown only when they are not negative.
                if (cr.code >= 0) append("  HTTP ").append(cr.code)
                if (cr.delayMs >= 0) append("  ").append(cr.delayMs).append("ms")
                if (cr.error.isNotEmpty()) append("  ").append(cr.error)
                append('\n')
                cr.groups.filter { it.items.isNotEmpty() }.forEach { g ->
                    append("  [").append(g.key).append("]\n")
                    g.items.forEach { item ->
                        append("    ").append(item.url).append("  ")
                        append(
                            when (item.status) {
                                NativeCheckItem.STATUS_DONE -> (if (item.success) "✓ " else "✗ ") + item.code +
                                    " " + item.delayMs + "ms" + (if (item.error.isNotEmpty()) " " + item.error else "")
                                NativeCheckItem.STATUS_RUNNING -> "检测中"
                                else -> "等待"
                            }
                        )
                        append('\n')
                    }
                }
            }
        }
        runOnUiThread { if (!isFinishing) findViewById<TextView>(ViewIds.tvConfigInfo).text = text }
    }

    /** Fastest reachable address of each group, in the shape the web check reports. */
    private fun best(cr: NativeCheckConfigResult?): OutBestUrlBean? {
        // Returns null for a config that is missing or failed. Each group gives its fastest
        // successful item, or null if none succeeded. For example, delays of 120, 80 (failed) and
        // 95 give the 95 ms item.
        if (cr == null || !cr.success) return null
        fun pick(key: String) = cr.groups.firstOrNull { it.key == key }?.items
            ?.filter { it.success }?.minByOrNull { it.delayMs }?.url
        return OutBestUrlBean().apply {
            api_urls = pick("api_urls")
            h5_urls = pick("h5_urls")
            ws_urls = pick("ws_urls")
            match_ws_urls = pick("match_ws_urls")
            chatroom_ws_urls = pick("chatroom_ws_urls")
        }
    }

    /**
     * Reports `customConfig`'s link as `current_config_url`, which is null when no custom config
     * was checked.
     */
    private fun reportOutput() {
        val output = NativeCheckOutput().apply {
            default_source = best(defaultConfig)
            custom_source = best(customConfig)
            default_config_url = defaultConfig?.url
            current_config_url = customConfig?.url
        }
        EventBus.getDefault().post(TypedContent("nettools", JSON.toJSONString(output)))
    }
}

/** Settles a WebSocket probe once: the socket is dropped and the waiting coroutine resumed. */
internal fun finishProbe(
    done: AtomicBoolean,
    socketRef: Ref.ObjectRef<WebSocket?>,
    continuation: CancellableContinuation<NativeCheckAct.ProbeResult>,
    act: NativeCheckAct,
    result: NativeCheckAct.ProbeResult
) {
    // Only the first caller gets past `compareAndSet`. Later callbacks for the same probe return
    // here.
    if (!done.compareAndSet(false, true)) return
    socketRef.element?.let {
        act.activeSockets.remove(it)
        cancelWebSocket(it)
    }
    // A probe cancelled in the meantime is not resumed.
    if (continuation.isActive) continuation.resume(result)
}
