/*
 * Draws three dots in a row around the view's centre, sized by the radius styled attribute. One
 * dot is white and the others translucent white. Each draw advances frame and, while the view is
 * visible, posts another draw 200 ms later, so the white dot steps left to right and wraps around.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import app.base.ResourceIds

class ViewCallLoading : View {
	private var radius = 0f

	val paint = Paint().apply {
		style = Paint.Style.FILL
		isAntiAlias = true
		isDither = true
	}

	// 动画计时
	var frame = 0

	@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
		val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.ViewCallLoading)

		// radius
		radius = typedArray.getDimension(ResourceIds.ViewCallLoading_radius, 0f)

		typedArray.recycle()
	}

	override fun onDraw(canvas: Canvas?) {
		// After the origin moves to the centre, the dots sit at x = -4r, -0.5r and 3r, all at y =
		// -0.5r. They are 3.5r apart, so radius 4 gives centres at -16, -2 and 12.
		canvas?.translate(measuredWidth / 2f, measuredHeight / 2f)

		for (index in 0 .. 2) {
			when (index) {
				0 -> {
					// frame % 3 picks the white dot: frame 0 lights the first, 1 the second, 2 the
					// third, and 3 the first again.
					paint.color = if (frame % 3 != 0) Color.parseColor("#8cffffff") else Color.WHITE
					canvas?.drawCircle(radius * -4f, radius * -0.5f, radius, paint)
				}
				1 -> {
					paint.color = if (frame % 3 != 1) Color.parseColor("#8cffffff") else Color.WHITE
					canvas?.drawCircle(radius * -0.5f, radius * -0.5f, radius, paint)
				}
				2 -> {
					paint.color = if (frame % 3 != 2) Color.parseColor("#8cffffff") else Color.WHITE
					canvas?.drawCircle(radius * 3f, radius * -0.5f, radius, paint)
				}
			}
		}

		// Once the view is not visible, no further draw is posted here, so the animation stops
		// until something else redraws the view.
		if (visibility == View.VISIBLE) {
			postInvalidateDelayed(200)
		}

		frame++
	}

	override fun onVisibilityChanged(changedView: View, visibility: Int) {
		super.onVisibilityChanged(changedView, visibility)
	}

	private val views: MutableMap<Int, View> = mutableMapOf()

}
