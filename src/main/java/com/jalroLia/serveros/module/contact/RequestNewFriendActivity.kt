/*
 * Sends a friend request with an optional message to the uid given in the launching intent, by
 * posting to "apply_friend/<uid>". initListeners reads the uid, and initData wires the back
 * button, the send button and a live character counter for the message. sendRequest shows a
 * progress view while the request runs. On code 200 it shows a toast and closes; on any other code
 * it first tries showNoticeDialog and falls back to a toast of the server message.
 */
package com.jalroLia.serveros.module.contact

import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.dialog.showNoticeDialog
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import okhttp3.FormBody

class RequestNewFriendActivity : BaseAct() {
    /**
     * This is null when the intent has no "uid" extra, and the string template then puts "null"
     * into the request path.
     */
    private var friendUid:String?=null
    override fun getLayoutId(): Int {
        return R.layout.activity_request_new_friend
    }

    override fun initListeners() {
        friendUid = intent.getStringExtra("uid")
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_go_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_apply_request).setOnClickListener {
            sendRequest(0)
        }
        val etReason = findViewById<EditText>(R.id.etContent)
        etReason.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The counter text is built by filling the format string with the current length
                // (0 when the text is null) and parsing it as HTML. The overload with
                // FROM_HTML_MODE_LEGACY is used only on Nougat and later, because it exists only
                // from that version on.
                findViewById<TextView>(R.id.tv_count_tip).text =if (isNougatOrLater()) {
                    Html.fromHtml(
                        String.format(getString(R.string.string_input_count), s?.length ?: 0),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    Html.fromHtml(
                        String.format(getString(R.string.string_input_count), s?.length ?: 0)
                    )
                }
            }

        })
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }


    //发送请求
    private fun sendRequest(isRead:Int) {

        // The progress view covers the screen until one of the callbacks restores the content.
        findViewById<MultipleLayout>(R.id.v_content).showProgress()

        // The message is trimmed and may be empty; it is sent as the "msg" form field.
        val formBody: FormBody = FormBody.Builder()
            .add("msg", findViewById<EditText>(R.id.etContent).text.toString().trim())
            .build()
        OkClientHelper.post(
            this, "apply_friend/$friendUid",
            formBody,
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onError(any: Any?) {
                    findViewById<MultipleLayout>(R.id.v_content).showContent()
                    showToast(ResponseMessages.getMessage(any))
                }

                override fun onSuccess(resData: Any?) {
                    val baseResData = resData as BaseResData
                    // Only code 200 counts as success; the activity then finishes, though the
                    // content view is still restored below.
                    if (baseResData.code == 200) {
                        showToast("好友请求发送成功")
                        finish()
                    } else if (!showNoticeDialog(
                            this@RequestNewFriendActivity,
                            baseResData.code
                        )
                    ) {
                        // The raw server message is shown only when showNoticeDialog returns false
                        // for this code.
                        showToast(baseResData.msg)
                    }
                    findViewById<MultipleLayout>(R.id.v_content).showContent()
                }
            })
    }
}
