/*
 * Non-cancelable dialog that shows a title and an HTML body turned into clickable links by
 * ChatMsgUtils.linkifyHtml; only the close button dismisses it. setTitleAndContent stores both
 * values, and initViews reads them when it builds the views.
 */
package app.dialog

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.ImageView
import android.widget.TextView
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog
import app.chat.util.ChatMsgUtils

class RichTextDialog(context: Context) : BaseDialog(context, StyleIds.richText) {

    private var title: String = ""
    private var content: String = ""

    override fun getLayoutId(): Int = LayoutIds.dialogRichText

    override fun initViews() {
        setCancelable(false)

        val contentText: TextView = findViewById(ViewIds.tvRichContent)
        contentText.text = ChatMsgUtils.run { context.linkifyHtml(content) }

        val titleText: TextView = findViewById(ViewIds.tvTitle)
        titleText.text = title

        // This is the same view as contentText; LinkMovementMethod is what makes its link spans
        // respond to taps.
        val linkText = findViewById<TextView>(ViewIds.tvRichContent)
        linkText.movementMethod = LinkMovementMethod.getInstance()

        val closeImg: ImageView = findViewById(ViewIds.btnClose)
        closeImg.setOnClickListener { dismiss() }

        adjustWindowWidth()
    }

    fun setTitleAndContent(title: String, content: String) : RichTextDialog {
        this.content = content
        this.title = title
        return this
    }
}
