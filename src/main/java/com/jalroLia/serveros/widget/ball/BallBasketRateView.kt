/*
 * Draws a grey rounded bar with two shares growing outward from its centre: rightRate in red
 * toward the right end and leftRate in blue toward the left end. setRates turns two counts into
 * these fractions and requests a redraw.
 */
package com.jalroLia.serveros.widget.ball

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class BallBasketRateView : View {
	var leftRate = 0f
	var rightRate = 0f

	val paint = Paint().apply {
		style = Paint.Style.FILL
		isAntiAlias = true
		isDither = true
	}

	@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

	/**
	 * Each side becomes its share of the total, e.g. 3 and 1 give 0.75 and 0.25. A side at 0 or
	 * below gets rate 0, so both 0 never divides.
	 */
	fun setRates(left: Int, right: Int) {
		if (left > 0) {
			leftRate = 1f * left / (left + right) * 1f
		} else {
			leftRate = 0f
		}
		if (right > 0) {
			rightRate = 1f * right / (left + right) * 1f
		} else {
			rightRate = 0f
		}
		postInvalidateOnAnimation()
	}

	override fun onDraw(canvas: Canvas?) {
		// Corners round at 2 dp, matching the coloured bars below.
		paint.color = Color.parseColor("#CCCCCC")
		canvas?.drawRoundRect(0F, 0F, measuredWidth.toFloat(), measuredHeight.toFloat(), context.resources.displayMetrics.density * 2,  context.resources.displayMetrics.density * 2, paint)
		if (rightRate > 0F) {
			paint.color = Color.parseColor("#F14931")
			// The red bar spans from the centre to centre + rightRate × half width. With width 200
			// and rightRate 0.75, that is 100 to 175.
			canvas?.drawRoundRect(measuredWidth / 2F, 0F, measuredWidth / 2F + rightRate * (measuredWidth / 2F), measuredHeight.toFloat(), context.resources.displayMetrics.density * 2,  context.resources.displayMetrics.density * 2, paint)
			// This plain rectangle, ending 2 dp short of the bar's end, covers the rounded corners
			// at the centre, so only the outer end stays rounded.
			canvas?.drawRect(measuredWidth / 2F, 0F, measuredWidth / 2F + rightRate * (measuredWidth / 2F) - context.resources.displayMetrics.density * 2, measuredHeight.toFloat(), paint)
		}
		if (leftRate > 0F) {
			paint.color = Color.parseColor("#1D58DC")
			canvas?.drawRoundRect(measuredWidth / 2F - leftRate * (measuredWidth / 2F), 0F, measuredWidth / 2F, measuredHeight.toFloat(), context.resources.displayMetrics.density * 2,  context.resources.displayMetrics.density * 2, paint)
			// This mirrors the red bar: the rectangle starts 2 dp inside the blue bar's left end
			// and squares off its corners at the centre.
			canvas?.drawRect(measuredWidth / 2F - leftRate * (measuredWidth / 2F) + context.resources.displayMetrics.density * 2, 0F, measuredWidth / 2F, measuredHeight.toFloat(), paint)
		}
	}

	private val views: MutableMap<Int, View> = mutableMapOf()
}
