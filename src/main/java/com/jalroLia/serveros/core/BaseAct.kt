package com.jalroLia.serveros.core

import android.os.Bundle

/**
 * 基础 Activity 类
 * 提供生命周期管理和通用功能
 */
abstract class BaseAct : SuperActivity() {
    /**
     * Status bar first, then layout; initData runs before initViews so views can bind loaded data,
     * and initListeners runs last.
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
    // 获取布局 ID（子类必须实现）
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
