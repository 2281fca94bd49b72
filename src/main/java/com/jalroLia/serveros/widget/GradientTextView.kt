/*
 * Paints the text of an XML-inflated text view with a three-color linear gradient from the
 * top-left to the bottom-right corner. The colors are read from attributes at construction.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import org.lorletix.cytrituu.R

class GradientTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    private var startColor = 0
    private var endColor = 0
    private var midColor = 0

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView)
        // A missing color attribute defaults to 0, a fully transparent stop.
        startColor = ta.getColor(R.styleable.GradientTextView_GradientTextView_startColor, 0)
        endColor = ta.getColor(R.styleable.GradientTextView_GradientTextView_endColor, 0)
        midColor = ta.getColor(R.styleable.GradientTextView_GradientTextView_midColor, 0)
        ta.recycle()
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Rebuilt on every layout pass so the gradient follows the current size. The null
        // positions array spaces the start, mid and end colors evenly.
        val shader = LinearGradient(
            0f,
            0f,
            getWidth().toFloat(),
            getHeight().toFloat(),
            intArrayOf(startColor, midColor, endColor),
            null,
            Shader.TileMode.CLAMP
        )
        paint.shader = shader
    }
}
