/*
 * Wraps three OkHttp clients, used for API calls, for file and APK downloads, and for socket-side
 * requests, and turns each API response into a call on an ObjectCallback. Each API request is
 * built from a relative uri against the API base URL and enqueued on the main client. One of
 * several Callback classes then handles the reply: the activity-bound ones deliver on the
 * activity's UI thread and drop results once the activity is finishing or destroyed, while the
 * async ones call back on OkHttp's worker thread. The callback classes record any X-VIP- header,
 * read the whole body through readBody, and, except for the raw variant, parse it as BaseResData
 * so that code 401 triggers logout before the body is parsed into the caller's class. Failures and
 * non-2xx replies are also posted to EventBus as TypedContent tagged "response", and the vip
 * header pair is the shared state, written under the object's lock.
 */
package com.jalroLia.serveros.net

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.TextUtils
import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.server.SocketThread
import app.base.callback.AppUrls
import app.base.callback.CommonHeaderInterceptor
import app.base.callback.ObjectCallback
import app.base.callback.ParamSignInterceptor
import app.base.callback.UrlChecker
import app.base.frag.AppConfig
import app.event.LoginSuccessEvent
import app.event.TypedContent
import app.login.checkLogin
import app.util.CacheHelper
import app.util.CommonUtils
import app.util.DateFormatter
import app.util.PrefsUtil
import app.util.callback.DownloadCallback
import com.alibaba.fastjson2.JSON
import org.greenrobot.eventbus.EventBus
import okhttp3.Call
import okhttp3.Callback
import okhttp3.EventListener
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.tls.OkHostnameVerifier
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.Proxy
import java.net.ProtocolException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * A process-wide singleton, so the lazily built clients and the vip header pair are shared by
 * every caller and every callback thread.
 */
object OkClientHelper {

    // name and value of the last "X-VIP-*" response header, cleared when not logged in
    var vipHeaderName: String? = null
    var vipValue: String? = null

    /**
     * OKHttpClient
     */
    private val mClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(ParamSignInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS) //设置连接超时时间
            .readTimeout(15, TimeUnit.SECONDS) //设置读取超时时间
            .proxy(
                Proxy.NO_PROXY
            )
            .hostnameVerifier(OkHostnameVerifier)
            .eventListenerFactory {
                // The factory makes a new listener for each call. It reacts only to callFailed,
                // and calls startFetchIfDue only when shouldRetry returns true for that failure.
                object : EventListener() {
                    override fun callFailed(call: Call, ioe: IOException) {
                        if (shouldRetry(call, ioe)) startFetchIfDue()
                    }
                }
            }
            .build()
    }

    /**
     * Has the same timeouts and proxy setting as the API client but no signing interceptor and no
     * failure listener, so a failed download never reaches startFetchIfDue.
     */
    private val downClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS) //设置连接超时时间
            .readTimeout(15, TimeUnit.SECONDS) //设置读取超时时间
            .proxy(
                Proxy.NO_PROXY
            )
            .hostnameVerifier(OkHostnameVerifier)
            .build()
    }

    fun getDownloadClient(): OkHttpClient = downClient

    /**
     * Uses shorter 10 s timeouts and adds CommonHeaderInterceptor instead of request signing;
     * nothing in this object sends requests through it.
     */
    val socketClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS) //设置连接超时时间
            .readTimeout(10, TimeUnit.SECONDS) //设置读取超时时间
            .proxy(Proxy.NO_PROXY)
            .addInterceptor(CommonHeaderInterceptor())
            .hostnameVerifier(OkHostnameVerifier)
            .build()
    }

    /**
     * Recognises a cancellation by message text alone, ignoring case, so a message such as "Socket
     * canceled" counts. A null message is treated as empty and so never counts.
     */
    private fun isCanceled(e: IOException): Boolean {
        val m = e.message ?: ""
        return m.equals("Canceled", ignoreCase = true) || m.contains("cancelled", true) || m.contains(
            "canceled",
            true
        )
    }

    /**
     * Checks are ordered: a cancelled call, a missing or unvalidated network, or an
     * InterruptedIOException anywhere in the cause chain returns false before anything else. That
     * last check also covers SocketTimeoutException, which is a subclass. After that, an unknown
     * host, refused connection, connection reset, TLS handshake or peer-verification failure, or
     * protocol error returns true, and any other IOException returns false.
     */
    private fun shouldRetry(call: Call, e: IOException): Boolean {
        if (call.isCanceled() || isCanceled(e)) return false
        if (!isNetworkAvailable()) return false
        // each loop walks the cause chain; the variable stays non-null only if the type was found
        var interrupted: Throwable? = e
        while (interrupted != null && interrupted !is InterruptedIOException) {
            val cause = interrupted.cause
            // Stops when an exception names itself as its cause, so a self-referencing chain
            // cannot loop forever.
            interrupted = if (cause === interrupted) null else cause
        }
        // This runs before the retryable types, so a ConnectException whose cause is an
        // InterruptedIOException still returns false.
        if (interrupted != null) return false
        var unknownHost: Throwable? = e
        while (unknownHost != null && unknownHost !is UnknownHostException) {
            val cause = unknownHost.cause
            unknownHost = if (cause === unknownHost) null else cause
        }
        if (unknownHost != null) return true
        var connect: Throwable? = e
        while (connect != null && connect !is ConnectException) {
            val cause = connect.cause
            connect = if (cause === connect) null else cause
        }
        if (connect != null) return true
        // Connection resets are recognised by the text of a SocketException message rather than by
        // a dedicated type.
        if (isConnectionReset(e)) return true
        var handshake: Throwable? = e
        while (handshake != null && handshake !is SSLHandshakeException) {
            val cause = handshake.cause
            handshake = if (cause === handshake) null else cause
        }
        if (handshake != null) return true
        var peerUnverified: Throwable? = e
        while (peerUnverified != null && peerUnverified !is SSLPeerUnverifiedException) {
            val cause = peerUnverified.cause
            peerUnverified = if (cause === peerUnverified) null else cause
        }
        if (peerUnverified != null) return true
        var protocol: Throwable? = e
        while (protocol != null && protocol !is ProtocolException) {
            val cause = protocol.cause
            protocol = if (cause === protocol) null else cause
        }
        if (protocol != null) return true
        return false
    }

    /**
     * Returns true only when the active network offers internet and has been validated by the
     * system, so a connected but unvalidated network counts as offline. Any exception, including a
     * missing service, gives false.
     */
    private fun isNetworkAvailable(): Boolean {
        return try {
            val cm =
                AppConfig.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val n = cm?.activeNetwork ?: return false
            val c = cm.getNetworkCapabilities(n) ?: return false
            c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            c.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Walks the cause chain for a SocketException whose message mentions a reset, ignoring case.
     * The walk ends at a null cause or at an exception that is its own cause.
     */
    private fun isConnectionReset(e: Throwable?): Boolean {
        var c: Throwable? = e
        while (c != null) {
            if (c is SocketException) {
                val m = (c.message ?: "")
                if (m.contains("connection reset", true) || m.contains("reset by peer", true)) return true
            }
            val n = c.cause ?: break
            if (n === c) break
            c = n
        }
        return false
    }

    /**
     * Delivers results on the activity's UI thread. A parsed body goes to onSuccess, while failures,
     * error codes and the 401 case go to onError.
     */
    class PostCallback(
        private val activity: Activity?,
        private val okResponse: ObjectCallback,
        private val clazz: Class<*>
    ) :
        Callback {
        /**
         * Returns silently when the activity is already destroyed. Otherwise the failure is logged
         * and the IOException goes to onError on the UI thread; with a null activity only the log
         * event happens.
         */
        override fun onFailure(call: Call, e: IOException) {
            if (activity?.isDestroyed == true) return
            postResponseEvent("Error: POST ${call.request()}", e.message)
            runCatching { activity?.runOnUiThread { okResponse.onError(e) } }
        }

        /**
         * Saving headers and reading the body run on OkHttp's thread before the activity check, so
         * the vip pair updates even when the result is then dropped. If readBody fails, it has
         * already closed the response and routed the error to onFailure.
         */
        override fun onResponse(call: Call, response: Response) {
            saveVipHeaders(response)
            val rsString = readBody(call, response) ?: return
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                try {
                    activity.runOnUiThread {
                        // Declared outside the inner try so that, when the envelope parsed but
                        // parsing into clazz or onSuccess throws, the catch can report the
                        // server's msg instead of the raw body.
                        var baseBean: BaseResData? = null
                        try {
                            if (response.isSuccessful) {
                                baseBean = JSON.parseObject(rsString, BaseResData::class.java)
                                // A 401 code inside a 2xx HTTP reply ends the session: local login
                                // state is cleared and the caller gets onError with an empty
                                // string, never onSuccess.
                                if (baseBean.code == 401) {
                                    logout(activity)
                                    okResponse.onError("")
                                    return@runOnUiThread
                                }
                                // The body is parsed twice, once as the BaseResData envelope and
                                // again into the caller's class.
                                okResponse.onSuccess(JSON.parseObject(rsString, clazz))
                            } else {
                                // For a non-2xx status the caller gets an error carrying the
                                // numeric code, while the log gets the request, headers, status
                                // and raw body.
                                okResponse.onError("服务异常 ${response.code}")
                                postResponseEvent(
                                    "Error: POST ${call.request()} ${response.request.headers}",
                                    "code: " + response.code + " " + response.headers + " " + rsString
                                )
                            }
                        } catch (e: Exception) {
                            postResponseEvent(
                                "Error: POST ${call.request()} ${response.request.headers}",
                                "code: " + response.code + " " + response.headers + " " + if (response.isSuccessful) e.message else rsString
                            )
                            // This block already runs on the UI thread, so runOnUiThread runs it
                            // at once rather than posting it.
                            activity.runOnUiThread {
                                baseBean?.let { b ->
                                    okResponse.onError(b.msg)
                                } ?: okResponse.onError(rsString)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Reached only when posting to the UI thread itself throws, because the posted
                    // block runs later. It then tries once more to deliver an error with the
                    // status code.
                    postResponseEvent(
                        "Error: POST ${call.request()} ${response.request.headers}",
                        "code: " + response.code + " " + response.headers + " " + if (response.isSuccessful) e.message else rsString
                    )
                    try {
                        activity.runOnUiThread { okResponse.onError("服务异常~ ${response.code}") }
                    } catch (ex: Exception) {
                    }
                } finally {
                    // Runs as soon as the block is posted, possibly before the block runs. The
                    // body is already held in rsString, and the block reads only the status and
                    // headers.
                    response.close()
                }
            }
        }
    }

    class DeleteCallback(
        private val activity: Activity?,
        private val okResponse: ObjectCallback,
        private val clazz: Class<*>
    ) :
        Callback {
        /**
         * Unlike PostCallback, every failure is logged first, and the callback runs only while the
         * activity is neither finishing nor destroyed.
         */
        override fun onFailure(call: Call, e: IOException) {
            postResponseEvent("Error: DELETE ${call.request().url}", e.message)
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                runCatching { activity?.runOnUiThread { okResponse.onError(e) } }
            }
        }

        /**
         * Follows PostCallback's flow: the body is read on the worker thread, and the 401 check,
         * parsing and callbacks all run inside the block posted to the activity's UI thread.
         */
        override fun onResponse(call: Call, response: Response) {
            saveVipHeaders(response)
            val rsString = readBody(call, response) ?: return
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                try {
                    activity.runOnUiThread {
                        if (response.isSuccessful) {
                            val baseBean = JSON.parseObject(rsString, BaseResData::class.java)
                            if (baseBean.code == 401) {
                                logout(activity)
                                okResponse.onError("")
                                return@runOnUiThread
                            }
                            okResponse.onSuccess(JSON.parseObject(rsString, clazz))
                        } else {
                            okResponse.onError("服务异常 ${response.code}")
                            postResponseEvent(
                                "Error:DELETE ${call.request().url}",
                                "code: " + response.code + " " + response.headers + " " + rsString
                            )
                        }
                    }
                } catch (e: Exception) {
                    postResponseEvent(
                        "Error:DELETE ${call.request().url}",
                        "code: " + response.code + " " + response.headers + " " + if (response.isSuccessful) e.message else rsString
                    )
                    runCatching { activity?.runOnUiThread { okResponse.onError("服务异常~ ${response.code}") } }
                } finally {
                    response.close()
                }
            }
        }
    }

    class GetCallback(
        private val activity: Activity?,
        private val okResponse: ObjectCallback,
        private val clazz: Class<*>
    ) :
        Callback {
        override fun onFailure(call: Call, e: IOException) {
            postResponseEvent("Error: GET ${call.request().url}", e.message)
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                runCatching { activity?.runOnUiThread { okResponse.onError(e) } }
            }
        }

        /**
         * Unlike the POST and DELETE handlers, parsing happens here on OkHttp's worker thread and
         * only the ObjectCallback calls are posted to the UI thread, so the catch below does see
         * JSON errors.
         */
        override fun onResponse(call: Call, response: Response) {
            saveVipHeaders(response)
            val rsString = readBody(call, response) ?: return
            // Any URL containing "new_indexs" has its body stored under "home_cached_data" before
            // the activity check and whatever the status code, so the last reply is kept even
            // after the screen is gone.
            if (call.request().url.toString().contains("new_indexs")){
                PrefsUtil.putString(activity, "home_cached_data", rsString)
            }
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                try {
                    if (response.isSuccessful) {
                        val baseBean = JSON.parseObject(rsString, BaseResData::class.java)
                        // The session-ending 401 case is handled as in PostCallback, except that
                        // only the onError call is posted to the UI thread.
                        if (baseBean.code == 401) {
                            logout(activity)
                            activity.runOnUiThread { okResponse.onError("") }
                            return
                        }
                        activity.runOnUiThread { okResponse.onSuccess(JSON.parseObject(rsString, clazz)) }
                    } else {
                        activity.runOnUiThread { okResponse.onError("服务异常 ${response.code}") }
                        postResponseEvent(
                            "request:${call.request()} ${response.request.headers}",
                            "response code: " + response.code + " " + response.headers + " " + rsString
                        )
                    }
                } catch (e: Exception) {
                    postResponseEvent(
                        "request:${call.request()} ${response.request.headers}",
                        "response code: " + response.code + " " + response.headers + " " + if (response.isSuccessful) e.message else rsString
                    )
                    try {
                        // A 2xx body that failed to parse goes to onError as raw text; a non-2xx
                        // status gives an error with the code.
                        activity.runOnUiThread { okResponse.onError(if (!response.isSuccessful) "服务异常~ ${response.code}" else rsString) }
                    } catch (ex: Exception) {
                    }
                } finally {
                    response.close()
                }
            }
        }
    }


    /**
     * Has no activity and no thread hop, so onSuccess and onError run on OkHttp's worker thread.
     * The context is used only for logout. An exception thrown from onSuccess lands in the catch
     * and becomes an onError call, and exceptions thrown from onError are swallowed there.
     */
    private class GetAsyncCallback(
        private val okResponse: ObjectCallback,
        private val context: Context,
        private val clazz: Class<*>
    ) :
        Callback {

        override fun onFailure(call: Call, e: IOException) {
            postResponseEvent("Error: GET async ${call.request()}", e.message)
            try {
                okResponse.onError(e)
            } catch (ex: Throwable) {
            }
        }

        override fun onResponse(call: Call, response: Response) {
            saveVipHeaders(response)
            val rsString = readBody(call, response) ?: return
            try {
                if (response.isSuccessful) {
                    val baseBean = JSON.parseObject(rsString, BaseResData::class.java)
                    if (baseBean.code == 401) {
                        logout(context)
                        okResponse.onError("")
                        return
                    }
                    okResponse.onSuccess(JSON.parseObject(rsString, clazz))
                } else {
                    okResponse.onError("服务异常 ${response.code}")
                    postResponseEvent(
                        "Error: GET async ${call.request()} ${response.request.headers}",
                        "code: " + response.code + " " + response.headers + " " + rsString
                    )
                }
            } catch (e: Exception) {
                try {
                    okResponse.onError("服务异常~ ${response.code}")
                } catch (ex: Throwable) {
                }
                postResponseEvent(
                    "Error: GET async ${call.request()} ${response.request.headers}",
                    "code: " + response.code + " " + response.headers + " " + if (response.isSuccessful) e.message else rsString
                )
            } finally {
                response.close()
            }
        }
    }


    /**
     * Skips the BaseResData envelope and the 401 check: a 2xx body is parsed straight into clazz,
     * and a parse or onSuccess error goes to onError as the exception itself.
     */
    private class GetAsyncRawCallback(
        private val okResponse: ObjectCallback,
        private val clazz: Class<*>
    ) :
        Callback {

        override fun onFailure(call: Call, e: IOException) {
            postResponseEvent("Error: GET async ${call.request()}", e.message)
            try {
                okResponse.onError(e)
            } catch (ex: Throwable) {
            }
        }

        override fun onResponse(call: Call, response: Response) {
            saveVipHeaders(response)
            val rsString = readBody(call, response) ?: return
            try {
                if (response.isSuccessful) {
                    try {
                        okResponse.onSuccess(JSON.parseObject(rsString, clazz))
                    } catch (e: java.lang.Exception) {
                        okResponse.onError(e)
                    }
                } else {
                    okResponse.onError("服务异常 ${response.code}")
                    postResponseEvent(
                        "Error: GET async ${call.request()} ${response.request.headers}",
                        "code: " + response.code + " " + response.headers + " " + rsString
                    )
                }
            } catch (e: Exception) {
                try {
                    okResponse.onError("服务异常~ ${response.code}")
                } catch (ex: Throwable) {
                }
                postResponseEvent(
                    "Error: GET async ${call.request()} ${response.request.headers}",
                    "code: " + response.code + " " + response.headers + " " + if (response.isSuccessful) e.message else rsString
                )
            } finally {
                response.close()
            }
        }
    }


    /**
     * downloadFile
     */
    @JvmStatic
    fun downloadFile(url: String, listener: DownloadCallback) {
        // Non-network URLs are rejected before any request, with onFailed called on the caller's
        // thread. Every other outcome is reported on OkHttp's worker thread.
        if (!UrlChecker.isNetworkUrl(url)) {
            listener.onFailed()
            return
        }
        // Setting Accept-Encoding to identity asks for an uncompressed body, so that the reported
        // content length matches the bytes read for the progress fraction.
        val request = Request.Builder()
            .url(url)
            .addHeader("referer", "https://files.example")
            .addHeader("Accept-Encoding", "identity")
            .build()
        downClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.code == 200) {
                        // Writes into the app-specific external "downFile" directory, under the
                        // name that getFileNameFromPath gives for the URL. FileOutputStream
                        // overwrites an existing file of that name.
                        val dir = AppConfig.appContext.getExternalFilesDir("downFile")
                            ?: run {
                                listener.onFailed()
                                return
                            }
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        val f =
                            FileOutputStream(dir.absolutePath + "/" + CommonUtils.helper.getFileNameFromPath(
                                url
                            ))
                        try {
                        val total: Long = response.body!!.contentLength()
                        val inputStream: InputStream = response.body!!.byteStream()
                        val buffer = ByteArray(1024)
                        var len = 0
                        var progress: Int
                        // The loop ends when read returns -1 at end of stream. Progress is bytes
                        // written over the content length: 512 KB of a 2 MB body gives 0.25, and
                        // 1.0 is always sent once after the loop.
                        while (inputStream.read(buffer).also { progress = it } > 0) {
                            f.write(buffer, 0, progress)
                            len += progress
                            f.flush()
                            listener.onProgress((len * 1.0f / total), url)
                        }
                        listener.onProgress(1.0f, url)
                        } finally {
                            f.close()
                        }
                        // Reached only after the stream is closed, so the file is complete when
                        // onFinished runs.
                        listener.onFinished()
                    } else {
                        listener.onFailed()
                    }
                } catch (e: Exception) {
                    listener.onFailed()
                } finally {
                    response.close()
                }
            }
        })
    }

    /**
     * Uses the same download flow as downloadFile, but the request is tagged with its URL on the
     * download client and the target is the app's external "apk" directory.
     */
    fun downloadApk(context: Context, url: String, version: String, listener: DownloadCallback) {
        if (!UrlChecker.isNetworkUrl(url)) {
            listener.onFailed()
            return
        }
        val request = Request.Builder()
            .url(url)
            .tag(url)
            .addHeader("referer", "https://files.example")
            .addHeader("Accept-Encoding", "identity")
            .build()
        downClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.code == 200) {
                        val dir = context.getExternalFilesDir("apk")
                        if (dir != null && !dir.exists()) {
                            dir.mkdirs()
                        }
                        // Dots in the version become underscores, so version "2.1.0" gives
                        // "gqj_2_1_0_" followed by formatCompactDate of the current time and
                        // ".apk".
                        val file =
                            File(
                                dir,
                                "gqj_" + version.replace(
                                    ".",
                                    "_"
                                ) + "_" + DateFormatter.formatCompactDate(
                                    System.currentTimeMillis()
                                ) + ".apk"
                            )
                        val fos = FileOutputStream(file)
                        val inputStream: InputStream = response.body!!.byteStream()
                        val buffer = ByteArray(1024)
                        var len = 0
                        var progress: Int
                        response.body!!.contentLength()
                        val totalLength: Long = response.body!!.contentLength()
                        while (inputStream.read(buffer).also { progress = it } > 0) {
                            fos.write(buffer, 0, progress)
                            len += progress
                            fos.flush()
                            listener.onProgress(len * 1.0f / totalLength, url)
                        }
                        listener.onProgress(1.0f, url)
                        fos.close()
                        listener.onFinished()
                    } else {
                        listener.onFailed()
                    }
                } catch (e: Exception) {
                    listener.onFailed()
                }
            }
        })
    }

    /**
     * Cancels at most one queued and one running call on the main client, the first in each list
     * whose tag equals the string. Only post and delete set tags on this client; downloadApk's tag
     * is on the download client, which is never scanned here.
     */
    fun cancelByTag(tag: String) {
        cancelQueuedByTag(tag)
        val runningCalls = mClient.dispatcher.runningCalls()
        for (call in runningCalls) {
            // post and delete tag calls with the relative uri, not the full URL, so that uri is
            // the string to pass here.
            if (tag == call.request().tag()
            ) {
                call.cancel()
                break
            }
        }
    }

    /**
     * Checks only calls that are queued and not yet started, and stops after cancelling the first
     * match.
     */
    fun cancelQueuedByTag(tag: String) {
        val queuedCalls = mClient.dispatcher.queuedCalls()
        for (call in queuedCalls) {
            if (tag == call.request().tag()) {
                call.cancel()
                break
            }
        }
    }

    /**
     * The uri is appended to the base URL after "v3/", so "user/info" becomes apiBaseUrl +
     * "v3/user/info".
     */
    private fun buildUrl(uri: String): String {
        return AppUrls.apiBaseUrl + "v3/" + uri
    }

    fun getAsyncSimple(uri: String, clazz: Class<*>, okResponse: ObjectCallback) {
        // An invalid URL throws while the request is built. That error is caught and delivered
        // through onError on the caller's thread.
        try {
            val requestBuilder = Request.Builder().url(buildUrl(uri))
            // GetAsyncRawCallback handles the reply, so there is no 401 logout, and callbacks
            // arrive on OkHttp's worker thread.
            mClient.newCall(requestBuilder.build())
                .enqueue(GetAsyncRawCallback(okResponse, clazz))
        } catch (e: java.lang.Exception) {
            okResponse.onError(e)
        }
    }

    /**
     * Works like getAsyncSimple but with the 401 check; the context is kept only so the callback
     * can log out.
     */
    fun getAsync(context: Context, uri: String, clazz: Class<*>, okResponse: ObjectCallback) {
        try {
            val requestBuilder = Request.Builder().url(buildUrl(uri))
            mClient.newCall(requestBuilder.build())
                .enqueue(GetAsyncCallback(okResponse, context, clazz))
        } catch (e: java.lang.Exception) {
            okResponse.onError(e)
        }
    }

    /**
     * Blocks the calling thread until the whole body is read, so it cannot run on Android's main
     * thread, and every callback runs on the caller's thread.
     */
    fun getSync(context: Context, uri: String, clazz: Class<*>, okResponse: ObjectCallback) {
        val requestBuilder = Request.Builder().url(buildUrl(uri))
        val call = mClient.newCall(requestBuilder.build())
        try {
            // An IOException from execute or from reading the body is caught by the outer catch
            // and passed to onError.
            val response = call.execute()
            val rsString = response.body!!.string()
            // Here the body is read before the vip headers are saved, the reverse of the callback
            // classes; both happen before any parsing.
            saveVipHeaders(response)
            try {
                if (response.isSuccessful) {
                    val baseBean = JSON.parseObject(rsString, BaseResData::class.java)
                    if (baseBean.code == 401) {
                        logout(context)
                        okResponse.onError("")
                        return
                    }
                    okResponse.onSuccess(JSON.parseObject(rsString, clazz))
                } else {
                    okResponse.onError("服务异常 ${response.code}")
                    postResponseEvent(
                        "Error:GET sync ${call.request()} ${response.request.headers}",
                        "code: " + response.code + " " + response.headers + " " + rsString
                    )
                }
            } catch (e: java.lang.Exception) {
                postResponseEvent(
                    "Error:GET sync ${call.request()} ${response.request.headers}",
                    "code: " + response.code + " " + response.headers + " " + if (response.isSuccessful) e.message else rsString
                )
                okResponse.onError("服务异常~ ${response.code}")
            } finally {
                response.close()
            }
        } catch (e: IOException) {
            postResponseEvent("Error:GET sync ${call.request()}", e.message)
            okResponse.onError(e)
        }
    }

    /**
     * Unlike getAsync, a URL that fails to build throws straight to the caller instead of reaching
     * onError.
     */
    fun get(activity: Activity?, uri: String, clazz: Class<*>, okResponse: ObjectCallback) {
        val requestBuilder = Request.Builder().url(buildUrl(uri))
        mClient.newCall(requestBuilder.build())
            .enqueue(GetCallback(activity, okResponse, clazz))
    }

    /**
     * Tagged with the relative uri so that cancelByTag(uri) can stop it; the form body is sent
     * with the DELETE.
     */
    fun delete(activity: Activity?, uri: String, body: FormBody, clazz: Class<*>, okResponse: ObjectCallback) {
        val requestBuilder = Request.Builder().url(buildUrl(uri)).tag(uri).delete(body)
        mClient.newCall(requestBuilder.build())
            .enqueue(DeleteCallback(activity, okResponse, clazz))
    }

    /**
     * Tagged with the relative uri for cancelByTag, and handled by PostCallback on the activity's
     * UI thread.
     */
    fun post(activity: Activity?, uri: String, body: FormBody, clazz: Class<*>, okResponse: ObjectCallback) {
        val requestBuilder = Request.Builder().url(buildUrl(uri)).tag(uri).post(body)
        mClient.newCall(requestBuilder.build())
            .enqueue(PostCallback(activity, okResponse, clazz))
    }

    /**
     * The request is untagged, so cancelByTag cannot reach it. The context may be null and is
     * passed on only for logout.
     */
    fun postAsync(
        context: Context?,
        uri: String,
        body: FormBody,
        clazz: Class<*>,
        okResponse: ObjectCallback
    ) {
        // Build errors are caught and delivered through onError, as in getAsync.
        try {
            val requestBuilder = Request.Builder().url(buildUrl(uri)).post(body)
            mClient.newCall(requestBuilder.build())
                .enqueue(PostAsyncCallback(okResponse, context, clazz))
        } catch (e: java.lang.Exception) {
            okResponse.onError(e)
        }
    }

    /**
     * Follows GetAsyncCallback's rules with a nullable context: callbacks run on the worker
     * thread, onSuccess errors turn into onError, and onError errors are swallowed.
     */
    internal class PostAsyncCallback(
        private val okResponse: ObjectCallback,
        private val context: Context?,
        private val clazz: Class<*>
    ) :
        Callback {

        override fun onFailure(call: Call, e: IOException) {
            postResponseEvent("Error: POST async${call.request()}", e.message)
            try {
                okResponse.onError(e)
            } catch (_: Throwable) {
            }
        }

        override fun onResponse(call: Call, response: Response) {
            saveVipHeaders(response)
            val rsString = readBody(call, response) ?: return
            try {
                if (response.isSuccessful) {
                    val baseBean = JSON.parseObject(rsString, BaseResData::class.java)
                    if (baseBean.code == 401) {
                        logout(context)
                        okResponse.onError("")
                        return
                    }
                    okResponse.onSuccess(JSON.parseObject(rsString, clazz))
                } else {
                    okResponse.onError("服务异常 ${response.code}")
                    postResponseEvent(
                        "Error: POST async ${call.request()} ${response.request.headers}",
                        "code: " + response.code + response.headers + "  " + rsString
                    )
                }
            } catch (e: java.lang.Exception) {
                postResponseEvent(
                    "Error: POST async ${call.request()} ${response.request.headers}",
                    "code: " + response.code + response.headers + "  " + if (response.isSuccessful) e.message else rsString
                )
                try {
                    okResponse.onError("服务异常~ ${response.code}")
                } catch (_: Throwable) {
                }
            } finally {
                response.close()
            }
        }
    }

    /**
     * Synchronized on the object, so concurrent 401 replies run logout one at a time. The first
     * clears the token; later ones only reset App.uid and stop at the empty-token check.
     */
    @Synchronized
    private fun logout(context: Context?) {
        App.uid = null
        val token = PrefsUtil.getString(context, "token", "")
        if (TextUtils.isEmpty(token)) return
        try {
            // Push alias and tags are removed before the local prefs, and a failure here is
            // ignored so the rest of the logout still runs.
            MobPush.deleteAlias()
            MobPush.cleanTags()
        } catch (_: Exception) {
        }
        PrefsUtil.putString(context, "group_tags", null)
        PrefsUtil.putString(context, "league_tag", null)
        PrefsUtil.putString(context, "token", "")
        CacheHelper.remove(context, "userCache")
        // A null context skips the navigation, but the event and the socket call still happen.
        context?.startActivity(Intent(context, MainActivity::class.java))
        EventBus.getDefault().post(LoginSuccessEvent(false))
        SocketThread.data.connect(false)
    }


    /**
     * Runs on every callback reply, including errors. When logged in, the first header whose name
     * starts with X-VIP-, in any case, replaces the stored pair, and a reply without one leaves
     * the previous pair in place. Both fields are written together under the object's lock so that
     * a reader who also locks sees a matching pair.
     */
    private fun saveVipHeaders(response: Response?) {
        if (response == null) return
        val context = AppConfig.appContext
        if (!checkLogin(context)) {
            synchronized(this) {
                vipHeaderName = null
                vipValue = null
            }
            return
        }
        try {
            val vipHeader = response.headers.firstOrNull { (name, _) ->
                name.startsWith(
                    "X-VIP-",
                    ignoreCase = true
                )
            }
            if (vipHeader != null) {
                synchronized(this) {
                    vipHeaderName = vipHeader.first
                    vipValue = vipHeader.second
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * The whole body as text; a body that breaks off while read closes the response, goes to the
     * callback's onFailure and gives null.
     */
    private fun Callback.readBody(call: Call, response: Response): String? = try {
        // Being an extension on Callback lets each handler send a read error through its own
        // onFailure, with the same activity checks and logging as a network failure.
        response.body!!.string()
    } catch (e: IOException) {
        response.close()
        onFailure(call, e)
        null
    }

    /**
     * Title and content are joined with no separator, so a null content appears as the text
     * "null". Any EventBus error is swallowed so that logging can never break a response handler.
     */
    private fun postResponseEvent(title: String, content: String?) {
        try {
            EventBus.getDefault().post(TypedContent("response", title + content))
        } catch (_: Throwable) {
        }
    }
}
