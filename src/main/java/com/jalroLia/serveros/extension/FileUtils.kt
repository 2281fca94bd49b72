/*
 * Helpers for counts, files and HTML. formatCount shortens numeric strings, and copyFile streams
 * one file into another. downPic and downVideo save remote media into the public Downloads folder
 * through copyFile, then broadcast a media-scan request so other apps can see the file. downVideo
 * keeps a lock-guarded downList of in-flight URLs: it adds a URL before work starts and removes it
 * again on each completion path. adaptImages rewrites img tags in HTML so images fit their
 * container width.
 */
package com.jalroLia.serveros.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import app.util.CommonUtils
import app.util.callback.DownloadCallback
import com.jalroLia.serveros.net.OkClientHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.math.BigDecimal
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

// 正在下载的链接，防止重复下载
private val downList by lazy { arrayListOf<String>() }

/**
 * Returns "0" for null, empty or non-integer input. Below 1000 the text is returned unchanged,
 * negative values included. From 1000 it is divided by 1000 with a "k" suffix, or from 10000 by
 * 10000 with a "w" suffix, and rounded half-up to one decimal: "1234" gives "1.2k" and "15000"
 * gives "1.5w".
 */
fun formatCount(count: String?): String {
    var tempCount = "0"
    count?.let {
        if (it.isEmpty()) {
            return@let
        }
        // toInt throws on non-digits or on values outside the Int range, and the empty catch then
        // leaves tempCount at "0".
        try {
            val tempCounts = it.toInt()
            if (tempCounts >= 1000) {
                if (tempCounts < 10000) {
                    tempCount = "${BigDecimal(tempCounts / 1000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()}k"
                }else if (tempCounts >= 10000) {
                    tempCount = "${BigDecimal(tempCounts / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()}w"
                }
            }else{
                tempCount = it
            }
        } catch (e: Exception) {
        }
    }
    return tempCount
}

/**
 * Copies src into the file dir (a target file, not a folder) in 1 KB chunks, truncating any
 * existing target. read returns -1 at end of stream, which ends the loop. use closes both streams
 * even when a read or write throws, and the exception still reaches the caller.
 */
fun copyFile(src: File, dir: File) {
    FileInputStream(src).use { inputStream ->
    FileOutputStream(dir).use { outputStream ->
    val bytes = ByteArray(1024)
    var num = inputStream.read(bytes)
    while (num > 0) {
        outputStream.write(bytes, 0, num)
        outputStream.flush()
        num = inputStream.read(bytes)
    }
    outputStream.close()
    inputStream.close()
    }
    }
}

/**
 * With a null path, action runs at once on the calling thread with the failure text. Otherwise the
 * work runs on a new thread and the result is posted to the UI thread, but only while the activity
 * is not finishing, so a closed screen gets no callback.
 */
fun Activity.downPic(
    path: String?,
    action: (msg: String) -> Unit
) {
    path?.let { url ->
        val fileName = if (url.contains("?")) {
            url.substring(0, url.indexOf("?")).let {
                it.substring(it.lastIndexOf("/") + 1)
            }
        } else {
            url.substring(url.lastIndexOf("/") + 1)
        }
        // The extension test matches anywhere in the name, so "img" becomes "img.jpg" while
        // "x.png" is kept.
        val realFileName = if (fileName.contains(".jpg")
            || fileName.contains(".png")
            || fileName.contains(".gif")) {
            fileName
        } else {
            fileName + ".jpg"
        }
        // 下载图片并保存到下载目录
        Thread {
            try {
                // submit().get() blocks until Glide has the file, which is why this runs on a
                // worker thread; any load error lands in the catch below.
                val downFile = Glide.with(applicationContext).applyDefaultRequestOptions(RequestOptions()).asFile().load(url).submit().get()
                val downFileDir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
                copyFile(downFile, File(downFileDir, realFileName))
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val fileUri = Uri.fromFile(File(downFileDir, realFileName))
                mediaScanIntent.data = fileUri
                sendBroadcast(mediaScanIntent)
                if (!isFinishing) {
                    runOnUiThread {
                        action("已保存至下载列表")
                    }
                }
            } catch (e: Exception) {
                if (!isFinishing) {
                    runOnUiThread {
                        action("保存失败")
                    }
                }
            }
        }.start()
    } ?: let {
        action("下载失败")
    }
}

/**
 * Reuses the copy in the app's "downFile" folder when it exists and downloads it first otherwise.
 * A call for a URL already in downList returns without ever calling action.
 */
fun Context.downVideo(
    url: String,
    action: (msg: String) -> Unit
) {
    // The check and the add share one lock, so two threads cannot both start the same URL.
    synchronized(downList) {
        if (downList.contains(url)) {
            return
        }
        downList.add(url)
    }
    val file: File? = getExternalFilesDir("downFile")
    val tempFile = File(file, CommonUtils.getFileNameFromPath(url))
    // On the cached path, the copy runs on a new thread and action is called from that thread, not
    // the UI thread.
    if (tempFile.exists()) {
        Thread {
            runCatching {
                val downFileDir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
                val outFile = File(downFileDir, CommonUtils.getFileNameFromPath(url))
                copyFile(File(getExternalFilesDir("downFile"), CommonUtils.getFileNameFromPath(url)), outFile)
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val fileUri = Uri.fromFile(outFile)
                mediaScanIntent.data = fileUri
                sendBroadcast(mediaScanIntent)
            }.onSuccess {
                action("下载成功")
            }.onFailure {
                it.printStackTrace()
                action("下载失败")
            }
            // Released after either outcome so the same URL can be saved again.
            synchronized(downList) { downList.remove(url) }
        }.start()
    }else {
        OkClientHelper.downloadFile(
            url,
            object : DownloadCallback {
                override fun onProgress(progress: Float, currentLength: String) {
                }

                // Copies from the same "downFile" path checked above, so it expects the download
                // under the name CommonUtils derives from url.
                override fun onFinished() {
                    val downFileDir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
                    val outFile = File(downFileDir, CommonUtils.getFileNameFromPath(url))
                    try {
                        copyFile(File(getExternalFilesDir("downFile"), CommonUtils.getFileNameFromPath(url)), outFile)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The URL is released before returning, so a failed copy can be retried.
                        synchronized(downList) { downList.remove(url) }
                        action("下载失败")
                        return
                    }
                    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val fileUri = Uri.fromFile(outFile)
                    mediaScanIntent.data = fileUri
                    sendBroadcast(mediaScanIntent)
                    action("下载成功")
                    synchronized(downList) { downList.remove(url) }
                }

                // Releases the URL so the same link can be requested again.
                override fun onFailed() {
                    synchronized(downList) { downList.remove(url) }
                    action("下载失败")
                }
            }
        )
    }
}

/**
 * For each img, drops the inline style only if it sets a width or height, then sets width 100% and
 * height auto. Jsoup.parse wraps a fragment in html, head and body, so the returned text is a
 * whole document.
 */
fun String.adaptImages(): String {
    val doc: Document = Jsoup.parse(this)
    val imgs = doc.select("img")
    for (element in imgs) {
        val style = element.attr("style")
        if (style.contains("width:") || style.contains("height:")) {
            element.removeAttr("style")
        }
        element.attr("width", "100%").attr("height", "auto")
    }
    return doc.toString()
}
