/*
 * Makes text blink by redrawing on every animation frame and switching its alpha between fully
 * shown and hidden on a 1400 ms cycle.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class BlinkText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : androidx.appcompat.widget.AppCompatTextView(context, attrs) {


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        postInvalidateOnAnimation()
        // Milliseconds divided by 7, mod 200, runs from 0 to 199; values 101 to 199 show the text,
        // giving about 693 ms on and 707 ms off.
        val `val` = System.currentTimeMillis() / 7 % 200
        alpha = if (`val` > 100) 1f else 0f
    }


    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE){
            postInvalidateOnAnimation()
        }
    }


}
