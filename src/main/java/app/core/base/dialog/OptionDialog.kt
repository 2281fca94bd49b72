package app.core.base.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.base.StyleIds
import app.base.frag.BaseDialog
import org.lorletix.cytrituu.R

/**
 * Bottom menu of two options and a cancel row. The listener gets the tapped option's view
 * (R.id.tvChangeName for the first, R.id.tvDeleteTag for the second) and the dialog closes.
 */
class OptionDialog(context: Context) : BaseDialog(context, StyleIds.bottomDialog) {
    private var first: String? = null
    private var second: String? = null
    private var onItemClick: ((View) -> Unit)? = null

    fun create(first: String, second: String): OptionDialog {
        this.first = first
        this.second = second
        return this
    }

    fun setOnItemClick(listener: (View) -> Unit): OptionDialog {
        onItemClick = listener
        return this
    }

    override fun getLayoutId(): Int = R.layout.dialog_option

    override fun initViews() {
        for ((id, text) in listOf(R.id.tvChangeName to first, R.id.tvDeleteTag to second)) {
            val tv = findViewById<TextView>(id)
            text?.let { tv.text = it }
            tv.setOnClickListener {
                onItemClick?.invoke(it)
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        adjustWindowWidth()
        setBottomGravity()
    }
}
