package app.common.base.dialog

import android.content.Context
import android.view.View
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog

/**
 * Bottom menu choosing the floating-window mode (system overlay or picture-in-picture); the
 * chosen item's view goes to the listener, which stores the mode.
 */
class FloatModelDialog(context: Context) : BaseDialog(context, StyleIds.bottomSheet) {
    private var itemListener: ((View) -> Unit)? = null

    fun setOnItemClickListener(listener: (View) -> Unit): FloatModelDialog {
        itemListener = listener
        return this
    }

    override fun getLayoutId(): Int = LayoutIds.dialogFloatModel

    override fun initViews() {
        listOf(ViewIds.btnSystemFloat, ViewIds.btnPictureInPicture).forEach { id ->
            findViewById<View>(id).setOnClickListener {
                itemListener?.invoke(it)
                dismiss()
            }
        }
        findViewById<View>(ViewIds.tvCancel).setOnClickListener { dismiss() }
        setBottomGravity()
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
