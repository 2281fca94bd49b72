/*
 * Sizes a view to the status bar height while taking the full width the parent offers.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.util.CommonUtils

class StatusBarView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val height = measureHeight(heightMeasureSpec)
    val width = MeasureSpec.getSize(widthMeasureSpec)

    setMeasuredDimension(width, height)
  }

  /**
   * Only an EXACTLY spec is honoured; AT_MOST and UNSPECIFIED both return the status bar height,
   * even above an AT_MOST bound.
   */
  fun measureHeight(measureSpec: Int): Int {
    return when (MeasureSpec.getMode(measureSpec)) {
      MeasureSpec.EXACTLY -> MeasureSpec.getSize(measureSpec)
      else -> CommonUtils.helper.getStatusBarHeight(context)
    }
  }
}
