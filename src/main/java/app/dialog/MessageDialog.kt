/*
 * Confirmation dialog with a title and an optional hint line, both set through withTitle before
 * initViews runs. Confirm calls the base click listener and dismisses, while cancel only
 * dismisses.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds
import app.base.frag.BaseDialog

/**
 * 消息确认弹窗
 */
class MessageDialog(context: Context) : BaseDialog(context) {

    private var text: String? = null
    private var showHint: Boolean = false

    fun withTitle(title: String, showHint: Boolean = false): MessageDialog {
        this.text = title
        this.showHint = showHint
        return this
    }

    override fun initViews() {
        // The hint stays hidden unless withTitle was called with showHint true.
        findViewById<TextView>(ViewIds.tvHint).visibility = if (showHint) View.VISIBLE else View.GONE
        // Without a title the layout's own text stays.
        text?.let { findViewById<TextView>(ViewIds.tvTitle).text = it }
        findViewById<TextView>(ViewIds.tvConfirm).setOnClickListener { confirmClick(it) }
        findViewById<TextView>(ViewIds.tvCancel).setOnClickListener { cancelClick(it) }
        adjustWindowWidth()
    }

    fun confirmClick(v: View) {
        getClickListener()?.onClick(v)
        dismiss()
    }

    fun cancelClick(view: View) {
        dismiss()
    }

    override fun getLayoutId(): Int = LayoutIds.dialog_message
}
