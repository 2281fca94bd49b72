/*
 * Shows a centred notification line. When the text has both parts of the invite phrase pair, or
 * both parts of the removal phrase pair, those phrases are drawn grey through HTML and the rest
 * takes the notify colour; any other text is shown plainly.
 */
package com.jalroLia.serveros.msgType

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.ColorRes
import app.base.LayoutIds
import app.base.ViewIds
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.widget.BaseLayout

class MsgNotify(context: Context, val msgBean: MsgBean) :
    BaseLayout(context) {

    override fun getLayoutId(): Int = LayoutIds.msg_notify

    init {
        // The invite pair is tested first, and both of its phrases must be present; if only one of
        // a pair appears, the plain branch is used.
        if (msgBean.content.contains("邀请") && msgBean.content.contains("加入了群聊")) {
            findViewById<TextView>(ViewIds.notify_content).text =
                Html.fromHtml(buildHighlightedText("邀请", "加入了群聊"))
        } else if (msgBean.content.contains("将") && msgBean.content.contains("移出了群聊")) {
            findViewById<TextView>(ViewIds.notify_content).text =
                Html.fromHtml(buildHighlightedText("将", "移出了群聊"))
        } else
            findViewById<TextView>(ViewIds.notify_content).text = msgBean.content
    }

    /**
     * 构建高亮文本
     * 将符合条件的文本包含在 <font> 标签中，使其显示为指定颜色
     * @param text_1 需要高亮的第一个文本
     * @param text_2 需要高亮的第二个文本
     * @return 返回构建的 HTML 高亮文本
     */
    fun buildHighlightedText(text_1: String, text_2: String): String {
        // Setting the base colour here is a side effect: only the highlighted branches change the
        // default text colour, and the plain branch keeps the layout's colour.
        findViewById<TextView>(ViewIds.notify_content).setTextColor(
            ContextCompat.getColor(
                context,
                ColorRes.notify_text
            )
        )
        val highlightedText1 = "<font color=\"#939393\">$text_1</font>"
        val highlightedText2 = "<font color=\"#939393\">$text_2</font>"
        // The content is HTML-escaped first, so any markup in the message shows as literal text;
        // only then are the phrases wrapped. Every occurrence is replaced. For example,
        // "A<b>邀请B加入了群聊" becomes "A&lt;b&gt;" followed by "邀请" wrapped in a grey font tag, then
        // "B" and the wrapped "加入了群聊".
        return TextUtils.htmlEncode(msgBean.content).replace(text_1, highlightedText1)
            .replace(text_2, highlightedText2)
    }
}
