/*
 * Shows the common group chat screen with a dark status bar, and its only action closes the screen
 * when the back icon is tapped.
 */
package com.jalroLia.serveros.module.contact.commonGroup

import android.view.View
import android.widget.ImageView
import app.base.LayoutIds
import app.base.ViewIds
import com.jalroLia.serveros.core.BaseAct

/**
 * 功能：共同群聊页
 *
 */
class CommonGroupAct : BaseAct() {

    override fun getLayoutId() = LayoutIds.act_common_group

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    /**
     * 处理返回按钮点击事件
     * @param view 点击的视图组件
     */
    private fun onBackClick(view: View) {
        finish()
    }

    override fun initData() {
        //点击返回
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            // onBackClick ignores the view it receives and simply finishes the activity.
            onBackClick(it)
        }
    }

    override fun initListeners() {
    }

}
