/*
 * Builds the content of a popup menu: a vertical layout holding a grid RecyclerView of
 * icon-and-title items and two alternative icon views. setItems sizes the grid from the item count
 * and installs a ContentAdapter. Its click handler passes the tapped PopItem to the stored select
 * listener and then calls the dismiss listener. setIconVisible picks which of the two icons shows,
 * and setIconMargin positions whichever one is visible, so the visibility call should come first.
 */
package com.jalroLia.serveros.widget.chatPop

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.LayoutIds
import app.base.ViewIds
import app.league.popup.DismissListener
import app.league.popup.ItemSelectListener
import app.league.popup.PopItem
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils

class PopContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Read when an item is clicked rather than captured in setItems, so setListeners may be called
     * before or after setItems.
     */
    private var selectListener: ItemSelectListener? = null
    private var dismissListener: DismissListener? = null

    init {
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(LayoutIds.layout_pop_content, this)
    }
    fun setItems(items: List<PopItem>) {
        // Fewer than 7 items forces three columns; with 7 or more, the span count from the layout
        // resource stays. For example, 5 items give 3 columns.
        if (items.size < 7) {
            val layoutManager = findViewById<RecyclerView>(ViewIds.recycler_pop).layoutManager as GridLayoutManager
            layoutManager.setSpanCount(3)
        }
        // Fewer than 3 items also sets the grid height to 45dp, so 2 items give three columns in
        // one short row.
        if (items.size < 3) {
            val layoutParams = findViewById<RecyclerView>(ViewIds.recycler_pop).layoutParams
            layoutParams.height = CommonUtils.dpToPx(context, 45f).toInt()
        }

        val adapter = ContentAdapter(items, context, LayoutIds.item_pop_content)
        findViewById<RecyclerView>(ViewIds.recycler_pop).adapter = adapter
        // Looks up the item by position in the same list and reports the selection before asking
        // for dismissal. A null listener is skipped.
        adapter.setOnItemClickListener { _, index ->
            selectListener?.onItemSelected(items[index])
            dismissListener?.onDismiss()
        }
    }


    /*调整icon的位置*/
    fun setIconMargin(type: Int, margin: Int) {
        // Type 0 sets a start margin. Any other type sets an end margin and gravity END, which
        // places the icon at the end edge of this vertical layout.
        if (type == 0) {
            if (findViewById<ImageView>(ViewIds.image_icon_primary).visibility == View.VISIBLE) {
                val layoutParams = findViewById<ImageView>(ViewIds.image_icon_primary).layoutParams as LinearLayout.LayoutParams
                layoutParams.marginStart = margin
            } else {
                val layoutParams = findViewById<ImageView>(ViewIds.image_icon_secondary).layoutParams as LinearLayout.LayoutParams
                layoutParams.marginStart = margin
            }
        } else {
            // 右对齐
            if (findViewById<ImageView>(ViewIds.image_icon_primary).visibility == View.VISIBLE) {
                val layoutParams = findViewById<ImageView>(ViewIds.image_icon_primary).layoutParams as LinearLayout.LayoutParams
                layoutParams.marginEnd = margin
                layoutParams.gravity = Gravity.END
            } else {
                val layoutParams = findViewById<ImageView>(ViewIds.image_icon_secondary).layoutParams as LinearLayout.LayoutParams
                layoutParams.marginEnd = margin
                layoutParams.gravity = Gravity.END
            }
        }
    }

    fun setListeners(selectListener: ItemSelectListener?, dismissListener: DismissListener?) {
        this.selectListener = selectListener
        this.dismissListener = dismissListener
    }
    fun setIconVisible(visible: Boolean) {
        // Exactly one icon is shown: true shows the primary and hides the secondary with GONE, and
        // false does the reverse.
        findViewById<ImageView>(ViewIds.image_icon_primary).visibility =
            if (visible) View.VISIBLE else View.GONE
        findViewById<ImageView>(ViewIds.image_icon_secondary).visibility =
            if (visible) View.GONE else View.VISIBLE
    }

    class ContentAdapter(private val datas: List<PopItem>, context: Context, layoutId: Int) :
        BaseItemAdapter<PopItem?>( context,layoutId,datas) {
        override fun convert(holder: BaseViewHolder?, data: PopItem?) {
            // A null item binds resource id 0 and a null title.
            holder?.getImageView(ViewIds.image_pop_item_icon)
                ?.setImageResource(data?.resId ?: 0)
            holder?.getTextView(ViewIds.text_pop_item_title)?.text =
                data?.title
        }
    }
}
