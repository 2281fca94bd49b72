package app.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import org.lorletix.cytrituu.R

/**
 * The waiting dialog shown while chat history is synced after the first login. It cannot be
 * cancelled; MainPresenter dismisses it when the sync is done.
 */
class LoginDialogBuilder(private val activity: Activity) {

    /** day is the number of days being synced, content the text of the option the user chose. */
    fun create(day: String?, content: String?): Dialog? {
        if (activity.isFinishing) return null
        val dialog = Dialog(activity, R.style.commonDialog)
        dialog.setContentView(R.layout.dialog_login_sync)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tvTitle).text =
            if (!content.isNullOrEmpty()) "正在同步：$content" else "正在同步最近${day ?: "7"}天的聊天记录"
        return dialog
    }
}
