package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Check box drawn by an ImageView: the checked state is [isSelected] (the drawable's
 * state_selected picture). A click toggles it unless the caller sets its own click listener, and
 * every change of the state is reported to the state-change listener.
 */
class CustomCheckImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var stateListener: ((Boolean) -> Unit)? = null

    init {
        super.setOnClickListener { isSelected = !isSelected }
    }

    fun setOnStateChangeListener(listener: (Boolean) -> Unit) {
        stateListener = listener
    }

    override fun setSelected(selected: Boolean) {
        val changed = selected != isSelected
        super.setSelected(selected)
        if (changed) stateListener?.invoke(selected)
    }
}
