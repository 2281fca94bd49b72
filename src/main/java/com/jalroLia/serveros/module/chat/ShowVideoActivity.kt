/*
 * Plays one video from the intent's "video" extra in a NormalGSYVideoPlayer, with a thumbnail
 * image and optional landscape full screen. initListeners configures the player through the option
 * builder. It sets the thumbnail from a frame read from a local file, or from a bitmap Glide loads
 * for a network URL. OrientationUtils starts disabled, the callback override switches it on when
 * it sets started, and the lock listener toggles it. The started and paused flags guard release
 * and configuration handling, and currentPlayer sends lifecycle calls to the full-window player
 * whenever one exists.
 */
package com.jalroLia.serveros.module.chat

import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.jalroLia.serveros.core.SuperStatusActivity
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.bumptech.glide.Glide
import f.p.a.m.b_2
import app.base.callback.UrlChecker
import java.util.HashMap

class ShowVideoActivity : SuperStatusActivity() {
    /**
     * Created in initListeners and null before that, so every use goes through a safe call.
     */
    private var orientationUtils: OrientationUtils? = null
    /**
     * Set only inside the video callback. onDestroy releases the player, and
     * onConfigurationChanged forwards changes, only once this is true.
     */
    private var started = false
    private var paused = false
    override fun getLayoutId() = app.base.LayoutIds.activityShowVideo

    override fun initListeners() {
        val url = intent.getStringExtra("video")
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        imageView.layoutParams = layoutParams
        findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer).thumbImageView = imageView
        findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer).titleTextView.visibility = View.GONE
        findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer).backButton.visibility = View.GONE
        //外部辅助的旋转，帮助全屏
        orientationUtils = OrientationUtils(this, findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer))
        //初始化不打开外部的旋转
        orientationUtils?.isEnable = false
        // Request headers handed to the player through setMapHeadData.
        val header: MutableMap<String, String> = HashMap()
        header["referer"] = "https://media.example"
        header["allowCrossProtocolRedirects"] = "true"
        findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer).backButton.visibility = View.VISIBLE
        val gsyVideoOption = f.p.a.k.a()
        gsyVideoOption.setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setAutoFullWithSize(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setHideKey(true)
            .setUrl(url)
            .setMapHeadData(header)
            .setCacheWithPlay(true)
            .setVideoAllCallBack(object : b_2() {
                override fun x(url: String, vararg objects: Any) {
                    super.x(url, *objects)
                    // The rotation helper gets enabled only here, in the same step that marks
                    // playback as started.
                    orientationUtils?.isEnable = true
                    started = true
                }

                override fun q(url: String, vararg objects: Any) {
                    super.q(url, *objects)
                    if (orientationUtils != null) {
                        orientationUtils?.backToProtVideo()
                    }
                }
            })
            .setLockClickListener { view: View?, lock: Boolean ->
                orientationUtils?.isEnable = !lock
            }
            .build(findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer))
        findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer)
            .fullscreenButton
            .setOnClickListener { view ->
                orientationUtils?.resolveByClick()

                //直接横屏
                findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer).startWindowFullscreen(
                    this,
                    true,
                    true
                )
            }
        // For local files, a frame is read synchronously. Any exception, such as one from an
        // unreadable path, is swallowed and leaves the thumbnail blank. The retriever is released
        // in finally even when setDataSource throws.
        if (!UrlChecker.isNetworkUrl(url)) {
            try {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(url)
                    imageView.setImageBitmap(retriever.frameAtTime)
                } finally {
                    retriever.release()
                }
            } catch (ignored: java.lang.Exception) {
            }
        } else {
            Glide.with(this).asBitmap().load(url).into(imageView)
            //网络视频 获取首帧
        }
    }

    override fun initData() {
        findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer).backButton.setOnClickListener {
            finish()
        }
    }

    override fun initViews() {
        window.navigationBarColor = Color.BLACK
    }

    val currentPlayer: GSYVideoPlayer
        get() = if (findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer).fullWindowPlayer != null) {
            findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer).fullWindowPlayer
        } else findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer)

    override fun onBackPressed() {
        orientationUtils?.backToProtVideo()
        // If this call returns true, the back press is consumed and the activity stays open;
        // otherwise the default back handling runs.
        if (f.p.a.c_2.q(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        // The player pauses before super.onPause. paused is tracked so that onConfigurationChanged
        // skips forwarding while the activity is in the background.
        currentPlayer.onVideoPause()
        super.onPause()
        paused = true
    }

    override fun onResume() {
        currentPlayer.onVideoResume()
        super.onResume()
        paused = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // A player that never started is not released.
        if (started) {
            currentPlayer.release()
        }
        orientationUtils?.releaseListener()
    }

    /**
     * 配置改变，如屏幕旋转
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a started player that is not paused receives the change, together with the
        // orientation helper.
        if (started && !paused) {
            findViewById<NormalGSYVideoPlayer>(app.base.ViewIds.videoPlayer).onConfigurationChanged(
                this,
                newConfig,
                orientationUtils,
                true,
                true
            )
        }
    }
}
