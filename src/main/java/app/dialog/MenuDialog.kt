package app.dialog

import android.content.Context
import android.view.View
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog

/**
 * Bottom menu of a collected item; which entries show depends on the item's content type
 * (text: copy/edit, picture or video: download). The tapped entry's view goes to the listener.
 */
class MenuDialog(context: Context) : BaseDialog(context, StyleIds.bottomSheet) {
    private var contentType: String? = null
    private var itemListener: ((View) -> Unit)? = null

    fun setContentType(type: String?): MenuDialog {
        contentType = type
        return this
    }

    fun setOnItemClickListener(listener: (View) -> Unit): MenuDialog {
        itemListener = listener
        return this
    }

    override fun getLayoutId(): Int = LayoutIds.dialogMenu

    override fun initViews() {
        val txt = contentType == "txt"
        val media = contentType == "img" || contentType == "video"
        findViewById<View>(ViewIds.menuCopy).visibility = if (txt) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.menuEdit).visibility = if (txt) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.menuDownload).visibility = if (media) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.menuForward).visibility = if (txt || media) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.menuForwardCollection).visibility = if (txt || media) View.GONE else View.VISIBLE
        listOf(
            ViewIds.menuCopy, ViewIds.menuForward, ViewIds.menuDownload,
            ViewIds.menuEdit, ViewIds.menuDelete, ViewIds.menuForwardCollection
        ).forEach { id ->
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
