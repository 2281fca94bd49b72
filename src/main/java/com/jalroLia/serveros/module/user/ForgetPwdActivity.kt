/*
 * Resets the account password using an SMS code sent to the phone number passed in the Intent.
 * initData reads the phone and loads the captcha config. The get-code button then either sends the
 * SMS directly or first opens a captcha dialog, whose ticket goes with the SMS request. A
 * successful send starts a 60-second countdown that locks the button. Submit checks the fields
 * locally, posts the reset, and on success clears the stored login and leads to MainActivity for a
 * fresh login. The progress overlay is shown before each request and restored in both the error
 * and success callbacks.
 */
package com.jalroLia.serveros.module.user

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.dialog.CountdownDialog
import app.event.LoginSuccessEvent
import app.util.CacheHelper
import app.util.CommonUtils
import app.util.PrefsUtil
import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.dialog.DialogCaptchaVerifyFrag
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.CaptchaVerifyData
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class ForgetPwdActivity : BaseEmptyActivity() {
    /**
     * Read from the "phone" extra in initData. When it is null, an empty string is sent in
     * requests.
     */
    private var phone: String? = null
    /**
     * Stays null until the config loads. The value "off" skips the captcha dialog, and both dialog
     * callbacks overwrite it.
     */
    private var captchaVerifyType: String? = null
    /**
     * While true, clicks on the get-code button are ignored. Only the end of the countdown loop
     * sets it back to false.
     */
    private var counting = false
    private var countDown = 60
    private var countDownJob: Job? = null
    /**
     * Set by a successful captcha verification and sent with the SMS request. When the captcha is
     * off it stays null and is sent as an empty string.
     */
    private var ticket: String? = null
    private var captchaDialog: DialogCaptchaVerifyFrag? = null

    private fun isValidPhone(value: String): Boolean {
        // Accepts exactly 11 digits where the first is 1 and the second is 3 to 9. For example,
        // 15012345678 passes, while 12012345678 and a 10-digit number fail.
        return !TextUtils.isEmpty(value) && value.matches("[1][3456789]\\d{9}".toRegex())
    }

    private fun navigateToRelogin() {
        // CLEAR_TOP together with SINGLE_TOP removes the activities above an existing MainActivity
        // and reuses that instance, which receives "pushData" = "relogin".
        val intent = Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("pushData", "relogin")
        startActivity(intent)
    }

    /**
     * uid is always cleared, but the stored login data is removed only when a non-empty token
     * exists. Push alias and tag errors are swallowed so the rest of the cleanup still runs, and
     * LoginSuccessEvent(false) is posted last.
     */
    private fun clearLoginData(context: Context) {
        App.Companion.uid = null
        if (!TextUtils.isEmpty(PrefsUtil.getString(context, "token", ""))) {
            try {
                MobPush.deleteAlias()
                MobPush.cleanTags()
            } catch (_: Exception) {
            }
            PrefsUtil.putString(context, "group_tags", null)
            PrefsUtil.putString(context, "league_tag", null)
            PrefsUtil.putString(context, "token", "")
            CacheHelper.remove(context, "userCache")
            PrefsUtil.putString(context, "userId", null)
            EventBus.getDefault().post(LoginSuccessEvent(false))
        }
    }

    /**
     * Sends the trimmed code and the first password field. It relies on the submit handler having
     * already checked presence, match and length.
     */
    private fun submitResetPassword() {
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()

        val formBody = FormBody.Builder()
            .add("phone", phone ?: "")
            .add("code", findViewById<EditText>(ViewIds.etCode).text.toString().trim())
            .add("password", findViewById<EditText>(ViewIds.etNewPwdOne).text.toString().trim())
            .build()
        OkClientHelper.post(this, "reset_password", formBody, BaseResData::class.java, object : ObjectCallback {
                override fun onError(error: Any?) {
                    showToast(ResponseMessages.getMessage(error))
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }

                // The server message is shown whatever the code. Only code 200 logs the user out
                // and opens the countdown dialog, whose click leads to the relogin.
                override fun onSuccess(data: Any?) {
                    val baseResData = data as BaseResData
                    showToast(baseResData.msg)
                    if (baseResData.code == 200) {
                        clearLoginData(this@ForgetPwdActivity)
                        CountdownDialog(this@ForgetPwdActivity).setClickListener { navigateToRelogin() }.show()
                    }
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
            })
    }

    /**
     * On error or a non-200 reply, captchaVerifyType stays null. A later get-code click then opens
     * the dialog with an empty type instead of skipping it.
     */
    private fun loadCaptchaConfig() {
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        OkClientHelper.get(this, "auth/config", CaptchaVerifyData::class.java, object : ObjectCallback {
                override fun onError(error: Any?) {
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }

                override fun onSuccess(data: Any?) {
                    val captchaVerifyData = data as CaptchaVerifyData
                    if (captchaVerifyData.code == 200) {
                        val data = captchaVerifyData.data
                        if (data != null) {
                            captchaVerifyType = data.captcha_verify_type
                        }
                    }
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
            })
    }

    /**
     * Only a reply with code 200 starts the countdown. Any other code just shows the server
     * message, so the button stays usable.
     */
    private fun sendSms() {
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        val formBody = FormBody.Builder()
            .add("phone", phone ?: "")
            .add("ticket", ticket ?: "")
            .build()
        OkClientHelper.post(this,"send_sms3", formBody, BaseResData::class.java, object : ObjectCallback {
                override fun onError(error: Any?) {
                    showToast(ResponseMessages.getMessage(error))
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }

                override fun onSuccess(data: Any?) {
                    val baseResData = data as BaseResData
                    if (baseResData.code == 200) {
                        startCountDown()
                        showToast("获取成功")
                    } else {
                        showToast(baseResData.msg)
                    }
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
            })
    }

    // hidden == true masks the password, false shows it as plain text
    private fun setPasswordHidden(editText: EditText, hidden: Boolean) {
        if (hidden) {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // Places the cursor at the end of the text after the transformation changes. Any exception
        // here is ignored.
        try {
            editText.setSelection(editText.text.toString().length)
        } catch (_: Exception) {
        }
    }

    /**
     * Returns early while a dialog is visible, so repeated taps do not stack dialogs. The dismiss
     * listener copies back the verify type and drops the reference, so the next tap builds a new
     * dialog.
     */
    private fun showCaptchaDialog() {
        val existing: Fragment? = captchaDialog
        if (existing != null && existing.isVisible) {
            return
        }
        captchaDialog = DialogCaptchaVerifyFrag.newInstance()
            .withVerifyType(captchaVerifyType ?: "")
            .withResultListener(object : DialogCaptchaVerifyFrag.ResultListener {
                override fun onVerified(verifyType: String, ticket: String) {
                    this@ForgetPwdActivity.captchaVerifyType = verifyType
                    this@ForgetPwdActivity.ticket = ticket
                    sendSms()
                }
            })
            .withDismissListener { verifyType ->
                captchaVerifyType = verifyType
                captchaDialog = null
            }
        captchaDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Disables get-code and deselects submit for the duration. Any earlier job is cancelled first,
     * so only one loop ever updates the label. The job runs in lifecycleScope and is also
     * cancelled in onDestroy.
     */
    private fun startCountDown() {
        counting = true
        findViewById<TextView>(ViewIds.tvGetCode).isEnabled = false
        findViewById<TextView>(ViewIds.tvGetCode).isSelected = false
        findViewById<TextView>(ViewIds.tvSubmit).isSelected = false
        countDown = 60
        countDownJob?.cancel()
        countDownJob = lifecycleScope.launch {
            // Trace: the label shows (60), waits one second, and the count drops to 59. This
            // repeats until it shows (1), waits, and reaches 0, so it ends after about 60 seconds.
            while (countDown > 0 && counting) {
                findViewById<TextView>(ViewIds.tvGetCode).text = "重新获取($countDown)"
                delay(1000)
                countDown--
            }
            // Restores the button only if counting was not cleared while the loop ran.
            if (counting) {
                findViewById<TextView>(ViewIds.tvGetCode).text = "重新获取"
                findViewById<TextView>(ViewIds.tvGetCode).isEnabled = true
                findViewById<TextView>(ViewIds.tvGetCode).isSelected = true
                findViewById<TextView>(ViewIds.tvSubmit).isSelected = true
                counting = false
            }
        }
    }

    /**
     * Selection here is only a visual cue and does not block clicks. That is why the submit
     * handler repeats the checks on its own.
     */
    private fun updateSubmitEnabled() {
        val enabled = !CommonUtils.isInputInvalid(findViewById<EditText>(ViewIds.etCode), 0) &&
               !CommonUtils.isInputInvalid(findViewById<EditText>(ViewIds.etNewPwdOne), 0) &&
               !CommonUtils.isInputInvalid(findViewById<EditText>(ViewIds.etNewPwdTwo), 0)
        findViewById<TextView>(ViewIds.tvSubmit).isSelected = enabled
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it no longer touches views after the activity is gone.
        countDownJob?.cancel()
        countDownJob = null
        if (captchaDialog != null) {
            // dismissAllowingStateLoss avoids the exception plain dismiss throws when state has
            // already been saved.
            captchaDialog!!.dismissAllowingStateLoss()
            captchaDialog = null
        }
    }

    override fun getLayoutId(): Int {
        return LayoutIds.activity_forget_pwd
    }

    override fun initData() {
        // The phone is shown masked only when present. The config request starts here, so the
        // captcha mode is usually known before the user taps get-code.
        phone = getIntent().getStringExtra("phone")
        if (!TextUtils.isEmpty(phone)) {
            findViewById<TextView>(ViewIds.tvPhone).setText(getString(StringIds.current_phone) + CommonUtils.maskPhone(phone ?: ""))
        }
        loadCaptchaConfig()
    }

    override fun initListeners() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { finish() }
        // Forwards the current phone as the "phone" extra.
        findViewById<TextView>(ViewIds.tvModifyPhone).setOnClickListener {
            AnkoInternals.internalStartActivity(
                this,
                ModifyBindPhoneAct::class.java,
                arrayOf<Pair<String, Any?>>("phone" to phone)
            )
        }
        findViewById<EditText>(ViewIds.etCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                updateSubmitEnabled()
            }
        })
        findViewById<EditText>(ViewIds.etNewPwdOne).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Any edit hides the mismatch hint. Only the submit handler shows it again.
                findViewById<TextView>(ViewIds.tvPwdNotMatch).setVisibility(View.INVISIBLE)
                // Warns once the length reaches 16 but does not stop input. Submit still accepts
                // 16 and rejects 17.
                if (editable.toString().length >= 16) {
                    showToast(getString(StringIds.pwd_max_length))
                }
                updateSubmitEnabled()
            }
        })
        findViewById<EditText>(ViewIds.etNewPwdTwo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                findViewById<TextView>(ViewIds.tvPwdNotMatch).setVisibility(View.INVISIBLE)
                if (editable.toString().length >= 16) {
                    showToast(getString(StringIds.pwd_max_length))
                }
                updateSubmitEnabled()
            }
        })

        // Checks run in order: countdown active, phone missing, phone format, and then the captcha
        // mode.
        findViewById<TextView>(ViewIds.tvGetCode).setOnClickListener(label@ View.OnClickListener {
            if (counting) {
                return@OnClickListener
            }
            if (TextUtils.isEmpty(phone)) {
                showToast("无法获取手机号")
                return@OnClickListener
            }
            if (!isValidPhone(phone ?: "")) {
                showToast("手机号错误")
                return@OnClickListener
            }
            // the captcha step is skipped when the server config turns it off
            if (captchaVerifyType == "off") {
                sendSms()
            } else {
                showCaptchaDialog()
            }
        })
        findViewById<TextView>(ViewIds.tvSubmit).setOnClickListener(label@ View.OnClickListener {
            if (CommonUtils.isInputInvalid(
                    findViewById<EditText>(
                        ViewIds.etCode
                    ), 0
                )
            ) {
                showToast("请输入验证码")
                return@OnClickListener
            }
            if (CommonUtils.isInputInvalid(
                    findViewById<EditText>(
                        ViewIds.etNewPwdOne
                    ), 0
                )
            ) {
                showToast(getString(StringIds.input_new_pwd))
                return@OnClickListener
            }
            if (CommonUtils.isInputInvalid(
                    findViewById<EditText>(
                        ViewIds.etNewPwdTwo
                    ), 0
                )
            ) {
                showToast(getString(StringIds.input_new_pwd_again))
                return@OnClickListener
            }
            // Both sides are trimmed, which matches the trimmed first password that gets sent.
            if (findViewById<EditText>(ViewIds.etNewPwdOne).text.toString()
                    .trim() != findViewById<EditText>(ViewIds.etNewPwdTwo).getText().toString().trim()
            ) {
                findViewById<TextView>(ViewIds.tvPwdNotMatch).setVisibility(View.VISIBLE)
                return@OnClickListener
            }
            // After the match check, both fields hold the same trimmed text, so checking the
            // second is enough. The inclusive range means 5 is rejected and both 6 and 16 are
            // accepted.
            val length: Int = findViewById<EditText>(ViewIds.etNewPwdTwo).getText().toString().trim().length
            if (length < 6 || length > 16) {
                showToast(getString(StringIds.pwd_length_error))
                return@OnClickListener
            }
            submitResetPassword()
        })
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        // The get-code button starts in the selected state, and the countdown toggles it off and
        // on again.
        findViewById<TextView>(ViewIds.tvGetCode).setSelected(true)
        // The current selected state is passed before it flips. The first tap passes false and
        // shows plain text, then sets selected; the next tap passes true and masks the text again.
        findViewById<ImageView>(ViewIds.ivEyeOne).setOnClickListener { view ->
            setPasswordHidden(findViewById(ViewIds.etNewPwdOne), view.isSelected)
            view.isSelected = !view.isSelected
        }
        // Works the same way as the first eye icon, but for the confirmation field.
        findViewById<ImageView>(ViewIds.ivEyeTwo).setOnClickListener { view ->
            setPasswordHidden(findViewById(ViewIds.etNewPwdTwo), view.isSelected)
            view.isSelected = !view.isSelected
        }
    }
}
