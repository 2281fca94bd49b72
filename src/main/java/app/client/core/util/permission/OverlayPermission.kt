package app.client.core.util.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * The "draw over other apps" permission the floating call window needs (Android 6 and later).
 */
object OverlayPermission {

    @JvmStatic
    fun canDrawOverlays(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /** The system asks for the permission itself from Android 6 on. */
    @JvmStatic
    fun isOverlayPromptRequired(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /** Opens the system page where the user allows this app to draw over others. */
    @JvmStatic
    fun requestOverlay(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        )
    }
}
