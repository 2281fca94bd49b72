/*
 * Draws a thin vertical divider along the right edge plus an optional label near the top. The
 * divider is one dp wide and starts topOffset pixels down. The label is centred horizontally on
 * that edge. Both topOffset and label come from the ViewEndLine styleable, read once at
 * construction.
 */
package com.jalroLia.serveros.widget.ball

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import app.base.ResourceIds

class ViewEndLine @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint()
    /**
     * The cached density converts the divider width, text size and label height from dp to pixels.
     */
    private var density = 0f
    private var topOffset = 0f
    private var label: String? = null

    init {
        density = context.resources.displayMetrics.density
        setBackgroundColor(Color.TRANSPARENT)// 设置背景为透明
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.isDither = true
        paint.color = Color.parseColor("#19dadada")
        val attr = context.obtainStyledAttributes(attrs, ResourceIds.ViewEndLine)
        topOffset = attr.getDimension(ResourceIds.ViewEndLine_topOffset, 0f)
        label = attr.getString(ResourceIds.ViewEndLine_label)
        attr.recycle()
        paint.textSize = 11f * density
    }

    override fun onDraw(canvas: Canvas?) {
        // The colour is reset on every draw because the label step below leaves the paint grey.
        paint.color = Color.parseColor("#19dadada")
        canvas?.let {
            it.drawRect(measuredWidth - density, topOffset, measuredWidth.toFloat(), measuredHeight.toFloat(), paint)
        }
        paint.color = Color.parseColor("#555555")
        label?.let {
            val rst = paint.measureText(it)
            // The text x is width minus half the text width, so half the label extends past the
            // right edge. Subtracting (ascent+descent)/2 centres the glyphs vertically on y =
            // 10dp.
            canvas?.let { can ->
                can.drawText(it, measuredWidth - rst / 2f, density * 10 - (paint.ascent() + paint.descent()) / 2f, paint)
            }
        }
    }
}
