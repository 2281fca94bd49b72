/*
 * Shows a two-button confirmation in the bottom-dialog style. The confirm button forwards its
 * click to the inherited clickListener and then dismisses; cancel only dismisses.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog

class ConfirmDialog(context: Context) : BaseDialog(context, StyleIds.bottomDialog) {

    override fun getLayoutId(): Int {
        return LayoutIds.dialogConfirm
    }

    override fun initViews() {
        findViewById<TextView>(ViewIds.btnConfirm).setOnClickListener { onConfirmClick(this, it) }
        findViewById<TextView>(ViewIds.btnCancel).setOnClickListener { dismissOnClick(this, it) }
        adjustWindowWidth()
    }

    /**
     * The listener runs before dismiss, so it sees the dialog still open. With no listener set,
     * the tap just closes the dialog.
     */
    private fun onConfirmClick(dialog: ConfirmDialog, view: View) {
        dialog.clickListener?.onClick(view)
        dialog.dismiss()
    }

    private fun dismissOnClick(dialog: ConfirmDialog, view: View) {
        dialog.dismiss()
    }
}
