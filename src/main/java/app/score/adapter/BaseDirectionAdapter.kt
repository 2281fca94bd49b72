/*
 * Shows an optional header view, then the data items, then an optional footer view, with a choice
 * of two item layouts decided by each item's isHorizontal flag. getItemViewType returns 1 for the
 * header, 2 for the footer, 3 for horizontal items and 0 for other items, and onCreateViewHolder
 * maps each type back to a view. onBindViewHolder skips header and footer, writes the data index
 * into the item view's tag and passes the item to the subclass's bindItem. The adapter is itself
 * the click listener of item views and reports that tag index to clickListener.
 */
package app.score.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.core.adapter.DirectionBean

abstract class BaseDirectionAdapter<T : DirectionBean> : RecyclerView.Adapter<BaseViewHolder>,
    View.OnClickListener {

    var layoutSpec = 0

    var layoutId = 0

    var context: Context? = null

    var data: List<T>? = null

    var clickListener: OnItemClickListener? = null

    private var headView: View? = null

    private var footView: View? = null

    /**
     * Set to 1 only when the constructor gets a header view; each data index is the adapter
     * position minus this count.
     */
    private var headCount = 0

    private var footCount = 0

    /**
     * Takes an adapter position, not a list index. An index outside the list throws inside the try
     * and yields null, e.g. position 0 with a header gives index -1 and returns null.
     */
    fun getItem(position: Int): T? {
        return try {
            data?.get(position - headCount)
        } catch (e: Exception) {
            null
        }
    }

    constructor(
        context: Context,
        layoutSpec: Int,
        layoutId: Int,
        list: List<T>?,
        headView: View? = null,
        footView: View? = null
    ) : super() {
        this.layoutSpec = layoutSpec
        this.layoutId = layoutId
        this.context = context
        if (list != null) {
            this.data = list
        }

        if (headView != null) {
            this.headView = headView
            headCount = 1
        }
        if (footView != null) {
            this.footView = footView
            footCount = 1
        }
    }

    /**
     * True for position 0 even when there is no header, so callers also check headCount.
     */
    fun isHeaderPosition(position: Int) = position == 0

    fun isFooterPosition(position: Int): Boolean {
        val totalSize = data?.size

        // With no data the footer directly follows the header: position 1 with a header, 0
        // without. With 3 items and a header it sits at 3 + 1 = 4.
        if (totalSize == null || totalSize == 0) {
            return headCount == position
        }
        return position == data!!.size + headCount
    }

    override fun onBindViewHolder(helper: BaseViewHolder, position: Int) {
        if (headView != null && isHeaderPosition(position) && headCount > 0) {
            return
        } else if (footView != null && isFooterPosition(position) && footCount > 0) {
            return
        } else {
            helper.itemView.tag = (position - headCount)
            bindItem(helper, getItem(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == 1) {
            BaseViewHolder(headView!!)
        } else if (viewType == 2) {
            BaseViewHolder(footView!!)
        } else {
            val mItemView = when {
                viewType == 3 -> {
                    LayoutInflater.from(parent.context)
                        .inflate(this.layoutSpec, parent, false)
                }
                else -> {
                    LayoutInflater.from(parent.context)
                        .inflate(this.layoutId, parent, false)
                }
            }
            // Only item views get the adapter as click listener, so header and footer rows never
            // reach onClick.
            mItemView.setOnClickListener(this)
            BaseViewHolder(mItemView)
        }
    }

    override fun getItemCount(): Int {
        // 3 items plus a header and a footer give 5 rows.
        return (data?.size ?: 0) + headCount + footCount
    }

    override fun getItemViewType(position: Int): Int {
        if (headView != null && headCount > 0 && isHeaderPosition(position)) {
            return 1
        }
        if (footCount > 0 && footView != null && isFooterPosition(position)) {
            return 2
        }

        return if (getItem(position)?.isHorizontal == true) {
            3
        } else {
            0
        }
    }

    override fun onClick(v: View?) {
        if (clickListener == null) {
            return
        }
        // The item's tag holds its position in the data list
        var position = 0
        try {
            // A missing or non-Int tag leaves position at 0.
            position = v?.tag as Int
        } catch (e: Exception) {
        }
        clickListener!!.onItemClick(v, position)
    }

    abstract fun bindItem(holder: BaseViewHolder, item: T?)

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }
}
