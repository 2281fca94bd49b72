/*
 * Lets the user edit their signature on a shared edit layout. initViews retitles the layout and
 * hides its extra sections, and initListeners pre-fills the field from the "sign" extra. initData
 * wires back, submit, and a counter that also switches the submit background. Submit rejects text
 * equal to a non-empty original; otherwise it posts "sign" to "update_user". Code 200 posts
 * EmptyExitEvent, returns the text as "content" with RESULT_OK and finishes, while other codes
 * show the server message. Progress is shown during the request and content is restored in both
 * callbacks.
 */
package com.jalroLia.serveros.module.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.event.EmptyExitEvent
import app.util.callback.SimpleTextWatcher
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.StatusTextView
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

class EditSignActivity : BaseAct() {

    /**
     * The original signature from the intent, compared against the field both on submit and in the
     * text watcher.
     */
    private var sign: String? = null


    /**
     * Sends the trimmed text as-is, without the newline stripping the nickname screen applies.
     */
    private fun submitSign(trim: String) {
        findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
        val requestBody = FormBody.Builder()
            .add("sign", trim).build()
        OkClientHelper.post(this, "update_user", requestBody, BaseResData::class.java, object : ObjectCallback {
            override fun onError(data: Any?) {
                showToast(ResponseMessages.getMessage(data))
                findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
            }

            override fun onSuccess(data: Any?) {
                val resp = data as BaseResData
                if (resp.code != 200) {
                    showToast(resp.msg)
                } else {
                    EventBus.getDefault().post(EmptyExitEvent())
                    setResult(Activity.RESULT_OK, Intent().putExtra("content", trim))
                    finish()
                }
                findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
            }
        })
    }

    override fun getLayoutId(): Int {

        return R.layout.activity_edit_sign
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {

        setStatusBarDarkMode(true)

        findViewById<TextView>(R.id.tvTitle).text = "修改个性签名"
        // Hides the layout's extra sections, which this screen does not use.
        findViewById<ConstraintLayout>(R.id.clExtra).visibility = View.GONE
        findViewById<EditText>(R.id.etContent).hint = "请输入你的个性签名"
        findViewById<TextView>(R.id.tvInputTip).text = "最多输入50个字"

        // Marks the submit view selected from the start, independent of the background the watcher
        // sets later.
        findViewById<StatusTextView>(R.id.tvSubmit).isSelected = true


        findViewById<TextView>(R.id.tvExtraTip).visibility = View.GONE
    }

    override fun initListeners() {

        sign = intent.getStringExtra("sign")
        if (!TextUtils.isEmpty(sign)) {
            findViewById<EditText>(R.id.etContent).setText(sign)
            try {
                val infoView = findViewById<EditText>(R.id.etContent)
                // The !! holds because the isEmpty check above already excluded null.
                infoView.setSelection(sign!!.length)

                findViewById<TextView>(R.id.tvInputCount).text =
                    if (isNougatOrLater())
                        Html.fromHtml(
                            getString(R.string.string_input_count)
                                .format(sign?.length ?: 0), Html.FROM_HTML_MODE_LEGACY
                        )
                    else
                        Html.fromHtml(getString(R.string.string_input_count).format(sign?.length ?: 0))
            } catch (e: Exception) {
            }

        }
    }

    override fun initData() {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<StatusTextView>(R.id.tvSubmit).setOnClickListener {

            // Blocks only unchanged text with a non-empty original: original "hi" and field " hi "
            // trim to equal values, so a toast is shown. With no original, any text, even empty,
            // is sent.
            val sign = sign
            val textContent = findViewById<EditText>(R.id.etContent).text.toString().trim()
            if (sign == textContent && !TextUtils.isEmpty(this@EditSignActivity.sign)) {
                showToast("内容未更改")
                return@setOnClickListener
            }
            submitSign(textContent)
        }


        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(p0: Editable?) {
                // Shows the untrimmed length, while the change test below compares trimmed text.
                findViewById<TextView>(R.id.tvInputCount).text = if (isNougatOrLater())
                    Html.fromHtml(
                        getString(R.string.string_input_count).format(p0?.length), Html.FROM_HTML_MODE_LEGACY
                    )
                else Html.fromHtml(getString(R.string.string_input_count).format(p0?.length))
                // The enabled background appears only when the trimmed text differs from a
                // non-empty original, so it stays disabled when no sign was passed; the click
                // listener does not read this state.
                if (sign != findViewById<EditText>(R.id.etContent).text.toString().trim() && !TextUtils.isEmpty(
                        sign
                    )
                ) {
                    findViewById<StatusTextView>(R.id.tvSubmit).setBackgroundResource(R.drawable.bg_submit_enabled)
                } else {
                    findViewById<StatusTextView>(R.id.tvSubmit).setBackgroundResource(R.drawable.bg_submit_disabled)
                }
            }
        })
    }
}
