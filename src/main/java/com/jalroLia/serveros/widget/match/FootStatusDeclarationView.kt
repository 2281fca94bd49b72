/*
 * Builds a status legend row from its XML attributes: it reads an icon and a text, inflates its
 * layout into itself, then fills the icon and label views.
 */
package com.jalroLia.serveros.widget.match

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

/**
 * 足球状态说明的view
 */
@SuppressLint("CustomViewStyleable")
class FootStatusDeclarationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    init {
        val array = context.obtainStyledAttributes(attrs, ResourceIds.ContactTypeVew)
        val statusIconSrc = array.getDrawable(ResourceIds.ContactTypeVew_icon)
        val statusText = array.getString(ResourceIds.ContactTypeVew_text)
        // Both values are already copied out, so the array can be recycled before inflation.
        array.recycle()
        LayoutInflater.from(context).inflate(LayoutIds.view_foot_status_declaration, this)
        // Without an icon attribute, the layout's own image stays in place.
        statusIconSrc?.let {
            findViewById<ImageView>(ViewIds.iv_status_icon).setImageDrawable(it)
        }
        // The text is set even when the attribute is absent, so a missing text leaves the label
        // empty.
        findViewById<TextView>(ViewIds.tv_status_text).text = statusText
    }
}
