/*
 * Base for the storage uploaders: each subclass implements upload and calls resolveUploadPath
 * before sending. resolveUploadPath reads only the image bounds and returns non-WebP paths
 * unchanged. For WebP files, it decodes, downsamples when needed and writes a JPEG copy into the
 * image cache directory.
 */
package app.base.callback

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.util.CommonUtils
import app.util.callback.UploadCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

abstract class UploaderBase {

    @Throws(IOException::class)
    abstract fun upload(bucketName: String, path: String, fileName: String, endPoint: String?, listener: UploadCallback)

    @Throws(IOException::class)
    fun resolveUploadPath(context: Context?, path: String): String {
        val bounds = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // A bounds-only decode reads the header without allocating pixels; files that cannot be
        // decoded leave outMimeType null and are returned unchanged.
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outMimeType != "image/webp") return path

        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Invalid WebP dimensions")

        val appContext = context ?: throw IOException("Missing context for WebP conversion")
        val outputFile = CommonUtils.helper.createImageCacheFile(appContext)
        val outputDir = outputFile.parentFile ?: throw IOException("Missing image cache directory")
        // The second isDirectory check covers the directory being created elsewhere between the
        // first check and mkdirs.
        if (!outputDir.isDirectory && !outputDir.mkdirs() && !outputDir.isDirectory) {
            throw IOException("Cannot create image cache directory")
        }
        // Only the cache file's name is reused, with a .jpg extension, so cache file x.tmp becomes
        // x.jpg in the same directory.
        val convertedFile = File(outputDir, outputFile.nameWithoutExtension + ".jpg")

        bounds.inJustDecodeBounds = false
        bounds.inSampleSize = 1
        val maxSide = maxOf(bounds.outWidth, bounds.outHeight)
        // Doubles the sample size until the longest side is at most 2048 times it. For a 5000 px
        // side, 5000 > 4096 at size 2 but fits at size 4, so the image decodes at about 1250 px.
        while (maxSide.toLong() > 2048L * bounds.inSampleSize) {
            bounds.inSampleSize *= 2
        }
        val bitmap = BitmapFactory.decodeFile(path, bounds) ?: throw IOException("Cannot decode WebP")
        try {
            FileOutputStream(convertedFile).use { output ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)) {
                    throw IOException("Cannot convert WebP")
                }
            }
        } catch (error: Throwable) {
            bitmap.recycle()
            convertedFile.delete()
            throw error
        }
        bitmap.recycle()
        return convertedFile.absolutePath
    }
}
