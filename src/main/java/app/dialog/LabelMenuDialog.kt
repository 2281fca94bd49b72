/*
 * Two-option menu for one label: open its detail screen or select it. initViews hides one option
 * and the divider according to the label's is_system and label_type, and each option acts and then
 * dismisses.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog
import com.jalroLia.serveros.entity.label.LabelList
import com.jalroLia.serveros.module.label.LabelInfoAct
import org.jetbrains.anko.internals.AnkoInternals

class LabelMenuDialog(context: Context) : BaseDialog(context, StyleIds.DialogStyle) {
    private var label: LabelList? = null

    fun withLabel(label: LabelList): LabelMenuDialog {
        this.label = label
        return this
    }

    override fun initViews() {
        // System labels of type 2 or 3 lose the detail option, and system labels of type 1 lose
        // the select option; all other labels, and a null label, keep both.
        if (label?.is_system == 1 && (label?.label_type == 2 || label?.label_type == 3)) {
            findViewById<View>(ViewIds.divider).visibility = View.GONE
            findViewById<TextView>(ViewIds.tvDetail).visibility = View.GONE
        } else if (label?.is_system == 1 && label?.label_type == 1) {
            findViewById<View>(ViewIds.divider).visibility = View.GONE
            findViewById<TextView>(ViewIds.tvSelect).visibility = View.GONE
        }
        findViewById<TextView>(ViewIds.tvDetail).setOnClickListener { openDetailClick(it) }
        findViewById<TextView>(ViewIds.tvSelect).setOnClickListener { selectClick(it) }
    }

    private fun selectClick(v: View) {
        // The caller's click listener reads the label id from the view's tag.
        v.tag = label?.label_id
        getClickListener()?.onClick(v)
        dismiss()
    }

    private fun openDetailClick(v: View) {
        AnkoInternals.internalStartActivity(
            context,
            LabelInfoAct::class.java,
            arrayOf("id" to label?.label_id)
        )
        dismiss()
    }




    override fun getLayoutId(): Int = LayoutIds.dialog_label_menu
}
