/*
 * User guide overlay. The guide image is placed 34 dp from its end edge and 52 dp from its top,
 * and the close button reports to the listener stored by setOnClickListener.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.base.ViewIds
import app.base.LayoutIds
import app.util.CommonUtils

class GuideHomeUser @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    init {
        findViewById<TextView>(ViewIds.tvClose).setOnClickListener(::dispatchClick)
        val margin = CommonUtils.helper.dpToPx(context, 34f).toInt()
        // The cast requires the image's parent to be a LinearLayout. Both margins are written into
        // this same params object.
        val params = findViewById<ImageView>(ViewIds.ivGuideUser).layoutParams as LinearLayout.LayoutParams
        params.marginEnd = margin

        val topMargin = CommonUtils.helper.dpToPx(context, 52f).toInt()
        params.topMargin = topMargin
    }

    private fun dispatchClick(v: View) {
        clickListener?.onClick(v)
    }

    private var clickListener: OnClickListener? = null

    /**
     * Keeps the listener instead of attaching it, so only the close button fires it and null
     * disables it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        this.clickListener = l
    }

    override fun getLayoutId(): Int {
        return LayoutIds.layoutGuideHomeUser
    }
}
