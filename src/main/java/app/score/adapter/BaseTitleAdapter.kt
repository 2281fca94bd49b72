/*
 * Shows an optional header view, a list of BaseTitleData rows and an optional footer view, with
 * headLayoutId for rows whose isTitle is true and contentLayoutId for the rest. Row types are 3
 * for the header, 2 for the footer, 1 for titles and 0 otherwise; rows with isCenter also get 0,
 * so they share the content layout. Binding skips header and footer, writes the list index into
 * the item view's tag and passes the row to the subclass's bindItem.
 */
package app.score.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.entity.BaseTitleData

abstract class BaseTitleAdapter(context: Context, headLayoutId: Int, contentLayoutId: Int, data: List<BaseTitleData>?=null, headView: View?=null, footView: View?=null): RecyclerView.Adapter<BaseViewHolder>() {
    private val mContext:Context?=context

    private val data:List<BaseTitleData>?=data

    private val headLayoutId = headLayoutId

    private val contentLayoutId = contentLayoutId

    private var items: List<BaseTitleData>? = null

    private var headCount = 0

    private var footCount = 0

    private val titleViewType = 1

    private val footViewType = 2

    private val headViewType = 3

    private var centerViewType = 0

    private val headView:View?=headView

    private val footView:View?=footView

    init {
        if (headView != null) {
            headCount = 1
        }
        if (footView != null) {
            footCount = 1
        }

        // Falls back to an empty list when no data is given, so the size checks below see 0
        // instead of null.
        items = data ?: ArrayList()
    }

    /**
     * Takes a list index, not an adapter position; callers subtract headCount first. An index at
     * or past the end gives null.
     */
    fun getItem(position: Int): BaseTitleData? {
        return if (items.isNullOrEmpty() || position >= items!!.size) {
            null
        } else {
            items!![position]
        }
    }

    fun isHeaderPosition(position: Int) = position == 0

    /**
     * The footer comes right after the rows: with 4 rows and a header it sits at 4 + 1 = 5; with
     * no rows it sits at headCount.
     */
    fun isFooterPosition(position: Int) = if (items.isNullOrEmpty()) {
        position == headCount
    } else {
        position == items!!.size + headCount
    }

    override fun onBindViewHolder(helper: BaseViewHolder, position: Int) {
        // isHeaderPosition matches position 0 alone, so the headCount check keeps row 0 as an item
        // when there is no header.
        if (headCount > 0 && isHeaderPosition(position)) {
            return
        }
        if (footCount > 0 && isFooterPosition(position)) {
            return
        }
            // With a header, position 1 reads row 0.
            val col = getItem(position - headCount)
            helper.itemView.tag = (position - headCount)
            bindItem(helper, col)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == headViewType) {
            BaseViewHolder(headView)
        } else if (footViewType == viewType) {
            BaseViewHolder(footView)
        } else if (titleViewType == viewType) {
            BaseViewHolder (LayoutInflater.from(parent.context).inflate(headLayoutId, parent, false))
        } else{
            BaseViewHolder(LayoutInflater.from(parent.context).inflate(contentLayoutId, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return footCount + headCount + (items?.size ?: 0)
    }

    override fun getItemViewType(position: Int): Int {
        if (headCount > 0 && isHeaderPosition(position)) {
            return headViewType
        }
        if (footCount > 0 && isFooterPosition(position)) {
            return footViewType
        }

        // isTitle is tested before isCenter, so a row with both flags takes the title layout.
        val col = this.items?.get(position - headCount)
        if (col?.isTitle == true) {
            return titleViewType
        }

        return if (this.items?.get(position-headCount)?.isCenter == true){
            centerViewType
        } else {
            // RecyclerView.Adapter returns 0 here by default, the same value as centerViewType, so
            // both inflate contentLayoutId.
            super.getItemViewType(position)
        }
    }

    abstract fun bindItem(holder: BaseViewHolder, item: BaseTitleData?)
}
