/*
 * Two-step chat guide overlay. The next button swaps the step 1 panel for the step 2 panel, and
 * the close button reports to the listener stored by setOnClickListener.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import app.base.ViewIds
import app.base.LayoutIds

class GuideHomeChat @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    init {
        findViewById<TextView>(ViewIds.tvClose).setOnClickListener(::dispatchClick)
        findViewById<TextView>(ViewIds.tvNext).setOnClickListener(::onChatTabClick)
    }

    private fun dispatchClick(v: View) {
        clickListener?.onClick(v)
    }

    /**
     * Only moves forward. Repeated taps leave step 2 showing, and nothing here returns to step 1.
     */
    private fun onChatTabClick(v: View) {
        findViewById<RelativeLayout>(ViewIds.rlChatStep1).visibility = View.GONE
        findViewById<RelativeLayout>(ViewIds.rlChatStep2).visibility = View.VISIBLE
    }

    private var clickListener: OnClickListener? = null

    /**
     * Kept rather than attached to the view, so taps outside the close button are never reported
     * to it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        this.clickListener = l
    }

    override fun getLayoutId(): Int {
        return LayoutIds.layoutGuideHomeChat
    }
}
