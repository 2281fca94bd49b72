/*
 * Shows a sortable list of labels whose header lists a second group of labels, and reports taps
 * through one callback keyed by an integer code. setLabels builds the adapter and drag helper once
 * over the first valid list, then only redraws, while showInvalidLabels rebuilds the header rows
 * on every call. The callback gets 0 with a header label when its icon is tapped, 1 with a list
 * label when its action button is tapped, and 2 with null when the title is tapped. setCallback
 * must run before any tap, and setLabels before refreshInvalid, since both fields are lateinit.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper

import com.jalroLia.serveros.entity.label.LabelList

import app.base.ColorRes
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.ui.binding.ItemAvatarBinding
import app.ui.binding.ItemInfoBinding
import app.ui.binding.ListScreenBinding
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.LabelItemTouchCallback

class LabelSortView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
): ConstraintLayout(context, attrs)  {

    /**
     * Inflated with attachToRoot true, so the screen layout becomes this view's child.
     */
    private val binding: ListScreenBinding = ListScreenBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Inflated against the list without attaching; its root is handed to the adapter as the header
     * view, and its container holds the rows built by showInvalidLabels.
     */
    private val headerBinding: ItemInfoBinding = ItemInfoBinding.inflate(LayoutInflater.from(context), binding.list, false)
    private lateinit var adapter: BaseItemAdapter<LabelList>
    private lateinit var callback:  (Int, LabelList?) -> Unit
    init {
        binding.titleText.setOnClickListener {
            // Throws if setCallback has not been called yet, because callback is lateinit.
            callback.invoke(2, null)
        }
    }
    @SuppressLint("NotifyDataSetChanged")
    fun setLabels(validList: List<LabelList>, invalidList: List<LabelList>) {
        // The adapter and touch helper are created only on the first call; later calls ignore the
        // validList argument and only redraw, so callers must update the first list in place.
        if (!::adapter.isInitialized) {
            adapter = LabelAdapter(validList, this, context, LayoutIds.itemLabelSort, headerBinding.root)
            binding.list.adapter = adapter
            // The touch callback receives the same list instance and adapter that the RecyclerView
            // shows.
            val callback = LabelItemTouchCallback(context, validList, adapter)
            ItemTouchHelper(callback).attachToRecyclerView(binding.list)
        } else {
            adapter.notifyDataSetChanged()
        }
        showInvalidLabels(invalidList)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshInvalid( invalidList: List<LabelList>) {
        adapter.notifyDataSetChanged()
        showInvalidLabels(invalidList)
    }
    @SuppressLint("SetTextI18n")
    fun showInvalidLabels( invalidList: List<LabelList>) {
        // Old rows are removed first, so repeated calls rebuild the header instead of appending
        // duplicates.
        headerBinding.container.removeAllViews()
        if (invalidList.isEmpty()) {
            // With no entries, the header's title text is shown in place of rows.
            headerBinding.titleText.visibility = View.VISIBLE
        } else {
            headerBinding.titleText.visibility = View.GONE
            invalidList.forEachIndexed { index,_ ->
                val labelBinding = ItemAvatarBinding.inflate(LayoutInflater.from(context), headerBinding.container, false)
                labelBinding.label.text = "${invalidList[index].label_name}(预设)"
                // One entry gets the single shape; otherwise index 0 gets the first shape, the
                // last index gets the last shape, and middle rows get a flat color, so three
                // entries give first, flat, last.
                if (invalidList.size == 1){
                    labelBinding.root.setBackgroundResource(DrawableRes.itemBgSingle)
                } else if (index == 0){
                    labelBinding.root.setBackgroundResource(DrawableRes.itemBgFirst)
                } else if ( index == invalidList.size - 1){
                    labelBinding.root.setBackgroundResource(DrawableRes.itemBgLast)
                }else{
                    labelBinding.root.setBackgroundColor(ContextCompat.getColor(context, ColorRes.itemBackground))
                }
                labelBinding.icon.setOnClickListener {
                    // Reports code 0 with the tapped entry; index is captured per row, so each row
                    // reports its own label.
                    callback.invoke(0, invalidList[index])
                }
                headerBinding.container.addView(labelBinding.root)
            }
        }
    }

    fun setCallback(callback: (Int, LabelList?) -> Unit) {
        this.callback = callback
    }

    class LabelAdapter (
        private val labelList: List<LabelList>,
        private val parentView: LabelSortView,
        context: Context,
        layout: Int,
        headerView: View
    ) : BaseItemAdapter<LabelList>(context, layout, labelList, null, headerView) {

        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder?, item: LabelList?) {
            // isDemand implies isSystem; such labels get the fixed suffix, an empty member count
            // and no arrow.
            val isSystem = item?.is_system == 1
            val isDemand = item?.is_system == 1 && (item.label_type == 2 || item.label_type == 3)

            helper?.getTextView(ViewIds.labelName)?.text = "${item?.label_name}" + if (isDemand) " (预设)" else ""
            helper?.getTextView(ViewIds.memberCount)?.text = if(isDemand) "" else "${item?.members?.size ?: 0}"
            helper?.getView(ViewIds.labelArrow)?.visibility = if (isDemand) View.GONE else View.VISIBLE
            // The row position comes from the item view's tag, and a missing tag gives null, so
            // only the single or flat-color cases can apply. With 4 labels, tag 3 gets the last
            // shape and tag 0 gets the first; with 1 label the single shape applies whatever the
            // tag is.
            val position = helper?.itemView?.tag as Int?
            if (labelList.size == 1){
                helper?.itemView?.setBackgroundResource(DrawableRes.itemBgSingle)
            }else if (position != null && position == labelList.size -1){
                helper?.itemView?.setBackgroundResource(DrawableRes.itemBgLast)
            } else if (position != null && position == 0){
                helper?.itemView?.setBackgroundResource(DrawableRes.itemBgFirst)
            }else{
                helper?.itemView?.setBackgroundColor(ContextCompat.getColor(context, ColorRes.itemBackground))
            }
            // System labels of type 1 keep the button's space but hide it, and the click check
            // below relies on that visibility.
            helper?.getView(ViewIds.actionButton)?.visibility =
                if (isSystem && item?.label_type == 1) View.INVISIBLE else View.VISIBLE
            helper?.getView(ViewIds.actionButton)?.setOnClickListener { view ->
                // an invisible action button ignores clicks
                if (view.visibility != View.VISIBLE) {
                    return@setOnClickListener
                }
                // Reports code 1 with this row's label to the owning view's callback.
                parentView.callback.invoke(1, item)
            }
        }
    }
}
