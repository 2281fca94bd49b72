/*
 * Lets the user replace the bound phone number. It shows the current number masked and fetches the
 * captcha setting on start. It then sends an SMS code to the new number, either directly or after
 * a captcha dialog returns a ticket. A successful send starts a one-minute coroutine countdown
 * that blocks further sends through the counting flag. Submitting validates both fields, asks for
 * confirmation in PhoneDialog, then posts reset_phone; on success the new number is cached under
 * cacheAccount and ModifyPhoneNumSuccess opens with it. Each request shows progress on the
 * MultipleLayout and restores its content on both success and error.
 */
package com.jalroLia.serveros.module.user

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.dialog.PhoneDialog
import app.util.CommonUtils
import app.util.PrefsUtil
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.dialog.DialogCaptchaVerifyFrag
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.CaptchaVerifyData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.jetbrains.anko.internals.AnkoInternals

/** 更换手机号 */
class ModifyBindPhoneAct : BaseEmptyActivity() {

    private var phone: String? = null
    /**
     * True from a successful SMS send until the countdown finishes; while true, send clicks are
     * ignored and the countdown loop keeps running.
     */
    private var counting = false
    private var countDownJob: Job? = null
    /**
     * Remaining seconds shown on the resend label; reset to 60 at each countdown start and
     * decremented once per second.
     */
    private var countDownSeconds = 60

    /**
     * Captcha ticket from the verification dialog, sent with the SMS request; stays null until a
     * captcha passes.
     */
    private var ticket: String? = null

    /**
     * Captcha mode from auth/config or from the dialog. Only the exact value "off" skips the
     * dialog, so null (config failed or still loading) also leads to the dialog.
     */
    private var captchaVerifyType: String? = null
    private var captchaDialog: DialogCaptchaVerifyFrag? = null

    override fun getLayoutId(): Int {
        return LayoutIds.activity_modify_bind_phone
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    override fun initListeners() {
        phone = intent.getStringExtra("phone")
        if (!TextUtils.isEmpty(phone)) {
            val t1 = findViewById<TextView>(ViewIds.tvCurrentPhone)
            t1.text = getString(StringIds.current_phone_prefix) + CommonUtils.helper.maskPhone(
                phone ?: ""
            )
        }

        // Until this reply arrives, captchaVerifyType is null and a send click opens the captcha
        // dialog.
        loadCaptchaConfig()
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(ViewIds.tvGetCode).setOnClickListener { view -> onSendCodeClick(view) }
        findViewById<TextView>(ViewIds.tvSubmit).setOnClickListener { view -> onSubmitClick(view) }

        findViewById<EditText>(ViewIds.etNewPhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val phone = editable.toString().trim()
                // The send button is highlighted only when the field passes isInputInvalid and the
                // trimmed text matches isPhoneValid.
                findViewById<TextView>(ViewIds.tvGetCode).isSelected =
                    !CommonUtils.helper.isInputInvalid(findViewById<EditText>(ViewIds.etNewPhone), 0) && isPhoneValid(
                        phone
                    )
                updateSubmitState()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<EditText>(ViewIds.etCode).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                updateSubmitState()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun onSendCodeClick(v: View) {
        // Blocks a second SMS while the countdown is running.
        if (counting) {
            return
        }

        val phone = findViewById<EditText>(ViewIds.etNewPhone).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            showToast("请先输入手机号")
            return
        }

        if (!isPhoneValid(phone)) {
            showToast("手机号错误")
            return
        }

        if (captchaVerifyType == "off") {
            sendVerifyCode()
        } else {
            showCaptchaDialog()
        }
    }

    private fun onSubmitClick(v: View) {
        val phone = findViewById<EditText>(ViewIds.etNewPhone).text.toString().trim()
        if (CommonUtils.helper.isInputInvalid(findViewById<EditText>(ViewIds.etNewPhone), 0)) {
            showToast("请先输入手机号")
            return
        }

        if (!isPhoneValid(phone)) {
            showToast("手机号错误")
            return
        }

        if (CommonUtils.helper.isInputInvalid(findViewById<EditText>(ViewIds.etCode), 0)) {
            showToast("请输入验证码")
            return
        }

        // The reset request is not sent here. It runs only after the user confirms the number in
        // PhoneDialog, with the code read again at that moment.
        PhoneDialog(this)
            .setPhone(phone)
            .setClickListener { view -> onConfirmPhoneClick(view, phone) }
            .show()
    }

    private fun onConfirmPhoneClick(v: View, newPhoneNum: String) {
        val code = findViewById<EditText>(ViewIds.etCode).text.toString().trim()
        resetPhone(newPhoneNum, code)
    }

    private fun resetPhone(phone: String, code: String) {
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        OkClientHelper.post(this, "reset_phone",
            FormBody.Builder().add("phone", phone).add("code", code).build(),
            BaseResData::class.java, okResponse = object : ObjectCallback {
                override fun onError(rsp: Any) {
                    showToast(ResponseMessages.getMessage(rsp))
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }

                override fun onSuccess(rsp: Any) {
                    val e = rsp as BaseResData
                    showToast(e.msg)
                    // Only code 200 caches the number and moves on; any other code just shows the
                    // server message and leaves the form as it was.
                    if (e.code == 200) {
                        // Stores the new number under cacheAccount before leaving, and passes the
                        // same number to the success screen as the phone extra.
                        PrefsUtil.putString(this@ModifyBindPhoneAct, "cacheAccount", phone)
                        AnkoInternals.internalStartActivity(this@ModifyBindPhoneAct, ModifyPhoneNumSuccess::class.java,
                            arrayOf("phone" to phone))
                        finish()
                    }

                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
            })
    }

    /*** 手机验证 */
    private fun isPhoneValid(phone: String): Boolean {
        // The whole string must be 11 digits, starting with 1 and then a digit from 3 to 9. For
        // example, 13812345678 matches, while 12812345678 and 1381234567 do not.
        return !TextUtils.isEmpty(phone) && Regex("[1][3456789]\\d{9}").matches(phone)
    }

    private fun loadCaptchaConfig() {
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        OkClientHelper.get(this, "auth/config", CaptchaVerifyData::class.java,
            okResponse = object : ObjectCallback {
                override fun onError(o: Any) {
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }

                override fun onSuccess(any: Any) {
                    val res = any as CaptchaVerifyData
                    if (res.code == 200) {
                        // Only a 200 reply carrying data updates the mode; otherwise it stays null
                        // and sends go through the captcha dialog.
                        res.data?.let { captchaVerifyType = it.captcha_verify_type }
                    }
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
            })
    }

    private fun sendVerifyCode() {
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        OkClientHelper.post(this, "send_sms3",
            FormBody.Builder()
                .add("phone", findViewById<EditText>(ViewIds.etNewPhone).text.toString().trim())
                .add("ticket", ticket ?: "")
                .build(),
            BaseResData::class.java, okResponse = object : ObjectCallback {
                override fun onError(o: Any) {
                    showToast(ResponseMessages.getMessage(o))
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }

                override fun onSuccess(any: Any) {
                    val data = any as BaseResData
                    // The countdown starts only on code 200, so a rejected send leaves the button
                    // free for another try.
                    if (data.code == 200) {
                        startCountDown()
                        showToast("获取成功")
                    } else {
                        showToast(data.msg)
                    }

                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
            })
    }

    /*** 显示人机校验 */
    private fun showCaptchaDialog() {
        // Avoids stacking a second dialog while one is already showing.
        if (captchaDialog?.isVisible == true) {
            return
        }

        captchaDialog = DialogCaptchaVerifyFrag.newInstance()
            .withVerifyType(captchaVerifyType ?: "")
            .withResultListener(object : DialogCaptchaVerifyFrag.ResultListener {
                override fun onVerified(verifyType: String, ticketValue: String) {
                    // The ticket must be stored before sendVerifyCode runs, because that method
                    // reads the field when it builds the form.
                    captchaVerifyType = verifyType
                    ticket = ticketValue
                    sendVerifyCode()

                    captchaDialog = null
                }
            })
            .withDismissListener { verifyType ->
                captchaVerifyType = verifyType
                // Dismissing without verifying still adopts the mode the dialog reports. Clearing
                // the reference lets the next click build a fresh dialog.
                captchaDialog = null
            }
        captchaDialog?.showDialog(supportFragmentManager)
    }

    /*** 开始倒计时 */
    private fun startCountDown() {
        counting = true
        // For the length of the countdown, the send button is disabled and unhighlighted, and
        // submit is unhighlighted.
        findViewById<TextView>(ViewIds.tvGetCode).isEnabled = false
        findViewById<TextView>(ViewIds.tvGetCode).isSelected = false
        findViewById<TextView>(ViewIds.tvSubmit).isSelected = false
        countDownSeconds = 60
        countDownJob?.cancel()
        countDownJob = lifecycleScope.launch {
            // Each pass shows the current count, waits one second, then decrements. The label
            // therefore runs from 60 down to 1 over about 60 seconds; the loop also stops if
            // counting becomes false.
            while (countDownSeconds > 0 && counting) {
                findViewById<TextView>(ViewIds.tvGetCode).text = "重新获取(${countDownSeconds})"
                delay(1000)
                countDownSeconds--
            }
            // Restores the send button, highlights submit, and clears counting so that a new code
            // can be requested.
            if (counting) {
                findViewById<TextView>(ViewIds.tvGetCode).text = "重新获取"
                findViewById<TextView>(ViewIds.tvGetCode).isEnabled = true
                findViewById<TextView>(ViewIds.tvGetCode).isSelected = true
                findViewById<TextView>(ViewIds.tvSubmit).isSelected = true
                counting = false
            }
        }
    }

    /*** 刷新提交按钮点击状态 */
    private fun updateSubmitState() {
        val phone = findViewById<EditText>(ViewIds.etNewPhone).text.toString().trim()
        val code = findViewById<EditText>(ViewIds.etCode).text.toString().trim()
        // Submit is highlighted when both trimmed fields are non-empty; the phone format is only
        // checked on click.
        findViewById<TextView>(ViewIds.tvSubmit).isSelected =
            (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the countdown coroutine and closes any open captcha dialog, so neither touches
        // this screen after destruction.
        countDownJob?.cancel()
        countDownJob = null

        captchaDialog?.dismissAllowingStateLoss()
        captchaDialog = null
    }
}
