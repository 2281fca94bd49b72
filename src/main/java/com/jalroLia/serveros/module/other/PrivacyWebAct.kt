package com.jalroLia.serveros.module.other

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds
import com.jalroLia.serveros.core.BaseAct

/**
 * 隐私政策 WebView 的显示 Activity
 */
class PrivacyWebAct : BaseAct() {

    override fun getLayoutId(): Int = LayoutIds.activityPrivacyWeb

    override fun initListeners() {
        // 从 Intent 中获取要加载的 URL
        val url = intent.getStringExtra("url")

        // 配置 WebView 设置
        findViewById<WebView>(ViewIds.webView).settings.apply {
            javaScriptCanOpenWindowsAutomatically = true // 允许 JavaScript 打开新窗口
            setSupportZoom(false) // 不支持缩放
            builtInZoomControls = false // 不显示缩放控件
            useWideViewPort = false // 不使用宽视窗模式
            loadWithOverviewMode = true // 以概览模式加载页面
            setAppCacheEnabled(false) // 禁用应用缓存
            domStorageEnabled = false // 禁用 DOM 存储
            loadsImagesAutomatically = true // 自动加载图片
            mediaPlaybackRequiresUserGesture = false // 媒体播放不需要用户手势
            javaScriptEnabled = true // 启用 JavaScript
            cacheMode = WebSettings.LOAD_NO_CACHE // 禁用缓存模式
        }

        // 加载指定的 URL 到 WebView
        findViewById<WebView>(ViewIds.webView).loadUrl(url ?: "")
    }

    /**
     * 初始化视图
     */
    override fun initViews() {
        // 设置状态栏为深色模式
        setStatusBarDarkMode(true)

        // 从 Intent 中获取标题，并设置到标题 TextView
        val title = intent.getStringExtra("title")
        // A missing "title" extra sets null text, which leaves the title blank.
        findViewById<TextView>(ViewIds.tvTitle).text = title
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // 为关闭按钮设置点击事件监听器
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(::closeOnClick)
    }

    /**
     * 关闭按钮的点击处理函数
     */
    fun closeOnClick(view: View) {
        finish() // 关闭当前 Activity
    }

    /**
     * Activity 销毁时的处理
     */
    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy(), while this activity still holds its
        // layout. The view is looked up again by id, so it must still be findable at this point.
        findViewById<WebView>(ViewIds.webView).destroy() // 销毁 WebView 以释放资源
        super.onDestroy()
    }
}
