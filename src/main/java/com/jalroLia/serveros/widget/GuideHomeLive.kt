/*
 * Single-screen live guide overlay whose only control is a close button that forwards to the
 * listener stored by setOnClickListener.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import app.base.ViewIds
import app.base.LayoutIds

class GuideHomeLive @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    init {
        findViewById<TextView>(ViewIds.tvClose).setOnClickListener(::dispatchClick)
    }

    private fun dispatchClick(v: View) {
        clickListener?.onClick(v)
    }

    private var clickListener: OnClickListener? = null

    /**
     * Stores the listener rather than attaching it, so taps elsewhere on the overlay are ignored.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        this.clickListener = l
    }

    override fun getLayoutId(): Int {
        return LayoutIds.layoutGuideHomeLive
    }
}
