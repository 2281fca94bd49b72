/*
 * Shows a horizontal row of title tabs built from a string list, keeps exactly one tab selected,
 * and reports the index of a newly tapped tab to a registered listener. setTitles rebuilds the row
 * inside the inflated container and selects the first tab. A tap goes through onTitleClick, which
 * clears every tab through clearSelection before selecting the tapped one. All container lookups
 * go through getCachedView.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import app.base.LayoutIds
import app.base.ViewIds
import app.core.base.listener.OnOddIndexClickListener
import app.util.CommonUtils

class OddsTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    init {
        LayoutInflater.from(context)
            .inflate(LayoutIds.viewOddsTitle, this)
    }
    /**
     * This is initialized after the init block runs, so getCachedView cannot be called from init.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Only views that are found get cached; a missing id returns null and is looked up again on
     * the next call.
     */
    fun getCachedView(id: Int): View? {
        return viewCache[id]
            ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }
    private var oddIndexClickListener: OnOddIndexClickListener? = null
    fun setOnOddIndexClickListener(listener: OnOddIndexClickListener) {
        oddIndexClickListener = listener
    }
    fun clearSelection() {
        (getCachedView(ViewIds.linearContainer) as LinearLayout).children.forEach {
            it.isSelected = false
        }
    }
    private fun onTitleClick(target:View){
        // Tapping the tab that is already selected does nothing and does not notify the listener.
        if (target.isSelected) {
            return
        }
        clearSelection()
        target.isSelected = true
        // The tag holds the tab's position, set in setTitles.
        oddIndexClickListener?.onOddIndexClick(target.tag as Int)
    }
    fun setTitles(resList: List<String>?) {
        // A null list leaves the current tabs untouched.
        resList?:return
        (getCachedView(ViewIds.linearContainer) as LinearLayout).removeAllViews()
        // With more than five titles, four and a half fit on the screen so the row looks scrollable
        val showCount: Number = if(resList.size>5) 4.5 else resList.size
        val w = context.resources.displayMetrics.widthPixels.toFloat()
        // Example: a 1080 px screen at density 3, minus 84 px, leaves 996 px, so six titles get
        // 221 px each and three get 332 px each.
        val tw = (w - CommonUtils.helper.dpToPx(context,28f))/showCount.toFloat()
        val lp = LinearLayout.LayoutParams(tw.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        resList.forEachIndexed { idx, res ->
            val title = LayoutInflater.from(context)
                .inflate(LayoutIds.itemOddsTitle, null) as TextView
            title.text = res
            title.tag = idx
            (getCachedView(ViewIds.linearContainer) as LinearLayout).addView(title, lp)
            // The first tab starts selected without the listener being called.
            if (idx == 0) {
                title.isSelected = true
            }
            title.setOnClickListener {
                onTitleClick(it)
            }
        }
    }
}
