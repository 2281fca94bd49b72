/*
 * While scrolling is off, both touch entry points return false, so the view neither intercepts
 * touches from its children nor scrolls by dragging. Calls to scrollTo are not affected.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/**
 * HorizontalScrollView whose scrolling by touch can be switched off with [setScrollEnabled].
 */
class ControllableHorizontalScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private var scrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    /**
     * && short-circuits, so with scrolling off super is never called and no drag state builds up.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        scrollEnabled && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean =
        scrollEnabled && super.onTouchEvent(ev)
}
