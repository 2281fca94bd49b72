/*
 * Draws a row of rounded bars that pulse without stopping. onSizeChanged fits as many 3dp slots as
 * the width allows and centres them. Each onDraw paints the bars, schedules the next frame and
 * computes the amplitude the following frame will use.
 */
package com.jalroLia.serveros.widget.recordWave

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.base.ColorRes
import app.util.CommonUtils
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sin

class RecordWaveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var startOffset = 0f
    private var phase = 0.0
    private var amplitude = 0f
    private var barCount = 0
    private val paint: Paint = Paint().apply {
        isDither = true
        isAntiAlias = true
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, ColorRes.recordWave)
    }
    private val barWidth: Float = CommonUtils.dpToPx(context, 3f)


    override fun onDraw(canvas: Canvas) {

        // Every third bar is drawn; odd bars are inset top and bottom by the current amplitude.
        for (index in 0 until barCount) {
            if (index % 3 == 0) {
                canvas.drawRoundRect(
                    startOffset + barWidth * index,
                    ((index % 2) * amplitude),
                    startOffset + barWidth * (index + 1),
                    measuredHeight - ((index % 2) * amplitude),
                    10f,
                    10f,
                    paint
                )
            }
        }

        // Requesting the next frame from inside onDraw keeps the view redrawing every frame. phase
        // grows 3 degrees per frame, so the absolute sine repeats every 60 frames.
        postInvalidateOnAnimation()
        phase += 3
        // amplitude follows a sine wave of up to a quarter of the height.
        amplitude = ((measuredHeight / 4f) * abs(sin(Math.toRadians(phase)))).toFloat()
    }

    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Example: a width of 100px with 9px bars gives barCount 11 and startOffset (100 - 99) / 2
        // = 0.5, so bars 0, 3, 6 and 9 are drawn.
        barCount = floor((w.toFloat() / CommonUtils.dpToPx(context, 3f)).toDouble()).toInt()
        startOffset = (w - barCount * barWidth) / 2f
    }

}
