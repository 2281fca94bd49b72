/*
 * A full-screen picture viewer that takes one image path from the launching intent, shows it in a
 * ViewPager page and closes on tap or swipe-back. Each page holds a PhotoView and a
 * SubsamplingScaleImageView. GIFs load straight into the PhotoView. Other images are first
 * downloaded to a file, and FileLoadListener then picks one of the two views by image size. A long
 * press on either view opens a save dialog that downloads the image after a storage permission
 * check, and the swipe layout fades its black background as the page is dragged away.
 */
package com.jalroLia.serveros.module.chat

import android.Manifest
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.gw.swipeback.SwipeBackLayout
import com.jalroLia.serveros.core.BaseNormalActivity
import com.jalroLia.serveros.extension.downPic
import androidx.core.app.ActivityCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.base.AnimRes
import app.base.dialog.SavePicDialog
import app.chat.util.ChatMsgUtils as ImageUrl
import com.bumptech.glide.RequestBuilder
import java.io.File

class ShowPicActivity : BaseNormalActivity() {
    /**
     * Backs the pager's count and pages. initListeners adds at most one entry, so an intent
     * without a "path" extra leaves the pager empty.
     */
    val list: ArrayList<String> by lazy {
        arrayListOf()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so the exit animation replaces the default close transition;
        // 0 means the screen returned to gets no enter animation.
        overridePendingTransition(
            0,
            AnimRes.exit
        )
    }

    override fun getLayoutId(): Int {
        return app.base.LayoutIds.activityShowPic
    }

    override fun initViews() {
        window.navigationBarColor = Color.BLACK
        findViewById<SwipeBackLayout>(app.base.ViewIds.swipeBackLayout).setDirectionMode(4)
    }

    override fun initData() {
        findViewById<SwipeBackLayout>(app.base.ViewIds.swipeBackLayout).setSwipeBackListener(object :
            SwipeBackLayout.OnSwipeBackListener {
            override fun onViewSwipeFinished(view: View, i: Boolean) {
                // finish runs only when the boolean passed in is true; otherwise the activity
                // stays open.
                if (i) {
                    finish()
                }
            }

            // Background alpha falls as swipeBackFraction rises: 0 gives 255, 0.5 gives 127, so the
            // screen behind shows through while dragging.
            override fun onViewPositionChanged(view: View, swipeBackFraction: Float, swipeBackFactor: Float) {
                findViewById<SwipeBackLayout>(app.base.ViewIds.swipeBackLayout).setBackgroundColor(
                    Color.argb(
                        (255 * (1 - swipeBackFraction)).toInt(),
                        0,
                        0,
                        0
                    )
                )
            }
        })
    }

    override fun initListeners() {
        val stringExtra = intent.getStringExtra("path")
        stringExtra?.let { list.add(it) }
        findViewById<ViewPager>(app.base.ViewIds.viewPager).adapter = ImgAdapter()
    }

    inner class ImgAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return list.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the inflated page view itself as the key, so an identity
            // comparison is enough here.
            return view === obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = View.inflate(this@ShowPicActivity, app.base.LayoutIds.itemShowPic, null)
            val progressBar = itemView.findViewById<ProgressBar>(app.base.ViewIds.progressBar)
            val scaleImageView =
                itemView.findViewById<SubsamplingScaleImageView>(app.base.ViewIds.scaleImageView)
            scaleImageView.orientation = SubsamplingScaleImageView.ORIENTATION_USE_EXIF
            scaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM)
            val picView = itemView.findViewById<PhotoView>(app.base.ViewIds.ivPic)
            picView.scaleType = ImageView.ScaleType.FIT_CENTER
            // Strips any query string so the GIF check and the save path see the bare path. For
            // example, "x/a.gif?w=200" becomes "x/a.gif".
            val path = if (list[position].contains("?")) {
                list[position].substring(0, list[position].indexOf("?"))
            } else {
                list[position]
            }
            //判读是否是gif图
            if (path.contains(".gif")) {
                // GIFs skip the size check and load as a drawable into the PhotoView. This request
                // uses the full entry, query included.
                Glide
                    .with(this@ShowPicActivity)
                    .applyDefaultRequestOptions(RequestOptions().placeholder(0))
                    .load(ImageUrl.rewriteCdnUrl(list[position]))
                    .listener(ProgressHideListener(progressBar))
                    .into(picView)
            } else {
                // The main request downloads the query-stripped, CDN-rewritten URL to a file. If
                // it fails, the error request below retries the raw entry, query included, through
                // the application context.
                val request: RequestBuilder<File> = Glide
                    .with(this@ShowPicActivity)
                    .applyDefaultRequestOptions(RequestOptions())
                    .asFile()
                    .load(ImageUrl.rewriteCdnUrl(path))
                val thumbnail: RequestBuilder<File> = Glide
                    .with(applicationContext)
                    .asFile()
                    .load(list[position])
                // preload() gives the requests no view target, so the image is displayed only
                // through FileLoadListener. The main request and the fallback request each get
                // their own listener instance.
                request
                    .error(thumbnail.listener(createLoadListener(progressBar, picView, scaleImageView)))
                    .listener(createLoadListener(progressBar, picView, scaleImageView))
                    .preload()
            }
            container.addView(itemView)
            picView.setOnClickListener {
                finish()
            }
            scaleImageView.setOnClickListener {
                finish()
            }
            // Both views open the same dialog, and each save uses the query-stripped path rather
            // than the full entry.
            picView.setOnLongClickListener {
                SavePicDialog(this@ShowPicActivity).setOnSaveClickListener { view ->
                    savePicture(this@ShowPicActivity, path, view)
                }.show()
                true
            }
            scaleImageView.setOnLongClickListener {
                SavePicDialog(this@ShowPicActivity).setOnSaveClickListener { view ->
                    saveImage(this@ShowPicActivity, path, view)
                }.show()
                true
            }
            return itemView

        }

        private fun savePicture(activity: ShowPicActivity, path: String, view: View) {
            // When isAndroidOreo() is true and the write permission is denied, this only requests
            // the permission with request code 0, and nothing is downloaded on this press.
            // Otherwise downPic fetches the rewritten URL and shows its result string as a toast.
            if (isAndroidOreo()) {
                if (activity.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        0
                    )
                } else {
                    activity.downPic(ImageUrl.rewriteCdnUrl(path)
                    ) { str: String -> activity.showToast(str) }
                }
            } else {
                activity.downPic(ImageUrl.rewriteCdnUrl(path)
                ) { str: String -> activity.showToast(str) }
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            super.destroyItem(container, position, obj)
            // Removing the page view undoes the addView in instantiateItem, so the pager does not
            // keep stale pages in the container.
            container.removeView(obj as View)
        }

        private fun createLoadListener(
            view: View,
            picView: ImageView,
            scaleImageView: SubsamplingScaleImageView
        ) = FileLoadListener(
            view, this@ShowPicActivity, picView,
            scaleImageView
        )

        /**
         * Same flow as savePicture, reached from the tiled view's long press.
         */
        private fun saveImage(activity: ShowPicActivity, path: String, view: View) {
            if (isAndroidOreo()) {
                if (activity.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        0
                    )
                } else {
                    activity.downPic(ImageUrl.rewriteCdnUrl(path), {
                activity.showToast(it)
            })
        }
    } else {
        activity.downPic(ImageUrl.rewriteCdnUrl(path), {
                activity.showToast(it)
            })
    }
}
    }
}
