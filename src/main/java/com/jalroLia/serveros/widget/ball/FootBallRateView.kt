/*
 * Draws a horizontal split bar comparing two counts. A rounded rectangle fills the whole view,
 * grey when there is no data and blue otherwise. A red rounded segment anchored to the right edge
 * then covers the away share. setRate stores the fraction and schedules a redraw on the next
 * animation frame, and onDraw reads it.
 */
package com.jalroLia.serveros.widget.ball

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class FootBallRateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        isDither = true
    }
    /**
     * -1 marks the no-data state; any other value is the away share, from 0 to 1.
     */
    private var rate = -1f
    fun setRate(home: Int, away: Int) {
        rate = if (home == 0 && away == 0) {
            -1f
        } else {
            // Home 3 and away 1 gives 1 - 3/4 = 0.25.
            1f - home * 1f / (home + away)
        }
        postInvalidateOnAnimation()
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.let {
            if (rate == -1f) {
                paint.color = Color.parseColor("#CCCCCC")
            } else {
                paint.color = Color.parseColor("#1D58DC")
            }
            it.drawRoundRect(
                0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(),
                context.resources.displayMetrics.density * 2f, context.resources.displayMetrics.density * 2f,
                paint
            )
            // The red segment spans from width - rate*width to the right edge. With a width of 200
            // and a rate of 0.25 it covers x 150 to 200. A rate of 0 (away count 0) draws no red.
            if (rate > 0) {
                paint.color = Color.parseColor("#F14931")
                it.drawRoundRect(
                    measuredWidth - rate * measuredWidth, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(),
                    context.resources.displayMetrics.density * 2f, context.resources.displayMetrics.density * 2f,
                    paint
                )
            }
        }
    }
}
