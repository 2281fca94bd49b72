package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.lorletix.cytrituu.R

/**
 * Settings row: a title (android:text) and a switch at the end. The switch state is the row's
 * [isSelected]; the screen flips it in its click listener.
 */
class ToggleLayoutView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val toggle: ImageView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        addView(TextView(context).apply {
            text = a.getText(0)
            textSize = 15f
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        a.recycle()
        toggle = ImageView(context).apply { setImageResource(R.drawable.toggle_icon) }
        addView(toggle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // The switch picture follows the row's state (state_selected in its drawable).
        toggle.isSelected = selected
        toggle.alpha = if (selected) 1f else 0.4f
    }
}
