/*
 * Shows the user screen and closes it once the user is logged out. It subscribes to EventBus in
 * initListeners and unsubscribes in onDestroy, and it finishes on a LoginSuccessEvent whose
 * isLogin is false, as posted by ModifyPwdActivity.clearLoginState.
 */
package com.jalroLia.serveros.module.user

import android.view.View
import android.widget.ImageView
import com.jalroLia.serveros.core.BaseAct
import app.base.ViewIds
import app.base.LayoutIds
import app.event.LoginSuccessEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserActivity : BaseAct() {

    override fun getLayoutId() = LayoutIds.activity_user

    override fun initViews() {
    }

    override fun initListeners() {
        EventBus.getDefault().register(this)
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.btnBack).setOnClickListener { onCloseClick(it) }
    }

    private fun onCloseClick(view: View) = finish()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginSuccessEvent) {
        // Events with isLogin true are ignored; delivery happens on the main thread.
        if (!event.isLogin) finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
