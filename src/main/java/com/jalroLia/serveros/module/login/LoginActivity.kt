/*
 * Runs the login screen. On creation it clears the previous session's stored token, user id, tags
 * and call engine, restores the last account name, and can ask for phone-state and then storage
 * permission. Pressing login checks both fields and posts a form to "login_v3" through
 * performRequest(0). When the server has switched captchaType away from "off", the captcha dialog
 * opens first, and a verified ticket re-enters performRequest(0). A successful login stores the
 * token and user id, sets up the database, push alias and socket, then either finishes or, on a
 * user's first login, asks "retrieve/allow" whether to offer a day-range choice before finishing;
 * loginRequested and captchaNeeded tie the captcha dialog to these requests.
 */
package com.jalroLia.serveros.module.login

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.dialog.DialogCaptchaVerifyFrag
import com.jalroLia.serveros.entity.Base64ResultData
import com.jalroLia.serveros.entity.ConfigData
import com.jalroLia.serveros.entity.SyncPermissionData
import com.jalroLia.serveros.entity.user.UserInfoData
import com.jalroLia.serveros.module.chat.VoiceCallActivity
import com.jalroLia.serveros.module.other.PrivacyWebAct
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.server.AgoraServer
import com.jalroLia.serveros.server.SocketThread
import com.jalroLia.serveros.widget.CustomCheckImageView
import com.jalroLia.serveros.widget.MultipleLayout
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import app.base.LayoutIds
import app.base.ViewIds
import app.base.frag.AppConfig
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.chat.util.ChatMsgUtils
import app.shared.core.dialog.DayOptionDialog
import app.shared.core.dialog.OnDayOptionSelected
import app.dialog.PermissionAlertDialog
import app.event.MsgSyncEvent as DayOptionEvent
import app.event.LoginSuccessEvent
import app.push.PushHelper
import app.util.CacheHelper
import app.util.CommonUtils
import app.util.DeviceUtils
import app.util.LogUtils as LogHelper
import app.util.PrefsUtil

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * State lives in fields changed by network and dialog callbacks; every request goes through
 * performRequest by integer code (0 login, 2 image captcha, 3 config, 4 sync permission).
 */
class LoginActivity : BaseEmptyActivity() {

    /**
     * Filled by the OAID callback in initViews; if login is pressed while it is still null, the
     * form falls back to DeviceUtils.getDeviceId and then to an empty string.
     */
    private var deviceId: String? = null

    /** 获取图片的key */
    private var captchaKey: String? = null
    // 验证码类型，为空或"off"时不需要验证码
    private var captchaType = "off"
    /**
     * Set by the captcha dialog's onVerified; sent as "ticket" only while captchaType is neither
     * empty nor "off", and sent empty if no ticket has been obtained.
     */
    private var captchaTicket: String? = null
    /**
     * Kept so showCaptchaDialog can avoid opening a second dialog while one is visible, and so
     * onDestroy can dismiss it; the dismiss listener resets it to null.
     */
    private var captchaDialog: DialogCaptchaVerifyFrag? = null
    /**
     * Set true by each login click; onVerified sets it false before calling performRequest(0), so
     * one verification triggers at most one automatic login.
     */
    private var loginRequested = true
    /**
     * Re-armed on each click and cleared once a ticket is verified, so a login that fails again
     * after verification only shows the toast instead of reopening the dialog.
     */
    private var captchaNeeded = true

    override fun getLayoutId(): Int = LayoutIds.activity_login

    override fun initListeners() {
        // 先将上一次存储的标签清空
        PrefsUtil.putString(this, "group_tags", null)
        PrefsUtil.putString(this, "league_tag", null)
        // The alert is shown whenever "alert_permission" is not stored as true.
        if (!PrefsUtil.getBoolean(this, "alert_permission", false)) {
            // 提前询问权限
            PermissionAlertDialog(this)
                .setClickListener2 {
                    // hasPermission returns true when the permission is not granted, so phone
                    // state is requested first (code 256), otherwise storage (257); if both are
                    // granted nothing is requested.
                    if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                        ActivityCompat.requestPermissions(
                            this@LoginActivity,
                            arrayOf(Manifest.permission.READ_PHONE_STATE),
                            256
                        )
                    } else if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(
                            this@LoginActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            257
                        )
                    }
                }
                .show()
        }
        PrefsUtil.putString(applicationContext, "recent_cached", "")
        ChatMsgUtils.urlList.clear()
        // The registration id is fetched only when no token is held, and the callback stores it
        // only if it is non-empty, so App.token may still be empty when login is pressed.
        if (TextUtils.isEmpty(App.token)) {
            MobPush.getRegistrationId { registrationId ->
                LogHelper.log("Mozator", "注册id  $registrationId")
                if (!TextUtils.isEmpty(registrationId)) {
                    App.token = registrationId
                }
            }
        }
        // 重新设置离线时间
        PrefsUtil.putLong(this, "offline_time", 0L)
        // The call engine is released only when a voice call activity instance exists; exceptions
        // from release are swallowed so the rest of the reset still runs.
        try {
            if (VoiceCallActivity.instance != null) {
                AgoraServer.getInstance().release()
            }
        } catch (_: Exception) {
        }

        // With uid null and the stored token empty, no user is set until a successful login
        // assigns both again.
        App.autoLockTime = 0L
        PrefsUtil.putString(this, "token", "")
        App.uid = null
        // 缓存上一个账号，重新加载
        val cacheAccount = PrefsUtil.getString(this, "cacheAccount", null)
        // The cached value is saved already trimmed after a successful login, so the trimmed
        // length puts the cursor at the end of the restored text.
        if (cacheAccount != null) {
            findViewById<EditText>(ViewIds.etAccount).setText(cacheAccount)
            findViewById<EditText>(ViewIds.etAccount).setSelection(
                findViewById<EditText>(ViewIds.etAccount).text.toString().trim().length
            )
        }
        DbDao.getInstance()
    }

    override fun initData() {
        findViewById<RelativeLayout>(ViewIds.rlSign).setOnClickListener {
            startActivity<SignActivity>()
        }
        findViewById<TextView>(ViewIds.tvResetPwd).setOnClickListener {
            startActivity<ResetPwdActivity>()
        }
        findViewById<RelativeLayout>(ViewIds.rlLogin).setOnClickListener {
            // Each field is checked before any request; the first invalid one shows its toast and
            // stops the click.
            if (CommonUtils.isInputInvalid(findViewById(ViewIds.etAccount), 0)) {
                showToast("请输入手机号或账号")
                return@setOnClickListener
            }
            if (CommonUtils.isInputInvalid(findViewById(ViewIds.etPwd), 0)) {
                showToast("请输入密码")
                return@setOnClickListener
            }
            // Both flags are re-armed so this attempt's verification can trigger one login and a
            // failed response can reopen the dialog.
            loginRequested = true
            captchaNeeded = true
            // 已触发验证码时，每次点击登录都先弹出验证码
            if (TextUtils.isEmpty(this@LoginActivity.captchaType) || "off" == this@LoginActivity.captchaType) {
                // Example: on the first click captchaType is still "off", so the form goes out
                // without a ticket; if the server answers with meta.captcha_type "image", later
                // clicks take the else branch and show the dialog first.
                performRequest(0)
            } else {
                showCaptchaDialog(this@LoginActivity.captchaType)
            }
        }
        findViewById<ImageView>(ViewIds.ivPwdToggle).setOnClickListener {
            // A selected icon means the password is visible, so it switches back to masking; an
            // unselected one reveals the text, and the selection flips at the end.
            if (it.isSelected) {
                findViewById<EditText>(ViewIds.etPwd).transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(ViewIds.etPwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            // Changing the transformation method can move the cursor, so it is put back at the
            // end; any exception here is ignored.
            try {
                findViewById<EditText>(ViewIds.etPwd).setSelection(
                    findViewById<EditText>(ViewIds.etPwd).text.toString().length
                )
            } catch (_: Exception) {
            }
            it.isSelected = !it.isSelected
        }
        findViewById<TextView>(ViewIds.tvUserAgreement).setOnClickListener {
            startActivity<PrivacyWebAct>(
                "title" to "用户协议",
                "url" to "https://legal.example/user_agreement.html"
            )
        }
        findViewById<TextView>(ViewIds.tvPrivacyPolicy).setOnClickListener {
            startActivity<PrivacyWebAct>(
                "title" to "隐私政策",
                "url" to "https://legal.example/privacy_policy.html"
            )
        }
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            finish()
        }
        findViewById<CustomCheckImageView>(ViewIds.ivPrivacyCheck).setOnStateChangeListener { isChecked ->
            PrefsUtil.putBoolean(this, "login_privacy_enable", isChecked)
        }
        // Tapping the captcha image fetches a fresh one through performRequest(2), which replaces
        // captchaKey and the bitmap on success.
        findViewById<ImageView>(ViewIds.ivCaptcha).setOnClickListener {
            performRequest(2)
        }
    }

    override fun initViews() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // 获取设备id
        UMConfigure.getOaid(applicationContext) {
            deviceId = it
        }
    }

    /**
     * Any other type value does nothing. Each branch passes a result class to OkClientHelper and
     * casts data to that same class in onSuccess, so the two must stay in step.
     */
    fun performRequest(type: Int) {
        when (type) {
            // 登录
            0 -> {
                // Progress shows here, and both callbacks of this branch return the layout to
                // content before doing anything else.
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                val builder = FormBody.Builder()
                    .add("username", findViewById<EditText>(ViewIds.etAccount).text.toString().trim())
                    .add("password", findViewById<EditText>(ViewIds.etPwd).text.toString().trim())
                    .add("reg_id", "${App.token}")
                    .add("device_id", deviceId ?: DeviceUtils.getDeviceId(this) ?: "")
                    .add("device_info", "${Build.BRAND}/${Build.MODEL}/${Build.VERSION.RELEASE}")
                // Uses the same "not empty and not off" test as the click handler, so a form sent
                // while captchaType is "off" never carries a ticket.
                if (!TextUtils.isEmpty(captchaType) && "off" != captchaType) {
                    builder.add("ticket", captchaTicket ?: "")
                }
                val requestBody = builder.build()
                OkClientHelper.post(this, "login_v3",
                    requestBody, UserInfoData::class.java,
                    object : ObjectCallback {
                        override fun onError(data: Any?) {
                            showToast(ResponseMessages.getMessage(data))
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }
                        override fun onSuccess(data: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                            val viewModel = data as UserInfoData
                            // Only code 200 counts as success; any other code goes to the captcha
                            // branch below even though the call itself returned.
                            if (viewModel.code == 200) {
                                MobclickAgent.onEvent(
                                    applicationContext,
                                    "__login",
                                    hashMapOf("userid" to viewModel.data.uid)
                                )
                                // The alias joins the registration id held in App.token with the
                                // uid, e.g. token "abc" and uid "42" give "abc_42".
                                MobPush.setAlias("${App.token}_${viewModel.data.uid}")
                                try {
                                    // Role 2 with a nonzero is_assistant gives 5, and every other
                                    // case copies the role, e.g. role 2 with is_assistant 0 gives
                                    // 2 and role 3 gives 3; an exception leaves the previous
                                    // value.
                                    AppConfig.maxConcurrent = if (viewModel.data.role == 2 && viewModel.data.is_assistant != 0) 5 else viewModel.data.role
                                } catch (_: Exception) {
                                }
                                App.uid = viewModel.data.uid
                                // The first-login flag is decided per uid while it is not stored
                                // as true, and it becomes true only when the per-user database
                                // file is absent. Example: uid 42 with no "42gqj_dev.db" stores
                                // true under "is_first_login42"; once true, this block leaves it
                                // untouched.
                                if (!PrefsUtil.getBoolean(
                                        this@LoginActivity,
                                        "is_first_login${viewModel.data.uid}",
                                        false
                                    )
                                ) {
                                    try {
                                        if (!getDatabasePath("${viewModel.data.uid}gqj_dev.db").exists()) {
                                            PrefsUtil.putBoolean(
                                                this@LoginActivity,
                                                "is_first_login${viewModel.data.uid}",
                                                true
                                            )
                                        } else {
                                            PrefsUtil.putBoolean(
                                                this@LoginActivity,
                                                "is_first_login${viewModel.data.uid}",
                                                false
                                            )
                                        }
                                    } catch (_: java.lang.Exception) {

                                    }
                                }
                                // The trimmed account is cached for the next visit, where
                                // initListeners puts it back into the account field.
                                PrefsUtil.putString(
                                    this@LoginActivity,
                                    "cacheAccount",
                                    findViewById<EditText>(ViewIds.etAccount).text.toString().trim()
                                )
                                // Read per user, so it must come after App.uid is assigned above;
                                // a user with no stored value gets 0.
                                App.autoLockTime =
                                    PrefsUtil.getLong(applicationContext, "autoLockTime${App.uid}", 0L)
                                PrefsUtil.putString(this@LoginActivity, "userId", viewModel.data.uid)
                                PrefsUtil.putString(this@LoginActivity, "token", viewModel.data.token)

                                PushHelper.fetchRegistrationId(applicationContext)

                                // 登录设置用户缓存
                                CacheHelper.put(this@LoginActivity, "userCache", viewModel.data)
                                // These run after uid, token and user cache are stored, in order:
                                // database setup, the recent-sync flag, the success event, then
                                // the socket connection.
                                DbDao.setup(applicationContext)
                                PrefsUtil.putBoolean(this@LoginActivity, "syncRecent", true)
                                EventBus.getDefault().post(LoginSuccessEvent(true))
                                SocketThread.getData().connect()
                                // A first-login user goes on to performRequest(4), which finishes
                                // the screen on every outcome; everyone else finishes here.
                                if (PrefsUtil.getBoolean(
                                        this@LoginActivity,
                                        "is_first_login${App.uid}",
                                        false
                                    )
                                ) {
                                    PrefsUtil.getBoolean(this@LoginActivity, "is_first_login${App.uid}", false)
                                    performRequest(4)
                                } else {
                                    finishSelf()
                                }
                            } else {
                                // On failure, a non-empty meta.captcha_type replaces captchaType,
                                // and the dialog opens only while captchaNeeded is true, meaning
                                // this attempt has not yet been verified; the server message is
                                // shown in every failure case.
                                if (viewModel.meta != null && !TextUtils.isEmpty(
                                        viewModel.meta.captcha_type)) {
                                    captchaType = viewModel.meta.captcha_type
                                    if (!TextUtils.isEmpty(captchaType) && "off" != captchaType && captchaNeeded) {
                                        showCaptchaDialog(captchaType)
                                    }
                                }
                                showToast(viewModel.msg)
                            }
                        }
                    })
            }

            // 获取配置
            3 -> {
                // Errors are ignored. On code 200 the member limit is stored and isLogin takes
                // isDomain_replace; apiHost and appKey change only when original_domain and
                // new_domain are non-null, so a missing field keeps the current value.
                OkClientHelper.get(this,  "config",
                    ConfigData::class.java, object : ObjectCallback {
                        override fun onError(data: Any?) {
                        }
                        override fun onSuccess(data: Any?) {
                            val viewModel = data as ConfigData
                            if (viewModel.code == 200) {
                                // 更新配置
                                PrefsUtil.putInt(applicationContext, "group_member_limit", viewModel.data.group_member_limit)
                                AppConfig.isLogin = viewModel.data.isDomain_replace
                                val url = viewModel.data.original_domain
                                if (url != null) {
                                    AppConfig.apiHost = url
                                }
                                val key = viewModel.data.new_domain
                                if (key != null) {
                                    AppConfig.appKey = key
                                }
                            }
                        }
                    })
            }

            // 获取图片验证码
            2 -> {
                // captchaKey and the image change only on code 200; otherwise the old image stays
                // and the message is shown.
                OkClientHelper.get(this,  "get_captcha",
                    Base64ResultData::class.java, object : ObjectCallback {
                        override fun onError(data: Any?) {
                            showToast(ResponseMessages.getMessage(data))
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }

                        override fun onSuccess(data: Any?) {
                            val viewModel = data as Base64ResultData
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                            if (viewModel.code == 200) {
                                captchaKey = viewModel.data.key
                                findViewById<ImageView>(ViewIds.ivCaptcha).setImageBitmap(
                                    decodeBase64Image(viewModel.data.img))
                            } else {
                                showToast(viewModel.msg)
                            }
                        }
                    })
            }

            // 同步权限
            4 -> {
                // Every outcome of this branch ends in finishSelf: a network error, missing data
                // or isAllow false, choosing a day option, or the dialog's other click.
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                OkClientHelper.get(this, "retrieve/allow",
                    SyncPermissionData::class.java, object : ObjectCallback {
                        override fun onError(data: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                            finishSelf()
                        }

                        override fun onSuccess(data: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                            val viewModel = data as SyncPermissionData
                            if (viewModel.data != null && viewModel.data.isAllow) {
                                DayOptionDialog(this@LoginActivity)
                                    .setDayOptions(viewModel.data.day_options)
                                    .setOnSelected(
                                        object : OnDayOptionSelected {
                                            override fun onSelected(option: SyncPermissionData.SyncDayOption?) {
                                                // The event carries the chosen option's day and
                                                // content; a null option sends both as null.
                                                EventBus.getDefault().post(
                                                    DayOptionEvent(option?.day, option?.content)
                                                )
                                                finishSelf()
                                            }
                                        }
                                    )
                                    .setClickListener {
                                        finishSelf()
                                    }
                                    .show()
                            } else {
                                finishSelf()
                            }
                        }
                    })
            }
        }
    }

    /**
     * Decodes only the part after the first comma, up to any second comma, e.g.
     * "data:image/png;base64,XYZ" decodes "XYZ"; a string with no comma throws
     * IndexOutOfBoundsException.
     */
    fun decodeBase64Image(base64Data: String): Bitmap {
        val pureBase64Encoded = base64Data.split(",")[1]
        val decodedBytes = Base64.decode(pureBase64Encoded, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    /**
     * 跳去验证码
     */
    private fun showCaptchaDialog(captchaVerifyType: String?) {
        // A new dialog is built only when none exists or the current one is not visible, so
        // repeated clicks and responses do not stack dialogs; while one is visible, the requested
        // type is ignored.
        if (captchaDialog == null || !captchaDialog!!.isVisible) {
            captchaDialog = DialogCaptchaVerifyFrag
                .newInstance()
                .withVerifyType(captchaVerifyType ?: "")
                .withResultListener(object : DialogCaptchaVerifyFrag.ResultListener {
                    override fun onVerified(captchaVerifyType: String, ticket: String) {
                        // The type and ticket set here are the ones used by the next login form;
                        // captchaNeeded false stops a failed retry from reopening the dialog.
                        captchaType = captchaVerifyType
                        captchaTicket = ticket
                        captchaNeeded = false
                        // 只有用户发起登录请求时才继续调用登录接口
                        if (loginRequested) {
                            loginRequested = false
                            performRequest(0)
                        }
                    }
                })
                .withDismissListener { verifyType ->
                    captchaType = verifyType
                    // On dismissal, captchaType takes the type reported by the dialog, which
                    // decides whether the next click opens it again; clearing the reference lets
                    // showCaptchaDialog build a fresh one.
                    captchaDialog = null
                }
            captchaDialog?.showDialog(supportFragmentManager)
        }
    }

    private fun finishSelf() {
        finish()
    }

    /**
     * Returns true when the permission is not yet granted; callers request it only in that case.
     */
    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED

    override fun onDestroy() {
        super.onDestroy()
        try {
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after state has
            // been saved; any other exception is ignored.
            captchaDialog?.dismissAllowingStateLoss()
            captchaDialog = null
        } catch (_: Exception) {
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a result for request 256 chains the storage request (257); a result for 257
        // triggers nothing further, so each permission is asked for at most once per pass.
        if (requestCode == 256 && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(
                this@LoginActivity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                257
            )
        }
    }

    companion object
}
