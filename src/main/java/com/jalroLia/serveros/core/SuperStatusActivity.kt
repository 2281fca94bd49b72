/*
 * Base activity with the same layout-then-hooks startup as the other bases, but with no status bar
 * change and no initEvent. The layout id is required, while initData, initViews and initListeners
 * are optional, and a failed inflation is swallowed.
 */
package com.jalroLia.serveros.core

import android.os.Bundle

/**
 * Activity 基类，统一布局设置与初始化流程。
 */
abstract class SuperStatusActivity : SuperActivity() {

    /**
     * Activity 创建时调用，处理布局设置以及子类的初始化。
     * @param savedInstanceState 保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            setContentView(getLayoutId())
        }catch (e:Exception){}
        initData()
        initViews()
        initListeners()
      
      
    }

    /**
     * 子类必须提供布局文件的资源ID。
     * @return 布局资源ID
     */
    abstract fun getLayoutId(): Int

    /**
     * 子类初始化视图的方法，可选实现。
     */
    open fun initViews() {}

    /**
     * 子类初始化监听器的方法，可选实现。
     */
    open fun initListeners() {}

    /**
     * 子类初始化数据的方法，可选实现。
     */
    open fun initData() {}

}
