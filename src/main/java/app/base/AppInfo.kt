package app.base

import android.os.Build
import app.base.frag.AppConfig

/** The installed app's version code, read from the package manager. */
object AppInfo {
    @JvmStatic
    val versionCode: Long
        get() = try {
            val context = AppConfig.appContext
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
        } catch (e: Exception) {
            0L
        }
}
