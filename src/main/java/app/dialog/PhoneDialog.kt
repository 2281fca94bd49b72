/*
 * Asks the user to confirm a phone number shown in masked form. setPhone stores the raw number and
 * initViews displays it through CommonUtils.helper.maskPhone. Confirm calls clickListener and
 * dismisses; cancel only dismisses.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog
import app.util.CommonUtils

class PhoneDialog(context: Context) : BaseDialog(context, StyleIds.commonDialog) {

    /**
     * Read only in initViews, so setPhone must run before the views are built.
     */
    private var phone = ""

    fun setPhone(phoneNum: String): PhoneDialog {
        phone = phoneNum
        return this
    }

    override fun getLayoutId(): Int {
        return LayoutIds.dialogPhone
    }

    override fun initViews() {
        findViewById<TextView>(ViewIds.tvPhone).text = CommonUtils.helper.maskPhone(phone)
        findViewById<TextView>(ViewIds.btnCancel).setOnClickListener { dismissOnClick(this, it) }
        findViewById<TextView>(ViewIds.btnConfirm).setOnClickListener { onConfirmClick(this, it) }
        adjustWindowWidth()
    }

    private fun dismissOnClick(dialog: PhoneDialog, view: View) {
        dialog.dismiss()
    }

    private fun onConfirmClick(dialog: PhoneDialog, view: View) {
        dialog.clickListener?.onClick(view)
        dialog.dismiss()
    }
}
