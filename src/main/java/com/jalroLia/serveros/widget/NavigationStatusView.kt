/*
 * Spacer view as tall as the status bar. It takes the full measured width and, unless its height
 * is given exactly, uses the status-bar height from CommonUtils.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.util.CommonUtils

/**
 * 状态栏高度占位
 */
class NavigationStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = measureHeight(heightMeasureSpec)
        setMeasuredDimension(widthSize, heightSize)
    }

    private fun measureHeight(measureSpec: Int): Int {
        val specMode = View.MeasureSpec.getMode(measureSpec)
        var specSize = View.MeasureSpec.getSize(measureSpec)
        // An EXACTLY spec, such as a fixed dp height, keeps the parent's size. AT_MOST and
        // UNSPECIFIED both use the status-bar height, even when it exceeds an AT_MOST limit.
        if (specMode != View.MeasureSpec.EXACTLY) {
            specSize = CommonUtils.getStatusBarHeight(context)
        }
        return specSize
    }

}
