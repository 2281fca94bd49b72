/*
 * Shows comment rows between an optional header view and an optional footer view, choosing one of
 * three fixed layouts for each row. getItemViewType returns 3 for the header, 2 for the footer, 1
 * for rows whose isTitle is true (itemCommentTitle), 4 for rows whose isCenter is true
 * (itemCommentCount) and 0 for other rows (itemComment). onBindViewHolder skips header and footer
 * and fills the count text of center rows itself. Every other row gets its list index in the item
 * view's tag and goes to the subclass's bindItem.
 */
package app.score.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.LayoutIds
import app.base.ViewIds
import com.jalroLia.serveros.entity.BaseTitleData

abstract class CommentAdapter<T:BaseTitleData>(context: Context, data: List<T>?, headView: View?, footView: View?): RecyclerView.Adapter<BaseViewHolder>() {
    private val mContext:Context?=context

    private val data:List<T>?=data

    private var items: List<T>? = null

    private var headCount = 0

    private var footCount = 0

    private val titleViewType = 1

    private val footViewType = 2

    private val headViewType = 3

    private val contentViewType = 4

    private val headView:View?=headView

    private val footView:View?=footView

    init {
        if (headView != null) {
            headCount = 1
        }
        if (footView != null) {
            footCount = 1
        }

        // Falls back to an empty list, so getItemCount and isFooterPosition still work when no
        // data is given.
        items = data ?: ArrayList()
    }

    /**
     * Takes a list index; an empty list or an index at or past the end gives null.
     */
    fun getItem(position: Int): T? {
        return if (items.isNullOrEmpty() || position >= items!!.size) {
            null
        } else {
            items!![position]
        }
    }

    fun isHeaderPosition(position: Int) = position == 0

    /**
     * With 10 comment rows and a header the footer sits at 10 + 1 = 11; with no rows it sits at
     * headCount.
     */
    fun isFooterPosition(position: Int) = if (items.isNullOrEmpty()) {
        position == headCount
    } else {
        position == items!!.size + headCount
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(helper: BaseViewHolder, position: Int) {
        if (headCount > 0 && isHeaderPosition(position)) {
            return
        }
        if (footCount > 0 && isFooterPosition(position)) {
            return
        }
            // Subtracting headCount turns the adapter position into a list index: with a header,
            // position 1 reads row 0.
            val col = getItem(position - headCount)
        // The center row only shows the total comment count
        if(col!=null&&col.isCenter){
            // A null commentsSize is shown as 0. Center rows get no tag and never reach bindItem.
            helper.getView<TextView>(ViewIds.commentCount).text = "全部评论（${col.commentsSize?:"0"}）"
        }else{
            helper.itemView.tag = (position - headCount)
            bindItem(helper, col)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == headViewType) {
            BaseViewHolder(headView)
        } else if (viewType == footViewType) {
            BaseViewHolder(footView)
        } else if (titleViewType == viewType) {
            BaseViewHolder (LayoutInflater.from(parent.context).inflate(
                LayoutIds.itemCommentTitle, parent, false))
        } else if(contentViewType == viewType){
            BaseViewHolder(LayoutInflater.from(parent.context).inflate(
                LayoutIds.itemCommentCount, parent, false))
        } else{
            BaseViewHolder(LayoutInflater.from(parent.context).inflate(
                LayoutIds.itemComment, parent, false))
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
        // isTitle is checked before isCenter, so a row with both flags uses the title layout and
        // is bound through bindItem.
        val col = this.items?.get(position - headCount)
        if (col?.isTitle == true) {
            return titleViewType
        }

        col.apply {
            return if (this@CommentAdapter.items?.get(position - headCount)?.isCenter == true){
               contentViewType
            } else {
                // The default type from RecyclerView.Adapter is 0, which matches none of the
                // earlier branches in onCreateViewHolder and so inflates itemComment.
                super.getItemViewType(position)
            }
        }
    }

    abstract fun bindItem(holder: BaseViewHolder, item: T?)
}
