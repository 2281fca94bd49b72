/*
 * Drives a screen for approving or managing a desktop login from the phone. When started with a
 * non-empty "code" extra, it checks the code with the server (unless fastLogin is set) and offers
 * confirm or cancel buttons with an auto-login choice. Without a code it shows the logged-in
 * state, loads the saved auto-login setting and offers log-out. Every server request goes through
 * performAction, which picks the request by number and updates views in the callback. The qrCode
 * field, read in initListeners, decides what the back button and the auto-login row do.
 */
package com.jalroLia.serveros.module.windows

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible

import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.PcConfigData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.CustomCheckImageView
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.zxing.activity.ScanActivity

import app.base.ViewIds
import app.base.LayoutIds
import app.dialog.ConfirmDialog2
import app.event.LoginState
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.util.LogUtils

import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class PCLoginConfirmAct : BaseAct() {

    /**
     * Null or empty means the screen is in logged-in management mode rather than approving a
     * scanned code; cleared after a successful cancel.
     */
    private var qrCode: String? = null

    override fun getLayoutId(): Int {
        return LayoutIds.activity_pc_confirm
    }

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        // fastLogin defaults to false, so the code check in action 0 runs unless the caller sets
        // the flag.
        qrCode = intent.getStringExtra("code")
        val fastLogin = intent.getBooleanExtra("fastLogin", false)
        LogUtils.log("进去扫码界面 code $qrCode", System.currentTimeMillis())
        // An empty string is treated the same as a missing code, so it falls through to the
        // logged-in view.
        if (!qrCode.isNullOrEmpty()) {
            // With fastLogin, the check request is skipped, but the confirm and cancel buttons are
            // still shown.
            if (!fastLogin) {
                performAction(0)
            }
            findViewById<TextView>(ViewIds.tv_cancel_login).isVisible = true
            findViewById<TextView>(ViewIds.tv_confirm_login).isVisible = true
        } else {
            findViewById<TextView>(ViewIds.tv_title).text = "桌面端示例应用已登录"
            findViewById<TextView>(ViewIds.tv_logout).isVisible = true
            findViewById<View>(ViewIds.view_logged_in).isVisible = true
            // Loads the stored desktop config only to set the auto-login check box.
            performAction(5)

        }
    }

    override fun initData() {
        // With a pending code, back sends a cancel to the server instead of leaving; the screen
        // closes only when that cancel succeeds, so on a network error it stays open.
        findViewById<ImageView>(ViewIds.iv_back).setOnClickListener {
            if (qrCode.isNullOrEmpty()) {
                finish()
            } else {
                performAction(2)
            }
        }
        findViewById<TextView>(ViewIds.tv_logout).setOnClickListener {
            // Log-out runs only after the user confirms the dialog.
            ConfirmDialog2(this).setContent("确认退出桌面端示例应用？", "退出").setOnConfirmListener {
                performAction(3)
            }.show()
        }
        findViewById<TextView>(ViewIds.tv_confirm_login).setOnClickListener {
            performAction(1)
        }

        findViewById<TextView>(ViewIds.tv_cancel_login).setOnClickListener {
            performAction(2)
        }
        // Opens the scanner and closes this screen so a fresh code starts a new instance.
        findViewById<TextView>(ViewIds.tv_rescan).setOnClickListener {
            startActivity<ScanActivity>()
            finish()
        }
        // In management mode the change is saved to the server, and the box flips only after
        // success. While a code is pending, the box only flips locally, and its state is sent
        // later with the confirm request.
        findViewById<LinearLayout>(ViewIds.ll_auto_login).setOnClickListener {
            if (qrCode.isNullOrEmpty()) {
                performAction(4)
            } else {
                findViewById<CustomCheckImageView>(ViewIds.iv_auto_login).isSelected =
                    !findViewById<CustomCheckImageView>(ViewIds.iv_auto_login).isSelected
            }
        }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    // 0: check code, 1: confirm login, 2: cancel login, 3: log out desktop,
    // 4: save auto login setting, 5: load desktop config
    fun performAction(action: Int) {
        when (action) {
            0 -> {
                // Actions 0 to 4 cover the layout with progress; each callback path restores
                // content or finishes.
                findViewById<MultipleLayout>(ViewIds.multiple_layout).showProgress()
                OkClientHelper.post(
                    this, "qr_login_link", FormBody.Builder().add("code", "$qrCode").build(),
                    BaseResData::class.java, object : ObjectCallback {
                        override fun onError(response: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multiple_layout).showContent()
                            showToast(ResponseMessages.getMessage(response))
                        }

                        override fun onSuccess(response: Any?) {
                            val error = response as BaseResData
                            // Code 2003 swaps the confirm and cancel buttons for the invalid-code
                            // notice and rescan button. Any other non-200 code shows the message
                            // and closes the screen. A 200 just reveals the content.
                            if (error.code == 2003) {
                                findViewById<TextView>(ViewIds.tv_invalid_code).isVisible = true
                                findViewById<TextView>(ViewIds.tv_rescan).isVisible = true
                                findViewById<TextView>(ViewIds.tv_cancel_login).isVisible = false
                                findViewById<TextView>(ViewIds.tv_confirm_login).isVisible = false
                            } else if (error.code != 200) {
                                showToast(error.msg)
                                finish()
                            }
                            // Still runs after finish() on the error branch, since finish does not
                            // stop this callback.
                            LogUtils.log(
                                "扫码界面 检测code合法性 ${error.msg}  $qrCode",
                                System.currentTimeMillis()
                            )
                            findViewById<MultipleLayout>(ViewIds.multiple_layout).showContent()
                        }
                    })

            }

            1 -> {
                findViewById<MultipleLayout>(ViewIds.multiple_layout).showProgress()
                // Confirm uses the same endpoint as cancel, told apart by the check field: "2"
                // here and "3" for cancel.
                OkClientHelper.post(
                    this, "qr_login_auth",
                    FormBody.Builder()
                        .add("check", "2")
                        .add(
                            "auto_login",
                            if (!findViewById<CustomCheckImageView>(ViewIds.iv_auto_login).isSelected) "0" else "1"
                        )
                        .add("code", "$qrCode").build(), BaseResData::class.java,
                    object : ObjectCallback {

                        override fun onError(response: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multiple_layout).showContent()
                            showToast(ResponseMessages.getMessage(response))
                        }

                        override fun onSuccess(response: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multiple_layout).showContent()
                            val errorData = response as BaseResData
                            // The sticky post lets subscribers that register after this screen
                            // closes still receive the logged-in state.
                            if (errorData.code == 200) {
                                findViewById<TextView>(ViewIds.tv_cancel_login).isVisible = false
                                findViewById<TextView>(ViewIds.tv_confirm_login).isVisible = false
                                findViewById<TextView>(ViewIds.tv_logout).isVisible = true
                                findViewById<View>(ViewIds.view_logged_in).isVisible = true
                                EventBus.getDefault().postSticky(LoginState(true))
                                finish()
                            } else if (errorData.code == 2003) {
                                findViewById<TextView>(ViewIds.tv_invalid_code).isVisible = true
                                findViewById<TextView>(ViewIds.tv_rescan).isVisible = true
                                findViewById<TextView>(ViewIds.tv_cancel_login).isVisible = false
                                findViewById<TextView>(ViewIds.tv_confirm_login).isVisible = false
                            }
                            LogUtils.log(
                                "扫码界面 登陆操作结果 ${errorData.msg}  $qrCode",
                                System.currentTimeMillis()
                            )
                            // The server message is toasted for every successful response,
                            // including 200 and 2003.
                            showToast(errorData.msg)
                        }
                    })
            }

            2 -> {
                findViewById<MultipleLayout>(ViewIds.multiple_layout).showProgress()
                OkClientHelper.post(
                    this, "qr_login_auth",
                    FormBody.Builder().add("check", "3").add("code", "$qrCode").build(),
                    BaseResData::class.java, object : ObjectCallback {
                        override fun onError(response: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multiple_layout).showContent()
                            showToast(ResponseMessages.getMessage(response))
                        }

                        // The response body is not inspected; any successful delivery is treated
                        // as a completed cancel.
                        override fun onSuccess(response: Any?) {
                            LogUtils.log("扫码界面 取消登陆 code：  $qrCode", System.currentTimeMillis())
                            // Cleared before finishing so the field no longer reports a pending
                            // code.
                            qrCode = null
                            finish()
                        }
                    })
            }

            3 -> {
                findViewById<MultipleLayout>(ViewIds.multiple_layout).showProgress()
                // Log-out needs no form fields, so an empty body is posted.
                OkClientHelper.post(
                    this, "pc_loin_out", FormBody.Builder().build(),
                    BaseResData::class.java, object : ObjectCallback {

                        override fun onError(response: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multiple_layout).showContent()
                            showToast(ResponseMessages.getMessage(response))
                        }

                        override fun onSuccess(response: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multiple_layout).showContent()
                            val errorData = response as BaseResData
                            // Only a 200 reports the logout to other screens through a sticky
                            // LoginState(false); otherwise the screen stays with the error
                            // message.
                            if (errorData.code == 200) {
                                EventBus.getDefault().postSticky(LoginState(false))
                                finish()
                            } else {
                                showToast(errorData.msg)
                            }
                        }
                    })
            }

            4 -> {
                findViewById<MultipleLayout>(ViewIds.multiple_layout).showProgress()
                // Sends the value the box will have after toggling. For example, an unchecked box
                // sends "1", and after a 200 it becomes checked. This is the reverse of the
                // mapping used by confirm in action 1.
                OkClientHelper.post(
                    this, "save_pc_config",
                    FormBody.Builder()
                        .add(
                            "auto_login",
                            if (findViewById<CustomCheckImageView>(ViewIds.iv_auto_login).isSelected) "0" else "1"
                        )
                        .add("app_notice", "0")

                        .build(),
                    BaseResData::class.java, object : ObjectCallback {

                        override fun onError(response: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multiple_layout).showContent()
                            showToast(ResponseMessages.getMessage(response))
                        }

                        override fun onSuccess(response: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multiple_layout).showContent()
                            val error = response as BaseResData
                            if (error.code == 200) {
                                // The box flips only after the server accepts, so the view matches
                                // the saved setting.
                                findViewById<CustomCheckImageView>(ViewIds.iv_auto_login).isSelected =
                                    !findViewById<CustomCheckImageView>(ViewIds.iv_auto_login).isSelected
                            } else {
                                showToast(error.msg)
                            }
                        }
                    })
            }
            5->{
                // This load runs without the progress overlay, so the screen stays usable while it
                // is in flight.
                OkClientHelper.get(
                    this, "get_pc_config", PcConfigData::class.java, object : ObjectCallback {
                        override fun onError(response: Any?) {

                        }

                        override fun onSuccess(response: Any?) {
                            val error = response as PcConfigData
                            if (error.code == 200) {
                                // Only auto_login equal to 1 checks the box; any other value
                                // clears it.
                                findViewById<CustomCheckImageView>(ViewIds.iv_auto_login).isSelected = error.data.auto_login==1
                            }
                        }
                    })
            }

        }
    }
}
