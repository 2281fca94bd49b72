/*
 * Lets a signed-in user change their password. There are three masked fields for the old password,
 * the new one and its confirmation, and each has an eye toggle. The submit button's selected look
 * tracks whether all three fields pass the input check. A submit click validates locally, then
 * posts the trimmed fields to change_password, with a progress layer shown until the callback
 * answers. On a 200 response the local login state is wiped through clearLoginState, which also
 * posts LoginSuccessEvent(false), and a countdown dialog offers relogin, which brings MainActivity
 * back to the top of the task.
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
import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import app.base.ViewIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.dialog.CountdownDialog
import app.event.LoginSuccessEvent
import app.util.CacheHelper
import app.util.CommonUtils
import app.util.PrefsUtil
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class ModifyPwdActivity : BaseEmptyActivity() {

    /**
     * Phone number taken from the launching intent's "phone" extra; it stays null if the extra is
     * absent and is only forwarded, unchanged, to ForgetPwdActivity.
     */
    var phone: String? = null

    override fun getLayoutId() = LayoutIds.activity_modify_pwd

    override fun initViews() = setStatusBarDarkMode(true)

    override fun initListeners() {
        phone = intent.getStringExtra("phone")
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.btnBack).setOnClickListener { onBackClick(it) }
        findViewById<ImageView>(ViewIds.ivOldPwdEye).setOnClickListener { onOldPwdToggle(it) }
        findViewById<ImageView>(ViewIds.ivNewPwdOneEye).setOnClickListener { onNewPwdOneToggle(it) }
        findViewById<ImageView>(ViewIds.ivNewPwdTwoEye).setOnClickListener { onNewPwdTwoToggle(it) }

        // All three fields recompute the submit button's look on every edit. The two new-password
        // watchers also hide the mismatch label, which only onSubmitClick shows again.
        findViewById<EditText>(ViewIds.etOldPwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                refreshSubmitState()
            }
        })
        findViewById<EditText>(ViewIds.etNewPwdOne).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                findViewById<TextView>(ViewIds.tvPwdMismatch).visibility = View.INVISIBLE
                // Warns from 16 characters on, although a 16-character password still passes the 6
                // to 16 range check in onSubmitClick; the field itself is not cut here.
                if (p0.toString().length >= 16) showToast(getString(StringIds.pwd_max_length_tip))
                refreshSubmitState()
            }
        })
        findViewById<EditText>(ViewIds.etNewPwdTwo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                findViewById<TextView>(ViewIds.tvPwdMismatch).visibility = View.INVISIBLE
                if (p0.toString().length >= 16) showToast(getString(StringIds.pwd_max_length_tip))
                refreshSubmitState()
            }
        })

        findViewById<TextView>(ViewIds.tvSubmit).setOnClickListener { onSubmitClick(it) }
        findViewById<TextView>(ViewIds.tvForgetPwd).setOnClickListener { onForgetPwdClick(it) }
    }

    private fun onBackClick(view: View) = finish()

    private fun onOldPwdToggle(view: View) {
        val editText = findViewById<EditText>(ViewIds.etOldPwd)
        // The eye icon's isSelected records that the field is currently in plain text: read before
        // flipping, true masks the field and false reveals it, then the icon state is inverted to
        // match.
        setPasswordVisible(editText, view.isSelected)
        view.isSelected = !view.isSelected
    }

    private fun onNewPwdOneToggle(view: View) {
        val editText = findViewById<EditText>(ViewIds.etNewPwdOne)
        setPasswordVisible(editText, view.isSelected)
        view.isSelected = !view.isSelected
    }

    private fun onNewPwdTwoToggle(view: View) {
        val editText = findViewById<EditText>(ViewIds.etNewPwdTwo)
        setPasswordVisible(editText, view.isSelected)
        view.isSelected = !view.isSelected
    }

    private fun onSubmitClick(view: View) {
        // Checks run in this order and stop at the first failure with its own message: old, new
        // and confirmation fields through CommonUtils.isInputInvalid, then equality, then length.
        if (CommonUtils.isInputInvalid(findViewById(ViewIds.etOldPwd), 0)) {
            showToast(getString(StringIds.hint_old_pwd))
            return
        }
        if (CommonUtils.isInputInvalid(findViewById(ViewIds.etNewPwdOne), 0)) {
            showToast(getString(StringIds.hint_new_pwd))
            return
        }
        if (CommonUtils.isInputInvalid(findViewById(ViewIds.etNewPwdTwo), 0)) {
            showToast(getString(StringIds.hint_confirm_pwd))
            return
        }
        // Compared after trimming, so leading or trailing spaces never cause a mismatch; a
        // mismatch shows the inline label instead of a toast.
        if (findViewById<EditText>(ViewIds.etNewPwdOne).getText().toString().trim() != findViewById<EditText>(
                ViewIds.etNewPwdTwo
            ).getText().toString().trim()
        ) {
            findViewById<TextView>(ViewIds.tvPwdMismatch).visibility = View.VISIBLE
            return
        }
        // The confirmation is measured because it equals the new password at this point. Example:
        // "abc12" trims to length 5 and is rejected, a 16-character value is accepted, and 17
        // characters are rejected.
        val length = findViewById<EditText>(ViewIds.etNewPwdTwo).getText().toString().trim().length
        if (length < 6 || length > 16) {
            showToast(getString(StringIds.pwd_length_error))
            return
        }
        submitPasswordChange()
    }

    private fun onForgetPwdClick(view: View) {
        startActivity<ForgetPwdActivity>("phone" to phone)
    }

    /**
     * Called from the countdown dialog's click listener after a successful change.
     */
    fun relogin() {
        restartToMain()
    }

    /**
     * Runs clearLoginState on the given activity, with context used for the preference and cache
     * removal.
     */
    fun logoutAndClear(activity: ModifyPwdActivity, context: Context) {
        activity.clearLoginState(context)
    }

    // visible: the password is currently shown in plain text, so mask it again
    private fun setPasswordVisible(editText: EditText, visible: Boolean) {
        if (visible) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance())
        } else {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        }
        try {
            // Places the cursor after the last character once the transformation changes; any
            // exception from setSelection is swallowed so the toggle itself still applies.
            editText.setSelection(editText.getText().toString().length)
        } catch (ignored: Exception) {
        }
    }

    private fun updateSubmitState() {
        val textView = findViewById<TextView>(ViewIds.tvSubmit)
        val valid = !CommonUtils.isInputInvalid(findViewById(ViewIds.etOldPwd), 0) &&
            !CommonUtils.isInputInvalid(findViewById(ViewIds.etNewPwdOne), 0) &&
            !CommonUtils.isInputInvalid(findViewById(ViewIds.etNewPwdTwo), 0)
        // Only the button's selected look depends on this; its click listener stays active, so
        // onSubmitClick repeats the checks itself.
        textView.isSelected = valid
    }

    private fun refreshSubmitState() = updateSubmitState()

    private fun submitPasswordChange() {
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        // Values are trimmed, matching the trimmed comparison and length check in onSubmitClick.
        val body = FormBody.Builder()
            .add("old_password", findViewById<EditText>(ViewIds.etOldPwd).getText().toString().trim())
            .add("new_password", findViewById<EditText>(ViewIds.etNewPwdOne).getText().toString().trim())
            .add("confirm_password", findViewById<EditText>(ViewIds.etNewPwdTwo).getText().toString().trim())
            .build()
        // onError only shows a message and restores the content. The server result is handled in
        // onSuccess.
        OkClientHelper.post(
            this,
            "change_password",
            body,
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onError(data: Any?) {
                    showToast(ResponseMessages.getErrorMessage(data))
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }

                override fun onSuccess(data: Any?) {
                    // A non-200 code only shows the server message, and the fields keep their
                    // contents for another attempt.
                    val response = data as BaseResData
                    showToast(response.getMsg())
                    if (response.getCode() == 200) {
                        // Login state is cleared before the dialog appears, so the app is already
                        // logged out whatever the user does with the dialog.
                        logoutAndClear(this@ModifyPwdActivity, this@ModifyPwdActivity)
                        CountdownDialog(this@ModifyPwdActivity)
                            .setClickListener { view -> relogin() }
                            .show()
                    }
                    // Runs on every success path, so the progress layer is hidden whether or not
                    // the change was accepted.
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
            }
        )
    }

    protected fun restartToMain() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing MainActivity,
        // this one included. FLAG_ACTIVITY_SINGLE_TOP hands the intent to that instance instead of
        // creating a new one, and MainActivity receives pushData set to relogin.
        startActivity(
            Intent(this, MainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("pushData", "relogin")
        )
    }

    protected fun clearLoginState(context: Context) {
        // uid is cleared unconditionally. Everything after it only runs when a non-empty token is
        // stored, so calling this while already logged out posts no event.
        App.Companion.uid = null
        if (!TextUtils.isEmpty(PrefsUtil.getString(context, "token", ""))) {
            // Failures removing the push alias and tags are swallowed so the local cleanup below
            // still runs.
            try {
                MobPush.deleteAlias()
                MobPush.cleanTags()
            } catch (ignored: Exception) {
            }
            PrefsUtil.putString(context, "group_tags", null)
            PrefsUtil.putString(context, "league_tag", null)
            PrefsUtil.putString(context, "token", "")
            CacheHelper.remove(context, "userCache")
            PrefsUtil.putString(context, "userId", null)
            // Subscribers such as UserActivity finish when they receive this event with false.
            EventBus.getDefault().post(LoginSuccessEvent(false))
        }
    }
}
