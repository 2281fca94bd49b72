/*
 * Draws three rounded bars that are always animating, each 2dp wide, at one-bar gaps across a
 * width of five bars. The top edge of each bar is set by a phase-shifted sine of a shared phase.
 * onDraw draws the bars, schedules the next frame and advances the phase. onSizeChanged sets how
 * far a bar's top can move down. setColor repaints all bars in the new colour.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs
import kotlin.math.sin

class AnchorLiveView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defInt: Int = 0
) : View(context, attributeSet, defInt) {
    /**
     * This is three quarters of the view height; with h = 100 px, a bar's top edge can move at
     * most 75 px down from the top.
     */
    private var waveHeight = 0f
    private var phase: Float = 0f
    private var barWidth: Float
    private val paint = Paint().apply {
        color = Color.parseColor("#0B7FF2")
        style = Paint.Style.FILL
        isDither = true
        isAntiAlias = true
    }

    init {
        barWidth = context.resources.displayMetrics.density * 2
    }

    /**
     * The three bars span x = [0, w], [2w, 3w] and [4w, 5w], where w is barWidth. Their phase
     * offsets are 15, 30 and 45, and all bars reach the bottom edge.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(
            0f, abs(waveHeight * sin(Math.toDegrees((phase + 15.0) % 90.0)).toFloat()),
            barWidth, measuredHeight.toFloat(), 5.0f, 5.0f, paint
        )
        canvas.drawRoundRect(
            4 * barWidth, abs(waveHeight * sin(Math.toDegrees((phase + 45.0) % 90.0)).toFloat()),
            5 * barWidth, measuredHeight.toFloat(), 5.0f, 5.0f, paint
        )
        canvas.drawRoundRect(
            2 * barWidth, abs(waveHeight * sin(Math.toDegrees((phase + 30.0) % 90.0)).toFloat()),
            3 * barWidth, measuredHeight.toFloat(), 5.0f, 5.0f, paint
        )
        postInvalidateOnAnimation()
        // The phase advances by a fixed amount per drawn frame, not per unit of time, so the
        // animation speed follows the frame rate.
        phase += 0.0005f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is five bar widths rounded to the nearest pixel (density 2 gives 4 px bars and
        // a 20 px width), while the height is taken from the spec without checking its mode.
        setMeasuredDimension((5 * barWidth + 0.5f).toInt(), MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        waveHeight = h / 4f * 3
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

}
