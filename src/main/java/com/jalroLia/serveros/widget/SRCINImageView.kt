/*
 * Draws the image drawable stretched to the view's measured size, without the ImageView drawing in
 * super, then erases a strip along the bottom edge. The strip is 8dp tall and runs between 8dp
 * from each side; at each end a quarter disc of radius 8dp centred on the bottom edge is erased
 * too, so only the small corner pieces outside those arcs survive in the bottom 8dp. Each erasing
 * shape is drawn into its own layer clipped to its area and composited with DST_OUT.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.base.ColorRes

class SRCINImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(
    context, attrs, defStyleAttr
) {

    private val fillPaint: Paint = Paint()
    private val clearPaint: Paint = Paint()

    init {
        val color = ColorRes.src_in_mask

        fillPaint.apply {
            isDither = true
            isAntiAlias = true
            this.color = ContextCompat.getColor(
                context, color
            )
        }

        clearPaint.apply {
            isDither = true
            isAntiAlias = true
            this.color = ContextCompat.getColor(
                context, color
            )
            // With DST_OUT only the alpha of the mask colour matters: an opaque fill fully erases
            // the image beneath it.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
    }

    // 忽略 drawable 的重绘请求
    override fun invalidateDrawable(dr: Drawable) {}

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        val drawable = drawable ?: return
        // The outer layer holds the image so that the erasing layers cut into it and not into what
        // lies beneath the view.
        canvas?.saveLayer(
            0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), null
        )
        drawable.setBounds(0, 0, measuredWidth, measuredHeight)
        if (canvas == null) return
        drawable.draw(canvas)
        canvas.saveLayer(
            8 * context.resources.displayMetrics.density,
            measuredHeight - 8 * context.resources.displayMetrics.density,
            measuredWidth - 8 * context.resources.displayMetrics.density,
            measuredHeight.toFloat(),
            clearPaint
        )
        canvas.drawRect(
            8 * context.resources.displayMetrics.density,
            measuredHeight - 8 * context.resources.displayMetrics.density,
            measuredWidth - 8 * context.resources.displayMetrics.density,
            measuredHeight.toFloat(),
            fillPaint
        )
        canvas.restore()
        canvas.saveLayer(
            0f,
            measuredHeight.toFloat() - 8 * context.resources.displayMetrics.density,
            8 * context.resources.displayMetrics.density,
            measuredHeight.toFloat(),
            clearPaint
        )
        // The oval is centred on (8dp, bottom), and the sweep from -90 through -180 covers its
        // left half; the layer bounds cut that down to the upper-left quarter disc.
        canvas.drawArc(
            0f,
            measuredHeight.toFloat() - 8 * context.resources.displayMetrics.density,
            2 * (8 * context.resources.displayMetrics.density),
            measuredHeight.toFloat() + 8 * context.resources.displayMetrics.density,
            -90f,
            -180f,
            true,
            fillPaint
        )
        canvas.restore()
        canvas.saveLayer(
            measuredWidth.toFloat() - 8 * context.resources.displayMetrics.density,
            measuredHeight.toFloat() - 8 * context.resources.displayMetrics.density,
            measuredWidth.toFloat(),
            measuredHeight.toFloat(),
            clearPaint
        )
        // Mirror of the left end: the oval is centred 8dp from the right edge on the bottom, the
        // sweep covers its right half, and the layer keeps the upper-right quarter.
        canvas.drawArc(
            measuredWidth.toFloat() - 8 * context.resources.displayMetrics.density * 2,
            measuredHeight.toFloat() - 8 * context.resources.displayMetrics.density,
            measuredWidth.toFloat(),
            measuredHeight.toFloat() + 8 * context.resources.displayMetrics.density,
            -90f,
            180f,
            true,
            fillPaint
        )
        canvas.restore()
        canvas.restore()
    }
}
