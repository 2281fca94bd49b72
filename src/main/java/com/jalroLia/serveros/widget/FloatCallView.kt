package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import org.lorletix.cytrituu.R

/**
 * Content of the floating window of a voice call in progress: the other side's avatar, and the
 * call time once the call is connected ([updateDuration]).
 */
class FloatCallView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val avatarView = ImageView(context)
    private val timeView = Chronometer(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.bg_voice_call)
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        timeView.setTextColor(Color.WHITE)
        timeView.textSize = 12f
        timeView.text = "等待接听"
        val size = (40 * resources.displayMetrics.density).toInt()
        addView(avatarView, LayoutParams(size, size))
        addView(timeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** VoiceCallActivity hands the other side's avatar URL and the call's start time (0 while it still rings). */
    fun setCallInfo(avatarUrl: String?, startTime: Long) {
        Glide.with(context).load(avatarUrl).into(avatarView)
        if (startTime > 0) updateDuration(startTime)
    }

    /** Starts the call clock from [startTime] (System.currentTimeMillis when the call connected). */
    fun updateDuration(startTime: Long) {
        timeView.base = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startTime)
        timeView.start()
    }

    override fun onDetachedFromWindow() {
        timeView.stop()
        super.onDetachedFromWindow()
    }
}
