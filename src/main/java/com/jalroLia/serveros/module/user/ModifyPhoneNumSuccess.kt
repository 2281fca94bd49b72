/*
 * Confirms a changed phone number by showing the number passed as the phone extra. When that
 * number is non-empty, it also writes it into the cached user object under userCache. It then
 * posts a PhoneNumberHolder event on the default EventBus, even when the extra is missing.
 */
package com.jalroLia.serveros.module.user

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds
import app.event.PhoneNumberHolder
import app.util.CacheHelper
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.user.ExtUserBean
import org.greenrobot.eventbus.EventBus

/** 更换手机号成功 */
class ModifyPhoneNumSuccess : BaseAct() {

    private var phone: String? = null

    override fun getLayoutId(): Int {
        return LayoutIds.activity_modify_phone_success
    }

    override fun initViews() {

    }

    override fun initListeners() {
        phone = intent.getStringExtra("phone")
        findViewById<TextView>(ViewIds.tvPhone).text = phone

        // Any exception from reading or writing the cache, or from posting the event, is caught
        // and ignored, so the screen still shows the number.
        try {
            val extUserBean = CacheHelper.getObject(this, "userCache", ExtUserBean::class.java)
            if (!TextUtils.isEmpty(phone)) {
                extUserBean.phone = phone
                CacheHelper.put(this, "userCache", extUserBean)
            }

            EventBus.getDefault().post(PhoneNumberHolder(phone ?: ""))
        } catch (e: Exception) {
        }
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(ViewIds.tvBackToAccount).setOnClickListener {
            val intent = Intent(this, AccountSafeActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP returns to an existing AccountSafeActivity in the task,
            // removing the screens above it, rather than stacking a second copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            finish()
        }
    }
}
