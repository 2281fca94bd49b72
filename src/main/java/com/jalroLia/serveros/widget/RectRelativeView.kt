package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class RectRelativeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    // The width spec is used for both dimensions to keep the layout square
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is discarded entirely, so children are also measured against the width
        // spec.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
