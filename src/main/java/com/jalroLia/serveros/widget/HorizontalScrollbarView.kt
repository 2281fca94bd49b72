/*
 * Draws a grey rounded bar half as wide as the view, which slides from the left edge to the right
 * edge as setProgress moves from 0 to 1.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 水平滚动条
 */
class HorizontalScrollbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    View(context, attrs) {


    //滚动条
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Used as given, without clamping: 0 puts the bar at the left edge and 1 at the right edge.
     */
    private var progress = 0f

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    init {
        //滚动条颜色
        paint.color = Color.parseColor("#999999")
    }

    /**
     * For a width of 301, the bar is 150 px wide and travels 151 px. Progress 0.5 draws it from
     * 75.5 to 225.5, and progress 1 draws it from 151 to 301.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //绘制一根横向的滚动条，宽度是父容器的二分之一，根据进度移动。
        canvas.drawRoundRect(
            ((width - (width / 2)) * progress).toFloat(),
            0f,
            ((width - (width / 2)) * progress).toFloat() + (width / 2),
            height.toFloat(), 20f, 20f, paint
        )

    }

}
