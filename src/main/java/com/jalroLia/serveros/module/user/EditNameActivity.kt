/*
 * Provides one text-edit screen for three kinds of name, chosen by the "type" extra: 0 edits a
 * nickname, 1 a friend remark and 2 a group name, going by the titles set. It pre-fills the
 * current "name" extra and keeps a live character counter, which it formats from a string resource
 * and renders as HTML. Saving returns the trimmed text under "content" with RESULT_OK only when it
 * differs from the original. Type 1 limits input to 40 characters and may be saved empty. Other
 * types show 14 as the limit, set no input filter here and reject empty input.
 */
package com.jalroLia.serveros.module.user

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.lorletix.cytrituu.R
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.extension.isNougatOrLater
import app.util.CommonUtils

class EditNameActivity : BaseAct() {

    override fun getLayoutId() = R.layout.activity_edit_name

    /**
     * Defaults to 0, the nickname case, when the extra is absent.
     */
    private var type: Int = 0

    /**
     * Holds the starting value so that saving can tell whether anything changed.
     */
    private var name: String? = null

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        intent.getIntExtra("type", 0).let { type = it }
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tvTitle).text = "修改昵称"
                findViewById<EditText>(R.id.etContent).hint = "请输入昵称"
            }
            2 -> {
                findViewById<TextView>(R.id.tvTitle).text = "修改群名称"
                findViewById<EditText>(R.id.etContent).hint = "请输入群名称"
            }
            1 -> {
                findViewById<TextView>(R.id.tvTitle).text = "修改备注"
                findViewById<EditText>(R.id.etContent).let {
                    it.hint = "请输入好友备注"
                    // LengthFilter stops typing or pasting past 40 characters.
                    it.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
                }
                // Sets the counter for an empty remark. A non-empty prefill below overwrites it.
                findViewById<TextView>(R.id.tvCount).text = "0/40"
            }
            else -> Unit
        }

        name = intent.getStringExtra("name")

        try {
            // Passes only when name is neither null nor "".
            if (!TextUtils.isEmpty(name)) {
                findViewById<EditText>(R.id.etContent).let {
                    it.setText(name)
                    // Puts the cursor after the prefilled text.
                    it.setSelection(it.text.length)
                }
                findViewById<TextView>(R.id.tvCount).also {
                    it.text = if (isNougatOrLater()) {
                        // With a 4-character name and type 0, the resource is formatted with 4 and
                        // 14. Only API 24 and later accept the mode flag.
                        Html.fromHtml(String.format(getString(R.string.string_current_input_count), name!!.length, if (type == 1) 40 else 14), Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(String.format(getString(R.string.string_current_input_count), name!!.length, if (type == 1) 40 else 14))
                    }
                }
            }
        } catch (e: Exception) {
            // If the prefill fails, it is logged and the screen stays usable.
            Log.e("EditNameActivity", "Failed to show the initial name", e)

        }

    }

    override fun initListeners() {
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            // Type 1 skips the emptiness check, so a remark can be cleared.
            if (type != 1 && CommonUtils.Helper.isInputInvalid(findViewById<EditText>(R.id.etContent), 0)) {
                showToast("不能为空")
            } else {
                // Compares trimmed text: an original "ab" against input " ab " counts as
                // unchanged. If name is null, any input counts as a change. Newlines are removed
                // only from the returned value.
                if (name != findViewById<EditText>(R.id.etContent).text.toString().trim()) {
                    setResult(
                        RESULT_OK, Intent().putExtra(
                            "content",
                            findViewById<EditText>(R.id.etContent).text.toString().trim().replace("\n", "")
                        )
                    )
                    finish()
                } else {
                    showToast("未做修改")
                }
            }
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The counter is recomputed after every edit, and a null Editable counts as 0
            // characters.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tvCount).also {
                    it.text = if (isNougatOrLater()) {
                        Html.fromHtml(String.format(getString(R.string.string_current_input_count), s?.length ?: 0, if (type == 1) 40 else 14), Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(String.format(getString(R.string.string_current_input_count), s?.length ?: 0, if (type == 1) 40 else 14))
                    }
                }
            }

        })
    }
}
