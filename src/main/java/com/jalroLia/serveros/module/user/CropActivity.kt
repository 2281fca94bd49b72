/*
 * Loads the image named by the "path" extra, undoes its stored rotation off the main thread and
 * shows it in a zoomable view under a crop frame. On confirm, from Marshmallow on it first checks
 * the write-storage permission, then draws the crop frame view into a bitmap, writes it as a JPEG
 * cache file and returns that file's absolute path under "result" with RESULT_OK. Bitmap and file
 * work runs on the IO dispatcher in lifecycleScope, and view access switches to Main. A loading
 * state covers the screen during a save and is cleared only when saving fails.
 */
package com.jalroLia.serveros.module.user

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import org.lorletix.cytrituu.R
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.extension.isMarshmallowOrLater
import com.jalroLia.serveros.module.chat.getImageRotation
import app.util.CommonUtils
import com.jalroLia.serveros.widget.RectRelativeView
import com.jalroLia.serveros.widget.TouchImageView
import com.jalroLia.serveros.widget.TransLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.FileOutputStream

class CropActivity : BaseAct() {

    override fun getLayoutId() = R.layout.activity_crop

    override fun initViews() {}

    override fun initData() {
        val imagePath = intent.getStringExtra("path")
        lifecycleScope.launch(Dispatchers.IO) {
            // Decoding runs on IO so a large file does not block the UI thread.
            var bitmap = BitmapFactory.decodeFile(imagePath)
            // Undo the rotation stored with the image before showing it
            val rotation = imagePath?.getImageRotation() ?: null
            // A null rotation also passes this check and is then turned into a 0-degree rotation.
            if (rotation != 0) {
                val matrix = Matrix()
                matrix.postRotate((rotation ?: 0).toFloat())
                // The filtered copy swaps width and height for quarter turns: a 400x300 source
                // rotated by 90 becomes 300x400.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
            // Views may only be touched on the main thread, so the result is posted there.
            launch(Dispatchers.Main) {
                findViewById<TouchImageView>(R.id.ivCrop).setImageBitmap(bitmap)
            }
        }
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            saveWithPermission()
        }
    }

    /**
     * Captures only what the crop frame view shows, so the saved image matches what the user sees
     * inside the frame rather than the full source image.
     */
    @SuppressLint("StaticFieldLeak")
    fun save2Cache() {
        findViewById<TransLayout>(R.id.transLayout).showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Draw the crop area into a bitmap and store it as a JPEG cache file
                val bitmap = withContext(Dispatchers.Main) {
                    // The bitmap is sized to the crop view's pixel size, and View.draw paints the
                    // view and its children into it. This step runs on Main because it reads and
                    // draws views.
                    Bitmap.createBitmap(findViewById<RectRelativeView>(R.id.cropRect).width, findViewById<RectRelativeView>(R.id.cropRect).height, Bitmap.Config.ARGB_8888).also { bmp ->
                        val canvas = Canvas(bmp)
                        findViewById<RectRelativeView>(R.id.cropRect).draw(canvas)
                    }
                }
                val newFile = CommonUtils.Helper.createImageCacheFile(applicationContext)
                try {
                    val fileOutputStream = FileOutputStream(newFile)
                    // Quality 70 on a 0 to 100 scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream)
                    fileOutputStream.close()
                    bitmap.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                    bitmap.recycle()
                    throw e
                }
                val result = newFile.absolutePath
                setResult(RESULT_OK, Intent().putExtra("result", result))
                finish()
            } catch (e: Throwable) {
                launch(Dispatchers.Main) {
                    showToast("保存错误")
                    findViewById<TransLayout>(R.id.transLayout).showContent()
                }
            }
        }
    }

    /**
     * When the permission is missing, this method only sends the request with code 0 and does not
     * call save2Cache.
     */
    fun saveWithPermission() {
        if (isMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0
            )
            else {
                save2Cache()
            }
        } else {
            save2Cache()
        }
    }

}
