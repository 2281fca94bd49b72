/*
 * Collects stateless helpers in the companion object: these cover number, size and phone
 * formatting, screen and system-bar measurements, file-type and file-info JSON strings, version
 * lookup and comparison, and camera and gallery intents. Some build on others. buildFileInfoJson
 * combines formatFileSize and getFileTypeByExtension. getNavigationBarHeight asks
 * hasNavigationBar, which reads a property through getSystemProperty. openCamera proceeds only
 * when isSdCardMounted is true. No method keeps state between calls, so call order does not
 * matter.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.EditText
import androidx.core.content.FileProvider
import java.io.File
import java.util.UUID

class CommonUtils {

    companion object {
        /**
         * Both helper and Helper return the companion object itself; Helper is a plain static
         * field for Java callers.
         */
        val helper get() = this
        @JvmField val Helper = this

        /**
         * Only strings longer than four characters are shortened: "12345" gives 12345 / 10000 =
         * 1.2345, printed as "1.2" plus "w". A long string that is not an Int throws inside the
         * try and is returned unchanged.
         */
        fun formatCount(count: String): String {
            var result = count
            try {
                if (count.length > 4) {
                    val c = count.toInt()
                    result = String.format("%.1f", c / 10000.0f)
                    result += "w"
                }
            } catch (_: Exception) { }
            return result
        }

        /**
         * Creates the directory if needed, but only returns the file with a random UUID name
         * without creating it; the caller writes to it.
         */
        fun createImageCacheFile(context: Context): File {
            val directory: File = File(context.getExternalFilesDir(""), ".cache/image")
            if (!directory.exists()) {
                directory.mkdirs()
            }
            val name: String = UUID.randomUUID().toString()
            val imgFile = File(directory, "${name}.png")
            return imgFile
        }

        /**
         *  获取图片的参数信息。
         * [path] 本地路径
         */
        fun getImageSizeJson(path: String): String {
            val options: BitmapFactory.Options = BitmapFactory.Options()
            // inJustDecodeBounds makes BitmapFactory read only the image header, so no bitmap is
            // allocated; if decoding fails, width and height stay -1 and go into the JSON as they
            // are.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            return "{\"imgParams\":{\"width\":${options.outWidth},\"height\":${options.outHeight}}}"
        }

        /**
         *  获取图片的参数信息回调。
         * [path] 本地路径
         */
        fun getImageSizeAndNotify(path: String, function: (w: Int, h: Int) -> Unit): String {
            // Same bounds-only decode as getImageSizeJson, but the size is also passed to function
            // before the JSON string is returned.
            val options: BitmapFactory.Options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            val w = options.outWidth
            val h = options.outHeight
            function.invoke(w, h)
            return "{\"imgParams\":{\"width\":${w},\"height\":${h}}}"
        }

        @JvmStatic
        fun getScreenWidth(context: Context): Int {
            val displayMetrics = context.resources.displayMetrics
            return displayMetrics.widthPixels
        }

        @JvmStatic
        fun getScreenHeight(context: Context): Int {
            val displayMetrics = context.resources.displayMetrics
            return displayMetrics.heightPixels
        }

        /**
         * 尽量返回外部存储空间
         */
        fun getExternalOrInternalDir(context: Context, type: String?): File {
            // getExternalFilesDir returns null when external storage is unavailable; the fallback
            // is a subfolder named type inside the internal files directory.
            val externalDir = context.getExternalFilesDir(type)
            return externalDir ?: File(context.filesDir, type)
        }

        /**
         * 获取屏幕密度
         */
        fun getScreenDensity(context: Context): Float {
            val displayMetrics = context.resources.displayMetrics
            return displayMetrics.density
        }

        /**
         * dp 转 px
         */
        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Float {
            val density = context.resources.displayMetrics.density
            return dp * density
        }

        /**
         * 文件大小格式化.
         */
        fun formatFileSize(size: Long): String {
            // Uses 1024-based units and rounds up. 500 gives "500B". 1500 is 1.46 KB and becomes
            // "2k". 2,000,000 is 1953.1 KB, which is above 1024, so its 1.9 MB becomes "2m".
            // Exactly 1,048,576 stays in the k branch as "1024k" because the test is strictly
            // greater.
            val iValue: Int
            val dValue = size / 1024.toDouble()
            if (size < 1024) {
                return "${size}B"
            }
            else {
                return if (dValue > 1024) {
                    iValue = Math.ceil(dValue / 1024).toInt()
                    "${iValue}m"
                } else {
                    iValue = Math.ceil(dValue).toInt()
                    "${iValue}k"
                }
            }
        }

        /**
         * Reads the named property by reflection on android.os.SystemProperties; any failure, such
         * as a missing class or method, returns null.
         */
        fun getSystemProperty(): String? {
            var ret: String? = null
            try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getDeclaredMethod("get", String::class.java)
                get.isAccessible = true
                ret = get.invoke(null, "qemu.hw.mainkeys") as String
            } catch (ignored: Throwable) { }
            return ret
        }

        /**
         * The framework resource config_showNavigationBar gives the default answer, but a property
         * value of "1" forces false and "0" forces true. Without that resource, a device lacking a
         * permanent menu key is taken to have a navigation bar.
         */
        fun hasNavigationBar(context: Context): Boolean {
            val resources = context.resources
            val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
            if (id != 0) {
                val show = resources.getBoolean(id)
                val prop = getSystemProperty()
                return if ("1" == prop) {
                    false
                } else {
                    if ("0" == prop) {
                        true
                    } else {
                        show
                    }
                }
            } else {
                return !ViewConfiguration.get(context).hasPermanentMenuKey()
            }
        }

        /**
         * 获取状态栏的高度
         */
        fun getStatusBarHeight(context: Context): Int {
            // Name lookups return 0 when the resource does not exist, so this height and the
            // navigation bar height fall back to 0 pixels.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
        }

        /**
         * 获取导航栏的高度
         */
        fun getNavigationBarHeight(context: Context): Int {
            return if (hasNavigationBar(context)) {
                val identifier = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
                if (identifier > 0) {
                    context.resources.getDimensionPixelSize(identifier)
                } else {
                    0
                }
            } else {
                0
            }
        }

        /**
         * 未知的分类为：undefined
         * 根据文件扩展判断文件类型。
         */
        fun getFileTypeByExtension(path: String): String {
            var type: String
            // Matching is case-sensitive on the end of the path, so "report.PDF" falls through to
            // "undefined".
            if (path.endsWith(".docx") || path.endsWith(".doc")) {
                type = "word"
            } else if (path.endsWith(".xlsx") || path.endsWith(".xls")) {
                type = "excel"
            } else if (path.endsWith(".pptx") || path.endsWith(".ppt")) {
                type = "ppt"
            } else if (path.endsWith(".pdf")) {
                type = "pdf"
            } else if (path.endsWith(".zip") || path.endsWith(".rar")  || path.endsWith(".gzip")) {
                type = "zip"
            } else if (path.endsWith(".txt") || path.endsWith(".config")) {
                type = "txt"
            } else {
                type = "undefined"
            }
            return type
        }

        /**
         * 转文件配置json字符串。
         */
        fun buildFileInfoJson(path: String): String {
            // A missing file reports length 0, so its size shows as "0B".
            val file = File(path)
            val fileName: String = file.name
            val fileSize: String = formatFileSize(file.length())
            val fileType: String = getFileTypeByExtension(path)
            return "{\"fileName\":\"$fileName\",\"fileSize\":\"$fileSize\",\"fileType\":\"$fileType\"}"
        }

        /**
         * A path containing "?" is parsed as a Uri, so the query is dropped and the last path
         * segment is kept: "a/b.png?x=1" gives "b.png". Otherwise the text after the last "/" is
         * taken, so a path without "/" is returned whole. Null gives an empty string.
         */
        fun getFileNameFromPath(filePath: String?): String {
            var filename: String = ""
            try {
                if (filePath != null && filePath.contains("?")) {
                    val parsedUri = Uri.parse(filePath)
                    filename = parsedUri.lastPathSegment ?: return filename;
                } else {
                    if (filePath == null) return ""
                    filename = filePath.substring(filePath.lastIndexOf("/") + 1);
                }
            } catch (_: Exception) {
                 // ignore
            }
            return filename
        }

        /**
         * 获取系统的SD卡是否挂载。
         */
        fun isSdCardMounted(): Boolean {
            return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }

        /**
         * Declared inside the companion, so the extension is visible only where the companion's
         * members are in scope; listOf(1, 2) gives "[1,2]" with no spaces.
         */
        @JvmStatic
        fun List<*>.listToString(): String {
            return joinToString(separator = ",", prefix = "[", postfix = "]")
        }

        /**
         * Returns an empty string when the package manager cannot find this app's own package.
         */
        fun getAppVersionName(activity: Context): String {
            // 确保包管理器能获取到对应的包信息
            val packageManager = activity.packageManager
            try {
                // 获取包信息，0 表示不需要额外信息
                val packageInfo: PackageInfo = packageManager.getPackageInfo(activity.packageName, 0)
                // 返回版本名称
                return packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return ""
        }

        /** Compares two version names part by part as numbers: "2.0.10" is after "2.0.6". */
        fun compareVersion(a: String, b: String): Int {
            val x = a.split(".")
            val y = b.split(".")
            for (i in 0 until maxOf(x.size, y.size)) {
                // Each part counts only its leading digits, and a missing or non-numeric part
                // counts as 0: "1.2" equals "1.2.0", and "3b" counts as 3. The result is negative,
                // zero or positive, as with compareTo.
                val p = x.getOrNull(i)?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
                val q = y.getOrNull(i)?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
                if (p != q) return p.compareTo(q)
            }
            return 0
        }

        /**
         * Text is trimmed first. With minLength 0, only empty text is invalid; otherwise shorter
         * text is invalid too, so " ab " with minLength 3 is invalid.
         */
        fun isInputInvalid(editText: EditText, minLength: Int = 0): Boolean {
            val result: Boolean
            if (minLength == 0) {
                result = TextUtils.isEmpty(editText.text.toString().trim())
            } else if (TextUtils.isEmpty(editText.text.toString().trim()) || editText.text.toString().trim().length < minLength) {
                result = true
            } else {
                result = false
            }
            return result
        }

        /**
         * 手机号前3后4加****.
         */
        fun maskPhone(phone: String): String {
            if (TextUtils.isEmpty(phone)) return ""
            // Strings shorter than seven characters are returned unmasked, so the first three and
            // last four kept never overlap: "12345678901" gives "123****8901".
            if (phone.length < 7) return phone
            val startStr = phone.substring(0, 3) // 截取前3位
            val endStr = phone.substring(phone.length - 4) // 截取后4位
            return "$startStr****$endStr"
        }

        /**
         * 判断屏幕是否横屏。
         * @return true: 横屏。
         */
        fun isLandscape(context: Context): Boolean {
            return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        /**
         * 判断是否能联网。
         */
        fun isNetworkAvailable(act: Context): Boolean {
            var isAvailable = false
            try {
                val cm = act.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // A missing or unavailable active network, or any exception, gives false.
                val networkinfo = cm.activeNetworkInfo
                if (networkinfo != null && networkinfo.isAvailable) {
                    isAvailable = true
                }
            } catch (_: Exception) {
            }
            return isAvailable
        }

        /**
         * 打开摄影机
         */
        @Throws(Exception::class)
        fun openCamera(activity: Activity, requestCode: Int, targetFile: File) {
            // Nothing is launched when external storage is not mounted, and the caller gets no
            // signal of that.
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            //判断是否有内存卡
            if (isSdCardMounted()) {
                val sdcard = Environment.getExternalStorageDirectory()
                val file = File(sdcard, "")
                if (!file.exists()) {
                    file.mkdirs()
                }
                // From Android N a content Uri from FileProvider is used. Its authority,
                // packageName plus ".fileprovider", must match a provider declared for the app,
                // and the read grant lets the camera app open it. Older releases pass a plain file
                // Uri.
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 通过 FileProvider 创建一个 content 类型的 Uri
                    val photoURI = FileProvider.getUriForFile(
                        activity, activity.packageName + ".fileprovider",
                        targetFile
                    )
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    photoURI
                } else {
                    Uri.fromFile(targetFile)
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                activity.startActivityForResult(intent, requestCode)
            }
        }

        /**
         * 打开系统相册进行照片选择
         */
        @SuppressLint("ShowToast")
        fun openGalleryPicker(context: Activity, requestCode: Int) {
            try {
                // The intent is started only when some app can handle it; otherwise, or on any
                // exception, nothing happens.
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )

                // 检查是否有符合条件的相册应用可用
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivityForResult(intent, requestCode)
                }
            } catch (_: Exception) {
                // 捕获其他运行时异常
            }
        }

    }

}
