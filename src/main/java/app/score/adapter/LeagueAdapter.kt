/*
 * Shows league entries between an optional header view and an optional footer view, with
 * headLayoutId for entries whose isTitle is true and contentLayoutId for every other entry. Row
 * types are 3 for the header, 2 for the footer, 1 for titles and 0 for the rest, isCenter entries
 * included. Binding skips header and footer, writes the list index into the item view's tag and
 * passes the entry to the subclass's bindItem. getContext and getData hand the constructor
 * arguments to subclasses.
 */
package app.score.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.entity.league.LeagueData

abstract class LeagueAdapter(context: Context, headLayoutId: Int, contentLayoutId: Int, data: List<LeagueData.LeagueEntity>?, headView: View?, footView: View?): RecyclerView.Adapter<BaseViewHolder>() {
    private val mContext:Context?=context

    private val data:List<LeagueData.LeagueEntity>?=data

    private val headLayoutId = headLayoutId

    private val contentLayoutId = contentLayoutId

    private var items: List<LeagueData.LeagueEntity>? = null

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

        // items falls back to an empty list, so row counting works without data; data itself keeps
        // whatever was passed.
        items = data ?: ArrayList()
    }

    fun getContext():Context? {
        return mContext
    }

    /**
     * Returns the list as passed, which can be null even though items is an empty list in that
     * case.
     */
    fun getData():List<LeagueData.LeagueEntity>? {
        return data
    }

    /**
     * Takes an index into the entry list; an empty list or an index at or past the end gives null.
     */
    fun getItemAt(position: Int): LeagueData.LeagueEntity? {
        return if (items.isNullOrEmpty() || position >= items!!.size) {
            null
        } else {
            items!![position]
        }
    }

    fun isHeaderPosition(position: Int) = position == 0

    /**
     * The footer follows the last entry: with 6 entries and a header it sits at 6 + 1 = 7; with
     * none it sits at headCount.
     */
    fun isFooterPosition(position: Int) = if (items.isNullOrEmpty()) {
        position == headCount
    } else {
        position == items!!.size + headCount
    }

    override fun onBindViewHolder(helper: BaseViewHolder, position: Int) {
        // Position 0 counts as the header only when a header view exists, as isHeaderPosition
        // ignores headCount.
        if (headCount > 0 && isHeaderPosition(position)) {
            return
        }
        if (footCount > 0 && isFooterPosition(position)) {
            return
        }
            // With a header, position 1 reads entry 0.
            val col = getItemAt(position - headCount)
            helper.itemView.tag = (position - headCount)
            bindItem(helper, col)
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

        // Title is tested first, so an entry flagged both title and center takes the title layout.
        val col = this.items?.get(position - headCount)
        if (col?.isTitle == true) {
            return titleViewType
        }

        return if (this.items?.get(position-headCount)?.isCenter == true){
            centerViewType
        } else {
            // RecyclerView.Adapter returns 0 by default, equal to centerViewType, so center and
            // ordinary entries both inflate contentLayoutId.
            super.getItemViewType(position)
        }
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

    abstract fun bindItem(holder: BaseViewHolder, item: LeagueData.LeagueEntity?)
}
