/*
 * Built with with(context), configured by the chained setters and run by launch. launch calls
 * onStart on the caller's thread and works through the list on one new background thread. It then
 * posts onSuccess with that same list, or onError with the failure, to the main thread. Each still
 * image is downsampled by a power of two, turned by its orientation and written as a JPEG at the
 * set quality into targetDir, or into the app cache folder when none is set.
 */
package app.base.picker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import com.jalroLia.serveros.entity.PhotoData
import java.io.File
import java.io.FileOutputStream

/**
 * Compresses picked gallery images off the main thread into JPEG copies and sets each item's
 * compressPath. Videos and GIFs are passed through unchanged. The items' orientation is applied.
 */
class ImageCompressor private constructor(private val context: Context) {
    private var photos: ArrayList<PhotoData> = arrayListOf()
    private var quality = 80
    private var targetDir: String? = null
    private var listener: CompressListener? = null

    fun load(list: ArrayList<PhotoData>) = apply { photos = list }
    fun setQuality(quality: Int) = apply { this.quality = quality }
    fun setTargetDir(dir: String?) = apply { targetDir = dir }
    fun setListener(listener: CompressListener) = apply { this.listener = listener }

    fun launch() {
        val main = Handler(Looper.getMainLooper())
        listener?.onStart()
        Thread {
            try {
                val dir = File(targetDir ?: context.cacheDir.absolutePath).apply { mkdirs() }
                // Types containing "video" or "gif", in any case, keep compressPath untouched. The
                // timestamp plus the index keeps file names distinct within one run.
                photos.forEachIndexed { i, photo ->
                    if (!photo.type.contains("video", true) && !photo.type.contains("gif", true)) {
                        photo.compressPath = compress(photo, File(dir, "compress_${System.currentTimeMillis()}_$i.jpg"))
                    }
                }
                main.post { listener?.onSuccess(photos) }
            } catch (e: Throwable) {
                // Any error ends the whole batch; items already done keep their new compressPath.
                main.post { listener?.onError(e) }
            }
        }.start()
    }

    private fun compress(photo: PhotoData, out: File): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(photo.path, bounds)
        var sample = 1
        // Doubles sample while the longer side divided by twice the sample is still at least 1920.
        // For a 4000 px side, 4000/2 = 2000 gives sample 2, then 4000/4 = 1000 stops, so the image
        // decodes at 2000 px. Unreadable bounds of -1 skip the loop, and the null decode below
        // throws.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
        var bitmap = BitmapFactory.decodeFile(photo.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalStateException("cannot decode ${photo.path}")
        if (photo.orientation != 0) {
            val m = Matrix().apply { postRotate(photo.orientation.toFloat()) }
            // Rotation builds a new bitmap from the decoded one, and that new bitmap is what gets
            // written.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
        }
        // The use block closes the stream even when compress throws.
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return out.absolutePath
    }

    companion object {
        private const val MAX_SIDE = 1920

        fun with(context: Context) = ImageCompressor(context)
    }
}
