/*
 * Edit-text dialog whose starting text comes from withContent and whose trimmed result goes to the
 * InputListener set through withListener; both must be set before initViews reads them. A counter
 * beside the field shows the current character count and updates on every edit. Cancel calls the
 * base click listener and confirm calls the InputListener, and both then dismiss.
 */
package app.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog

/**
 * 输入弹窗
 */
class InputDialog(context: Context) : BaseDialog(context, StyleIds.DialogStyle) {

    private var listener: InputListener? = null
    private var content: String? = null


    fun withContent(content: String?): InputDialog {
        this.content = content
        return this
    }

    fun withListener(listener: InputListener): InputDialog {
        this.listener = listener
        return this
    }

    override fun initViews() {
        setCancelable(false)
        findViewById<EditText>(ViewIds.etContent).setText(content)
        // Seeds the counter from the text just set, because the watcher added below does not see
        // this first change.
        findViewById<TextView>(ViewIds.tvCount).text = findViewById<EditText>(ViewIds.etContent).text.length.toString()
        findViewById<TextView>(ViewIds.tvCancel).setOnClickListener { confirmClick(it) }
        findViewById<TextView>(ViewIds.tvConfirm).setOnClickListener { submitClick(it) }
        val etAdd = findViewById<EditText>(ViewIds.etContent)
        etAdd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                //实时显示字数
                findViewById<TextView>(ViewIds.tvCount).text = (s?.length ?: 0).toString()
            }
        })
        adjustWindowWidth()
    }

    fun confirmClick(v: View) {
        getClickListener()?.onClick(v)
        dismiss()
    }

    fun submitClick(v: View) {
        // The text is trimmed, so "  ab " arrives as "ab"; nothing is called if no listener was
        // set.
        listener?.onInput(findViewById<EditText>(ViewIds.etContent).text.toString().trim())
        dismiss()
    }

    override fun getLayoutId(): Int = LayoutIds.dialog_input


    interface InputListener {
        fun onInput(value: String)
    }
}
