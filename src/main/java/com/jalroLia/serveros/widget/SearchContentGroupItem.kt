/*
 * Binds one group search result row. Glide loads the avatar into AVATAR with replaceResId as
 * placeholder, and SpanTextView highlights the keyword in the name. The sub label, sub text and
 * remark appear only when subName is non-empty.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class SearchContentGroupItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    override fun getLayoutId() = LayoutIds.GROUP_ITEM

    fun bind(
        avatarUrl: String?,
        name: String?,
        subName: String?,
        keyword: String?,
        replaceResId: Int,
        data: String?
    ) {
        Glide.with(context)
            .applyDefaultRequestOptions(RequestOptions().placeholder(replaceResId))
            .asBitmap()
            .load(avatarUrl)
            .into(findViewById<ImageView>(ViewIds.AVATAR))
        // Both name and keyword must be non-null or the !! throws; keyword is reused unchecked for
        // the sub text.
        findViewById<SpanTextView>(ViewIds.NAME)
            .setHighlightText(name!!, keyword!!)
        if ((!TextUtils.isEmpty(subName))) {
            findViewById<TextView>(ViewIds.SUB_LABEL).visibility = View.VISIBLE
            findViewById<SpanTextView>(ViewIds.SUB_TEXT)
                .setHighlightText(subName!!, keyword)
            findViewById<SpanTextView>(ViewIds.SUB_TEXT).visibility = View.VISIBLE

            // The remark depends on both subName and data: subName "a" with null data hides it,
            // and with empty subName it is hidden whatever data holds.
            if (data.isNullOrEmpty()) {
                findViewById<TextView>(ViewIds.REMARK).visibility = View.GONE
            } else {
                findViewById<TextView>(ViewIds.REMARK).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.REMARK).text = data
            }
        } else {
            // Every view touched in the other branch is set here too, so calling bind again on the
            // same row never leaves an earlier subName's views showing.
            findViewById<TextView>(ViewIds.REMARK).visibility = View.GONE
            findViewById<TextView>(ViewIds.SUB_LABEL).visibility = View.GONE
            findViewById<SpanTextView>(ViewIds.SUB_TEXT).visibility = View.GONE
        }
    }
}
