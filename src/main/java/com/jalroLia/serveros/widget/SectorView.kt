/*
 * Draws a progress overlay: a translucent dark rounded square whose side is the view's height, a
 * centered icon before any progress, and a white pie wedge of radius 10dp. The wedge sweeps
 * progress degrees clockwise from the right. setProgress converts a 0 to 1 fraction to degrees.
 * Once the fraction reaches 1, fileExist turns true and onDraw draws nothing until
 * setFileExist(false).
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.base.DrawableIds
import app.util.CommonUtils

class SectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var progress = 0f
    private val paint = Paint()
    private val bitmap = BitmapFactory.decodeResource(context.resources, DrawableIds.SECTOR_ICON)
    private var fileExist = false

    init {
        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#4d000000")
    }

    override fun onDraw(canvas: Canvas?) {
        if (fileExist) return
        // Reset on each pass because the wedge below leaves the paint white.
        paint.color = Color.parseColor("#4d000000")
        canvas?.drawRoundRect(
            0f,
            0f,
            measuredHeight.toFloat(),
            measuredHeight.toFloat(),
            CommonUtils.dpToPx(context, 2f),
            CommonUtils.dpToPx(context, 2f),
            paint
        )
        if (progress == 0f) bitmap?.let {
            canvas?.drawBitmap(
                it,
                (measuredWidth - it.width) / 2f,
                (measuredHeight - it.height) / 2f,
                null
            )
        }

        paint.color = Color.WHITE
        canvas?.drawArc(
            measuredWidth / 2f - CommonUtils.dpToPx(context, 10f),
            measuredHeight / 2f - CommonUtils.dpToPx(context, 10f),
            measuredWidth / 2f + CommonUtils.dpToPx(context, 10f),
            measuredHeight / 2f + CommonUtils.dpToPx(context, 10f),
            0f,
            progress,
            true,
            paint
        )
    }

    fun setProgress(value: Float) {
        // 0.25 becomes 90 degrees; 1 or more sets fileExist and resets progress to 0, so the icon
        // shows again if setFileExist(false) is called later.
        progress = value * 360
        if (value >= 1) {
            fileExist = true
            progress = 0f
        }
        postInvalidate()
    }

    fun setFileExist(value: Boolean) {
        fileExist = value
        postInvalidateOnAnimation()
    }
}
