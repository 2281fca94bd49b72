/*
 * Text view that dims itself to 70% opacity when unselected and shows fully opaque when selected.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class StatusTextView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

  /**
   * Routes through the override below, so the initial alpha is already 0.7.
   */
  init {
    isSelected = false
  }

  override fun setSelected(selected: Boolean) {
    super.setSelected(selected)
    alpha = if (isSelected) {
      1f
    } else {
      0.7f
    }
  }
}
