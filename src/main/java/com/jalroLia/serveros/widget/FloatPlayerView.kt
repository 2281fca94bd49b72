package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import com.jalroLia.serveros.entity.live.TVUser

/**
 * Content of the floating window that keeps a live stream playing after its room is left: the
 * stream of [url] (played as soon as it is set) with the room name over it.
 */
class FloatPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var user: TVUser? = null
        private set
    var cid: String? = null
        private set

    private val videoView = VideoView(context)
    private val nameView = TextView(context)

    /** The stream; setting it starts playback. */
    var url: String = ""
        set(value) {
            field = value
            if (value.isNotEmpty()) {
                videoView.setVideoURI(Uri.parse(value))
                videoView.setOnPreparedListener { it.isLooping = true; videoView.start() }
            }
        }

    init {
        setBackgroundColor(Color.BLACK)
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        nameView.setTextColor(Color.WHITE)
        nameView.textSize = 11f
        nameView.maxLines = 1
        val pad = (4 * resources.displayMetrics.density).toInt()
        nameView.setPadding(pad, pad, pad, pad)
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
    }

    fun setPlayInfo(user: TVUser?, name: String?, cid: String?) {
        this.user = user
        this.cid = cid
        nameView.text = name ?: ""
    }

    override fun onDetachedFromWindow() {
        videoView.stopPlayback()
        super.onDetachedFromWindow()
    }
}
