/*
 * Shows a row of seven tab labels, keeps track of the selected one through each view's selected
 * flag, and reports user picks to a TabUnitListener as a 1-based number. showChildren reveals tabs
 * and never hides them, and getChildShowCount reads back the highest visible one. Clicks and
 * selectChild both clear every flag before setting one, but only clicks reach the listener. Hidden
 * tabs other than the first ignore clicks.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds

class BasketTabUnitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setChildListener is called; until then clicks still change the selection but
     * notify nobody.
     */
    private var childListener: TabUnitListener? = null

    /**
     * Each tab getter looks the view up again on every access instead of caching it, so it only
     * works once the layout has been inflated into this view.
     */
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

    private val tab6: TextView
        get() = findViewById(ViewIds.tab6)

    private val tab7: TextView
        get() = findViewById(ViewIds.tab7)


    init {
        // Inflation has to come first because every tab getter searches this view's children, and
        // passing this as the root makes the inflated tabs children of the row.
        LayoutInflater.from(context).inflate(LayoutIds.basketTabUnit, this)
        tab1.isSelected = true
        tab1.setOnClickListener { onTab1Clicked(it) }
        tab2.setOnClickListener { onTab2Clicked(it) }
        tab3.setOnClickListener { onTab3Clicked(it) }
        tab4.setOnClickListener { onTab4Clicked(it) }
        tab5.setOnClickListener { onTab5Clicked(it) }
        tab6.setOnClickListener { onTab6Clicked(it) }
        tab7.setOnClickListener { onTab7Clicked(it) }

    }

    /**
     * Clicking the tab that is already selected does nothing, so the listener is not called twice
     * for one tab; unlike the others, the first tab is not checked for visibility.
     */
    private fun onTab1Clicked(view: View) {
        if (!tab1.isSelected) {
            clearSelection()
            tab1.isSelected = true
            childListener?.onChildSelected(1)
        }
    }

    private fun onTab2Clicked(view: View) {
        // A hidden or already selected tab ignores the click and leaves the selection and listener
        // untouched; the same test guards tabs 3 to 7.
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

    private fun onTab6Clicked(view: View) {
        if (!tab6.isSelected && tab6.visibility == View.VISIBLE) {
            clearSelection()
            tab6.isSelected = true
            childListener?.onChildSelected(6)
        }
    }

    private fun onTab7Clicked(view: View) {
        if (!tab7.isSelected && tab7.visibility == View.VISIBLE) {
            clearSelection()
            tab7.isSelected = true
            childListener?.onChildSelected(7)
        }
    }

    /**
     * Returns the number of the highest visible tab rather than a count of visible views, falling
     * back to 1; with tabs 2 and 3 visible and 4 to 7 hidden, the chain stops at tab3 and returns
     * 3.
     */
    fun getChildShowCount(): Int {
        var currentCount = 1
        if (tab7.visibility == View.VISIBLE) currentCount = 7
        else if (tab6.visibility == View.VISIBLE) currentCount = 6
        else if (tab5.visibility == View.VISIBLE) currentCount = 5
        else if (tab4.visibility == View.VISIBLE) currentCount = 4
        else if (tab3.visibility == View.VISIBLE) currentCount = 3
        else if (tab2.visibility == View.VISIBLE) currentCount = 2
        return currentCount
    }

    /**
     * Marks one tab without calling the listener; an index outside 1 to 7 and 50, such as 0 or 8,
     * leaves every tab unselected because the selection is cleared first.
     */
    fun selectChild(index: Int) {
        clearSelection()
        when (index) {
            1 -> tab1.isSelected = true
            2 -> tab2.isSelected = true
            3 -> tab3.isSelected = true
            4 -> tab4.isSelected = true
            5 -> tab5.isSelected = true
            6 -> tab6.isSelected = true
            7 -> tab7.isSelected = true
            // 50 is handled like the second tab
            50 -> tab2.isSelected = true
        }
    }

    fun clearSelection() {
        tab1.isSelected = false
        tab2.isSelected = false
        tab3.isSelected = false
        tab4.isSelected = false
        tab5.isSelected = false
        tab6.isSelected = false
        tab7.isSelected = false
    }

    fun setChildListener(listener: TabUnitListener) {
        childListener = listener
    }

    /**
     * Only sets tabs to VISIBLE, so a smaller index after a larger one keeps the earlier tabs
     * shown; for 2 to 7 and 50 the selection is left as it is.
     */
    fun showChildren(currentIndex: Int, count5: Int? = 0, count6: Int? = 0, count7: Int? = 0) {
        when (currentIndex) {
            // -1 shows the first four tabs; the last three only when their count is positive
            -1 -> {
                clearSelection()
                tab1.isSelected = true
                tab1.visibility = View.VISIBLE
                tab2.visibility = View.VISIBLE
                tab3.visibility = View.VISIBLE
                tab4.visibility = View.VISIBLE
                // A null count counts as 0, so with the default arguments tabs 5 to 7 keep
                // whatever visibility they already had.
                if ((count5 ?: 0) > 0) tab5.visibility = View.VISIBLE
                if ((count6 ?: 0) > 0) tab6.visibility = View.VISIBLE
                if ((count7 ?: 0) > 0) tab7.visibility = View.VISIBLE
            }

            1 -> {
                if (tab1.visibility != View.VISIBLE) tab1.visibility = View.VISIBLE
                clearSelection()
                tab1.isSelected = true
            }

            // Indexes 2 to 7 reveal tabs 2 up to that index without touching tab1, and 50 behaves
            // like 2.
            2 -> tab2.visibility = View.VISIBLE
            50 -> tab2.visibility = View.VISIBLE
            3 -> {
                tab2.visibility = View.VISIBLE
                tab3.visibility = View.VISIBLE
            }
            4 -> {
                tab2.visibility = View.VISIBLE
                tab3.visibility = View.VISIBLE
                tab4.visibility = View.VISIBLE
            }
            5 -> {
                tab2.visibility = View.VISIBLE
                tab3.visibility = View.VISIBLE
                tab4.visibility = View.VISIBLE
                tab5.visibility = View.VISIBLE
            }
            6 -> {
                tab2.visibility = View.VISIBLE
                tab3.visibility = View.VISIBLE
                tab4.visibility = View.VISIBLE
                tab5.visibility = View.VISIBLE
                tab6.visibility = View.VISIBLE
            }
            7 -> {
                tab2.visibility = View.VISIBLE
                tab3.visibility = View.VISIBLE
                tab4.visibility = View.VISIBLE
                tab5.visibility = View.VISIBLE
                tab6.visibility = View.VISIBLE
                tab7.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Only 3, 5 and 17 change the row's gravity; any other value leaves it as it was.
     */
    fun setMyGravity(index: Int) {
        when (index) {
            3 -> {
                gravity = Gravity.LEFT
            }

            5 -> {
                gravity = Gravity.RIGHT
            }

            17 -> {
                gravity = Gravity.CENTER
            }
        }
    }


    /**
     * The number passed is always 1 to 7, since only the click handlers call it.
     */
    interface TabUnitListener {
        fun onChildSelected(index: Int)
    }
}
