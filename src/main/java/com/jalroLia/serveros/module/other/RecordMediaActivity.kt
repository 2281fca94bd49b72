/*
 * Hosts a JCameraView in the flCamera container and hands the files it reports back to the caller.
 * A bitmap given to callback a is saved as a JPEG and returned with type 1. A file given to
 * callback b is returned with type 2 unless it is smaller than 100 KB. EventBus registration spans
 * initListeners to onDestroy, and a posted event rebuilds the camera view.
 */
package com.jalroLia.serveros.module.other

import android.content.Intent
import android.graphics.Bitmap
import android.widget.FrameLayout
import com.cjt2325.cameralibrary.JCameraView
import com.jalroLia.serveros.core.BaseEmptyActivity
import app.base.LayoutIds
import app.base.ViewIds
import f.e.a.i.c_2
import f.e.a.i.d_2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream

class RecordMediaActivity : BaseEmptyActivity() {


    /**
     * Replaced by a new instance each time openCamera runs. The callbacks and lifecycle methods
     * reach the current one through safe calls.
     */
    private var cameraView: JCameraView? = null

    override fun getLayoutId(): Int = LayoutIds.activityRecordMedia

    override fun initListeners() {
        EventBus.getDefault().register(this)
    }

    override fun initViews() {
        openCamera()
    }

    override fun initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cameraEvent(event: f.e.a.h.a) {
        try {
            // Clearing first leaves the container holding only the newly built camera view. Any
            // exception during the rebuild is swallowed.
            findViewById<FrameLayout>(ViewIds.flCamera).removeAllViews()
            openCamera()
        } catch (e: Exception) {
        }

    }

    fun openCamera() {
        cameraView = JCameraView(this)
        cameraView?.setRes(15000)
        findViewById<FrameLayout>(ViewIds.flCamera).addView(cameraView)
        // The app-specific external files root, which can be null when that storage is
        // unavailable. It is passed on as is.
        val path = getExternalFilesDir("")?.absolutePath
        cameraView?.setSaveVideoPath(path)
        cameraView?.setMediaQuality(2000000)
        cameraView?.setFeatures(259)
        cameraView?.setJCameraLisenter(object : d_2 {
            override fun a(bitmap: Bitmap?) {
                //获取图片bitmap
                try {
                    // Images go into a .cache/image subfolder, created on demand, and each file is
                    // named after System.currentTimeMillis with a .jpg suffix.
                    val file = File(getExternalFilesDir(""), ".cache/image")
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    //文件路径
                    val file1 = File(file, System.currentTimeMillis().toString() + ".jpg")
                    //开启输出流
                    val fileOutputStream = FileOutputStream(file1)
                    if (bitmap != null) {
                        //以 JPEG 格式写入文件
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                    }
                    //关闭输出流
                    fileOutputStream.close()
                    //把拍摄的图片返回回去
                    setResult(
                        RESULT_OK, Intent().putExtra("path", file1.absolutePath)
                            .putExtra("type", 1)
                    )
                    //关闭该界面
                    finish()
                } catch (e: Exception) {
                    // Any failure while creating or writing the file ends the screen with
                    // RESULT_CANCELED and no data.
                    showToast("保存图片失败")
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }

            override fun b(url: String?, firstFrame: Bitmap?) {
                try {
                    val file = File(url!!)
                    // 1024 * 100 = 102400 bytes. A smaller file shows a toast, calls x() on the
                    // view and returns without a result, so the screen stays open. If the check
                    // throws, for instance on a null url, the exception is ignored and the result
                    // below is still set.
                    if (file.length() < 1024 * 100) {
                        showToast("录制时间过短")
                        cameraView?.x()
                        return
                    }
                } catch (e: Exception) {
                }
                setResult(
                    RESULT_OK, Intent().putExtra("path", url)
                        .putExtra("type", 2)
                )
                //关闭该界面
                finish()
            }
        })

        cameraView?.setErrorLisenter(ErrorListener())

        cameraView?.setLeftClickListener { onLeftClick() }

        cameraView?.setRightClickListener { onRightClick() }
    }

    override fun onPause() {
        super.onPause()
        if (null != cameraView) {
            cameraView?.A()
        }
    }

    override fun onResume() {
        super.onResume()
        if (null != cameraView) {
            cameraView?.B()
        }
    }

    /**
     * 左按钮点击回调
     */
    private fun onLeftClick() {
        finish()
    }

    /**
     * 右按钮点击回调
     */
    private fun onRightClick() {
        finish()
    }


    class ErrorListener : c_2 {

        override fun a() {
        }

        override fun b() {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
