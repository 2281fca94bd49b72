/*
 * Lets the user change their nickname, with editing allowed or blocked by the caller.
 * initListeners reads uid, name, avatar and the permission extras from the launching intent,
 * pre-fills the field and shows or hides the editing controls. initData wires submit, back and a
 * live character counter. Submit posts the nickname as form field "nickname" to "update_user". On
 * code 200 it posts EmptyExitEvent, updates the local user row when a uid is known, returns the
 * text as "content" with RESULT_OK and finishes. The multipleLayout shows progress during the
 * request and goes back to content in both callbacks.
 */
package com.jalroLia.serveros.module.user

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.base.frag.AppConfig as AppContext
import app.event.EmptyExitEvent
import app.util.CommonUtils
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

class EditNickName2Activity : BaseAct() {

    /**
     * Filled from the intent in initListeners and read later in the success callback; avatar is
     * written back with the new nickname so the local row keeps it, falling back to "" when
     * absent.
     */
    private var name: String? = null
    private var avatar: String? = null
    private var uid: String? = null

    /**
     * Receives text already trimmed and stripped of newlines by the submit click handler.
     */
    private fun submitNickname(trim: String) {
        findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
        val requestBody = FormBody.Builder()
            .add("nickname", trim).build()
        OkClientHelper.post(this, "update_user", requestBody, BaseResData::class.java, object : ObjectCallback {
            override fun onError(data: Any?) {
                showToast(ResponseMessages.getMessage(data))
                findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
            }

            override fun onSuccess(data: Any?) {
                val resp = data as BaseResData
                // A non-200 code keeps the screen open and shows the server message, so the user
                // can retry.
                if (resp.code != 200) {
                    showToast(resp.msg)
                } else {
                    EventBus.getDefault().post(EmptyExitEvent())
                    // With no uid extra the local database is left untouched and only the server
                    // copy changes.
                    if (!TextUtils.isEmpty(uid)) {
                        DbDao.getInstance(AppContext.appContext).updateUserInfo(uid!!, avatar ?: "", trim)
                    }
                    setResult(Activity.RESULT_OK, Intent().putExtra("content", trim))
                    finish()
                }
                // Reached on both branches, so the progress state is cleared whether or not the
                // server accepted the change.
                findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_nick_name2
    }

    override fun initListeners() {

        uid = intent.getStringExtra("uid")
        name = intent.getStringExtra("name")
        avatar = intent.getStringExtra("avatar")


        // canModify defaults to true, so a caller that omits it gets an editable screen;
        // remainingDays defaults to 0.
        val canModify = intent.getBooleanExtra("canModify", true)
        intent.getLongExtra("remainingSeconds", 0L)
        val remainingText = intent.getStringExtra("remainingText")
        val remainingDays = intent.getIntExtra("remainingDays", 0)
        val role = intent.getIntExtra("role", 0)


        try {
            if (!TextUtils.isEmpty(name)) {
                findViewById<EditText>(R.id.etContent).setText(name)
                val infoView = findViewById<EditText>(R.id.etContent)
                // Puts the cursor after the pre-filled text, e.g. name "Tom" gives selection 3.
                infoView.setSelection(name?.length ?: 0)
                // The counter format is parsed as HTML; Nougat and later take the
                // FROM_HTML_MODE_LEGACY flag, older releases use the one-argument overload.
                findViewById<TextView>(R.id.tvInputCount).text =
                    if (isNougatOrLater())
                        Html.fromHtml(
                            getString(R.string.string_input_count).format(name?.length ?: 0),
                            Html.FROM_HTML_MODE_LEGACY
                        )
                    else
                        Html.fromHtml(getString(R.string.string_input_count).format(name?.length ?: 0))
            }


            // Editable mode shows submit and the remaining-days text; locked mode disables the
            // field, hides submit and shows the caller's remainingText instead.
            if (canModify) {
                findViewById<EditText>(R.id.etContent).isEnabled = true
                findViewById<TextView>(R.id.tvSubmit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvRemaining).text = getString(R.string.string_remaining_days, remainingDays)
                findViewById<FrameLayout>(R.id.flInput).setBackgroundResource(R.drawable.bg_edit_enabled)
            } else {
                findViewById<EditText>(R.id.etContent).isEnabled = false
                findViewById<TextView>(R.id.tvSubmit).visibility = View.GONE
                findViewById<TextView>(R.id.tvRemaining).text = remainingText
                findViewById<FrameLayout>(R.id.flInput).setBackgroundResource(R.drawable.bg_edit_disabled)
            }


            // llRole is shown only when the role extra equals 4.
            findViewById<LinearLayout>(R.id.llRole).visibility =
                if (role == 4) View.VISIBLE else View.GONE
        } catch (e: Exception) {
        }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    override fun initData() {

        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {

            val editNickNameView = findViewById<EditText>(R.id.etContent)
            // When the check reports the field invalid, a toast is shown and nothing is sent.
            if (CommonUtils.isInputInvalid(editNickNameView, 0)) {
                showToast("昵称不能为空")
                return@setOnClickListener
            }
            // Trims first, then drops inner newlines: " Ann\nB " becomes "Ann\nB" and then "AnnB".
            submitNickname(findViewById<EditText>(R.id.etContent).text.toString().trim().replace("\n", ""))
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Counts the raw, untrimmed length, so spaces and newlines are included in the shown
            // count.
            override fun afterTextChanged(p0: Editable?) {
                findViewById<TextView>(R.id.tvInputCount).text = if (isNougatOrLater())
                    Html.fromHtml(
                        getString(R.string.string_input_count).format(p0?.length ?: 0), Html.FROM_HTML_MODE_LEGACY
                    )
                else Html.fromHtml(getString(R.string.string_input_count).format(p0?.length ?: 0))
            }

        })
    }
}
