/*
 * Shows an options dialog for a conversation or item, with a title plus pin, mute, report and an
 * optional special-follow row. setOptions stores the values that initViews later reads, so it must
 * be called first. State 1 for pin or mute switches that row to its undo label; a null
 * specialFollow leaves that row untouched. Every row passes the tapped view to clickListener and
 * then dismisses, so the caller acts by view id.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import org.lorletix.cytrituu.R
import app.base.frag.BaseDialog

class TopFollowDialog(context: Context) : BaseDialog(context, R.style.Dialog) {

    private var title: String? = null
    private var topState: Int = 0
    private var muteState: Int = 0
    private var specialFollow: Boolean? = null

    override fun getLayoutId(): Int = R.layout.dialog_top_follow

    override fun initViews() {

        findViewById<TextView>(R.id.tv_title).text = title
        // Only 1 changes the label; any other value keeps the layout text.
        if (topState == 1) {
            findViewById<TextView>(R.id.tv_top).text = "取消置顶"
        }
        if (muteState == 1) {
            findViewById<TextView>(R.id.tv_mute).text = "取消免打扰"
        }
        findViewById<TextView>(R.id.tv_top).setOnClickListener {
            clickListener?.onClick(it)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_report).setOnClickListener {
            clickListener?.onClick(it)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_mute).setOnClickListener {
            clickListener?.onClick(it)
            dismiss()
        }
        // true shows the remove label, false shows the add label; both make the row visible and
        // clickable.
        specialFollow?.let {
            findViewById<TextView>(R.id.tv_special_follow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_special_follow).text = if (it) {
                "从“特别关注”中移除"
            } else {
                "添加到“特别关注”"
            }
            findViewById<TextView>(R.id.tv_special_follow).setOnClickListener {
                clickListener?.onClick(it)
                dismiss()
            }
        }
        adjustWindowWidth()
    }

    /**
     * Returns this for chaining; specialFollow defaults to null, which keeps the special-follow
     * row out of initViews.
     */
    fun setOptions(title: String, topState: Int, muteState: Int,specialFollow:Boolean?=null): TopFollowDialog {
        this.title = title
        this.topState = topState
        this.muteState = muteState
        this.specialFollow = specialFollow
        return this
    }

}
