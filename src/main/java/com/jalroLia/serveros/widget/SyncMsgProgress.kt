/*
 * Draws a self-animating progress bar: a filled, outlined rounded track, a bar up to the current
 * fraction and a thumb bitmap at its end. Each draw then requests another frame and advances the
 * fraction, wrapping to zero past one, so it loops for as long as the view is drawn.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.base.DrawableIds

class SyncMsgProgress @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
  private var progress = 0f
  private val paint by lazy { Paint() }

  init {
    paint.isAntiAlias = true
    paint.isDither = true
  }

  /**
   * A one density-pixel inset keeps the 1dp stroke, which is centred on the rectangle edge, from
   * being clipped at the view bounds.
   */
  private val strokeInset = resources.displayMetrics.density
  private val bitmap: Bitmap by lazy { BitmapFactory.decodeResource(resources, DrawableIds.syncProgressThumb) }

  override fun onDraw(canvas: Canvas?) {
    paint.color = Color.parseColor("#FCF8F5")
    paint.style = Paint.Style.FILL
    canvas?.drawRoundRect(
      strokeInset,
      strokeInset,
      measuredWidth - strokeInset,
      measuredHeight - strokeInset,
      10f * resources.displayMetrics.density,
      10f * resources.displayMetrics.density,
      paint
    )
    paint.style = Paint.Style.STROKE
    paint.color = Color.parseColor("#0B7FF2")
    paint.strokeWidth = 1f * resources.displayMetrics.density
    canvas?.drawRoundRect(
      strokeInset,
      strokeInset,
      measuredWidth - strokeInset,
      measuredHeight - strokeInset,
      10f * resources.displayMetrics.density,
      10f * resources.displayMetrics.density,
      paint
    )
    // The bar end at full progress sits 10dp short of the right edge; with a 300px width and
    // density 2, endX is 280 and progress 0.5 puts the bar's right edge at 140.
    val endX = measuredWidth.toFloat() - 10f * resources.displayMetrics.density
    paint.style = Paint.Style.FILL
    paint.color = Color.parseColor("#0B7FF2")
    canvas?.drawRoundRect(
      5f * resources.displayMetrics.density,
      4f * resources.displayMetrics.density,
      endX * progress,
      measuredHeight - 4f * resources.displayMetrics.density,
      10f * resources.displayMetrics.density,
      10f * resources.displayMetrics.density,
      paint
    )
    canvas?.drawBitmap(
      bitmap,
      endX * progress + 5f * resources.displayMetrics.density - bitmap.width,
      measuredHeight / 2f - bitmap.height / 2f,
      null
    )
    // Schedules the next frame; at 0.003 per frame the fraction takes about 334 frames to wrap.
    postInvalidateOnAnimation()
    progress += 0.003f
    if (progress > 1) {
      progress = 0f
    }
  }
}
