/*
 * Stateful container that swallows touches during the progress state and can swap the icon and
 * text of its status view.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.ViewIds

class TransLayout : StatefulLayout, View.OnClickListener {
  private var touchEnabled: Boolean = true

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
    context, attrs, defStyleAttr
  )

  /**
   * Only PROGRESS disables touch; null and all other states enable it, and each call re-registers
   * the layout as its own click listener.
   */
  override fun onStateChanged(state: State?) {
    when (state) {
      State.EMPTY -> touchEnabled = true
      State.OFFLINE -> {
        touchEnabled = true
        setOnClickListener(this)
      }

      State.PROGRESS -> {
        touchEnabled = false
      }

      else -> {
        touchEnabled = true
      }
    }
    setOnClickListener(this)
  }

  /**
   * When disabled, events are reported as handled without reaching children; exceptions during
   * dispatch are reported as handled too.
   */
  override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
    return try {
      if (touchEnabled) {
        super.dispatchTouchEvent(ev)
      } else {
        true
      }
    } catch (e: Exception) {
      true
    }
  }

  override fun onClick(v: View?) {}

  /**
   * Null content keeps the current text; exceptions from either lookup are swallowed.
   */
  fun setStatusContent(resId: Int, content: String?) {
    try {
      findViewById<ImageView>(ViewIds.statusImage).setImageResource(resId)
    } catch (e: Exception) {
    }
    if (content != null) {
      kotlin.runCatching {
        findViewById<TextView>(ViewIds.statusText).text = content
      }
    }
  }
}
