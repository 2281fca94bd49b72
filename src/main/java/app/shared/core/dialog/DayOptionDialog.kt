package app.shared.core.dialog

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.base.frag.BaseDialog
import com.jalroLia.serveros.entity.SyncPermissionData
import org.lorletix.cytrituu.R

/**
 * After the first login: how many days of chat history to bring over. One row per day option; a
 * row reports its option to the OnDayOptionSelected listener, the skip button reports to the click
 * listener. Either way the dialog closes.
 */
class DayOptionDialog(context: Context) : BaseDialog(context, R.style.commonDialog) {

    private var options: List<SyncPermissionData.SyncDayOption>? = null
    private var onSelected: OnDayOptionSelected? = null

    fun setDayOptions(options: List<SyncPermissionData.SyncDayOption>?): DayOptionDialog {
        this.options = options
        return this
    }

    fun setOnSelected(listener: OnDayOptionSelected): DayOptionDialog {
        onSelected = listener
        return this
    }

    override fun getLayoutId(): Int = R.layout.dialog_day_option

    override fun initViews() {
        setCancelable(false)
        val container = findViewById<LinearLayout>(R.id.contentLayout)
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        options?.forEach { option ->
            val row = TextView(context)
            row.text = option.content ?: option.day
            row.gravity = Gravity.CENTER
            row.setPadding(padding, padding, padding, padding)
            row.setOnClickListener {
                onSelected?.onSelected(option)
                dismiss()
            }
            container.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            clickListener?.onClick(it)
            dismiss()
        }
        adjustWindowWidth()
    }
}
