/*
 * Draws a soft shadow band that fades from translucent black to transparent. The band starts at
 * the view's vertical middle, is 20 pixels tall and spans the full width. onSizeChanged rebuilds
 * the gradient for the new height before onDraw uses it. FootballLiveStatusView sets this view's
 * width to show match progress.
 */
package com.jalroLia.serveros.widget.ball

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * 足球进度条的阴影渐变
 */
class ViewFootLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint().apply {
        style = Paint.Style.FILL
        isDither = true
        isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            // The 20 is in raw pixels, not dp, so the band does not scale with screen density.
            it.drawRect(0f, measuredHeight / 2f, measuredWidth.toFloat(), measuredHeight / 2f + 20, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient is vertical, running from h/2 to h/2+20. CLAMP holds the end colours
        // outside that range.
        paint.shader = LinearGradient(
            0f,
            h / 2f,
            0f,
            h / 2f + 20,
            Color.parseColor("#33000000"),
            Color.parseColor("#00000000"),
            Shader.TileMode.CLAMP
        )
    }
}
