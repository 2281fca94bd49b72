/*
 * Simple dialog that shows one string set through setContent, with a button that dismisses it;
 * showNoticeDialog uses it for notice codes.
 */
package app.dialog

import android.content.Context
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds
import app.base.frag.BaseDialog

class TextDialog(context: Context) : BaseDialog(context) {

    private var content: String = ""

    override fun getLayoutId(): Int = LayoutIds.dialogText

    override fun initViews() {
        val contentText: TextView = findViewById(ViewIds.tvContent)
        contentText.text = content

        val confirmText: TextView = findViewById(ViewIds.btnClose)
        confirmText.setOnClickListener { dismiss() }
        adjustWindowWidth()
    }

    /**
     * Returns this so show can be chained right after it, as showNoticeDialog does.
     */
    fun setContent(content: String) : TextDialog {
        this.content = content
        return this
    }
}
