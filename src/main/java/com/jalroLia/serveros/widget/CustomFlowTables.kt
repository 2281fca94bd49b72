/*
 * onMeasure and onLayout walk the visible children with the same wrapping rule: the first sizes
 * the view, the second places each child, so the two must stay in step. The 8dp gap is used both
 * between chips and between rows. A click handler is attached to existing children when the
 * listener is set and to each child added later.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Flow of tag chips: children are laid out left to right and wrap onto a new row when a row is
 * full. A tap on a chip is reported with the chip and its index.
 */
class CustomFlowTables @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val spacing = (8 * resources.displayMetrics.density).toInt()
    private var itemClickListener: ((View, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (view: View, position: Int) -> Unit) {
        itemClickListener = listener
        for (i in 0 until childCount) bindClick(getChildAt(i))
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        bindClick(child)
    }

    private fun bindClick(child: View) {
        // Children get no click handler until a listener has been set.
        if (itemClickListener == null) return
        child.setOnClickListener { v ->
            val index = indexOfChild(v)
            if (index >= 0) itemClickListener?.invoke(v, index)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            // A child wraps only when the row already holds something, so a child wider than the
            // row gets a row of its own. With an UNSPECIFIED width nothing wraps.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            // x includes a trailing gap, which widest takes off. Children 50 and 60 wide with an
            // 8px gap give x 58, then 126, and widest 118.
            x += w + spacing
            widest = maxOf(widest, x - spacing)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        val width = if (unbounded) widest + paddingLeft + paddingRight
        else resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec)
        // Height is the top of the last row plus that row's tallest child.
        setMeasuredDimension(width, resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val w = child.measuredWidth
            // Wraps against the laid-out width, using the same rule as onMeasure.
            if (x > 0 && x + w > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + w, paddingTop + y + child.measuredHeight)
            x += w + spacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
