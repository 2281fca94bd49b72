/*
 * Inflates a title-and-icon row and fills it from XML attributes declared on the view.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.LayoutIds
import app.base.ResourceIds
import app.base.ViewIds

@SuppressLint("CustomViewStyleable")
class UserItemView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

  init {
    LayoutInflater.from(context).inflate(LayoutIds.userItemView, this)
    // Both values are read out before recycle, which is required because a recycled TypedArray
    // must not be accessed.
    val typedArrayThemeName = context.obtainStyledAttributes(attrs, ResourceIds.ContactTypeVew)
    val info = typedArrayThemeName.getString(ResourceIds.ContactTypeVew_title)
    val drawable = typedArrayThemeName.getDrawable(ResourceIds.ContactTypeVew_icon)
    typedArrayThemeName.recycle()
    // Without an icon attribute the layout's own image stays; a missing title yields empty text.
    if (drawable != null) {
      findViewById<ImageView>(ViewIds.iconImage).setImageDrawable(drawable)
    }
    findViewById<TextView>(ViewIds.titleText).text = info ?: ""
  }
}
