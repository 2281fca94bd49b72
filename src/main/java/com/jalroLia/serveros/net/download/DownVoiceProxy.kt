/*
 * Downloads audio files on background threads into an "audio" directory, naming each file after
 * the URL's file name. download drops null and already-pending URLs, records the URL in array and
 * starts a new thread running DownloadTask. The task fetches the URL after rewriteCdnUrl, writes
 * the body on HTTP 200, and on 404 starts one extra download of restoreCdnUrl(url), using
 * areaReverseArray to remember retried URLs. Each task finally removes its URL from array so it
 * can be requested again.
 */
package com.jalroLia.serveros.net.download

import app.base.frag.AppConfig
import app.chat.util.ChatMsgUtils
import app.util.CommonUtils
import app.util.LogUtils
import com.jalroLia.serveros.net.OkClientHelper
import okhttp3.Call
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream

class DownVoiceProxy {
    /**
     * URLs with a download in progress, guarded by synchronizing on the list itself; a task
     * removes its URL on success, on any HTTP status and on exception.
     */
    private val array by lazy { arrayListOf<String>() }
    // URLs already retried with the alternate address after a 404
    private val areaReverseArray by lazy { arrayListOf<String>() }
    private inner class DownloadTask(val url: String) : Runnable {
        override fun run() {
            try {
            val request: Request = Request.Builder().url(ChatMsgUtils.rewriteCdnUrl(url)!!).addHeader("referer",
                    "https://oss-android.example").addHeader("Accept-Encoding", "identity").build()
            val call: Call = OkClientHelper.getDownloadClient().newCall(request)
                val response = call.execute()
                if (response.code == 200) {
                    val audioDir = CommonUtils.Helper.getExternalOrInternalDir(AppConfig.appContext, "audio")
                    if (!audioDir.exists()) {
                        audioDir.mkdirs()
                    }
                    // The name comes from the url before rewriting, and append false overwrites an
                    // existing file of that name.
                    val f = File(audioDir,
                            CommonUtils.Helper.getFileNameFromPath(url))
                    FileOutputStream(f, false).use { outputStream ->
                        outputStream.write(response.body!!.bytes())
                    }
                    synchronized(areaReverseArray) {
                        if (areaReverseArray.contains(url)) {
                            areaReverseArray.remove(url)
                        }
                    }
                } else if (404 == response.code) {
                    // On 404, retry once with the alternate URL
                    synchronized(areaReverseArray) {
                        // A first 404 marks the url and starts the alternate download; a repeated
                        // 404 for a marked url only clears the mark. download takes the array lock
                        // while this lock is held, so code elsewhere must not take them in the
                        // opposite order.
                        if (!areaReverseArray.contains(url)) {
                            areaReverseArray.add(url)
                            download(ChatMsgUtils.restoreCdnUrl(url))
                        } else if (areaReverseArray.contains(url)) {
                            areaReverseArray.remove(url)
                        }
                    }
                } else {
                    synchronized(areaReverseArray) {
                        if (areaReverseArray.contains(url)) {
                            areaReverseArray.remove(url)
                        }
                    }
                }
                response.close()
                synchronized(array) { array.remove(url) }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.log("DownVoiceProxy : $e : ${e.message}", System.currentTimeMillis())
                synchronized(array) { array.remove(url) }
                synchronized(areaReverseArray) {
                    if (areaReverseArray.contains(url)) {
                        areaReverseArray.remove(url)
                    }
                }
            }
        }

    }

    fun download(url: String?) {
        if (url == null) return
        synchronized(array) {
            if (url in array) return
            array.add(url)
        }
        Thread(DownloadTask(url)).start()
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance still
         * create one instance.
         */
        private val downProxy: Lazy<DownVoiceProxy> = lazy { DownVoiceProxy() }

        fun getInstance(): DownVoiceProxy {
            return downProxy.value
        }
    }
}
