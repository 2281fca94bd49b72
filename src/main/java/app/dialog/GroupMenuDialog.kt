package app.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import app.base.StyleIds
import app.base.frag.BaseDialog
import org.lorletix.cytrituu.R

/**
 * Menu of the group member list: add members or remove members. Each entry forwards its view to
 * clickListener and then dismisses.
 */
class GroupMenuDialog(context: Context) : BaseDialog(context, StyleIds.popupMenu) {

    override fun getLayoutId(): Int = R.layout.dialog_group_menu

    override fun initViews() {
        for (id in intArrayOf(R.id.tv_add_group, R.id.tv_kick_out)) {
            findViewById<TextView>(id).setOnClickListener { view ->
                clickListener?.onClick(view)
                dismiss()
            }
        }
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setGravity(Gravity.TOP or Gravity.END)
    }
}
