/*
 * Five-tab form of the same selection row: clicks on visible tabs clear the other flags, select
 * the clicked tab and pass its 1-based number to a UnitListener. selectChild and showChildren
 * change the selection and visibility without notifying the listener. Visibility only ever grows,
 * and the highest visible tab counts as the number shown.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds

class BasketUnitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {


    private var childListener: UnitListener? = null

    private val tab1: TextView
        get() = findViewById(ViewIds.tab1)

    private val tab2: TextView
        get() = findViewById(ViewIds.tab2)

    private val tab3: TextView
        get() = findViewById(ViewIds.tab3)

    private val tab4: TextView
        get() = findViewById(ViewIds.tab4)

    private val tab5: TextView
        get() = findViewById(ViewIds.tab5)


    init {
        // Inflated before any tab getter is used, since each getter searches this view's children.
        LayoutInflater.from(context).inflate(LayoutIds.basketUnit, this)
        tab1.isSelected = true
        tab1.setOnClickListener { onTab1Clicked(it) }
        tab2.setOnClickListener { onTab2Clicked(it) }
        tab3.setOnClickListener { onTab3Clicked(it) }
        tab4.setOnClickListener { onTab4Clicked(it) }
        tab5.setOnClickListener { onTab5Clicked(it) }
    }

    /**
     * Clicking the selected first tab again is ignored; the first tab has no visibility check,
     * while the others ignore clicks when hidden.
     */
    private fun onTab1Clicked(view: View) {
        if (!tab1.isSelected) {
            clearSelection()
            tab1.isSelected = true
            childListener?.onChildSelected(1)
        }
    }

    private fun onTab2Clicked(view: View) {
        if (!tab2.isSelected && tab2.visibility == View.VISIBLE) {
            clearSelection()
            tab2.isSelected = true
            childListener?.onChildSelected(2)
        }
    }

    private fun onTab3Clicked(view: View) {
        if (!tab3.isSelected && tab3.visibility == View.VISIBLE) {
            clearSelection()
            tab3.isSelected = true
            childListener?.onChildSelected(3)
        }
    }

    private fun onTab4Clicked(view: View) {
        if (!tab4.isSelected && tab4.visibility == View.VISIBLE) {
            clearSelection()
            tab4.isSelected = true
            childListener?.onChildSelected(4)
        }
    }

    private fun onTab5Clicked(view: View) {
        if (!tab5.isSelected && tab5.visibility == View.VISIBLE) {
            clearSelection()
            tab5.isSelected = true
            childListener?.onChildSelected(5)
        }
    }


    /**
     * Clears every tab first, so 0 or a negative index leaves none selected; index 7, for
     * instance, falls to the else branch and selects tab5.
     */
    fun selectChild(index: Int) {
        clearSelection()
        when (index) {
            1 -> tab1.isSelected = true
            2 -> tab2.isSelected = true
            // 50 is handled like the second tab
            50 -> tab2.isSelected = true
            3 -> tab3.isSelected = true
            4 -> tab4.isSelected = true
            // every other index from 5 up selects the last tab
            else -> if (index >= 5) tab5.isSelected = true
        }
    }


    /**
     * Returns the highest visible tab number, defaulting to 1; with tabs 2 to 4 visible and tab5
     * hidden it returns 4.
     */
    fun getChildShowCount(): Int {
        var count = 1
        if (tab5.visibility == View.VISIBLE) count = 5
        else if (tab4.visibility == View.VISIBLE) count = 4
        else if (tab3.visibility == View.VISIBLE) count = 3
        else if (tab2.visibility == View.VISIBLE) count = 2
        return count
    }


    fun clearSelection() {
        tab1.isSelected = false
        tab2.isSelected = false
        tab3.isSelected = false
        tab4.isSelected = false
        tab5.isSelected = false
    }

    /**
     * Branch order matters: 50 is tested before the greater-than-4 case, so 50 reveals only tab2
     * while 5, 6 or 99 reveal tabs 2 to 5; no tab is hidden here.
     */
    fun showChildren(currentIndex: Int, count1: Int? = 0) {
        if (currentIndex == 1) {
            if (tab1.visibility != View.VISIBLE) tab1.visibility = View.VISIBLE
            tab1.isSelected = true
        } else if (currentIndex == 2) tab2.visibility = View.VISIBLE
        else if (currentIndex == 3) {
            tab2.visibility = View.VISIBLE
            tab3.visibility = View.VISIBLE
        } else if (currentIndex == 4) {
            tab2.visibility = View.VISIBLE
            tab3.visibility = View.VISIBLE
            tab4.visibility = View.VISIBLE
        } else if (currentIndex == 50) tab2.visibility = View.VISIBLE
        else if (currentIndex > 4) {
            tab2.visibility = View.VISIBLE
            tab3.visibility = View.VISIBLE
            tab4.visibility = View.VISIBLE
            tab5.visibility = View.VISIBLE
        } else if (currentIndex == -1) {
            // For -1, tabs 2 to 4 are shown but tab5 is not.
            tab2.visibility = View.VISIBLE
            tab3.visibility = View.VISIBLE
            tab4.visibility = View.VISIBLE
            // count1 is only checked for null, so the default of 0 also marks tab1 selected.
            if (count1 != null) tab1.isSelected = true
        }
    }

    fun setChildListener(listener: UnitListener) {
        childListener = listener
    }

    /**
     * Called with 1 to 5 only, from the click handlers.
     */
    interface UnitListener {
        fun onChildSelected(position: Int)
    }

}
