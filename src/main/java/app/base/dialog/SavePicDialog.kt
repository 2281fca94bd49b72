package app.base.dialog

import android.content.Context
import android.view.View
import app.dialog.TitleDialog

/**
 * The "save picture" sheet of the picture viewer: a TitleDialog with the one save option.
 */
class SavePicDialog(context: Context) {

    private val dialog = TitleDialog(context).withTitle("保存图片")

    fun setOnSaveClickListener(listener: View.OnClickListener): SavePicDialog {
        dialog.setClickListener(listener)
        return this
    }

    fun show() = dialog.show()
}
