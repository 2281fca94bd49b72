/*
 * Tells which maker's Android the phone runs by looking for lowercase name fragments in
 * Build.MANUFACTURER and Build.BRAND. The short checks hand their names to maker, and the
 * Device-named checks other than isOnePlusDevice forward to a short check.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * Which maker's Android the phone runs (from Build.MANUFACTURER and Build.BRAND), and the
 * device id sent at login.
 */
object DeviceUtils {

    /**
     * True when any given name appears inside either value, so a substring match is enough. For
     * example, with manufacturer "Xiaomi" and brand "Redmi", maker("redmi") is true.
     */
    private fun maker(vararg names: String): Boolean {
        // A null field becomes empty, and an empty field can never contain a non-empty name.
        val manufacturer = Build.MANUFACTURER?.lowercase() ?: ""
        val brand = Build.BRAND?.lowercase() ?: ""
        return names.any { manufacturer.contains(it) || brand.contains(it) }
    }

    @JvmStatic
    fun isMiui(): Boolean = maker("xiaomi", "redmi")

    @JvmStatic
    fun isEmui(): Boolean = maker("huawei", "honor")

    @JvmStatic
    fun isOppo(): Boolean = maker("oppo", "realme")

    @JvmStatic
    fun isVivo(): Boolean = maker("vivo")

    @JvmStatic
    fun isFlyme(): Boolean = maker("meizu")

    @JvmStatic
    fun isOnePlusDevice(): Boolean = maker("oneplus")

    /**
     * Gives the same answer as isMiui. The Device-named checks below forward to their short forms
     * in the same way.
     */
    @JvmStatic
    fun isMiuiDevice(): Boolean = isMiui()

    @JvmStatic
    fun isHuaweiDevice(): Boolean = isEmui()

    @JvmStatic
    fun isOppoDevice(): Boolean = isOppo()

    @JvmStatic
    fun isVivoDevice(): Boolean = isVivo()

    @JvmStatic
    fun isMeizuDevice(): Boolean = isFlyme()

    /** Settings.Secure.ANDROID_ID of this device, or null when there is none. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
