/*
 * Draws a progress ring. A red arc runs clockwise from the top for the progress share and a blue
 * arc covers the rest, each shortened by 30° to leave gaps. A progress of -1 means no value, shown
 * as grey 90° and 210° arcs. setProgress animates from 0 to the new value over 320 ms, and NaN
 * returns to the grey state.
 */
package com.jalroLia.serveros.widget.ball

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.nineoldandroids.animation.ValueAnimator

import kotlin.math.ceil
import kotlin.math.min

class CircleProgressView : View {
	val paint = Paint().apply {
		isAntiAlias = true
		isDither = true
		style = Paint.Style.STROKE
		strokeWidth = context.resources.displayMetrics.density * 5
		strokeCap = Paint.Cap.ROUND
	}

	var radius = 0F
	private var progress: Float = -1f
	private var animation: Any? = null

	@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

	override fun onDraw(canvas: Canvas?) {
		if (progress == -1f) {
			paint.color = Color.parseColor("#CCCCCC")
		} else {
			paint.color = Color.parseColor("#F14931")
		}
		// For progress 0.25 the red sweep is 360 × 0.25 − ceil(0.25) × 30 = 60°, starting at 270°
		// (the top). At progress 0, ceil gives 0, so the sweep is 0.
		canvas?.drawArc(measuredWidth / 2F - radius, measuredHeight / 2F - radius, measuredWidth / 2F + radius, measuredHeight / 2F + radius, 270f, (if (progress == -1f) 90f else 360f * progress - ceil(progress.toDouble()).toInt() * 30), false, paint)

		if (progress == -1f) {
			paint.color = Color.parseColor("#CCCCCC")
		} else {
			paint.color = Color.parseColor("#1D58DC")
		}
		// For progress 0.25 the blue arc starts at 90 + 270 = 360° and sweeps 270 − 30 = 240°. In
		// the -1 state it runs grey from 30° for 210°.
		canvas?.drawArc(measuredWidth / 2F - radius, measuredHeight / 2F - radius, measuredWidth / 2F + radius, measuredHeight / 2F + radius, if (progress == -1f) 30f else 360f * progress + 270f, if (progress == -1f) 210f else 360f * (1f - progress) - ceil((1f - progress).toDouble()).toInt() * 30, false, paint)
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)

		// The radius is 80% of half the shorter side, leaving room for the 5 dp stroke. A 100×80
		// view gives 32.
		radius = min(w, h) / 2F * 0.8f
	}

	fun setProgress(progress: Float) {
		if (progress.isNaN()) {
			animation = null
			this.progress = -1F
		} else if (this.progress != progress) {
			// Each animation starts from 0, not from the value currently drawn.
			val animator = ValueAnimator.ofFloat(0f, progress).setDuration(320L)
			animation = animator
			animator.addUpdateListener {
				// A later setProgress call replaces animation, so an older animator's updates are
				// ignored from then on.
				if (animation !== animator) return@addUpdateListener
				this.progress = it.animatedValue as Float
				postInvalidateOnAnimation()
			}
			animator.start()
		}
		postInvalidateOnAnimation()
	}

	private val views: MutableMap<Int, View> = mutableMapOf()
}
