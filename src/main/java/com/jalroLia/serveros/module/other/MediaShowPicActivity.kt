/*
 * Shows a swipeable full-screen pager of the image and video messages stored under the intent's
 * "key" extra. initListeners loads the list from DbDao, onMessagesLoaded stores it in messages and
 * picks the first page, and ImgAdapter builds every page from that shared list. Image pages fetch
 * the file through Glide, then show it in a PhotoView or a SubsamplingScaleImageView depending on
 * its size relative to the screen. Video pages configure MediaGsyPlayer through the shared
 * playerConfig. Swiping the SwipeBackLayout fades and shrinks the content and closes the activity
 * once the swipe completes, while long presses and the download button save media.
 */
package com.jalroLia.serveros.module.other

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.gw.swipeback.SwipeBackLayout
import org.lorletix.cytrituu.R
import com.jalroLia.serveros.core.BaseNormalActivity
import com.jalroLia.serveros.db.DbDao
import app.dialog.TitleDialog
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.extension.downPic
import com.jalroLia.serveros.extension.downVideo
import com.jalroLia.serveros.extension.isMarshmallowOrLater
import com.jalroLia.serveros.module.chat.getImageRotation
import app.chat.util.rewriteCdnUrl
import app.util.CommonUtils
import app.base.callback.UrlChecker
import com.jalroLia.serveros.widget.MediaGsyPlayer
import com.jalroLia.serveros.widget.TransLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.File
import rx.android.schedulers.AndroidSchedulers

class MediaShowPicActivity : BaseNormalActivity() {
    /**
     * Null until the DbDao query delivers; ImgAdapter reads it for its page count and for every
     * page, and the adapter is only attached after it is set.
     */
    private var messages: List<MsgBean>? = null
    /**
     * Request headers given to the video player through setMapHeadData in the init block; this
     * property must stay declared above init so it is filled before playerConfig reads it.
     */
    var headers: HashMap<String, String> = HashMap()
    /**
     * Assigned in the init block rather than here; one builder serves every video page, and each
     * page sets its own URL before calling build.
     */
    private var playerConfig: f.p.a.k.a
    /**
     * Calls f.p.a.c_2.s() on pause; onResume calls t(false) on the same object, and finish and
     * page changes also call s().
     */
    override fun onPause() {
        super.onPause()
        f.p.a.c_2.s()
    }

    override fun onResume() {
        super.onResume()
        f.p.a.c_2.t(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.mediaShowPic
    }

    override fun initListeners() {
        try {
            // Optional message id used to choose the first page, while "key" selects which stored
            // media messages are shown.
            val mid = intent.getStringExtra("mid")
            val objectsKey = intent.getStringExtra("key")
            // Without a key there is nothing to query, so the activity shows an error toast and
            // closes before touching the database.
            if (objectsKey.isNullOrEmpty()) {
                showToast("数据异常")
                finish()
                return
            }
            // Each emission of the Rx query is moved to the main thread because onMessagesLoaded
            // touches the ViewPager; if any step of the ?. chain yields null, no subscription is
            // made and the pager stays empty.
            DbDao.getInstance(applicationContext).getMediaMsgsRx(objectsKey)?.list()?.observeOn(AndroidSchedulers.mainThread())?.subscribe { messages ->
                this.onMessagesLoaded(mid, messages)
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Wires the page listener and the swipe-back feedback here; the pager gets its adapter later,
     * in onMessagesLoaded.
     */
    override fun initData() {
        (findViewById<ViewPager>(R.id.viewPager)).addOnPageChangeListener(PageChangeListener())
        findViewById<SwipeBackLayout>(R.id.swipeBack).setSwipeBackListener(object :
            SwipeBackLayout.OnSwipeBackListener {
            override fun onViewPositionChanged(mView: View?, swipeBackFraction: Float, swipeBackFactor: Float) {
                // Worked example: at swipeBackFraction 0.5 alpha is 0.5, the black background gets
                // alpha 127 and the content scales to 0.5; at 0.9 alpha is 0.1, but the scale is
                // held at the 0.3 floor.
                val alpha = 1 - swipeBackFraction
                findViewById<SwipeBackLayout>(R.id.swipeBack).setBackgroundColor(Color.argb((255 * alpha).toInt(), 0, 0, 0))
                var sca = alpha
                if (alpha < 0.3f) {
                    sca = 0.3f
                }
                // Any exception from the lookup or the scaling is swallowed, so the background
                // fade above still applies.
                try {
                    findViewById<TransLayout>(R.id.transLayout).scaleX = sca
                    findViewById<TransLayout>(R.id.transLayout).scaleY = sca
                } catch (_: Exception) {
                }
            }

            override fun onViewSwipeFinished(mView: View?, isEnd: Boolean) {
                // Finishes only when isEnd is true; otherwise the activity stays open.
                if (isEnd) finish()

            }
        })
    }

    override fun initViews() {
        findViewById<SwipeBackLayout>(R.id.swipeBack).setDirectionMode(4)
    }

    /**
     * Runs at construction, before onCreate, and after headers is filled because it is declared
     * later, so the built config carries both header entries.
     */
    init {
        headers["referer"] = "https://oss-android.cdn.example"
        headers["allowCrossProtocolRedirects"] = "true"
        playerConfig = f.p.a.k.a()
            .setIsTouchWiget(false)
            .setCacheWithPlay(true)
            .setRotateViewAuto(false)
            .setLockLand(true)
            .setMapHeadData(headers)
            .setShowFullAnimation(true)
            .setNeedLockFull(true)
    }

    private fun onMessagesLoaded(mid: String?, messages: List<MsgBean>?) {
        this.messages = messages
        var index = 0
        if (!messages.isNullOrEmpty()) {
            // The intent's index counts from the other end of the list, so it is mirrored: with 5
            // messages and index 1 the pager opens at 5 - 1 - 1 = 3, and with no messages it stays
            // 0.
            index = messages.size - 1 - intent.getIntExtra("index", 0)
        }
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = ImgAdapter()
        // A given mid takes priority over the index: the last message with that mid is selected,
        // and the computed index is used only when messages is null.
        if (mid.isNullOrEmpty()) {
            viewPager.currentItem = index
        } else {
            viewPager.currentItem =
                messages?.indexOfLast { it.mid == mid } ?: index
        }
    }

    /**
     * Builds one page per message; pages are inflated on demand and removed in destroyItem, so
     * listeners and Glide requests are set up again each time a page is instantiated.
     */
    inner class ImgAdapter : PagerAdapter() {
        /**
         * A null list gives 0 pages, which is why instantiateItem can use messages!! for any
         * position it is asked for.
         */
        override fun getCount(): Int = messages?.size ?: 0
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = View.inflate(this@MediaShowPicActivity, R.layout.itemMediaPage, null)
            val imgContainer = view.findViewById<View>(R.id.imageContainer)
            val videoContainer = view.findViewById<View>(R.id.videoContainer)
            // Only content_type "img" gets the image container; every other type is treated as
            // video.
            val isImg = messages!![position].content_type == "img"
            if (isImg) {
                imgContainer.setVisibility(View.VISIBLE)
                videoContainer.setVisibility(View.GONE)
                val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
                val scaleImage = view.findViewById<SubsamplingScaleImageView>(R.id.scaleImage)
                scaleImage.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF)
                scaleImage.setMinimumScaleType(3)
                val photoView = view.findViewById<PhotoView>(R.id.photoView)
                photoView.scaleType = ImageView.ScaleType.FIT_CENTER
                // Chooses localAudioPath when it is non-empty and either content is not a network
                // URL or localAudioPath itself is not one; otherwise content is used. Example: an
                // http content with a local localAudioPath gives localAudioPath, and an empty
                // localAudioPath gives content.
                val imagePath = if (!UrlChecker.isNetworkUrl(messages!![position].content)
                    && !TextUtils.isEmpty(messages!![position].localAudioPath)
                ) {
                    messages!![position].localAudioPath
                } else if (!TextUtils.isEmpty(messages!![position].localAudioPath) && !UrlChecker.isNetworkUrl(
                        messages!![position].localAudioPath
                    )
                ) {
                    messages!![position].localAudioPath
                } else {
                    messages!![position].content
                }
                // Any path containing ".gif" goes straight into the PhotoView as a drawable, so
                // the only follow-up work is hiding the progress bar.
                if (imagePath.contains(".gif")) {
                    Glide.with(this@MediaShowPicActivity)
                        .applyDefaultRequestOptions(RequestOptions().placeholder(0))
                        .load(rewriteCdnUrl(imagePath))
                        .listener(ProgressHideListener(progressBar))
                        .into(photoView)
                } else {
                    // Other images are fetched as files so their pixel size can be read before
                    // choosing a viewer; the CDN-rewritten URL is tried first.
                    val imageRequest =
                        Glide.with(this@MediaShowPicActivity).applyDefaultRequestOptions(RequestOptions()).asFile()
                            .load(rewriteCdnUrl(imagePath))
                    // Loads imagePath without rewriting and is used only as the error fallback of
                    // imageRequest.
                    val thumbnailRequest =
                        Glide.with(this@MediaShowPicActivity).asFile()
                            .load(imagePath)
                    // preload() starts the download without a view target, so the listeners do all
                    // the display work: ProgressImageLoadListener for the rewritten URL and
                    // ImageLoadListener for the fallback.
                    imageRequest.error(
                        thumbnailRequest
                            .listener(
                                ImageLoadListener(
                                    progressBar,
                                    this@MediaShowPicActivity,
                                    photoView,
                                    scaleImage
                                )
                            )
                    )
                        .listener(
                            ProgressImageLoadListener(
                                progressBar,
                                this@MediaShowPicActivity,
                                photoView,
                                scaleImage
                            )
                        )
                        .preload()
                }
                //点击取消view
                photoView.setOnClickListener { view -> this.onPhotoClick(view) }
                // A tap on either viewer closes the activity through the overridden finish.
                scaleImage.setOnClickListener { view -> this.onScaleImageClick(view) }
                //长按保存图片
                photoView.setOnLongClickListener { view -> this.onPhotoLongClick(imagePath, view) }
                // A long press on either viewer opens a dialog that saves the same imagePath this
                // page resolved.
                scaleImage.setOnLongClickListener { view ->
                    this.onScaleImageLongClick(
                        imagePath,
                        view
                    )
                }

            } else {
                // The video branch hides the image viewers and sets up the player and the download
                // button instead.
                imgContainer.setVisibility(View.GONE)
                videoContainer.setVisibility(View.VISIBLE)
                //增加封面
                val media = view.findViewById<MediaGsyPlayer>(R.id.mediaPlayer)
                media.getBackButton().setVisibility(View.GONE)
                media.getTitleTextView().setVisibility(View.GONE)
                media.getFullscreenButton().setVisibility(View.GONE)
                if (!TextUtils.isEmpty(messages!![position].remark)) {
                    // The cover is loaded only when remark is non-empty; remark and content are
                    // passed to loadCover as they stand.
                    media.loadCover(messages!![position].remark, messages!![position].content)
                }
                // The shared builder is pointed at this page's rewritten URL and applied to this
                // page's player.
                playerConfig.setUrl(rewriteCdnUrl(messages!![position].content))
                    .build(media)
                // Download is offered only for network URLs whose file name, taken from content by
                // getFileNameFromPath, is not already in the external Downloads directory; local
                // videos keep fileExist true, which hides the button.
                val isShow = UrlChecker.isNetworkUrl(rewriteCdnUrl(messages!![position].content))
                val btnDownload = view.findViewById<View>(R.id.downloadButton)
                var fileExist = true
                if (isShow) {
                    val directory = File(
                        Environment.getExternalStorageDirectory(),
                        Environment.DIRECTORY_DOWNLOADS
                    )
                    val savePath =
                        CommonUtils.helper.getFileNameFromPath(messages!![position].content)
                    val targetFile = File(directory, savePath)
                    fileExist = targetFile.exists()
                }
                btnDownload.setVisibility(if (fileExist) View.GONE else View.VISIBLE)
                // saveImage downloads this page's content through downVideo.
                btnDownload.setOnClickListener { v -> saveImage(position, v) }
            }
            // The inflated root is both added to the container and returned as the page key, which
            // isViewFromObject compares by equality.
            container.addView(view)
            return view
        }

        /**
         * Removes the same view that instantiateItem returned.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * On Marshmallow or later, a missing storage permission triggers a request with code 0x99
         * and returns without downloading, so the user must press again after granting it.
         */
        private fun saveImage(pos: Int, v: View) {
            val activity = this@MediaShowPicActivity
            if (isMarshmallowOrLater()) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        0x99
                    )
                    return
                }
            }
            applicationContext.downVideo(messages!![pos].content) {
                // The download callback can arrive after the activity is destroyed, so a destroyed
                // lifecycle suppresses the toast; otherwise runOnUiThread posts the toast to the
                // main thread.
                if (activity.lifecycle.currentState == Lifecycle.State.DESTROYED)
                    return@downVideo
                activity.runOnUiThread { activity.showToast("下载成功") }
            }
        }

        /**
         * Both tap handlers ignore the view and go through the overridden finish below.
         */
        private fun onPhotoClick(view: View) {
            finish()
        }

        private fun onScaleImageClick(view: View) {
            finish()
        }

        /**
         * Returns true so the long press is consumed and the dialog is the only response.
         */
        private fun onPhotoLongClick(imagePath: String, view: View): Boolean {
            TitleDialog(this@MediaShowPicActivity)
                .setClickListener { v -> downloadPhoto(imagePath, v) }
                .show()
            return true
        }

        /**
         * When isAndroidOreo() holds and the storage permission is denied, only a permission
         * request with code 0 is made; in every other case downPic fetches the CDN-rewritten path
         * and its callback message is shown as a toast.
         */
        private fun downloadPhoto(imagePath: String, view: View) {
            val activity = this@MediaShowPicActivity
            if (activity.isAndroidOreo()) {
                if (activity.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        0
                    )
                } else {
                    activity.downPic(rewriteCdnUrl(imagePath)) {
                        activity.showToast(it)

                    }
                }
            } else {
                activity.downPic(rewriteCdnUrl(imagePath)) {
                    activity.showToast(it)

                }
            }
        }

        /**
         * Uses the same dialog and download flow as onPhotoLongClick, for the subsampling view.
         */
        private fun onScaleImageLongClick(imagePath: String, view: View): Boolean {
            TitleDialog(this@MediaShowPicActivity)
                .setClickListener { v -> downloadScaleImage(imagePath, v) }
                .show()
            return true
        }

        /**
         * Follows downloadPhoto step for step.
         */
        private fun downloadScaleImage(imagePath: String, view: View) {
            val activity = this@MediaShowPicActivity
            if (activity.isAndroidOreo()) {
                if (activity.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        0
                    )
                } else {
                    activity.downPic(rewriteCdnUrl(imagePath)) {
                        activity.showToast(it)

                    }
                }
            } else {
                activity.downPic(rewriteCdnUrl(imagePath)) {
                    activity.showToast(it)

                }
            }
        }

        /**
         * Listener for the primary CDN request: it hides the progress bar, then shows the
         * downloaded file in whichever viewer suits its size.
         */
        inner class ProgressImageLoadListener(
            private val progressBar: ProgressBar,
            private val activity: MediaShowPicActivity,
            private val photoView: PhotoView,
            private val scaleImage: SubsamplingScaleImageView,
        ) : RequestListener<File> {
            override fun onResourceReady(
                resource: File?,
                model: Any?,
                target: Target<File>,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                progressBar.setVisibility(View.GONE)
                val options = BitmapFactory.Options()
                // inJustDecodeBounds reads only the width and height into options, without
                // allocating the bitmap.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(resource?.absolutePath, options)
                val imgWidth = options.outWidth * 1F
                val imgHeight = options.outHeight * 1F
                val bean = CommonUtils.helper
                // Dimensions are divided by the screen size from CommonUtils.helper. Example: a
                // 2000x3000 image on a 1080x2340 screen gives ratios 1.85 and 1.28, both under 2,
                // so PhotoView is used; a 4000x3000 image gives 3.7 and goes to the tiled viewer.
                val bWidth = imgWidth / bean.getScreenWidth(activity)
                val bHeight = imgHeight / bean.getScreenHeight(activity)
                if (bWidth < 2.0f && bHeight < 2.0f) {
                    photoView.setVisibility(View.VISIBLE)
                    scaleImage.setVisibility(View.GONE)
                    // Int.MIN_VALUE is Glide's SIZE_ORIGINAL, so the bitmap is decoded at full
                    // size rather than fitted to the view.
                    Glide.with(activity)
                        .applyDefaultRequestOptions(
                            RequestOptions()
                                .override(Int.MIN_VALUE)
                        )
                        .asBitmap()
                        .apply(
                            RequestOptions()
                                .placeholder(org.lorletix.cytrituu.R.drawable.image_place_holder_preview)
                        )
                        .load(resource)
                        .into(photoView)
                } else {
                    scaleImage.setVisibility(View.VISIBLE)
                    photoView.setVisibility(View.GONE)
                    // Large images are tiled from the file path, with the value from
                    // getImageRotation passed as the orientation of the initial ImageViewState.
                    scaleImage.setImage(
                        ImageSource.uri(resource!!.absolutePath).tiling(true),
                        ImageViewState(
                            0f,
                            PointF(),
                            resource.absolutePath.getImageRotation()
                        )
                    )
                }
                // Returning false lets Glide still deliver the file to the preload target.
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<File>,
                isFirstResource: Boolean,
            ): Boolean {
                // On failure this only hides the progress bar; the error fallback request then
                // runs under ImageLoadListener.
                progressBar.setVisibility(View.GONE)
                return false
            }
        }

        /**
         * Listener for the fallback request on the raw path; it applies the same size rule as
         * ProgressImageLoadListener, and its bitmap load also sets an error drawable.
         */
        inner class ImageLoadListener(
            private val progressBar: ProgressBar,
            private val activity: MediaShowPicActivity,
            private val photoView: PhotoView,
            private val scaleImage: SubsamplingScaleImageView
        ) : RequestListener<File> {
            override fun onResourceReady(
                resource: File?,
                model: Any?,
                target: Target<File>,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(resource?.absolutePath, options)
                val imgWidth = options.outWidth * 1.0f
                val imgHeight = options.outHeight * 1.0f
                val bean = CommonUtils.helper
                val bWidth = imgWidth / bean.getScreenWidth(activity)
                val bHeight = imgHeight / bean.getScreenHeight(activity)
                // Both branches return false, so Glide's normal delivery continues either way.
                return if (bWidth < 2.0f && bHeight < 2.0f) {
                    photoView.setVisibility(View.VISIBLE)
                    scaleImage.setVisibility(View.GONE)
                    Glide.with(activity)
                        .applyDefaultRequestOptions(
                            RequestOptions()
                                .override(Int.MIN_VALUE)
                        )
                        .asBitmap()
                        .apply(
                            RequestOptions()
                                .error(org.lorletix.cytrituu.R.drawable.image_place_holder_preview)
                                .placeholder(org.lorletix.cytrituu.R.drawable.image_place_holder_preview)
                        )
                        .load(resource)
                        .into(photoView)
                    false
                } else {
                    scaleImage.setVisibility(View.VISIBLE)
                    photoView.setVisibility(View.GONE)
                    scaleImage.setImage(
                        ImageSource.uri(resource!!.absolutePath).tiling(true),
                        ImageViewState(
                            0f,
                            PointF(),
                            resource.absolutePath.getImageRotation()
                        )
                    )
                    false
                }
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<File>,
                isFirstResource: Boolean,
            ): Boolean {
                // Hides the progress bar when the fallback load also fails.
                progressBar.setVisibility(View.GONE)
                return false
            }
        }

        /**
         * Used only for GIF loads; it hides the progress bar on success or failure and returns
         * false so the drawable still reaches the PhotoView.
         */
        inner class ProgressHideListener(private val progressBar: ProgressBar) :
            RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                progressBar.setVisibility(View.GONE)
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean,
            ): Boolean {
                progressBar.setVisibility(View.GONE)
                return false
            }
        }
    }

    /**
     * Hides the pager and calls f.p.a.c_2.s() before finishing, then f.p.a.c_2.u() after; each
     * call sits in its own try so an exception never stops the activity from closing.
     */
    override fun finish() {
        try {
            (findViewById<ViewPager>(R.id.viewPager)).visibility = View.GONE
            f.p.a.c_2.s()
        } catch (_: Exception) {

        }

        super.finish()
        try {
            f.p.a.c_2.u()
        } catch (_: Exception) {

        }
        // Uses no enter animation for the next screen, and this screen leaves with
        // R.anim.exitAnim.
        overridePendingTransition(0, R.anim.exitAnim)
    }

    /**
     * A nested class, not an inner one, so it holds no activity reference; each page selection
     * calls f.p.a.c_2.s() and ignores any exception.
     */
    class PageChangeListener : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            try {
                f.p.a.c_2.s()
            } catch (_: Exception) {
            }
        }
    }
}
