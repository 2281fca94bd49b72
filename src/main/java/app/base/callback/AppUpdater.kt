/*
 * Starts APK downloads through OkClientHelper and reports progress, completion and failure as
 * DownloadResult events on the default EventBus. A one-element holder records the URL being
 * fetched, so a second request for that same URL is ignored until the holder is cleared. It also
 * builds a "UTC±H" label from the default time zone.
 */
package app.base.callback

import android.annotation.SuppressLint
import android.content.Context
import app.event.DownloadResult
import app.util.DateFormatter
import app.util.callback.DownloadCallback
import com.jalroLia.serveros.net.OkClientHelper
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.TimeZone

object AppUpdater {
    /**
     * Holds the URL being downloaded. It is emptied when a download finishes or fails, and
     * rewritten on each progress update.
     */
    val activeDownloadPath = arrayOf("")

    @SuppressLint("StaticFieldLeak")
    fun downloadApk(context: Context, apkUrl: String, versionName: String, md5: String?) {
        if (md5 == null)
            return
        // Only an identical URL is skipped. A different URL overwrites the holder and starts
        // another download.
        if (activeDownloadPath[0] == apkUrl) {
            return
        }

        activeDownloadPath[0] = apkUrl
        OkClientHelper.downloadApk(context, apkUrl, versionName, object : DownloadCallback {
            override fun onFinished() {
                val dir = context.getExternalFilesDir("apk")
                // The name is rebuilt when the callback runs, so its date part reflects the finish
                // time. For example, versionName "1.2.3" becomes "gqj_1_2_3_<date>.apk".
                val path =
                    dir?.absolutePath + "/gqj_" + versionName.replace(
                        ".",
                        "_"
                    ) + "_" + DateFormatter.formatCompactDate(System.currentTimeMillis()) + ".apk"
                activeDownloadPath[0] = ""
                // Code 2 carries the path and md5, progress posts code 1, and failure posts code 3
                // with no path.
                EventBus.getDefault().post(DownloadResult(2, 0f, path, md5))
            }

            override fun onFailed() {
                try {
                    val dir = context.getExternalFilesDir("apk")
                    val file = File(dir, "gqj_" + versionName.replace(".", "_") + "_" + DateFormatter.formatCompactDate(System.currentTimeMillis()) + ".apk")
                    if (file.exists()) {
                        file.delete()
                    }
                } catch (ignored: Exception) {

                }
                activeDownloadPath[0] = ""
                EventBus.getDefault().post(
                    DownloadResult(3)
                )
            }

            override fun onProgress(progress: Float, total: String?) {
                activeDownloadPath[0] = apkUrl
                EventBus.getDefault().post(
                    DownloadResult(
                        1,
                        progress
                    )
                )
            }

        })
    }

    fun utcOffsetLabel(): String {
        try {
            val offset = TimeZone.getDefault().rawOffset
            // Integer division truncates and rawOffset ignores daylight saving. For example, +5:30
            // (19800000 ms) gives "UTC+5" and -3:30 gives "UTC-3".
            val hours = offset / (1000 * 60 * 60)
            return "UTC" + if (hours >= 0) "+$hours" else hours.toString()
        } catch (ignored: Exception) {
        }
        return ""
    }
}
