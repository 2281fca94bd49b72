/*
 * Keeps one Matrix as the only record of where the image sits. fit() rebuilds it whenever the
 * bitmap or the view size changes, and the pinch listener and the touch handler add zoom and pan
 * steps onto it, assigning it back to the view after each step. Zoom is counted relative to the
 * fitted scale, so the limit stays 1x to 4x whatever the bitmap's size.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView the user can zoom with two fingers and move with one (1x to 4x of the fitted size).
 * A new bitmap starts centred and covering the view (the crop frame holds no empty bands).
 */
class TouchImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Running transform of the image; every change is posted onto it and then assigned to
     * imageMatrix so the view redraws with it.
     */
    private val imageMatrix0 = Matrix()
    /**
     * Scale at which the drawable covers the view, set by fit(); the zoom in scale is a multiple
     * of this.
     */
    private var baseScale = 1f
    /**
     * Zoom relative to baseScale, kept within 1..4 by onScale and reset to 1 by fit().
     */
    private var scale = 1f
    /**
     * Last pointer position, so each ACTION_MOVE pans by the distance moved since the previous
     * event.
     */
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Example: at scale 3.5 a gesture factor of 1.5 gives 5.25, which is clamped to 4.
            val target = (scale * detector.scaleFactor).coerceIn(1f, 4f)
            // Only the step still allowed is applied, here 4 / 3.5 ≈ 1.143, so the matrix ends at
            // exactly 4x the fitted size.
            val factor = target / scale
            scale = target
            // Scaling about the fingers' focal point keeps the spot under them in place.
            imageMatrix0.postScale(factor, factor, detector.focusX, detector.focusY)
            imageMatrix = imageMatrix0
            return true
        }
    })

    init {
        // MATRIX makes the view draw with imageMatrix instead of fitting the image itself.
        scaleType = ScaleType.MATRIX
    }

    /**
     * A new bitmap is fitted again here; the other image setters are not overridden.
     */
    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        fit()
    }

    /**
     * A new size changes the cover scale, so the fit is redone and any zoom or pan is dropped.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    private fun fit() {
        val d = drawable ?: return
        // With no view size or no intrinsic size (for example before layout, or with a colour
        // drawable) there is nothing to divide by, so the matrix stays as it is.
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        // The larger ratio covers the view: a 1000x500 bitmap in a 400x400 view gives max(0.4,
        // 0.8) = 0.8, which is 800x400 on screen.
        baseScale = maxOf(width.toFloat() / d.intrinsicWidth, height.toFloat() / d.intrinsicHeight)
        scale = 1f
        imageMatrix0.reset()
        imageMatrix0.postScale(baseScale, baseScale)
        // Centres the scaled image: for that example x is (400 - 800) / 2 = -200, cropping 200 px
        // on each side, and y is 0.
        imageMatrix0.postTranslate((width - d.intrinsicWidth * baseScale) / 2f, (height - d.intrinsicHeight * baseScale) / 2f)
        imageMatrix = imageMatrix0
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event first, so it can start and follow a pinch.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            // Panning pauses while a pinch runs or more than one finger is down, so the two
            // gestures don't fight.
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                imageMatrix0.postTranslate(event.x - lastX, event.y - lastY)
                imageMatrix = imageMatrix0
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // When a finger lifts, the tracked position moves to a finger that stays (index 1
                // if index 0 lifted, else 0), so the next move doesn't jump.
                val index = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(index)
                lastY = event.getY(index)
            }
        }
        // Returning true keeps the rest of every gesture coming to this view.
        return true
    }
}
