/*
 * Full-screen guide overlay. Its content block is pushed down below the status bar plus 44 dp, and
 * its close button reports to the listener given through setOnClickListener.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import app.base.ViewIds
import app.base.LayoutIds
import app.util.CommonUtils

class GuideHome1 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    init {
        findViewById<LinearLayout>(ViewIds.llGuideContent).apply {
            val p = layoutParams as FrameLayout.LayoutParams
            // The top margin is the status bar height plus 44 dp in pixels. For example, 63 px
            // plus a dpToPx result of 132 gives a margin of 195 px.
            p.topMargin = CommonUtils.helper
                .getStatusBarHeight(context) +
                    CommonUtils.helper.dpToPx(context, 44f).toInt()
        }

        findViewById<TextView>(ViewIds.tvClose).setOnClickListener(::dispatchClick)
    }

    private fun dispatchClick(v: View) {
        clickListener?.onClick(v)
    }

    private var clickListener: OnClickListener? = null

    /**
     * Stores the listener instead of attaching it to the view, so only the close button fires it.
     * Passing null turns it off.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        this.clickListener = l
    }

    override fun getLayoutId(): Int {
        return LayoutIds.layoutGuideHome1
    }
}
