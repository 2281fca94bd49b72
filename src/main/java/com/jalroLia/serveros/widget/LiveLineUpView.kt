/*
 * Draws two slanted four-sided shapes that meet near the horizontal middle, each filled with its
 * own linear gradient. onSizeChanged rebuilds both paths and both shaders for the new size. onDraw
 * only draws the left path with its shader, then the right one, reusing a single paint.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class LiveLineUpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    /**
     * One fill paint is reused for both shapes; only its shader is swapped before each drawPath.
     */
    private val paint by lazy {
        Paint().apply {
            style = Paint.Style.FILL; isAntiAlias = true; isDither = true
        }
    }
    private val pathLeft by lazy { Path() }
    private val pathRight by lazy { Path() }

    /**
     * Both shaders are assigned in onSizeChanged, which runs when the view gets its size, before
     * it is drawn at that size.
     */
    private lateinit var leftShader: LinearGradient
    private lateinit var rightShader: LinearGradient

    override fun onDraw(canvas: Canvas?) {
        paint.shader=leftShader
        canvas?.drawPath(pathLeft, paint)
        paint.shader=rightShader
        canvas?.drawPath(pathRight, paint)
    }

    // Two slanted halves meeting around the middle, each filled with its own gradient
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        pathLeft.reset()
        pathLeft.moveTo(0f, 0f)
        // For example, with w=200px and density 2, the left shape's top edge ends at x=108 and its
        // bottom edge at x=88. The right shape starts at 112 on top and 92 at the bottom, leaving
        // a parallel 4px slanted gap.
        pathLeft.lineTo((w.toFloat() / 2) + 4 * resources.displayMetrics.density, 0f)
        pathLeft.lineTo((w.toFloat() / 2) - 6 * resources.displayMetrics.density, h.toFloat())
        pathLeft.lineTo(0f, h.toFloat())
        pathLeft.close()

        pathRight.reset()
        pathRight.moveTo((w.toFloat() / 2) + 6 * resources.displayMetrics.density, 0f)
        pathRight.lineTo(w.toFloat(), 0f)
        pathRight.lineTo(w.toFloat(), h.toFloat())
        pathRight.lineTo((w.toFloat() / 2) - 4 * resources.displayMetrics.density, h.toFloat())
        pathRight.close()

        // Runs diagonally from the top-left corner to the left shape's top-right x at full height,
        // going from a fully transparent color to #86D5FE. CLAMP holds the end colors past the
        // line.
        leftShader = LinearGradient(
            0f, 0f, (w.toFloat() / 2) + 4 * resources.displayMetrics.density, h.toFloat(),
            Color.parseColor("#00ffffff"), Color.parseColor("#86D5FE"), Shader.TileMode.CLAMP
        )
        // Mirrors the left gradient: it starts at #EDE49B and fades to transparent toward the
        // bottom-right corner.
        rightShader = LinearGradient(
            (w.toFloat() / 2) - 6 * resources.displayMetrics.density, 0f, w.toFloat(), h.toFloat(),
            Color.parseColor("#EDE49B"), Color.parseColor("#00ffffff"), Shader.TileMode.CLAMP
        )

    }
}
