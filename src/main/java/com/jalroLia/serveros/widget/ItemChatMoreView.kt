package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One item of the chat input's "more" panel: an icon over a label, from the android:src and
 * android:text attributes. The panel listens for clicks on the whole item.
 */
class ItemChatMoreView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        isClickable = true
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src, android.R.attr.text))
        val size = (56 * resources.displayMetrics.density).toInt()
        addView(ImageView(context).apply { setImageDrawable(a.getDrawable(0)) }, LayoutParams(size, size))
        addView(TextView(context).apply {
            text = a.getText(1)
            textSize = 12f
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = (6 * resources.displayMetrics.density).toInt()
        })
        a.recycle()
    }
}
