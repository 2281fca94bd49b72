/*
 * Shows a message dialog with a title and an action-button text taken from setContent. initViews
 * copies them onto the layout's views and keeps the layout's own text wherever a value is null or
 * empty. The action button forwards its click to clickListener and dismisses; cancel only
 * dismisses.
 */
package app.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog

class MessageDialog2(context: Context) : BaseDialog(context, StyleIds.commonDialog) {

    private var title: String? = null
    private var buttonText: String? = null

    /**
     * Stores the text only, so call it before initViews runs; later calls never reach the views.
     */
    fun setContent(title: String, buttonText: String): MessageDialog2 {
        this.title = title
        this.buttonText = buttonText
        return this
    }

    override fun getLayoutId(): Int {
        return LayoutIds.dialogMessage2
    }

    override fun initViews() {
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(ViewIds.tvTitle).text = title
        }
        if (!TextUtils.isEmpty(buttonText)) {
            findViewById<TextView>(ViewIds.btnAction).text = buttonText
        }
        findViewById<TextView>(ViewIds.btnAction).setOnClickListener { onConfirmClick(this, it) }
        findViewById<TextView>(ViewIds.btnCancel).setOnClickListener { dismissOnClick(this, it) }
        adjustWindowWidth()
    }

    private fun onConfirmClick(dialog: MessageDialog2, view: View) {
        dialog.clickListener?.onClick(view)
        dialog.dismiss()
    }

    private fun dismissOnClick(dialog: MessageDialog2, view: View) {
        dialog.dismiss()
    }
}
