/*
 * Shows a bottom-anchored dialog for acting on a user, with a message built from the user name and
 * optional pin and report buttons. setArgs stores the name and two show flags that initViews
 * reads, so it must be called first. Pin and report pass the tapped view to clickListener and
 * dismiss; cancel only dismisses.
 */
package app.dialog

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import org.lorletix.cytrituu.R
import app.base.frag.BaseDialog
import com.jalroLia.serveros.extension.isNougatOrLater

class UserForbiddenDialog(context: Context) : BaseDialog(context, R.style.tran_Dialog) {

    private var userName: String? = null
    private var showTop = 0
    private var showReport = 0

    override fun getLayoutId(): Int = R.layout.dialog_forbidden_user



    override fun initViews() {
        userName?.let {
            // The name is HTML-escaped before going into the format string, so markup characters
            // in it show as text; the two-argument fromHtml exists only from API 24, hence the
            // version check.
            findViewById<TextView>(R.id.tv_forbidden_msg).text = if (isNougatOrLater) {
                Html.fromHtml(String.format(context.resources.getString(R.string.string_forbidden), TextUtils.htmlEncode(it)), Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(String.format(context.resources.getString(R.string.string_forbidden), TextUtils.htmlEncode(it)))
            }
        }
        // Only 1 makes the button visible; any other value leaves the layout's own visibility.
        if (showReport == 1) {
            findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
        }
        if (showTop == 1) {
            findViewById<TextView>(R.id.tv_top_user).visibility = View.VISIBLE
        }
        // The listener is attached even when the flag leaves this button as laid out, so it only
        // fires if the layout makes it tappable.
        findViewById<TextView>(R.id.tv_top_user).setOnClickListener {
            clickListener?.onClick(it)
            dismiss()
        }
        // Cancel closes without calling clickListener, so the caller is not told about it.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_report).setOnClickListener {
            clickListener?.onClick(it)
            dismiss()
        }
        setBottomGravity()
    }

    fun setArgs(userName: String, showTop: Int,showReport:Int): UserForbiddenDialog {
        this.userName = userName
        this.showTop = showTop
        this.showReport = showReport
        return this
    }

}
