/*
 * Base activity that draws content under a transparent status bar, then inflates the layout and
 * calls initData, initViews and initListeners in that order; all four hooks are abstract, and
 * there is no initEvent step.
 */
package com.jalroLia.serveros.core

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager

/**
 * 普通 Activity 基类
 * 提供基本的 Activity 功能和生命周期管理
 */
abstract class BaseNormalActivity : SuperActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        try {
            // An inflation failure is swallowed, and the hooks still run against a window with no
            // content.
            setContentView(getLayoutId())
        }catch (e:Exception){}
        initData()
        initViews()
        initListeners()
    }
    /**
     * Unlike SuperActivity.setStatusBarTransparent, this also clears translucent navigation.
     */
    fun setTransparentStatusBar() {
        // 清除半透明状态栏和导航栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // 设置系统 UI 标志，使布局延伸到状态栏下方
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // 确保绘制背景色的标志被设置
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // 设置状态栏颜色为透明
        window.statusBarColor = Color.TRANSPARENT
    }

    // 返回布局文件的 ID
    abstract fun getLayoutId(): Int

    // 初始化视图组件
    abstract fun initViews()

    // 初始化监听器
    abstract fun initListeners()

    // 初始化数据
    abstract fun initData()
}
