/*
 * Turns each picked Uri into a local file path and sends it, as a media message for videos and as
 * a regular message otherwise.
 */
package com.jalroLia.serveros.module.chat

import android.net.Uri
import app.base.frag.AppConfig
import app.util.CommonUtils
import app.util.FileUtils
import java.io.File

/**
 * 选择文件回调
 * 解析UriList → 取得文件路径 → 过滤大视频 → 发送
 */
suspend fun resolveUris(uris: List<Uri>?, activity: P2PActivity) {
    uris?.forEach { uri ->
        try {
            val name = activity.contentResolver.getType(uri)
            val url = FileUtils.saveUriToExternalFile(activity, uri)
            // Video is detected from the MIME type, ignoring case; a null type counts as
            // non-video.
            val isMedia = name != null && name.contains("video", true)

            if (isMedia) {
                // Videos whose size reaches AppConfig.maxFileSize are skipped without any notice.
                if (File(url).length() < AppConfig.maxFileSize) {
                    activity.sendMediaMessage(3, url, "?vframe/jpg/offset/0")
                }
            } else {
                activity.sendMessageOf(1, url, CommonUtils.getImageSizeJson(url), url)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
