/*
 * Shows a result screen after an account flow: the intent's "type" extra picks the status message,
 * and the back icon and the complete area both just close it.
 */
package com.jalroLia.serveros.module.login

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds
import com.jalroLia.serveros.core.BaseEmptyActivity

class LoginStatusCallActivity : BaseEmptyActivity() {
    override fun getLayoutId(): Int = LayoutIds.activity_login_status_call

    override fun initListeners() {
        // A missing "type" defaults to 1, which gives the registration text; any other value, such
        // as the 2 sent by ResetPwdActivity, gives the password-reset text.
        val type = intent.getIntExtra("type", 1)
        findViewById<TextView>(ViewIds.tvStatus).text =
            if (type == 1) "恭喜你,注册成功" else "重置密码成功"
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { v: View? ->
            finish()
        }
        findViewById<RelativeLayout>(ViewIds.rlComplete).setOnClickListener { v: View? ->
            finish()
        }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }
}
