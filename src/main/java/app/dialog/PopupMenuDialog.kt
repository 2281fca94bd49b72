/*
 * Popup menu dialog with create-group, add-friend and scan entries; each entry passes the tapped
 * view to clickListener and then dismisses. setOffsetY positions the window and returns the dialog
 * so the calls can be chained.
 */
package app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog
import app.util.CommonUtils

class PopupMenuDialog(context: Context) : BaseDialog(context, StyleIds.popupMenu) {

    override fun getLayoutId(): Int = LayoutIds.dialogPopupMenu

    override fun initViews() {
        val llCreateGroupChat: LinearLayout = findViewById(ViewIds.llCreateGroupChat)
        llCreateGroupChat.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val llAddFriend: LinearLayout = findViewById(ViewIds.llAddFriend)
        llAddFriend.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val llScan: LinearLayout = findViewById(ViewIds.llScan)
        llScan.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    // Places the popup at the top-left, 152dp from the right screen edge and at the given y
    fun setOffsetY(y: Int) : PopupMenuDialog {
        // Gravity TOP|LEFT makes x and y offsets from the top-left corner. x is therefore set to
        // the screen width minus 152dp, rounded by adding 0.5 before truncating.
        val window = window
        val wl = window?.attributes
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.window?.setGravity(Gravity.TOP or Gravity.LEFT)

        val spWidth = CommonUtils.Helper.getScreenWidth(context)
        // Example: on a 1080px-wide screen where dpToPx gives 456px for 152dp, x = 1080 - 456 +
        // 0.5 = 624.5, which truncates to 624.
        wl?.x = ((spWidth - CommonUtils.Helper.dpToPx(context, 152f) + 0.5f).toInt())
        wl?.y = y
        this.window?.attributes = wl
        return this
    }
}
