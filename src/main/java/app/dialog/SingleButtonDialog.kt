/*
 * Shows a title and one button whose only action is to dismiss. It uses BaseDialog's
 * single-argument constructor and never calls a click listener.
 */
package app.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds
import app.base.frag.BaseDialog

class SingleButtonDialog(context: Context) : BaseDialog(context) {

    private var title: String? = null
    private var buttonTitle: String? = null

    fun setContent(title: String, btnTitle: String): SingleButtonDialog {
        this.title = title
        buttonTitle = btnTitle
        return this
    }

    override fun getLayoutId(): Int {
        return LayoutIds.dialogSingleButton
    }

    /**
     * Null or empty values from setContent keep the layout's default text. setContent has an
     * effect only if it is called before this runs.
     */
    override fun initViews() {
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(ViewIds.tvTitle).text = title
        }
        if (!TextUtils.isEmpty(buttonTitle)) {
            findViewById<TextView>(ViewIds.btnSingle).text = buttonTitle
        }
        findViewById<TextView>(ViewIds.btnSingle).setOnClickListener { dismissOnClick(this, it) }
        adjustWindowWidth()
    }

    private fun dismissOnClick(dialog: SingleButtonDialog, view: View) {
        dialog.dismiss()
    }
}
