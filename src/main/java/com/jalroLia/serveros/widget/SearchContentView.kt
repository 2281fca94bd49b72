/*
 * Shows one search result section whose title and "more" row text come from an XML type attribute:
 * 0 for friends, 1 for group chats, anything else for chat history. Callers fill it through
 * fillItems, which shows at most three converted rows. Its click listener fires only for the
 * "more" row.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.LayoutIds
import app.base.ResourceIds
import app.base.ViewIds

class SearchContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {
    private var clickListener: OnClickListener? = null
    private var type = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.SEARCH_CONTENT_VIEW)
        type = typedArray.getInt(ResourceIds.SEARCH_CONTENT_TYPE, 0)
        typedArray.recycle()
        findViewById<TextView>(ViewIds.TITLE).text = if (type == 0) {
            "好友"
        } else if (type == 1) {
            "群聊"
        } else {
            "聊天记录"
        }
        findViewById<TextView>(ViewIds.MORE_TEXT).text = if (type == 0) {
            "更多好友"
        } else if (type == 1) {
            "更多群聊"
        } else {
            "更多聊天记录"
        }
        // The lambda reads clickListener at click time, so a listener set after init still works.
        findViewById<RelativeLayout>(ViewIds.MORE_ROW).setOnClickListener { clickListener?.onClick(it) }
    }

    override fun getLayoutId() = LayoutIds.CONTENT_VIEW

    fun <T> fillItems(data: List<T>?, converter: (T) -> View) {
        findViewById<LinearLayout>(ViewIds.CONTAINER).removeAllViews()
        // Example: 5 items give three children, three converter calls and a visible more row; 2
        // items give two children and no more row.
        findViewById<RelativeLayout>(ViewIds.MORE_ROW).visibility =
            if ((data?.size ?: 0) >= 3) View.VISIBLE else View.GONE
        data?.forEach { item ->
            if (findViewById<LinearLayout>(ViewIds.CONTAINER).childCount < 3) {
                findViewById<LinearLayout>(ViewIds.CONTAINER).addView(converter.invoke(item))
            }
        }
    }

    /**
     * Stores the listener instead of passing it to the superclass, so clicks elsewhere on the view
     * do not reach it.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        clickListener = listener
    }
}
