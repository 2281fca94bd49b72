/*
 * Draws a vertical bar whose fill rises from the bottom in proportion to progress over max, with
 * both background and fill drawn as rounded rectangles of the same corner radius. Setting progress
 * or max redraws at once; cornerRadius and the two colours take effect only at the next draw.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.base.ColorRes
import app.base.ResourceIds
import app.util.CommonUtils

class RoundedVerticalProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Any value is stored as given; clamping happens only in onDraw.
     */
    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var max: Int = 100
        set(value) {
            field = value
            invalidate()
        }

    var cornerRadius: Float = 0f
    var mBackgroundColor: Int = 0
    var progressColor: Int = 0

    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        val a = context.obtainStyledAttributes(attrs, ResourceIds.RoundeVerticalPb)
        // The XML radius is read as a dp float, default 2, and passed through dpToPx before use.
        cornerRadius = CommonUtils.helper.dpToPx(context, a.getFloat(ResourceIds.RoundeVerticalPb_cornerRadius, 2f))
        mBackgroundColor = a.getColor(
            ResourceIds.RoundeVerticalPb_backgroundColor,
            context.resources.getColor(ColorRes.progress_background)
        )
        progressColor = a.getColor(
            ResourceIds.RoundeVerticalPb_progressColor,
            context.resources.getColor(ColorRes.progress_foreground)
        )
        max = a.getInt(ResourceIds.RoundeVerticalPb_max, 100)
        progress = a.getInt(ResourceIds.RoundeVerticalPb_progress, 0)
        a.recycle()

        backgroundPaint.style = Paint.Style.FILL
        progressPaint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制背景
        backgroundPaint.color = mBackgroundColor
        val backgroundRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint)

        // 计算进度百分比
        val progressPercent = progress.coerceAtLeast(0).coerceAtMost(max).toFloat() / max

        // 计算进度高度
        val progressHeight = height * progressPercent
        // The fill spans from startY to the bottom: a 200px bar at 0.3 gets a 60px fill starting
        // at y 140.
        val startY = height - progressHeight

        // 绘制进度
        progressPaint.color = progressColor

        // 创建进度绘制区域
        val progressRect = RectF(
            0f,
            startY,
            width.toFloat(),
            height.toFloat()
        )

        // 绘制圆角矩形
        val radii = floatArrayOf(
            cornerRadius, cornerRadius,  // 左上
            cornerRadius, cornerRadius,  // 右上
            cornerRadius, cornerRadius,  // 右下
            cornerRadius, cornerRadius   // 左下
        )

        // All four corners are rounded, so the top edge of the fill is curved as well as the
        // bottom.
        val path = Path().apply {
            addRoundRect(progressRect, radii, Path.Direction.CW)
        }

        canvas.drawPath(path, progressPaint)
    }
}
