package com.jalroLia.serveros.widget.actionTabar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.lorletix.cytrituu.R

/**
 * Bottom tab bar of the main screen. Tabs, by index: 0 Home (tabHome), 1 Live (tabLive), 2 Match
 * (tabMatch), 3 Message (tabMessage), 4 Me (tabUser). A tap asks the listener, which answers
 * whether the tab becomes the selected one; a tap on the selected tab is reported as reselected.
 * In VIP mode the bar has no Message tab.
 */
class ActionBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnTabClickListener {
        /** Returns true when the tapped tab is to become the selected tab. */
        fun onTabClick(view: View?): Boolean

        fun onTabReselected(view: View?)
    }

    private val tabs = ArrayList<View>()
    private val badges = ArrayList<TextView>()
    private var selected = 0
    private var listener: OnTabClickListener? = null

    init {
        orientation = HORIZONTAL
        setBackgroundColor(Color.WHITE)
        addTab(R.id.tabHome, "首页")
        addTab(R.id.tabLive, "直播")
        addTab(R.id.tabMatch, "比分")
        addTab(R.id.tabMessage, "消息")
        addTab(R.id.tabUser, "我的")
        refresh()
    }

    private fun addTab(id: Int, title: String) {
        val tab = FrameLayout(context)
        tab.id = id
        val label = TextView(context).apply {
            text = title
            textSize = 12f
            gravity = Gravity.CENTER
        }
        tab.addView(label, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val density = resources.displayMetrics.density
        val badge = TextView(context).apply {
            textSize = 9f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            minWidth = (16 * density).toInt()
            setBackgroundColor(Color.parseColor("#FF3B30"))
            visibility = GONE
        }
        tab.addView(badge, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (16 * density).toInt(), Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
            leftMargin = (18 * density).toInt()
            topMargin = (2 * density).toInt()
        })
        val index = tabs.size
        tab.setOnClickListener { onTabTapped(index, it) }
        tabs.add(tab)
        badges.add(badge)
        addView(tab, LayoutParams(0, (50 * density).toInt(), 1f))
    }

    private fun onTabTapped(index: Int, view: View) {
        if (index == selected) {
            listener?.onTabReselected(view)
            return
        }
        if (listener?.onTabClick(view) != false) {
            setCurrentSelect(index)
        }
    }

    fun setOnTabClickListener(listener: OnTabClickListener) {
        this.listener = listener
    }

    /** Marks the tab at [index] as selected, without asking the listener. */
    fun setCurrentSelect(index: Int) {
        if (index !in tabs.indices) return
        selected = index
        refresh()
    }

    /** In VIP mode the Message tab is hidden. */
    fun setVipMode(isVip: Boolean) {
        tabs[3].visibility = if (isVip) GONE else VISIBLE
    }

    /** Redraws the selected state of every tab. */
    fun refresh() {
        tabs.forEachIndexed { i, tab ->
            tab.isSelected = i == selected
            ((tab as FrameLayout).getChildAt(0) as TextView)
                .setTextColor(if (i == selected) Color.parseColor("#0B7FF2") else Color.parseColor("#999999"))
        }
    }

    /**
     * Shows [count] on a badge ("99+" above 99, hidden at 0). [tabIndex] counts the tabs that carry
     * counts: 0 is the Message tab, 1 the Me tab.
     */
    fun setBadge(count: Int, tabIndex: Int) {
        val badge = when (tabIndex) {
            0 -> badges[3]
            1 -> badges[4]
            else -> return
        }
        badge.visibility = if (count > 0) VISIBLE else GONE
        badge.text = if (count > 99) "99+" else count.toString()
    }
}
