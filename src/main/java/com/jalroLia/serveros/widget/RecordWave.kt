/*
 * Draws five white rounded bars centered in a 27 dp wide view and animates them continuously. Each
 * onDraw posts the next frame and advances the phase, so all the bars stretch and shrink together.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.sin

class RecordWave @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var phase = 0f
    private val lineWidth by lazy { 2*context.resources.displayMetrics.density }
    private val lineMargin by lazy { 3*context.resources.displayMetrics.density }
    private val paint by lazy {
        Paint().apply {
            isDither = true
            isAntiAlias = true
            color = Color.WHITE
        }
    }
    override fun onDraw(canvas: Canvas?) {
        val leftX = measuredWidth / 2.0f
        // Half of five widths and four gaps is subtracted from the center, which puts the middle
        // bar on the center line.
        var left = leftX - lineWidth * 2.5f - lineMargin * 2
        // This value is shared by every bar and swings between -0.2 and +0.2 of the height.
        var translate = sin(phase) * measuredHeight * 0.2f
        for (i in 1..5) {
            // The height steps 1, 2, 3, 2, 1 put the peak on the middle bar.
            val sy = when (i) {
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 2
                5 -> 1
                else -> 3
            }
            canvas?.also {
                // The half-height is sy*0.1h + (sy-1)*0.05h + translate. Before the sway, that is
                // 0.1h for the outer bars, 0.25h for the next pair and 0.4h for the middle bar.
                it.drawRoundRect(
                    left + i.minus(1) * ((lineMargin+lineWidth)),
                    measuredHeight / 2.0f - (sy * 0.2f) * measuredHeight / 2f - ((sy-1)*0.1f) * measuredHeight / 2f - translate,
                    leftX - lineWidth * 2.5f - (lineMargin * 2) + (i - 1) * (lineMargin + lineWidth) + lineWidth,
                    measuredHeight / 2.0f + (sy * 0.2f) * measuredHeight / 2f + ((sy-1)*0.1f) * measuredHeight / 2f + translate,
                    5f,
                    5f,
                    paint
                )
            }
        }
        postInvalidateOnAnimation()
        phase += 0.09f
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is fixed at 27 dp whatever the parent offers, which fits the 22 dp of bars and
        // gaps. The height comes from the spec size.
        val w = 27*context.resources.displayMetrics.density
        val h = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(w.toInt(), h)
    }
}
