/*
 * Three-step friends guide overlay. One next button moves from the step 1 panel to step 2 and a
 * second moves from step 2 to step 3. The close button reports to the listener stored by
 * setOnClickListener, not to taps on the overlay itself.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.base.ViewIds
import app.base.LayoutIds

class GuideHomeFriends1 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    init {
        findViewById<TextView>(ViewIds.tvClose).setOnClickListener(::dispatchClick)
        findViewById<TextView>(ViewIds.tvNext).setOnClickListener(::onFriendsTabClick)
        findViewById<TextView>(ViewIds.tvNextSecond).setOnClickListener(::onRequestsTabClick)
    }


    private fun dispatchClick(v: View) {
        clickListener?.onClick(v)
    }

    /**
     * Hides step 1 and shows step 2. Step 3 is left as the layout set it.
     */
    private fun onFriendsTabClick(v: View) {
        findViewById<LinearLayout>(ViewIds.llFriendsStep1).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.llFriendsStep2).visibility = View.VISIBLE
    }

    /**
     * Hides step 2 and shows step 3. Step 1 is not touched here, so its visibility depends on
     * onFriendsTabClick having run first.
     */
    private fun onRequestsTabClick(v: View) {
        findViewById<LinearLayout>(ViewIds.llFriendsStep2).visibility = View.GONE
        findViewById<RelativeLayout>(ViewIds.rlFriendsStep3).visibility = View.VISIBLE
    }

    private var clickListener: OnClickListener? = null

    /**
     * Replaces the view's own click handling: the listener is only called from the close button,
     * and null disables it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        this.clickListener = l
    }

    override fun getLayoutId(): Int {
        return LayoutIds.layoutGuideHomeFriends1
    }
}
