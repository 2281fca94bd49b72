/*
 * Non-cancelable permission dialog. Both confirm and close store "alert_permission" as true in
 * preferences, but only confirm notifies the clickListener. showBanner must be set before
 * initViews runs for the banner to be hidden. The window is stretched to the full display width.
 */
package app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds
import app.base.frag.BaseDialog
import app.util.CommonUtils
import app.util.PrefsUtil

class PermissionAlertDialog(context: Context) : BaseDialog(context) {

    var showBanner = true

    override fun getLayoutId() = LayoutIds.dialogPermissionAlert

    override fun initViews() {
        setCancelable(false)
        findViewById<TextView>(ViewIds.tvConfirm).setOnClickListener {
            PrefsUtil.putBoolean(context, "alert_permission", true)
            clickListener?.onClick(it)
            dismiss()
        }
        findViewById<TextView>(ViewIds.btnClose).setOnClickListener {
            PrefsUtil.putBoolean(context, "alert_permission", true)
            dismiss()
        }

        if (!showBanner) {
            findViewById<RelativeLayout>(ViewIds.rlBanner).visibility = View.GONE
        }

        val wl = window?.attributes
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Falls back to the helper's screen width when the window, its manager or its display is
        // unavailable.
        val width = window?.windowManager?.defaultDisplay?.width ?: CommonUtils.Helper.getScreenWidth(context)
        wl?.width = width
        window?.attributes = wl
    }

    /**
     * Returns this so callers can chain it when building the dialog.
     */
    fun setClickListener2(listener: View.OnClickListener) : PermissionAlertDialog {
        super.setClickListener(listener)
        return this
    }

}
