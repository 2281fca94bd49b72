package app.dialog

import android.content.Context
import android.view.View
import app.base.LayoutIds
import app.base.ViewIds
import app.base.frag.BottomMenuDialog

/**
 * Bottom menu of a collected item; which entries show depends on the item's content type
 * (text: copy/edit, picture or video: download). The tapped entry's view goes to the listener.
 */
class MenuDialog(context: Context) : BottomMenuDialog(
    context, LayoutIds.dialogMenu, listOf(
        ViewIds.menuCopy, ViewIds.menuForward, ViewIds.menuDownload,
        ViewIds.menuEdit, ViewIds.menuDelete, ViewIds.menuForwardCollection
    )
) {
    private var contentType: String? = null

    fun setContentType(type: String?): MenuDialog {
        contentType = type
        return this
    }

    override fun initViews() {
        val txt = contentType == "txt"
        val media = contentType == "img" || contentType == "video"
        findViewById<View>(ViewIds.menuCopy).visibility = if (txt) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.menuEdit).visibility = if (txt) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.menuDownload).visibility = if (media) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.menuForward).visibility = if (txt || media) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.menuForwardCollection).visibility = if (txt || media) View.GONE else View.VISIBLE
        super.initViews()
    }
}
