package com.jalroLia.serveros.core

import android.os.Bundle

abstract class BaseEmptyActivity : SuperActivity() {
    /**
     * Same order as BaseAct: status bar, layout, initData, initViews, then initListeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarTransparent()
        try {
            setContentView(getLayoutId())
        }catch (e:Exception){}
        initData()
        initViews()
        initListeners()
        initEvent()
    }


    abstract fun getLayoutId(): Int

    // 初始化视图（站位，子类必须实现）
    abstract fun initViews()

    // 初始化监听器（站位，子类必须实现）
    open fun initListeners() {}

    // 初始化数据（站位，子类必须实现）
    open fun initData() {}

    // Event wiring for screens that split it from initListeners; runs after initListeners.
    open fun initEvent() {}



}
