/*
 * Runs the phone sign-up screen: it collects phone, nickname, password and SMS code, checks them
 * locally, and posts them to the "register" endpoint. On startup it loads a verify config whose
 * captcha_verify_type decides whether "send code" posts the SMS request at once or first opens a
 * verification dialog that returns a ticket. A successful SMS send starts a 60-second countdown on
 * the send button. All network results come back through ObjectCallback objects, which toggle the
 * MultipleLayout between progress and content and report errors by toast.
 */
package com.jalroLia.serveros.module.login

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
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
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.util.CommonUtils
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.dialog.DialogCaptchaVerifyFrag
import com.jalroLia.serveros.entity.Base64ResultData
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.CaptchaVerifyData
import com.jalroLia.serveros.entity.user.UserInfoData
import com.jalroLia.serveros.module.other.PrivacyWebAct
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.CustomCheckImageView
import com.jalroLia.serveros.widget.MultipleLayout
import com.umeng.analytics.MobclickAgent
import okhttp3.FormBody
import org.jetbrains.anko.internals.AnkoInternals

class SignActivity : BaseEmptyActivity() {

    /**
     * Key returned with the captcha image by request(1); it stays null until that call succeeds.
     */
    private var captchaKey: String? = null
    /**
     * Becomes true after the first successful SMS send and is never reset on this screen.
     */
    private var smsSent = false
    /**
     * Built in initListeners; onDestroy cancels it, so initListeners must have run before the
     * activity is destroyed or the lateinit access throws.
     */
    private lateinit var timer: ResendTimer
    /**
     * "off" means tapping send posts the SMS request directly; any other value routes through the
     * verification dialog. It is updated by the config request and by both dialog callbacks.
     */
    private var captchaVerifyType: String = "off"
    /**
     * Ticket from a passed verification; while it is null the SMS request sends an empty string
     * instead.
     */
    private var captchaTicket: String? = null
    /**
     * Kept so a visible dialog is not shown twice; it is cleared when the dialog is dismissed or
     * the activity is destroyed.
     */
    private var verifyDialog: DialogCaptchaVerifyFrag? = null

    /**
     * Countdown on the send-code button, which it looks up again on each callback. Each tick shows
     * whole seconds left, so 42500 ms becomes 42, and keeps the button disabled. onFinish
     * re-enables it with the retry label.
     */
    private inner class ResendTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            findViewById<TextView>(ViewIds.tvSendCode)!!.apply {
                isEnabled = true
                text = "重新获取"
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(ViewIds.tvSendCode)!!.apply {
                text = "重新获取(${millisUntilFinished / 1000})"
                isEnabled = false
            }
        }
    }

    override fun getLayoutId(): Int {
        return LayoutIds.activitySign
    }

    override fun initListeners() {
        // 60 seconds with one-second ticks; it is only created here and started after an SMS send
        // succeeds.
        timer = ResendTimer(60 * 1000, 1000)
        // Loads the verify config early; until the response arrives (or if it fails)
        // captchaVerifyType stays "off".
        request(5)
    }

    override fun initData() {
        findViewById<RelativeLayout>(ViewIds.rlRegister)!!.setOnClickListener {
            openLoginStatus(it)
        }
        findViewById<ImageView>(ViewIds.ivBack)!!.setOnClickListener {
            onCloseClick(it)
        }
        //发送验证码
        findViewById<TextView>(ViewIds.tvSendCode)!!.setOnClickListener {
            onSendCodeClick(it)
        }
        findViewById<ImageView>(ViewIds.ivCaptcha)!!.setOnClickListener {
            onCaptchaClick(it)
        }
        //注册
        findViewById<RelativeLayout>(ViewIds.rlRegister)!!.setOnClickListener {
            onRegisterClick(it)
        }
        //明文/密码
        findViewById<ImageView>(ViewIds.ivPwdToggle)!!.setOnClickListener {
            onTogglePwdClick(it)
        }
        //自定义的勾选选框
        findViewById<CustomCheckImageView>(ViewIds.ivCheck)!!.setOnClickListener {
            onToggleSelected(it)
        }
        //用户协议
        findViewById<TextView>(ViewIds.tvUserAgreement)!!.setOnClickListener {
            openUserAgreement(it)
        }
        //登录
        findViewById<TextView>(ViewIds.tvLogin)!!.setOnClickListener {
            onLoginLinkClick(it)
        }
    }

    override fun initViews() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    private fun openLoginStatus(view: View) {
        // Passes "type" = 1 to the next screen and closes this one.
        AnkoInternals.internalStartActivity(this, LoginStatusCallActivity::class.java, arrayOf<Pair<String, Any>>("type" to 1))
        finish()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onSendCodeClick(view: View) {
        // The phone must pass the empty check and then the format check before any SMS path is
        // taken.
        if (CommonUtils.helper.isInputInvalid(findViewById<EditText>(ViewIds.etPhone)!!, 0)) {
            showToast("请先输入手机号")
            return
        }
        val phone = findViewById<EditText>(ViewIds.etPhone)!!.text.toString().trim()
        //判断手机号是否符合格式
        val phoneRegex = "[1][3456789]\\d{9}".toRegex()
        if (!phoneRegex.matches(phone)) {
            showToast("手机号错误")
            return
        }
        // Chooses the direct send or the dialog, which calls request(4) itself after verification
        // succeeds.
        if (captchaVerifyType == "off") {
            request(4)
        } else {
            showVerifyDialog()
        }
    }

    /**
     * Refreshes the captcha image after the same phone checks as the send button; request(1) shows
     * no progress view.
     */
    private fun onCaptchaClick(view: View) {
        // 先校验是否为空
        if (CommonUtils.helper.isInputInvalid(findViewById<EditText>(ViewIds.etPhone)!!, 0)) {
            showToast("手机号错误")
            return
        }
        val phone = findViewById<EditText>(ViewIds.etPhone)!!.text.toString().trim()
        // 校验格式
        val phoneRegex = "[1][3456789]\\d{9}".toRegex()
        if (!phoneRegex.matches(phone)) {
            showToast("手机号错误")
            return
        }

        request(1)
    }

    /**
     * Checks run in order: the four empty fields, then the phone format, then the agreement box.
     * Only the first failure is toasted. The values are read again from the fields inside
     * request(3).
     */
    private fun onRegisterClick(view: View) {
        if (CommonUtils.helper.isInputInvalid(findViewById<EditText>(ViewIds.etPhone)!!, 0)) {
            showToast("请输入手机号")
            return
        }
        if (CommonUtils.helper.isInputInvalid(findViewById<EditText>(ViewIds.etPwd)!!, 0)) {
            showToast("请输入密码")
            return
        }
        if (CommonUtils.helper.isInputInvalid(findViewById<EditText>(ViewIds.etNickName)!!, 0)) {
            showToast("请输入昵称")
            return
        }
        if (CommonUtils.helper.isInputInvalid(findViewById<EditText>(ViewIds.etVerifyCode)!!, 0)) {
            showToast("请输入验证码")
            return
        }
        val phone = findViewById<EditText>(ViewIds.etPhone)!!.text.toString().trim()
        val phoneRegex = "[1][3456789]\\d{9}".toRegex()
        if (!phoneRegex.matches(phone)) {
            showToast("手机号错误")
            return
        }
        if (!findViewById<CustomCheckImageView>(ViewIds.ivCheck)!!.isSelected) {
            showToast("请先阅读并同意用户协议")
            return
        }
        request(3)
    }

    private fun onTogglePwdClick(view: View) {
        val etPwd = findViewById<EditText>(ViewIds.etPwd)!!
        // The current selected state picks the mode before it is flipped: selected installs
        // masking, unselected shows plain text.
        setPasswordVisible(etPwd, view.isSelected)
        view.isSelected = !view.isSelected
    }

    /**
     * true installs PasswordTransformationMethod, which masks the text, and false installs
     * HideReturnsTransformationMethod, which shows it. Either way the cursor is then moved to the
     * end of the text, and any exception from that is ignored.
     */
    fun setPasswordVisible(etPwd: EditText, visible: Boolean) {
        if (visible) {
            etPwd.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            etPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        try {
            etPwd.setSelection(etPwd.text.toString().length)
        } catch (_: Exception) {
        }
    }

    /**
     * The selected state of this view is the agreement flag that onRegisterClick reads.
     */
    private fun onToggleSelected(view: View) {
        view.isSelected = !view.isSelected
    }

    /**
     * The target screen receives the page title and URL as "title" and "url" extras.
     */
    private fun openUserAgreement(view: View) {
        AnkoInternals.internalStartActivity(
            this,
            PrivacyWebAct::class.java,
            arrayOf<Pair<String, Any>>(
                "title" to "用户协议",
                "url" to "https://agreement.example/user_agreement.html"
            )
        )
    }

    private fun onLoginLinkClick(view: View) {
        finish()
    }

    /**
     * Expects a "prefix,payload" string and decodes only the part after the first comma. For
     * example, "data:image/png;base64,AAAA" yields "AAAA". Input with no comma throws an index
     * error, bad Base64 throws from decode, and bytes that are not an image give null.
     */
    fun decodeBase64Bitmap(base64Data: String): Bitmap? {
        val pureBase64 = base64Data.split(",")[1]
        val imageBytes = Base64.decode(pureBase64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    // 1: captcha image, 3: register, 4: send SMS code, 5: load captcha verify config
    fun request(option: Int) {
        // Option values not handled here do nothing.
        when (option) {
            1 -> {
                OkClientHelper.get(
                    this,
                    "get_captcha",
                    Base64ResultData::class.java,
                    object : ObjectCallback {
                        override fun onError(any: Any?) {
                            showToast(ResponseMessages.getMessage(any))
                            findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showContent()
                        }

                        override fun onSuccess(any: Any?) {
                            any as Base64ResultData
                            findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showContent()
                            // Only code 200 counts as success; any other code shows the server's
                            // msg, and the old image and key are kept.
                            if (any.code == 200) {
                                captchaKey = any.data.key
                                findViewById<ImageView>(ViewIds.ivCaptcha)!!.setImageBitmap(
                                    decodeBase64Bitmap(
                                        any.data.img
                                    )
                                )
                            } else {
                                showToast(any.msg)
                            }
                        }
                    })
            }

            3 -> {
                // Shows the progress view first; every callback path returns to content. All four
                // fields are trimmed, the password included.
                findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showProgress()
                OkClientHelper.post(this, "register", FormBody.Builder()
                    .add("phone", findViewById<EditText>(ViewIds.etPhone)!!.text.toString().trim())
                    .add("nickname", findViewById<EditText>(ViewIds.etNickName)!!.text.toString().trim())
                    .add("password", findViewById<EditText>(ViewIds.etPwd)!!.text.toString().trim())
                    .add("code", findViewById<EditText>(ViewIds.etVerifyCode)!!.text.toString().trim())
                    .build(),
                    UserInfoData::class.java,
                    object : ObjectCallback {
                        override fun onError(any: Any?) {
                            showToast(ResponseMessages.getMessage(any))
                            findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showContent()
                        }

                        override fun onSuccess(any: Any?) {
                            any as UserInfoData
                            if (any.code == 200) {
                                // Records a registration analytics event carrying the new user's
                                // uid.
                                MobclickAgent.onEvent(
                                    applicationContext,
                                    "__register",
                                    HashMap<String, String>().also {
                                        it["userid"] = any.data.uid
                                    })
                                // On success, opens the same next screen as openLoginStatus with
                                // "type" = 1, then closes this one. The content view is still
                                // restored afterwards.
                                AnkoInternals.internalStartActivity(
                                    this@SignActivity,
                                    LoginStatusCallActivity::class.java,
                                    arrayOf<Pair<String, Any>>("type" to 1)
                                )
                                finish()
                            } else {
                                showToast(any.msg)
                            }
                            findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showContent()
                        }
                    })
            }

            4 -> {
                findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showProgress()
                // The ticket is empty when no verification happened, for example when the type is
                // "off".
                OkClientHelper.post(this, "send_sms3", FormBody.Builder()
                    .add("phone", findViewById<EditText>(ViewIds.etPhone)!!.text.toString().trim())
                    .add("ticket", captchaTicket ?: "")
                    .build(),
                    BaseResData::class.java,
                    object : ObjectCallback {
                        override fun onError(any: Any?) {
                            showToast(ResponseMessages.getMessage(any))
                            findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showContent()
                        }

                        override fun onSuccess(any: Any?) {
                            any as BaseResData
                            if (any.code == 200) {
                                // The countdown starts only on code 200; on failure the button
                                // stays enabled so the user can retry.
                                smsSent = true
                                timer.start()
                                showToast("发送成功")
                            } else {
                                showToast(any.msg)
                            }
                            findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showContent()
                        }
                    })
            }

            5 -> {
                findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showProgress()
                // Failures are silent, and the previous captchaVerifyType stays in effect.
                OkClientHelper.get(this, "auth/config", CaptchaVerifyData::class.java, object : ObjectCallback {
                    override fun onError(any: Any?) {
                        findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showContent()
                    }

                    override fun onSuccess(any: Any?) {
                        any as CaptchaVerifyData
                        if (any.code == 200) {
                            // A response with null data leaves the current type unchanged.
                            any.data?.let {
                                captchaVerifyType = it.captcha_verify_type
                            }
                        }
                        findViewById<MultipleLayout>(ViewIds.multipleLayout)!!.showContent()
                    }
                })
            }

        }
    }

    fun showVerifyDialog() {
        // Returns early while a dialog is showing, so repeated taps do not stack dialogs.
        if (verifyDialog?.isVisible == true) return
        verifyDialog = DialogCaptchaVerifyFrag.newInstance()
            .withVerifyType(captchaVerifyType)
            .withResultListener(object : DialogCaptchaVerifyFrag.ResultListener {
                // The parameter shadows the field, so the field is qualified with
                // this@SignActivity; a bare name would refer to the read-only parameter.
                override fun onVerified(captchaVerifyType: String, ticket: String) {
                    this@SignActivity.captchaVerifyType = captchaVerifyType
                    captchaTicket = ticket
                    // The ticket is stored before request(4) because request(4) reads
                    // captchaTicket when it builds the form.
                    request(4)
                }
            })
            .withDismissListener { verifyType ->
                captchaVerifyType = verifyType
                verifyDialog = null
            }
        verifyDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Cancelling the timer stops ticks from touching the destroyed views. dismissAllowingStateLoss
     * avoids the exception a plain dismiss throws after state has been saved.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        verifyDialog?.dismissAllowingStateLoss()
        verifyDialog = null
    }
}
