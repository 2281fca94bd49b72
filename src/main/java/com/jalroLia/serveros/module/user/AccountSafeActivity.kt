/*
 * Shows the cached user's masked phone number and opens the screens for changing the bound phone
 * or the password, passing that phone to each as the "phone" extra. loadUserInfo reads ExtUserBean
 * from the "userCache" entry when the views are set up, and again on each PhoneNumberHolder event,
 * so the row updates after the number changes elsewhere.
 */
package com.jalroLia.serveros.module.user

import android.view.View
import android.widget.ImageView
import org.lorletix.cytrituu.R
import app.event.PhoneNumberHolder
import app.util.CacheHelper
import app.util.CommonUtils
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.widget.ViewMoreGroupView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class AccountSafeActivity : BaseAct() {

    override fun getLayoutId(): Int {
        return R.layout.activity_account_safe
    }

    override fun initListeners() {
        EventBus.getDefault().register(this)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.qs_back).setOnClickListener { onBackClick(it) }
        findViewById<ViewMoreGroupView>(R.id.v_bind_phone).setOnClickListener { onBindPhoneClick(it) }
        findViewById<ViewMoreGroupView>(R.id.v_change_password).setOnClickListener { onChangePasswordClick(it) }
    }

    var userBean: ExtUserBean? = null

    override fun initViews() {
        setStatusBarDarkMode(true)
        loadUserInfo()
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onBindPhoneClick(view: View) {
        // orEmpty makes the extra an empty string when there is no cached user or phone, never
        // null.
        startActivity<ModifyBindPhoneAct>("phone" to userBean?.phone.orEmpty())
    }

    fun onChangePasswordClick(view: View) {
        startActivity<ModifyPwdActivity>("phone" to userBean?.phone.orEmpty())
    }

    fun loadUserInfo() {
        userBean = CacheHelper.getObject(this, "userCache", ExtUserBean::class.java)
        // The masked number is shown in the row's message area through setMsgCount.
        findViewById<ViewMoreGroupView>(R.id.v_bind_phone).setMsgCount(CommonUtils.maskPhone(userBean?.phone.orEmpty()))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when the registration from initListeners is still in place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdatePhoneNumEventMsg(msg: PhoneNumberHolder) {
       // Runs on the main thread, so it can reload the cache and update the view directly.
       loadUserInfo()
    }

}
