/*
 * Base activity that watches the proximity sensor while resumed and reports transitions to
 * subclasses through onLightStateChanged, with 2 for near and 1 for far. The listener is
 * registered in onResume and removed in onPause. lightState remembers the last side, so repeated
 * readings on the same side fire nothing. shouldSkipSensor and a per-user modelEar preference both
 * suppress reporting.
 */
package com.jalroLia.serveros.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import app.util.PrefsUtil

/**
 * Activity 基类，提供传感器管理和通用功能
 */
abstract class BaseSensorActivity : SuperActivity(), SensorEventListener {
    lateinit var mSensorManager: SensorManager
    var lightSensor: Sensor? = null
    var ignoreNextEvent: Boolean = false
    var lightState = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(getLayoutId())
        } catch (e: Exception) {}
        setStatusBarTransparent()           // 设置状态栏透明（子类可重写隐藏逻辑）
        initData()                          // 数据初始化
        initViews()                         // 视图初始化
        initListeners()                     // 事件监听器初始化
        // Runs after the other hooks, so they must not touch mSensorManager, which stays
        // uninitialized until here.
        initSensor()
    }

    override fun onPause() {
        mSensorManager.unregisterListener(this)
        super.onPause()
        // Set after unregistering, so the first reading after the next resume is dropped; every
        // onSensorChanged clears the flag at its end.
        ignoreNextEvent = true
    }

    override fun onResume() {
        try {
            if (lightSensor != null) {
                mSensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
        } catch (e: Exception) {}
        super.onResume()
    }

    override fun onSensorChanged(event: SensorEvent?) {
        try {
            if (shouldSkipSensor()) {
                lightState = 1
                return
            }
            val modelEar = PrefsUtil.getBoolean(this, "modelEar" + App.uid, false)
            if (modelEar) {
                lightState = 2
                return
            }
            if (!ignoreNextEvent && lightSensor != null) {
                val distance = event!!.values[0]
                val maxRange = lightSensor!!.maximumRange
                // With maxRange 5.0, a reading of 5.0 after near sets state 0 and reports 1, and a
                // reading of 0.0 then sets state 2 and reports 2. Because skipping leaves the
                // state at 1, the next far reading still reports 1.
                if (distance >= maxRange && lightState != 0) {
                    lightState = 0
                    onLightStateChanged(1)
                } else if (lightState != 2 && distance < maxRange) {
                    lightState = 2
                    onLightStateChanged(2)
                }
            }
        } catch (e: Exception) {}
        ignoreNextEvent = false
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    open fun onLightStateChanged(state: Int) {}
    open fun shouldSkipSensor(): Boolean = false
    fun initSensor() {
        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    }
    // 抽象方法，要求子类实现
    abstract fun getLayoutId(): Int  // 获取布局资源 ID
    abstract fun initViews()        // 初始化视图
    abstract fun initListeners()    // 初始化监听器
    abstract fun initData()         // 初始化数据


}
