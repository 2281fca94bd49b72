/*
 * Extends the GSY standard player with a cover image. loadCover draws the given cover path into
 * the cover view and, if that request fails, loads the video URL itself instead. prepareVideo
 * hides the cover once the base class has prepared playback. updateStartImage shows a pause icon
 * while playing and a play icon in every other state. Views are looked up through the cached
 * findCachedView.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import org.lorletix.cytrituu.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.bumptech.glide.Glide

/**
 * 带封面图的播放器
 */
class MediaGsyPlayer : StandardGSYVideoPlayer {
    private val views: MutableMap<Int, View> = LinkedHashMap()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    fun loadCover(path: String, videoUrl: String) {
        // frame(1) asks Glide for the frame at 1 microsecond when the source is a video. The
        // error() request only runs if loading the path fails. Using the application context ties
        // the load to the app rather than to an activity.
        Glide.with(context.applicationContext).load(path)
            .frame(1)
            .error(Glide.with(context.applicationContext).load(videoUrl))
            .into(findCachedView(R.id.cover) as ImageView)
    }

    override fun getLayoutId(): Int {
        return R.layout.view_media_gsy_player
    }

    override fun prepareVideo() {
        // The base preparation runs first, and only then is the cover hidden.
        super.prepareVideo()
        (findCachedView(R.id.cover) as ImageView).visibility = View.GONE
    }

    override fun updateStartImage() {
        // super is not called, so a start button that is not an ImageView gets no image update at
        // all.
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView?
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> {
                    imageView!!.setImageResource(R.drawable.ic_video_pause)
                }
                // The error branch and the else branch set the same play icon, so only the playing
                // state differs.
                CURRENT_STATE_ERROR -> {
                    imageView!!.setImageResource(R.drawable.ic_video_play)
                }
                else -> {
                    imageView!!.setImageResource(R.drawable.ic_video_play)
                }
            }
        }
    }

    // 按 id 查找控件并缓存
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
