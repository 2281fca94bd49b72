package app.base.core.dialog

import android.content.Context
import android.view.View
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog

/**
 * Bottom menu for changing the avatar: take a photo (cameraOption) or pick from the album
 * (albumOption).
 */
class AvatarMenuDialog(context: Context) : BaseDialog(context, StyleIds.bottomSheet) {
    private var itemListener: ((View) -> Unit)? = null

    fun setOnItemClickListener(listener: (View) -> Unit): AvatarMenuDialog {
        itemListener = listener
        return this
    }

    override fun getLayoutId(): Int = LayoutIds.dialogAvatarMenu

    override fun initViews() {
        listOf(ViewIds.cameraOption, ViewIds.albumOption).forEach { id ->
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
