/*
 * Common base for the app's activities. It offers a permission check and status bar helpers that
 * try MIUI and Meizu private flags by reflection before the standard light-status-bar flag. It
 * finishes every activity except MainActivity when state is restored, and it shows a centered
 * custom toast.
 */
package com.jalroLia.serveros.core

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.base.LayoutIds
import app.base.ViewIds
import com.jalroLia.serveros.extension.isMarshmallowOrLater
import com.jalroLia.serveros.module.MainActivity
import java.lang.reflect.Field

/**
 * 基础 Activity 类
 * 提供生命周期管理和通用功能
 */
open class SuperActivity : AppCompatActivity() {

    /**
     * True for a denied result and for any other result that is not granted.
     */
    fun isPermissionDenied(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED

    fun isAndroidOreo() = isMarshmallowOrLater

    /** 设置状态栏图标深色模式（MIUI、魅族及系统标志） */
    open fun setStatusBarDarkMode(isLight: Boolean) {
        try {
            val window = window
            val clazz: Class<out Window> = window.javaClass
            // MIUI path: on other systems these lookups throw, and the catch makes this block a
            // no-op. Passing the flag as both value and mask sets it, while passing 0 with the
            // mask clears it.
            val layoutParamsCls = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParamsCls.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(layoutParamsCls)
            val params = arrayOf<Class<*>>(
                Integer.TYPE,
                Integer.TYPE
            )
            val extraFlagField = clazz.getMethod("setExtraFlags", *params)
            if (isLight) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag)
            }
        } catch (e: Exception) {
        }

        try {
            val window = window
            val lp = window.attributes
            // Meizu path: flips the private bit in meizuFlags and reassigns window.attributes,
            // which is what applies the change; elsewhere the field lookup throws and nothing
            // happens.
            val darkFlag: Field = WindowManager.LayoutParams::class.java
                .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            if (isLight) {
                value = value or bit
            } else {
                value = value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            window.attributes = lp
        } catch (e: Exception) {
            // 忽略
        }

        // This replaces all UI visibility flags, dropping LAYOUT_STABLE from
        // setStatusBarTransparent; with isLight false only the light status bar flag is cleared.
        if (isAndroidOreo() && isLight) {
            window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        } else if (isAndroidOreo()) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    /**
     * Lets content draw under a transparent status bar, so layouts must leave their own top space;
     * the transparent color only shows because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added.
     */
    open fun setStatusBarTransparent() {
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // 恢复状态时，除 MainActivity 外直接关闭
        try {
            // This runs after onCreate and onStart, so the subclass init hooks have already
            // executed before the activity closes.
            if(this !is MainActivity){finish()}
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    @SuppressLint("CutPasteId")
    fun showToast(msg: String?) {
        try {
            // Null or empty text shows nothing, and the toast is built on the application context,
            // so it can outlive this activity.
            if (TextUtils.isEmpty(msg)) return
                val toast = Toast(applicationContext)
                val view = LayoutInflater.from(applicationContext).inflate(LayoutIds.layout_toast, null as ViewGroup?)
                view.findViewById<TextView>(ViewIds.tv_toast).text = msg
                toast.setView(view)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
        }catch (e:Exception){}
    }


}
