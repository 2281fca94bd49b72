/*
 * Paints a solid background over the whole view and erases a rounded notch along its bottom edge;
 * onDraw never calls the superclass, so the image itself is not drawn. The background goes into
 * one offscreen layer. Three smaller layers, each merged back through the DST_OUT clearPaint, then
 * erase a band 8dp tall inset 8dp from the sides and a quarter disc at each bottom corner.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.base.ColorRes
import androidx.core.content.ContextCompat

class SRCINView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val fillPaint = Paint()
    private val clearPaint = Paint()

    init {
        fillPaint.color = ContextCompat.getColor(context, ColorRes.FILL)
        fillPaint.isDither = true
        fillPaint.isAntiAlias = true
        clearPaint.isDither = true
        clearPaint.isAntiAlias = true
        clearPaint.color = ContextCompat.getColor(context, ColorRes.FILL)
        // DST_OUT keeps the destination only where the source is transparent, so a restored
        // layer's opaque pixels remove the background under them.
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    override fun invalidateDrawable(drawable: Drawable) {
        // 忽略 drawable 的重绘请求
    }

    override fun onDraw(canvas: Canvas?) {
        // The outer layer confines the erasing to the background drawn here; without it, DST_OUT
        // would clear whatever was already on the canvas beneath this view.
        canvas?.saveLayer(
            0f,
            0f,
            measuredWidth.toFloat(),
            measuredHeight.toFloat(),
            null
        )
        canvas?.drawColor(ContextCompat.getColor(context, ColorRes.BACKGROUND))
        // 底部中间
        canvas?.saveLayer(
            8 * context.resources.displayMetrics.density,
            measuredHeight - 8 * context.resources.displayMetrics.density,
            measuredWidth.toFloat() - 8 * context.resources.displayMetrics.density,
            measuredHeight.toFloat(),
            clearPaint
        )
        // With density 2 and a 300 by 100 px view, 8dp is 16px, so this band covers x 16 to 284
        // and y 84 to 100, the same bounds as its layer.
        canvas?.drawRect(
            8 * context.resources.displayMetrics.density,
            measuredHeight - 8 * context.resources.displayMetrics.density,
            measuredWidth.toFloat() - 8 * context.resources.displayMetrics.density,
            measuredHeight.toFloat(),
            fillPaint
        )
        canvas?.restore()
        // 底部左边
        canvas?.saveLayer(
            0f,
            measuredHeight.toFloat() - 8 * context.resources.displayMetrics.density,
            8 * context.resources.displayMetrics.density,
            measuredHeight.toFloat(),
            clearPaint
        )
        // The oval is centered on the bottom edge 8dp from the left with radius 8dp; the -180
        // sweep runs counterclockwise through the left side, and the corner layer clips it to the
        // upper-left quarter.
        canvas?.drawArc(
            0f,
            measuredHeight.toFloat() - 8 * context.resources.displayMetrics.density,
            8 * 2 * context.resources.displayMetrics.density,
            measuredHeight.toFloat() + 8 * context.resources.displayMetrics.density,
            -90f,
            -180f,
            true,
            fillPaint
        )
        canvas?.restore()
        // 底部右边
        canvas?.saveLayer(
            measuredWidth.toFloat() - 8 * context.resources.displayMetrics.density,
            measuredHeight - 8 * context.resources.displayMetrics.density,
            measuredWidth.toFloat(),
            measuredHeight.toFloat(),
            clearPaint
        )
        canvas?.drawArc(
            measuredWidth.toFloat() - 8 * context.resources.displayMetrics.density * 2,
            measuredHeight - 8 * context.resources.displayMetrics.density,
            measuredWidth.toFloat(),
            measuredHeight.toFloat() + 8 * context.resources.displayMetrics.density,
            -90f,
            180f,
            true,
            fillPaint
        )
        canvas?.restore()
        // Pops the first, full-size layer, putting the background and its three cutouts onto the
        // view's canvas; saves and restores must stay balanced.
        canvas?.restore()
    }
}
