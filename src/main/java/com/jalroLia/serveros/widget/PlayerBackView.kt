/*
 * Keeps the width the parent offers but sets the height from the full screen width, not from the
 * view's own width.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

class PlayerBackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // Height follows the screen width at a fixed aspect ratio
        val h = (context.resources.displayMetrics.widthPixels*0.5629f + 0.5f).toInt()
        setMeasuredDimension(w, h)
    }
}
