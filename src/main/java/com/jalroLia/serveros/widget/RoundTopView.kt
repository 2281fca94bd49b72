/*
 * Draws a view fixed at 46dp tall that shows a solid colour only where its background drawable is
 * transparent. The background is drawn into an isolated layer, then a colour-filled rectangle in a
 * second layer is composited onto it with SRC_OUT, which keeps the fill where the background has
 * no alpha and discards the background pixels themselves.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.base.ColorRes
import app.base.DrawableRes
import app.base.ResourceIds

class RoundTopView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var color: Int = 0
    private val fillPaint: Paint = Paint()
    private val clearPaint: Paint = Paint()
    private val background: Drawable?

    init {
        color = ContextCompat.getColor(
            context, ColorRes.round_top_color
        )
        fillPaint.apply {
            color = this@RoundTopView.color
            isDither = true
            isAntiAlias = true
        }

        val a = context.obtainStyledAttributes(attrs, ResourceIds.RoundTopView)
        color = a.getColor(ResourceIds.RoundTopView_color, color)
        a.recycle()

        // Reapplied after the XML colour attribute is read, since the apply block above used the
        // resource default.
        fillPaint.color = color
        clearPaint.apply {
            isDither = true
            isAntiAlias = true
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        }

        background = ContextCompat.getDrawable(
            context, DrawableRes.bg_round_top
        )
    }

    override fun onDraw(canvas: Canvas?) {

        if (canvas == null) return

        // The outer layer keeps SRC_OUT from erasing whatever was already drawn beneath this view.
        canvas.saveLayer(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), null)
        background?.let {
            it.setBounds(0, 0, measuredWidth, measuredHeight)
            it.draw(canvas)
        }
        canvas.saveLayer(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), clearPaint)
        canvas.drawRect(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), fillPaint)
        canvas.restore()
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec passes through unchanged; the height is forced to exactly 46dp, e.g.
        // 126px at density 2.75 because toInt truncates 126.5.
        super.onMeasure(
            widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                (46 * resources.displayMetrics.density).toInt(), MeasureSpec.EXACTLY
            )
        )
    }
}
