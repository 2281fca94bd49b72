package app.dialog

import android.content.Context
import android.view.View

/**
 * A MessageDialog2 asking the user to confirm: the question, optionally the action button's
 * text, and what the action button does.
 */
class ConfirmDialog2(context: Context) {

    private val dialog = MessageDialog2(context)

    fun setContent(title: String?, buttonText: String?): ConfirmDialog2 {
        dialog.setContent(title ?: "", buttonText ?: "")
        return this
    }

    fun setMessage(message: String?): ConfirmDialog2 = setContent(message, null)

    fun setOnConfirmListener(listener: View.OnClickListener): ConfirmDialog2 {
        dialog.setClickListener(listener)
        return this
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
