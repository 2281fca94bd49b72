/*
 * Runs the phone-based password reset screen: it first asks the server for the captcha mode, then
 * lets the user request an SMS code, either directly or after a captcha dialog returns a ticket,
 * and finally posts phone, code and new password. All network work goes through requestByAction,
 * whose integer code picks the request, and each callback returns the shared MultipleLayout to its
 * content view. Fields carry state between steps: the captcha mode, the ticket, whether an SMS was
 * sent, and the countdown that locks the get-code button. A successful reset opens
 * LoginStatusCallActivity with type 2 and closes this screen.
 */
package com.jalroLia.serveros.module.login

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.util.CommonUtils
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.dialog.DialogCaptchaVerifyFrag
import com.jalroLia.serveros.entity.Base64ResultData
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.CaptchaVerifyData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import okhttp3.FormBody
import org.jetbrains.anko.internals.AnkoInternals

class ResetPwdActivity : BaseEmptyActivity() {
    /**
     * Created in initListeners and started only after a successful SMS send; cancelled in
     * onDestroy so ticks stop touching the views of a destroyed screen.
     */
    private var countDownTimer: SmsCountDownTimer? = null
    /**
     * Becomes true after the first successful SMS send and is never reset here; addInputWatcher
     * requires it before the submit area is shown as selected.
     */
    private var smsSent = false
    private var captchaKey: String? = null
    /**
     * Ticket from the captcha dialog's onVerified; posted with the SMS request, or as an empty
     * string while it is null.
     */
    private var captchaTicket: String? = null
    private var verifyDialog: DialogCaptchaVerifyFrag? = null
    /**
     * Captcha mode: "off" sends the SMS directly, and any other value routes through
     * DialogCaptchaVerifyFrag. It stays "off" unless the auth/config reply or the dialog replaces
     * it.
     */
    private var captchaVerifyType: String = "off"

    /**
     * Recomputes the submit area's selected state after every edit of the given field; initData
     * attaches it to all four inputs, so an edit in any of them refreshes the state.
     */
    fun addInputWatcher(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val button = findViewById<RelativeLayout>(ViewIds.rlSubmit)
                // Selected only when each of the four fields passes isInputInvalid with 0 and an
                // SMS has been sent; the rlSubmit click handler does not read this flag and runs
                // its own checks.
                val enabled = !CommonUtils.helper.isInputInvalid(
                    findViewById<EditText>(
                        ViewIds.etPhone
                    ), 0
                ) &&
                        !CommonUtils.helper.isInputInvalid(
                            findViewById<EditText>(
                                ViewIds.etPwd
                            ), 0
                        ) &&
                        !CommonUtils.helper.isInputInvalid(
                            findViewById<EditText>(
                                ViewIds.etConfirmPwd
                            ), 0
                        ) &&
                        !CommonUtils.helper.isInputInvalid(
                            findViewById<EditText>(
                                ViewIds.etVerifyCode
                            ), 0
                        ) && smsSent
                button.isSelected = enabled
            }
        })
    }

    override fun getLayoutId(): Int = LayoutIds.activity_reset_pwd

    public override fun initListeners() {
        // 60 * 1000 ms in total with a tick every 1000 ms, so the get-code label counts down for
        // one minute.
        countDownTimer = SmsCountDownTimer(
            60 * 1000.toLong(), 1000.toLong()
        )
        // Loads the captcha mode at once; until the reply arrives, the default "off" applies to
        // get-code taps.
        requestByAction(3)
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { v: View? ->
            finish()
        }
        // Checks run in a fixed order and stop at the first failure with its own toast: phone,
        // verification code, password, confirmation, equality after trimming, then length. Only
        // when all of them pass does action 1 post the reset.
        findViewById<RelativeLayout>(ViewIds.rlSubmit).setOnClickListener { v: View? ->
            val helper = CommonUtils.helper
            if (!helper.isInputInvalid(findViewById<EditText>(ViewIds.etPhone), 0)) {
                if (!helper.isInputInvalid(findViewById<EditText>(ViewIds.etVerifyCode), 0)) {
                    if (!helper.isInputInvalid(findViewById<EditText>(ViewIds.etPwd), 0)) {
                        if (!helper.isInputInvalid(findViewById<EditText>(ViewIds.etConfirmPwd), 0)) {
                            if (findViewById<EditText>(ViewIds.etConfirmPwd).text.toString().trim()
                                    .equals(
                                        findViewById<EditText>(ViewIds.etPwd).text.toString().trim()
                                    )
                            ) {
                                val pwd_len =
                                    findViewById<EditText>(ViewIds.etConfirmPwd).text.toString().trim().length
                                // Bounds are inclusive: a trimmed 5-character password is
                                // rejected, 6 through 16 characters are accepted, and 17 is
                                // rejected. The length is taken from the confirmation, which
                                // equals the password after the check above.
                                if (pwd_len < 6 || pwd_len > 16) {
                                    showToast(getString(StringIds.pwd_length_error))
                                } else {
                                    requestByAction(1)
                                }
                            } else {
                                showToast("两次密码输入不一致")
                            }
                        } else {
                            showToast(getString(StringIds.hint_input_confirm_pwd))
                        }
                    } else {
                        showToast(getString(StringIds.hint_input_pwd))
                    }
                } else {
                    showToast("请输入验证码")
                }
            } else {
                showToast("请先输入手机号")
            }
        }
        // A selected icon means the text is currently shown. The state is passed in before it is
        // flipped, so an unselected icon reveals the text and becomes selected, and a selected one
        // masks the text again.
        findViewById<ImageView>(ViewIds.ivPwdToggle).setOnClickListener { v: View ->
            setPasswordVisible(findViewById<EditText>(ViewIds.etPwd), v.isSelected)
            v.isSelected = !v.isSelected
        }
        findViewById<ImageView>(ViewIds.ivConfirmPwdToggle).setOnClickListener { v: View ->
            setPasswordVisible(findViewById<EditText>(ViewIds.etConfirmPwd), v.isSelected)
            v.isSelected = !v.isSelected
        }
        findViewById<TextView>(ViewIds.tvGetCode).setOnClickListener { v: View? ->
            if (!CommonUtils.helper.isInputInvalid(findViewById<EditText>(ViewIds.etPhone), 0)) {
                val phone = findViewById<EditText>(ViewIds.etPhone).text.toString().trim()
                // Requires exactly 11 digits: a leading 1, then a digit from 3 to 9, then nine
                // more digits. For example, 13900000000 passes and 12900000000 fails.
                if (!phone.matches("[1][3456789]\\d{9}".toRegex())) {
                    showToast("手机号格式错误")
                    return@setOnClickListener
                }
                // In "off" mode the SMS is requested at once; otherwise the captcha dialog must
                // succeed first, and its onVerified callback issues the same request with the new
                // ticket.
                if (captchaVerifyType == "off") requestByAction(0) else showCaptchaVerifyDialog()
            } else {
                showToast("请先输入手机号")
            }
        }
        addInputWatcher(findViewById<EditText>(ViewIds.etPhone))
        addInputWatcher(findViewById<EditText>(ViewIds.etVerifyCode))
        addInputWatcher(findViewById<EditText>(ViewIds.etPwd))
        addInputWatcher(findViewById<EditText>(ViewIds.etConfirmPwd))
        // Tapping the captcha image reloads it through action 2, after the same phone format check
        // that the get-code button uses.
        findViewById<ImageView>(ViewIds.ivCaptcha).setOnClickListener { v: View? ->
            val phone = findViewById<EditText>(ViewIds.etPhone).text.toString().trim()
            if (!phone.matches("[1][3456789]\\d{9}".toRegex())) {
                showToast("手机号格式错误")
                return@setOnClickListener
            }
            requestByAction(2)
        }
    }

    /**
     * Cancelling the timer keeps onTick and onFinish from running after destruction; the dialog is
     * dismissed allowing state loss because the activity state may already have been saved.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        if (verifyDialog != null) {
            verifyDialog!!.dismissAllowingStateLoss()
        }
        verifyDialog = null
    }

    override fun initViews() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    /**
     * Dispatches by code: 0 sends the SMS code, 1 resets the password, 2 loads a captcha image and
     * 3 loads the captcha mode; any other code does nothing.
     */
    fun requestByAction(action: Int) {
        when (action) {
            0 -> {
                // 获取验证码
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                val formBody =
                    FormBody.Builder().add("phone", findViewById<EditText>(ViewIds.etPhone).text.toString().trim())
                // The ticket field is always posted, and it is empty when no captcha has been
                // passed. captchaTicket is not cleared after use, so later sends repeat the last
                // ticket unless the dialog supplies a new one.
                OkClientHelper.post(
                    this,
                    "send_sms3",
                    formBody.add("ticket", if (captchaTicket == null) "" else captchaTicket!!)
                        .build(),
                    BaseResData::class.java,
                    object : ObjectCallback {
                        override fun onError(obj: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                            showToast(ResponseMessages.getMessage(obj))
                        }

                        override fun onSuccess(obj: Any?) {
                            val data = obj as BaseResData
                            if (data.code == 200) {
                                showToast("发送成功")
                                // Only a 200 code marks the SMS as sent and starts the one-minute
                                // lockout; other codes show the server message and leave the
                                // button enabled.
                                smsSent = true
                                if (countDownTimer != null) {
                                    countDownTimer!!.start()
                                }
                            } else {
                                showToast(data.msg)
                            }
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }
                    })
            }

            1 -> {
                // 重置密码
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                OkClientHelper.post(
                    this,
                    "reset_password",
                    FormBody.Builder()
                        .add(
                            "phone",
                            findViewById<EditText>(ViewIds.etPhone).text.toString().trim())
                        .add(
                            "code",
                            findViewById<EditText>(ViewIds.etVerifyCode).text.toString().trim())
                        .add(
                            "password",
                            findViewById<EditText>(ViewIds.etPwd).text.toString().trim())
                        .build(),
                    BaseResData::class.java,
                    object : ObjectCallback {
                        override fun onError(obj: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                            showToast(ResponseMessages.getMessage(obj))
                        }

                        override fun onSuccess(obj: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                            val data = obj as BaseResData
                            if (data.code == 200) {
                                // Type 2 makes LoginStatusCallActivity show the reset message, and
                                // finishing here means back navigation does not return to this
                                // form.
                                AnkoInternals.internalStartActivity(
                                    this@ResetPwdActivity,
                                    LoginStatusCallActivity::class.java,
                                    arrayOf("type" to 2)
                                )
                                finish()
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
            }

            2 -> {
                val url2 = "get_captcha"
                // Unlike actions 0, 1 and 3, this request shows no progress first, though both of
                // its callbacks still call showContent.
                OkClientHelper.get(
                    this@ResetPwdActivity,
                    url2,
                    Base64ResultData::class.java,
                    object : ObjectCallback {
                        override fun onError(obj: Any?) {
                            showToast(ResponseMessages.getMessage(obj))
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }

                        override fun onSuccess(obj: Any?) {
                            val data = obj as Base64ResultData
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()

                            if (data.code == 200) {
                                captchaKey = data.data.key
                                findViewById<ImageView>(ViewIds.ivCaptcha).setImageBitmap(
                                    decodeBase64Image(
                                        data.data.img
                                    )
                                )
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
            }

            3 -> {
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                OkClientHelper.get(
                    this@ResetPwdActivity,
                    "auth/config",
                    CaptchaVerifyData::class.java,
                    object : ObjectCallback {
                        // A failed config request leaves captchaVerifyType unchanged, so a mode
                        // still at "off" keeps sending the SMS without the dialog.
                        override fun onError(obj: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }

                        override fun onSuccess(obj: Any?) {
                            val data = obj as CaptchaVerifyData
                            if (data.code == 200) {
                                val authData = data.data
                                if (authData != null) {
                                    captchaVerifyType = authData.captcha_verify_type
                                }
                            }
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }
                    })
            }
        }
    }

    /**
     * Expects a data-URI style string and decodes only the text between the first comma and any
     * second comma. If the string has no comma, index 1 does not exist and the split lookup
     * throws.
     */
    fun decodeBase64Image(base64Data: String): Bitmap {
        val decodedBytes =
            Base64.decode(base64Data.split(",")[1], Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    /**
     * Drives the get-code label during the lockout: each tick disables the label and shows the
     * whole seconds left, and the finish re-enables it.
     */
    inner class SmsCountDownTimer
        (millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59,400 ms left shows 59.
            findViewById<TextView>(ViewIds.tvGetCode).text =
                "重新获取(${millisUntilFinished / 1000})"
            findViewById<TextView>(ViewIds.tvGetCode).isEnabled = false
        }

        override fun onFinish() {
            findViewById<TextView>(ViewIds.tvGetCode).isEnabled = true
            findViewById<TextView>(ViewIds.tvGetCode).text = "重新获取"
        }
    }

    /**
     * Returns early while a dialog is already visible, so repeated taps do not stack dialogs.
     */
    fun showCaptchaVerifyDialog() {
        if (verifyDialog != null && verifyDialog!!.isVisible) {
            return
        }
        verifyDialog = DialogCaptchaVerifyFrag.newInstance()
            .withVerifyType(captchaVerifyType ?: "")
            .withResultListener(object : DialogCaptchaVerifyFrag.ResultListener {
                // Stores the verified mode and ticket, then sends the SMS with that ticket through
                // action 0.
                override fun onVerified(captchaVerifyType: String, ticket: String) {
                    this@ResetPwdActivity.captchaVerifyType = captchaVerifyType
                    captchaTicket = ticket
                    requestByAction(0)
                }
            }).withDismissListener { verifyType: String ->
                captchaVerifyType = verifyType
                // On dismissal the mode the dialog reports replaces captchaVerifyType. The
                // reference is cleared so the next request builds a fresh dialog and onDestroy
                // finds nothing left to dismiss.
                verifyDialog = null
            }
        if (verifyDialog != null) {
            verifyDialog!!.showDialog(supportFragmentManager)
        }
    }

    /**
     * Passing true applies PasswordTransformationMethod, which masks the characters; passing false
     * applies HideReturnsTransformationMethod, which shows them as typed.
     */
    fun setPasswordVisible(editText: EditText, visible: Boolean) {
        if (visible) {
            // 切换为密码输入模式
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            // 切换为文本输入模式
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // 确保光标保持在文本末尾
        try {
            // Any exception from moving the cursor is swallowed, so the transformation change
            // stands even if the selection fails.
            editText.setSelection(editText.text.toString().length)
        } catch (ignored: Exception) {
        }
    }
}
