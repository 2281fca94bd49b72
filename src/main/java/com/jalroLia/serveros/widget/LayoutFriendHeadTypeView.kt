/*
 * A header row that inflates its own layout and reads its label and icon from the ContactTypeVew
 * XML attributes. It also offers setCount to show or hide a capped count badge.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.LayoutIds
import app.base.ResourceIds
import app.base.ViewIds

@SuppressLint("CustomViewStyleable")
class LayoutFriendHeadTypeView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?=null): ConstraintLayout(context, attributeSet){
    init {
        LayoutInflater.from(context).inflate(LayoutIds.layoutFriendHeadType, this)
        val arr = context.obtainStyledAttributes(attributeSet, ResourceIds.ContactTypeVew)
        // A missing text attribute becomes an empty label; a missing icon leaves the layout's own
        // image in place.
        val t = arr.getString(ResourceIds.ContactTypeVew_text)?:""

        val im = arr.getDrawable(ResourceIds.ContactTypeVew_icon)
        // The typed array is recycled only after both values are read.
        arr.recycle()

        findViewById<TextView>(ViewIds.typeNameText).text=t
        im?.let {
            findViewById<ImageView>(ViewIds.typeIcon).setImageDrawable(it)
        }
    }

    fun setCount(count:Int){
        // For example, 150 shows "99+" and 5 shows "5", while 0 sets "0" but the next line hides
        // the badge.
        findViewById<TextView>(ViewIds.countText).text=if (count>99) "99+" else "${count}"
        findViewById<TextView>(ViewIds.countText).visibility=if (count>0) View.VISIBLE else View.GONE
    }
}
