package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.TextView
import org.lorletix.cytrituu.R

/**
 * Content of the floating window of a voice call in progress: the call icon, the other side's
 * name, and the call time once the call is connected ([updateDuration]).
 */
class FloatCallView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Id of the call's channel. */
    var cid: Long = 0
        private set

    private val nameView = TextView(context)
    private val timeView = Chronometer(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.bg_voice_call)
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        nameView.setTextColor(Color.WHITE)
        nameView.textSize = 12f
        nameView.maxLines = 1
        timeView.setTextColor(Color.WHITE)
        timeView.textSize = 12f
        timeView.text = "等待接听"
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(timeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setCallInfo(name: String?, cid: Long) {
        this.cid = cid
        nameView.text = name ?: ""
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
