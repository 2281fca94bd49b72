/*
 * Binds one search result row like the group row, but with a circle-cropped avatar. The avatar URL
 * first passes through ChatMsgUtils.rewriteCdnUrl, and replaceResId is shown on error as well as
 * while loading.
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
import app.chat.util.ChatMsgUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class SearchContentItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    override fun getLayoutId() = LayoutIds.ITEM

    fun bind(
        avatarUrl: String?,
        name: String?,
        subName: String?,
        keyword: String?,
        replaceResId: Int,
        data: String?
    ) {
        Glide.with(context)
            .applyDefaultRequestOptions(RequestOptions().circleCrop().error(replaceResId).placeholder(replaceResId))
            .asBitmap()
            .load(ChatMsgUtils.rewriteCdnUrl(avatarUrl))
            .into(findViewById<ImageView>(ViewIds.AVATAR))
        // Here the remark follows data alone, independent of subName: empty or null data hides it.
        if (data.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.REMARK).visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.REMARK).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.REMARK).text = data
        }
        // The !! calls throw if name or keyword is null, before the sub text is handled.
        findViewById<SpanTextView>(ViewIds.NAME)
            .setHighlightText(name!!, keyword!!)
        // TextUtils.isEmpty treats null and "" alike, so either one hides the sub text.
        if ((!TextUtils.isEmpty(subName))) {
            findViewById<SpanTextView>(ViewIds.SUB_TEXT)
                .setHighlightText(subName!!, keyword)
            findViewById<SpanTextView>(ViewIds.SUB_TEXT).visibility = View.VISIBLE
        } else {
            findViewById<SpanTextView>(ViewIds.SUB_TEXT).visibility = View.GONE
        }
    }
}
