/*
 * Dialog for editing a short remark, with a title, an optional required check, a length cap and a
 * counter, all set through the builder methods before initViews runs. initViews fills the field
 * with the existing remark, and a text watcher keeps the counter current. On submit, the trimmed
 * text goes to remarkListener only when it differs from the original remark. After a change the
 * dialog closes unless keepOpen is set.
 */
package app.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.frag.BaseDialog

/**
 * 备注弹窗
 */
class RemarkDialog(context: Context) : BaseDialog(context) {

    private var remark: String? = null
    private var title: String? = null
    private var keepOpen = false
    //备注是否必填
    private var required = false
    private var countEnable = true
    //备注最大长度
    private var maxLength = 14
    private var remarkListener: StringListener? = null

    /**
     * required defaults to true here, while the field itself starts as false.
     */
    fun configure(title: String, required: Boolean = true, maxLength: Int = 14): RemarkDialog {
        this.title = title
        this.required = required
        this.maxLength = maxLength
        return this
    }

    fun setRemark(text: String?): RemarkDialog {
        this.remark = text
        return this
    }

    override fun initViews() {
        title?.let { findViewById<TextView>(ViewIds.tvTitle).text = it }
        if (maxLength != 0 && countEnable) {
            findViewById<TextView>(ViewIds.tvCount).text = maxLength.toString()
            val etRemark = findViewById<EditText>(ViewIds.etRemark)
            // Replaces the literal "14" in the string resource with the actual cap.
            etRemark.hint = context.getString(StringIds.string_max_length_14).replace("14", maxLength.toString())
            etRemark.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }
        if (!remark.isNullOrEmpty()) {
            try {
                val etRemark = findViewById<EditText>(ViewIds.etRemark)
                etRemark.setText(remark)
                // With a cap the counter shows characters left, so a cap of 14 and "abc" gives 11;
                // without a cap it shows the length typed.
                findViewById<TextView>(ViewIds.tvCount).text = if (maxLength != 0 && countEnable) {
                    (maxLength - findViewById<EditText>(ViewIds.etRemark).text.length).toString()
                } else {
                    (remark?.length ?: 0).toString()
                }
                // Puts the cursor after the seeded text.
                etRemark.setSelection(etRemark.text.length)
            } catch (e: Exception) {
            }
        }
        findViewById<TextView>(ViewIds.tvCancel).setOnClickListener { cancelClick(it) }
        findViewById<TextView>(ViewIds.tvSubmit).setOnClickListener { confirmClick(it) }
        val etRemark = findViewById<EditText>(ViewIds.etRemark)
        etRemark.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(ViewIds.tvCount).text = if (maxLength != 0 && countEnable) {
                    (maxLength - (s?.length ?: 0)).toString()
                } else {
                    (s?.length ?: 0).toString()
                }
            }
        })
        adjustWindowWidth()
    }

    fun cancelClick(view: View) {
        dismiss()
    }

    fun confirmClick(view: View) {
        if (required) {
            // A blank or whitespace-only remark leaves the dialog open and reports nothing.
            if (findViewById<EditText>(ViewIds.etRemark).text.toString().trim().isEmpty()) return
        }

        val text = findViewById<EditText>(ViewIds.etRemark).text.toString().trim()
        // An unchanged remark just closes the dialog. A null original differs from an empty entry,
        // so submitting empty text in that case reports "".
        if (remark != text) {
            remarkListener?.onResult(text)

            if (!keepOpen) {
                dismiss()
            }
        } else {
            dismiss()
        }
    }

    fun setCountEnabled(countEnable: Boolean):RemarkDialog {
        this.countEnable = countEnable
        return this
    }
    fun setRemarkListener(remarkListener: StringListener):RemarkDialog {
        this.remarkListener = remarkListener
        return this
    }
    fun setKeepOpen(keep: Boolean):RemarkDialog {
        this.keepOpen = keep
        return this
    }

    override fun getLayoutId(): Int = LayoutIds.dialog_remark
}
