/*
 * Draws a round indicator: a thin ring in a fixed stroke color around a filled inner disc whose
 * color can change at runtime. Setting internalColor schedules a redraw on the next animation
 * frame. onDraw reuses one Paint, switching its color and style between the two circles.
 */
package com.jalroLia.serveros.widget.match

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import app.base.ColorRes

/**
 * 篮球正在进攻的光亮
 */
class BasketLightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    val paint = Paint()
    var internalColor = Color.parseColor("#D9D9D9")
        set(value) {
            field = value
            postInvalidateOnAnimation()
        }

    init {
        paint.isAntiAlias = true
        paint.isDither = true
    }

    override fun onDraw(canvas: Canvas?) {
        paint.color = ContextCompat.getColor(context, ColorRes.basketLightStroke)
        //绘制1dp的外圆
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f * context.resources.displayMetrics.density
        // The radius is shrunk by half the 1dp stroke because the stroke is centred on the path,
        // so the ring stays inside the view; at 20px wide and density 2 the radius is 9px and the
        // stroke reaches out to 10px.
        canvas?.drawCircle(measuredWidth / 2f,
                measuredHeight / 2f,
                measuredWidth / 2f - 0.5f * context.resources.displayMetrics.density,
                paint)

        paint.color = internalColor
        paint.style = Paint.Style.FILL
        // A third of the width leaves a visible gap between the disc and the ring.
        canvas?.drawCircle(measuredWidth / 2f,
                measuredHeight / 2f,
                measuredWidth / 3f,
                paint)
    }
}
