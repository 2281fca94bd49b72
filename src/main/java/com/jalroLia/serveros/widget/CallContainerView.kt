/*
 * Container whose icon and title text can be set from XML attributes of the CallContainerView
 * styleable.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import app.base.LayoutIds
import app.base.ResourceIds
import app.base.ViewIds

class CallContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseLayout(context, attrs, defStyleAttr) {

    private val iconView: ImageView
        get() = findViewById(ViewIds.iconView)

    private val titleView: TextView
        get() = findViewById(ViewIds.titleView)


    override fun getLayoutId(): Int
        = LayoutIds.callContainer

    init {
        val types: TypedArray = context.obtainStyledAttributes(attrs, ResourceIds.CallContainerView)
        val iconDrawable = types.getDrawable(ResourceIds.CallContainerView_icon)
        val titleStr = types.getString(ResourceIds.CallContainerView_title)

        // Both values are read out before recycle, so the typed array is no longer needed when the
        // views are filled.
        types.recycle()

        // A missing icon attribute, or a null or empty title, leaves whatever the inflated layout
        // already shows.
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable)
        }
        if (!TextUtils.isEmpty(titleStr)) {
            titleView.text = titleStr
        }
    }
}
