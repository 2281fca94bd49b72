/*
 * Bottom-styled dialog with one option row and a cancel row. The option shows the title from
 * withTitle when it is non-empty, and otherwise the layout's own text. Tapping the option calls
 * the base click listener and dismisses, while cancel only dismisses.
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

/**
 * 标题弹窗
 */
class TitleDialog(context: Context) : BaseDialog(context, StyleIds.BottomDialogStyle) {
    /**
     * 弹窗标题
     */
    private var title: String? = null

    fun withTitle(title: String): TitleDialog {
        this.title = title
        return this
    }

    override fun initViews() {
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(ViewIds.tvOption).text = title
        }
        findViewById<TextView>(ViewIds.tvOption).setOnClickListener { confirmClick(it) }
        findViewById<TextView>(ViewIds.tvCancel).setOnClickListener { cancelClick(it) }
        setBottomGravity()
    }

    /**
     * The listener receives the option view itself.
     */
    fun confirmClick(v: View) {
        getClickListener()?.onClick(v)
        dismiss()
    }

    fun cancelClick(view: View) {
        dismiss()
    }

    override fun getLayoutId(): Int = LayoutIds.dialog_title
}
