/*
 * Draws a centered row of rounded bars, always an odd number of them, whose heights pulse and
 * animate only while playing. onSizeChanged fixes the bar count and the left offset, and onDraw
 * draws the bars from the current phase. While playing, each draw calls advancePhase, which bumps
 * the phase and posts the next frame, so the loop runs until setPlaying(false).
 */
package com.jalroLia.serveros.widget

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

class PlayVoiceWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var barCount = 0
    private var barOffset = 0f
    private val barSpacing = CommonUtils.helper.dpToPx(getContext(),3f)
    private val barWidth = CommonUtils.helper.dpToPx(getContext(),1.5f)
    private val paint = Paint().apply {
        isDither = true
        isAntiAlias = true
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, ColorRes.voiceWave)
    }
    private var phase = 0.0
    private var playing = false
    fun setPlaying(ing: Boolean, anim:Boolean=true) {
        this.playing = ing
        // Stopping resets the phase, so the wave restarts from the same shape.
        phase = if(playing) phase else 0.0
        // With anim set, a stopped wave is hidden; without it, the view stays visible either way.
        if(anim){
            visibility  = if(playing){
                VISIBLE
            } else{
                INVISIBLE
            }
        } else {
            visibility  = VISIBLE
        }
        postInvalidateOnAnimation()
    }
    fun advancePhase() {
        phase += 0.001
        postInvalidateOnAnimation()
    }
    override fun onDraw(canvas: Canvas) {
        for (i in 0 until barCount) {
            // Taking the absolute value of the sine keeps each height factor between 0 and 1.
            val barHeight = abs(sin(Math.toDegrees(phase+barOffset+barSpacing * i)))
            val x = barOffset + barSpacing * i
            // Bar amplitude rises and falls in a repeating pattern of nine bars
            val positionRatio = ((i+1) % 9)
            // For i from 0 to 8 this gives 1, 2, 3, 4, 5, 4, 3, 2, 0, and then the pattern
            // repeats.
            val hr = when (positionRatio) {
                0, 1, 2, 3, 4, 5 -> positionRatio
                else -> 10 - positionRatio
            }
            val ch = barWidth * hr * barHeight
            // Each bar spans 2 dp plus ch above and below the vertical center, so a zero factor
            // still leaves a 4 dp stub.
            val top = (measuredHeight / 2.0f - CommonUtils.helper.dpToPx(getContext(),2f) - ch).toFloat()
            // Bars are 2 dp wide, and each one starts 3 dp after the previous one.
            val end = (barOffset + barSpacing * i + CommonUtils.helper.dpToPx(getContext(),2f))
            val bottom = (measuredHeight / 2.0f + CommonUtils.helper.dpToPx(getContext(),2f) + ch).toFloat()
            canvas.drawRoundRect(
                x,
                top,
                end,
                bottom,
                CommonUtils.helper.dpToPx(getContext(),1f),
                CommonUtils.helper.dpToPx(getContext(),1f),
                paint
            )
        }
        if(playing) {
            advancePhase()
        }
    }
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        barCount = floor((w / CommonUtils.helper.dpToPx(getContext(),3f)).toDouble()).toInt()
        // This forces an odd count. For example, a 100 px width at 9 px per 3 dp gives 11 bars,
        // while a zero width gives -1 and nothing is drawn.
        if (barCount % 2 != 1) {
            barCount -= 1
        }
        // This centers the bars: 100 minus 11 times 9 leaves 1 px, so there is 0.5 px on each
        // side.
        barOffset = (w - barCount * barSpacing) / 2.0f
    }
    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }
}
