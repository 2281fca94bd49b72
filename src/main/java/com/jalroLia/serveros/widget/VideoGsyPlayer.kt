/*
 * A video player view built on StandardGSYVideoPlayer with its own layout, an extra play/pause
 * button, a cover image and an error layout. The cover is hidden once preparation starts and shown
 * again when playback completes. On an error the error layout appears, and if e_2.a() is not a
 * d_2, d_2's class is passed to e_2.b, the layout is hidden and playback restarts. A PlayListener
 * set through setPlayListener is told when playback begins after preparation. Child views are
 * reached through findCachedView, which keeps each found view in a map by id.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import com.bumptech.glide.Glide
import f.p.a.o.d_2
import f.p.a.o.e_2

import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds

class VideoGsyPlayer : StandardGSYVideoPlayer {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var playListener: PlayListener? = null

    constructor(context: Context) : super(context)

    interface PlayListener {
        fun play()
    }

    fun setPlayListener(playListener: PlayListener) {
        this.playListener = playListener
    }


    override fun getLayoutId(): Int {
        return LayoutIds.videoGsyPlayer
    }

    override fun init(context: Context) {
        super.init(context)
        // The click toggles only between playing and paused. In any other state, such as
        // preparing, error or completed, it does nothing.
        findViewById<View>(ViewIds.playPauseButton).setOnClickListener { view ->
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                onVideoPause()
            } else if (mCurrentState == CURRENT_STATE_PAUSE) {
                onVideoResume()
            }
        }
    }

    override fun onError(what: Int, extra: Int) {
        super.onError(what, extra)
        (findCachedView(ViewIds.errorLayout) as LinearLayout).visibility = View.VISIBLE
        // Switch to the d_2 player type once and retry playback
        if (e_2.a() !is d_2) {
            // The error layout shown just above is hidden again before startPlayLogic restarts
            // playback. It stays visible only when this branch is skipped.
            e_2.b(d_2::class.java)
            (findCachedView(ViewIds.errorLayout) as LinearLayout).visibility = View.GONE
            startPlayLogic()
        }
    }

    fun setCover(path: String?) {
        // The cast throws if the layout has no coverImage view, because the cache then returns
        // null.
        Glide.with(context).load(path).into(findCachedView(ViewIds.coverImage) as ImageView)
    }

    override fun prepareVideo() {
        // The cover is hidden once preparation starts. resolveUIState shows it again on
        // auto-complete.
        super.prepareVideo()
        (findCachedView(ViewIds.coverImage) as ImageView).visibility = View.GONE
    }

    /**
     * With this returning false and showWifiDialog left empty, playback starts without the
     * library's network confirmation dialog.
     */
    override fun isShowNetConfirm(): Boolean {
        return false
    }

    override fun showWifiDialog() {}
    override fun startAfterPrepared() {
        super.startAfterPrepared()
        // The listener is called after super, so it fires once playback has been started. It is
        // skipped while unset.
        playListener?.play()
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This releases the library's network state tracking when the view leaves its window.
        releaseNetWorkState()
    }

    override fun updateStartImage() {
        // Nothing is updated unless mStartButton is an ImageView. Both buttons show pause icons
        // while playing, and play icons in every other state, error included.
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> {
                    (findCachedView(ViewIds.playPauseButton) as ImageView).setImageResource(DrawableIds.pauseIcon)
                    imageView.setImageResource(DrawableRes.pauseButton)
                }
                CURRENT_STATE_ERROR -> {
                    imageView.setImageResource(DrawableRes.playButton)
                    (findCachedView(ViewIds.playPauseButton) as ImageView).setImageResource(DrawableIds.playIcon)
                }
                else -> {
                    (findCachedView(ViewIds.playPauseButton) as ImageView).setImageResource(DrawableIds.playIcon)
                    imageView.setImageResource(DrawableRes.playButton)
                }
            }
        }
    }

    override fun resolveUIState(state: Int) {
        super.resolveUIState(state)
        when (state) {
            // Only auto-complete adds behaviour here: the cover is shown again.
            CURRENT_STATE_AUTO_COMPLETE -> {
                (findCachedView(ViewIds.coverImage) as ImageView).visibility = View.VISIBLE
            }
        }
    }

    private val views: MutableMap<Int, View> = mutableMapOf()
    /**
     * Lookups that miss are not stored, so an absent id calls findViewById again on each call and
     * returns null.
     */
    fun findCachedView(id: Int): View? {
        var view = views[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view
    }
}
