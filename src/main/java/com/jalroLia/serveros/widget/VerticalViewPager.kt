/*
 * Pages vertically: the transformer moves each page from its horizontal slot to a vertical one,
 * and touch coordinates are swapped and rescaled so the horizontal paging logic treats vertical
 * drags as horizontal ones.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * 垂直滑动的ViewPager
 */
class VerticalViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

  init {
    setOverScrollMode(OVER_SCROLL_NEVER)
    setPageTransformer(true) { page, position ->
      applyPageTransform(
        page, position
      )
    }
  }

  companion object {
    // 滑动动画的实现方法
    private fun applyPageTransform(page: View, position: Float) {
      if (position < -1) { //[-Infinity,-1)
        //这页滑出屏幕已不可视
        page.alpha = 0f
      } else if (position <= 1) { // [-1,1]
        // At position 0.5 on a 1080 by 1920 page, translationX -540 cancels the horizontal offset
        // and translationY 960 moves the page half a page down.
        page.alpha = 1f
        // 将水平方向移动的View在竖直方向进行滑动
        page.translationX = page.width * -position
        // Y轴滑动
        val yPosition = position * page.height
        page.translationY = yPosition
      } else { //(1，+Infinity]
        page.alpha = 0f
      }
    }
  }

  /**
   * Mutates and returns the same event; on a 1080 by 1920 pager, (1080, 0) becomes (0, 1920), and
   * remapping again restores (1080, 0).
   */
  fun remapTouchEvent(event: MotionEvent?): MotionEvent? {
    // 由于ViewPager设置了属性之后，内部的实现使用的是x轴相关属性，所以这里要对触摸时间的x和y轴进行转化
    // 获取高度和宽度
    val height = this.height.toFloat()
    val width = this.width.toFloat()
    val swappedX = ((event?.y ?: 0f) / height * width)
    val swappedY = ((event?.x ?: 0f) / width * height)
    event?.setLocation(swappedX, swappedY) //设置event的触发位置
    return event // 将转化后的触摸事件返回
  }

  // 拦截触摸事件
  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    val intercepted = super.onInterceptTouchEvent(remapTouchEvent(ev))
    // 再次转换，恢复事件的原始坐标
    remapTouchEvent(ev)

    return intercepted
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(ev: MotionEvent?): Boolean {
    val returnValue = super.onTouchEvent(remapTouchEvent(ev))
    return returnValue
  }
}
