/*
 * Keeps the app's API, WebSocket and H5 base addresses pointing at reachable hosts. A throttled
 * entry point launches a background job that downloads a JSON config (a custom URL from prefs
 * first, then each entry of AppUrls.configUrls in order). It copies the config's candidate lists
 * into module-level lists under configMutex, probes each list one URL at a time, and writes the
 * fastest passing URL into AppUrls and prefs. A second throttled job re-probes only the primary
 * WebSocket list. The shared backupBusy flag lets at most one of the two jobs run, and probeMutex
 * keeps every probe and config download one at a time.
 */
package com.jalroLia.serveros.net

import android.os.SystemClock
import app.base.callback.AppUrls
import app.base.callback.CommonHeaderInterceptor
import app.main.base.callback.FetchedConfig
import app.base.callback.ParamSignInterceptor
import app.base.callback.UrlChecker
import app.event.BackupConfigEvent
import app.base.frag.AppConfig
import app.util.LogUtils as AppLog
import app.util.CommonUtils
import app.util.PrefsUtil
import com.jalroLia.serveros.entity.ConfigUriBean
import com.alibaba.fastjson2.JSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.tls.OkHostnameVerifier
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.net.Proxy
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/*
 * 备用配置的后台拉取与主机探测。
 *
 * 从远程配置读取各通道候选地址（api_urls / ws_urls / match_ws_urls /
 * chatroom_ws_urls / h5_urls），逐个探测，把可用且延迟最低的地址写回 AppUrls；
 * 全部不可用时保留当前地址。
 */
private val backupScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
/**
 * Set by whichever of the config fetch or WebSocket check starts first, so the two jobs never
 * overlap; every exit path of both starters clears it.
 */
private val backupBusy = AtomicBoolean(false)
/**
 * Per-job running flags, checked after backupBusy and cleared together with it in the same finally
 * block.
 */
private val configFetchRunning = AtomicBoolean(false)
private val wsCheckRunning = AtomicBoolean(false)
/**
 * Elapsed-realtime stamps of the last accepted start; 0 means never started, which bypasses the
 * three-minute throttle.
 */
private val lastFetchTime = AtomicLong(0L)
private val lastWsCheckTime = AtomicLong(0L)
/**
 * Guards the candidate lists, AppConfig.tags/headers and the timeout fields, so a snapshot is
 * never replaced while checkAllHosts is iterating it.
 */
private val configMutex = Mutex()

// 探测与配置拉取在此锁内串行执行。
private val probeMutex = Mutex()

// 基础客户端：不走系统代理；配置拉取直接使用它，探测客户端在其上追加拦截器。
private val baseClient = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .readTimeout(15, TimeUnit.SECONDS)
    .callTimeout(20, TimeUnit.SECONDS)
    .proxy(Proxy.NO_PROXY)
    .hostnameVerifier(OkHostnameVerifier)
    .build()

/**
 * Used only for WebSocket probes, so those handshakes carry the common headers that the config
 * download does not.
 */
private val interceptedClient = baseClient.newBuilder()
    .addInterceptor(CommonHeaderInterceptor())
    .build()

/**
 * API and H5 probes derive per-call clients from this one, replacing its timeouts with
 * timeoutSeconds; the derived builders keep its interceptors.
 */
private val probeApiClient: OkHttpClient by lazy {
    baseClient.newBuilder()
        .addInterceptor(ParamSignInterceptor())
        .build()
}

/**
 * Candidate pools filled by applyConfigSnapshot, already filtered and de-duplicated; they stay
 * empty until the first snapshot is applied.
 */
private val primaryWsUrls = ArrayList<String>()
private val matchWsUrls = ArrayList<String>()
private val chatroomWsUrls = ArrayList<String>()
private val apiUrls = ArrayList<String>()

// 探测超时（秒），取自 ConfigUriBean.timeout，限定在 3..30 之间。
@Volatile
private var timeoutSeconds: Long = 15L

// API 探测路径：相对 API 地址解析，响应 JSON 中 code 为 200 即视为可用。
@Volatile
private var apiCheckUri: String = "v3/get_version"

/**
 * A config is accepted if at least one list has one usable entry; for example a config whose only
 * valid entry is one wss address in match_ws_urls passes.
 */
private fun hasValidUrls(bean: ConfigUriBean): Boolean {
    return bean.api_urls.orEmpty().any(::isHttpUrl) ||
        bean.ws_urls.orEmpty().any(::isWsUrl) ||
        bean.match_ws_urls.orEmpty().any(::isWsUrl) ||
        bean.chatroom_ws_urls.orEmpty().any(::isWsUrl) ||
        bean.h5_urls.orEmpty().any(::isHttpsUrl)
}

/**
 * toHttpUrlOrNull only parses http and https, so the scheme check mainly documents the intent.
 */
private fun isHttpUrl(url: String): Boolean {
    val parsed = url.toHttpUrlOrNull() ?: return false
    return parsed.scheme == "http" || parsed.scheme == "https"
}

private fun isHttpsUrl(url: String): Boolean = url.toHttpUrlOrNull()?.isHttps == true

/**
 * The prefix check is needed because HttpUrl parsing rejects ws schemes; Request.Builder.url
 * accepts ws/wss and rewrites them to http/https, so a successful build means the rest of the URL
 * is well formed.
 */
private fun isWsUrl(url: String): Boolean {
    if (!url.startsWith("ws://", ignoreCase = true) &&
        !url.startsWith("wss://", ignoreCase = true)
    ) {
        return false
    }
    return runCatching { Request.Builder().url(url).build() }.isSuccess
}

/**
 * A custom URL that yields no usable config falls through to the built-in list; null means every
 * source failed.
 */
private suspend fun loadFirstAvailableConfig(): FetchedConfig? {
    val custom = PrefsUtil.getString(AppConfig.appContext, "custom_config_url", null)
    if (!custom.isNullOrEmpty() && UrlChecker.isNetworkUrl(custom)) {
        fetchConfig(custom)?.let { return it }
    }
    for (url in AppUrls.configUrls) fetchConfig(url)?.let { return it }
    return null
}

/**
 * Accept-Encoding identity asks for an uncompressed body, so the byte limits in readBodyUpTo apply
 * to the bytes actually received.
 */
private fun buildNoCacheRequest(url: HttpUrl): Request =
    Request.Builder()
        .url(url)
        .header("Cache-Control", "no-cache, no-store")
        .header("Pragma", "no-cache")
        .header("Accept-Encoding", "identity")
        .get()
        .build()

/**
 * Resolves apiCheckUri against the candidate base, follows redirects, and counts the host as up
 * only on a 2xx status with JSON code 200. Non-IO errors such as bad JSON propagate and are turned
 * into a failure by chooseFastestAvailable.
 */
private suspend fun probeApi(url: String): Boolean = probeMutex.withLock {
    try {
        // return false here leaves the whole withLock block, because withLock is inline.
        val probeUrl = resolveConfigUrl(url, apiCheckUri) ?: return false
        val client = probeApiClient.newBuilder()
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .build()
        client.newCall(buildNoCacheRequest(probeUrl)).execute().use { response ->
            if (!response.isSuccessful) return@withLock false
            // Bodies over 128 KiB (131072 bytes), declared or actually read, fail the probe
            // instead of being parsed.
            val body = readBodyUpTo(response, 128L * 1024L) ?: return@withLock false
            return@withLock JSON.parseObject(body)?.getIntValue("code") == 200
        }
    } catch (_: IOException) {
        false
    }
}

/**
 * Only https candidates are probed, always at the host root "/", regardless of any path in the
 * configured URL.
 */
private suspend fun probeH5(url: String): Boolean = probeMutex.withLock {
    val normalized = url.toHttpUrlOrNull() ?: return false
    if (!normalized.isHttps) return false
    val probeUrl = normalized.resolve("/") ?: return false
    val request = buildNoCacheRequest(probeUrl).newBuilder()
        .header("Accept", "text/html,application/xhtml+xml,*/*")
        .get()
        .build()
    // Redirects are not followed, so a 3xx answer from the host itself counts as available,
    // matching the 200..399 check below.
    val client = probeApiClient.newBuilder()
        .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .build()
    return@withLock try {
        client.newCall(request).execute().use { response -> response.code in 200..399 }
    } catch (_: IOException) {
        false
    }
}

/**
 * Opens a real WebSocket handshake and waits up to timeoutSeconds for any listener callback; the
 * result is whether onOpen ran, not just whether the wait ended.
 */
private suspend fun probeWebSocket(url: String): Boolean = probeMutex.withLock {
    val wsUrl = runCatching { Request.Builder().url(url).build().url }.getOrNull() ?: return false
    // finished makes sure only the first callback notifies; opened is set before finished so the
    // waiter reads it correctly.
    val finished = AtomicBoolean(false)
    val opened = AtomicBoolean(false)
    val lock = Object()
    val socket = try {
        interceptedClient.newWebSocket(
            buildNoCacheRequest(wsUrl),
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    opened.set(true)
                    if (finished.compareAndSet(false, true)) {
                        synchronized(lock) { lock.notifyAll() }
                    }
                    // The connection is dropped right after the handshake; only reachability is
                    // measured.
                    webSocket.cancel()
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    if (finished.compareAndSet(false, true)) {
                        synchronized(lock) { lock.notifyAll() }
                    }
                }

                override fun onFailure(
                    webSocket: WebSocket,
                    t: Throwable,
                    response: Response?
                ) {
                    // Closing the failure response releases its connection.
                    response?.close()
                    if (finished.compareAndSet(false, true)) {
                        synchronized(lock) { lock.notifyAll() }
                    }
                }
            }
        )
    } catch (_: Exception) {
        return@withLock false
    }
    return@withLock try {
        // A fixed deadline plus a loop guards against spurious wakeups: each pass waits only the
        // remaining time, e.g. 15 s total with 4 s left waits 4 s.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds)
        synchronized(lock) {
            while (!finished.get()) {
                val remaining = deadline - System.nanoTime()
                if (remaining <= 0L) break
                TimeUnit.NANOSECONDS.timedWait(lock, remaining)
            }
        }
        opened.get()
    } catch (_: Exception) {
        false
    } finally {
        // Cancel is needed on timeout, when no callback has fired and the socket would otherwise
        // stay open.
        socket.cancel()
    }
}

// requireDeclaredSmall 为 true 时，声明长度或实际读到的长度超过上限即返回 null；否则截断到上限。
private fun readBodyUpTo(
    response: Response,
    limit: Long,
    requireDeclaredSmall: Boolean = true
): String? {
    // contentLength is -1 when unknown, which passes the declared check; the buffered-size check
    // below then enforces the limit.
    val body = response.body ?: return null
    val declared = body.contentLength()
    if (requireDeclaredSmall && declared > limit) return null
    val source = body.source()
    // Buffering limit+1 bytes shows whether the body is over the limit: with limit 1000, a
    // 1001-byte body fills 1001 bytes and is rejected, a 1000-byte body is read whole.
    source.request(limit + 1)
    if (requireDeclaredSmall && source.buffer.size > limit) return null
    return source.buffer.readUtf8(minOf(source.buffer.size, limit))
}

/** 三分钟节流后启动配置拉取；未能启动时退还时间预留。 */
fun startFetchIfDue() {
    // A CAS loop claims the slot: with last=100000 and now=250000 the gap of 150000 ms is under
    // 180000, so it returns. Otherwise it writes now, and a racing caller that changed the stamp
    // forces a retry.
    val now = SystemClock.elapsedRealtime()
    var last = 0L
    while (true) {
        last = lastFetchTime.get()
        if (last != 0L && now - last < 180_000) return
        if (lastFetchTime.compareAndSet(last, now)) break
    }
    // 把时间预留退还
    if (!startBackupConfigFetch()) lastFetchTime.compareAndSet(now, last)
}

/**
 * Same three-minute throttle and refund as startFetchIfDue, applied to the primary WebSocket
 * re-check.
 */
fun startWsCheckIfDue() {
    val now = SystemClock.elapsedRealtime()
    var last = 0L
    while (true) {
        last = lastWsCheckTime.get()
        if (last != 0L && now - last < 180_000) return
        if (lastWsCheckTime.compareAndSet(last, now)) break
    }
    // 把时间预留退还
    if (!startBackupWsCheck()) lastWsCheckTime.compareAndSet(now, last)
}

private fun resolveConfigUrl(baseUrl: String, path: String): HttpUrl? {
    val withSlash = if (baseUrl.endsWith('/')) baseUrl else "$baseUrl/"
    val root = withSlash.toHttpUrlOrNull() ?: return null
    return if (path.isBlank()) baseUrl.toHttpUrlOrNull() else root.resolve(path)
}


/**
 * 启动后台配置拉取；已有任务在运行或启动失败时返回 false。
 */
private fun startBackupConfigFetch(): Boolean {
    // backupBusy is claimed first; if the per-job flag is already set, backupBusy is released so
    // the other job can start.
    if (!backupBusy.compareAndSet(false, true)) return false
    if (!configFetchRunning.compareAndSet(false, true)) {
        backupBusy.set(false)
        return false
    }
    // true means the coroutine was launched, not that the fetch succeeded; the coroutine clears
    // both flags in its finally.
    return try {
        backupScope.launch {
            try {
                val fetched = loadFirstAvailableConfig()

                // 拉取成功才更新内存候选池、探测主机并保存配置信息。
                if (fetched != null) {
                    configMutex.withLock {
                        applyConfigSnapshot(fetched.bean)
                        checkAllHosts(forceCheck = false)
                    }
                    saveConfigPrefs(fetched)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine ends as cancelled; other errors are
                // dropped, leaving the current addresses unchanged.
                throw e
            } catch (_: Exception) {
            } finally {
                configFetchRunning.set(false)
                backupBusy.set(false)
            }
        }
        true
    } catch (_: Exception) {
        configFetchRunning.set(false)
        backupBusy.set(false)
        false
    }
}

/**
 * Runs only the primary WebSocket re-probe under configMutex, against whatever snapshot was last
 * applied.
 */
private fun startBackupWsCheck(): Boolean {
    if (!backupBusy.compareAndSet(false, true)) return false
    if (!wsCheckRunning.compareAndSet(false, true)) {
        backupBusy.set(false)
        return false
    }
    return try {
        backupScope.launch {
            try {
                configMutex.withLock { checkAndApplyPrimaryWs() }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            } finally {
                wsCheckRunning.set(false)
                backupBusy.set(false)
            }
        }
        true
    } catch (_: Exception) {
        wsCheckRunning.set(false)
        backupBusy.set(false)
        false
    }
}

suspend fun updateBackupConfigSnapshot(bean: ConfigUriBean) {
    configMutex.withLock { applyConfigSnapshot(bean) }
}

/**
 * Errors are swallowed by runCatching, so callers get no signal of failure.
 */
fun updateBackupConfigSnapshotAsync(config: ConfigUriBean) {
    backupScope.launch { runCatching { updateBackupConfigSnapshot(config) } }
}

/**
 * Each pool is cleared and refilled, so a list missing from the config leaves that pool empty.
 * Invalid and repeated entries are dropped in order of first appearance.
 */
private fun applyConfigSnapshot(bean: ConfigUriBean) {
    primaryWsUrls.clear()
    primaryWsUrls += bean.ws_urls.orEmpty().filter(::isWsUrl).distinct()
    matchWsUrls.clear()
    matchWsUrls += bean.match_ws_urls.orEmpty().filter(::isWsUrl).distinct()
    chatroomWsUrls.clear()
    chatroomWsUrls += bean.chatroom_ws_urls.orEmpty().filter(::isWsUrl).distinct()
    apiUrls.clear()
    apiUrls += bean.api_urls.orEmpty().filter(::isHttpUrl).distinct()
    AppConfig.tags.clear()
    AppConfig.tags += bean.h5_urls.orEmpty().filter(::isHttpsUrl).distinct()
    AppConfig.headers.clear()
    AppConfig.headers += bean.ex_headers.orEmpty()
    // 超时限定在 3..30 秒；探测路径为空白时回落到默认值。
    timeoutSeconds = bean.timeout.coerceIn(3L, 30L)
    apiCheckUri = bean.api_check_uri?.takeIf { it.isNotBlank() } ?: "v3/get_version"
}

// 逐主机测试成功且延迟最低的地址直接写回 AppUrls；失败继续使用原值。
private suspend fun checkAllHosts(forceCheck: Boolean = true): Boolean {
    var hasNewConfig = false

    val apiBase = chooseFastestAvailable("api", apiUrls, ::probeApi)
    if (apiBase != null) {
        // hasNewConfig becomes true when any group finds a passing URL, even if it equals the
        // current value; prefs are written only on change.
        hasNewConfig = true
        if (AppUrls.apiBaseUrl != apiBase) {
            AppUrls.apiBaseUrl = apiBase
            PrefsUtil.putString(AppConfig.appContext, "api_backconfig_pre", apiBase)
        }
    }

    if (checkAndApplyPrimaryWs() != null) hasNewConfig = true

    val matchUrl = chooseFastestAvailable("match_ws", matchWsUrls, ::probeWebSocket)
    if (matchUrl != null) {
        hasNewConfig = true
        if (AppUrls.wsMatchUrl != matchUrl) {
            AppUrls.wsMatchUrl = matchUrl
            PrefsUtil.putString(AppConfig.appContext, "match_backconfig_pre", matchUrl)
        }
    }

    val roomUrl = chooseFastestAvailable("room_ws", chatroomWsUrls, ::probeWebSocket)
    if (roomUrl != null) {
        hasNewConfig = true
        if (AppUrls.wsImUrl != roomUrl) {
            AppUrls.wsImUrl = roomUrl
            PrefsUtil.putString(AppConfig.appContext, "room_backconfig_pre", roomUrl)
        }
    }

    val h5Url = chooseFastestAvailable("h5", AppConfig.tags, ::probeH5)
    if (h5Url != null) {
        hasNewConfig = true
        if (AppUrls.authToken != h5Url) {
            // The chosen H5 host is stored in AppUrls.authToken under the "h5host_backconfig_pre"
            // key.
            AppUrls.authToken = h5Url
            PrefsUtil.putString(AppConfig.appContext, "h5host_backconfig_pre", h5Url)
        }
    }

    // 无论结果都发出事件，携带是否找到了可用地址。
    EventBus.getDefault().post(BackupConfigEvent(hasNewConfig))

    return hasNewConfig
}

// 应用给定的配置快照后重新探测所有主机。
internal suspend fun checkAndApplyConfig(bean: ConfigUriBean) {
    // Unlike the background fetch, this runs in the caller's coroutine and does not touch
    // backupBusy or the throttle stamps.
    configMutex.withLock {
        applyConfigSnapshot(bean)
        checkAllHosts()
    }
}

/**
 * Returns the passing URL even when it is unchanged, which checkAllHosts counts as a found
 * address.
 */
private suspend fun checkAndApplyPrimaryWs(): String? {
    val wsUrl = chooseFastestAvailable("ws", primaryWsUrls, ::probeWebSocket)
    if (wsUrl != null && AppUrls.wsUrl != wsUrl) {
        AppUrls.wsUrl = wsUrl
        PrefsUtil.putString(AppConfig.appContext, "ws_backconfig_pre", wsUrl)
    }
    return wsUrl
}

// 逐个测试去重后的候选并选延迟最低的通过地址；全部不可用时返回 null。
private suspend fun chooseFastestAvailable(
    group: String,
    candidates: List<String>,
    probe: suspend (String) -> Boolean
): String? {
    // The delay includes time spent waiting for probeMutex. Ties keep the earlier URL because the
    // comparison is strict: A ok at 120 ms, B failed at 80 ms, C ok at 90 ms selects C.
    var selected: String? = null
    var lowestDelay = Long.MAX_VALUE
    // toList copies the candidates first, so the loop iterates a fixed snapshot.
    for (url in candidates.toList().distinct()) {
        val start = SystemClock.elapsedRealtime()
        val ok = try { probe(url) } catch (e: CancellationException) { throw e } catch (_: Exception) { false }
        val delay = SystemClock.elapsedRealtime() - start
        if (ok && delay < lowestDelay) {
            lowestDelay = delay
            selected = url
        }
    }
    if (selected == null) {
        AppLog.log("Mozator", "selected group=$group none, keep current")
    } else {
        AppLog.log("Mozator", "selected group=$group delay=${lowestDelay}ms url=$selected")
    }
    return selected
}

private fun saveConfigPrefs(config: FetchedConfig) {
    val prefs = AppConfig.appContext
    val configs = AppUrls.configUrls
    // A built-in config URL is named by its 1-based position, e.g. index 0 gives "当前配置：1"; a
    // custom URL is named by its file name.
    val nameString = if (configs.contains(config.url)) {
        "当前配置：${configs.indexOf(config.url) + 1}"
    } else {
        CommonUtils.getFileNameFromPath(config.url)
    }
    PrefsUtil.putString(prefs, "current_config_name", nameString)
    // The raw JSON text is stored as downloaded, not re-serialized from the parsed bean.
    PrefsUtil.putString(AppConfig.appContext, "host_looper_list", config.json)
}

/**
 * Shares probeMutex with the probes, so a download never runs at the same time as a probe.
 */
private suspend fun fetchConfig(url: String): FetchedConfig? = probeMutex.withLock {
    try {
        val source = url.toHttpUrlOrNull() ?: return null
        // The _config_ts query parameter changes the URL on every call; together with the no-cache
        // headers, this bypasses cached copies of the config.
        val request = Request.Builder()
            .url(
                source.newBuilder()
                    .addQueryParameter("_config_ts", System.currentTimeMillis().toString())
                    .build()
            )
            .header("Cache-Control", "no-cache, no-store")
            .header("Accept-Encoding", "identity")
            .get()
            .build()
        baseClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@use null
            // Configs over 512 KiB are rejected, and a bean with no valid URL in any list counts
            // as a failed source.
            val text = readBodyUpTo(response, 512L * 1024L) ?: return@use null
            val bean = JSON.parseObject(text, ConfigUriBean::class.java)
            if (bean == null || !hasValidUrls(bean)) return@use null
            FetchedConfig(url, text, bean)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        null
    }
}

/**
 * Bypasses the three-minute throttle and leaves lastFetchTime unchanged, but still yields to a
 * running job through backupBusy.
 */
fun triggerConfigFetch() {
    startBackupConfigFetch()
}
