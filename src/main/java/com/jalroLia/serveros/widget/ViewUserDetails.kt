/*
 * A detail row inflated from a layout. Styled attributes set the title, whether the divider shows
 * (it shows by default), and equal top and bottom padding on the second text, whose value is read
 * and written through second. Child views come from findCachedView, which keeps found views in a
 * map by id.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.base.LayoutIds
import app.base.ResourceIds
import app.base.ViewIds

class ViewUserDetails : ConstraintLayout {
	@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
		LayoutInflater.from(context).inflate(LayoutIds.viewUserDetails, this)

		val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.ViewUserDetails)

		val title = typedArray.getString(ResourceIds.ViewUserDetails_title)
        val dividerIsVisible = typedArray.getBoolean(ResourceIds.ViewUserDetails_showDivider, true)
        // The dimension is truncated to whole pixels, so 12.7 px becomes 12.
        val paddingValue = typedArray.getDimension(ResourceIds.ViewUserDetails_secondPadding, 0f).toInt()

		typedArray.recycle()

		(findCachedView(ViewIds.detailsTitle) as TextView).text = title
		// The !! throws if the inflated layout has no detailsDivider view.
		findCachedView(ViewIds.detailsDivider)!!.visibility = if (dividerIsVisible) View.VISIBLE else View.GONE
		(findCachedView(ViewIds.detailsSecond) as TextView).setPadding(0, paddingValue, 0, paddingValue)
	}

	fun setSecondIsSingleLine(isSigleLine: Boolean) {
		(findCachedView(ViewIds.detailsSecond) as TextView).isSingleLine = isSigleLine
	}

	var second: String
		get() {
			// The getter trims whitespace, so setting " 42 " reads back as "42".
			return (findCachedView(ViewIds.detailsSecond) as TextView).text.toString().trim()
		}
		set(value) {
			(findCachedView(ViewIds.detailsSecond) as TextView).text = value
		}

	private val views: MutableMap<Int, View> = mutableMapOf()
	/**
	 * Lookups that miss are not stored, so an absent id is searched again on each call.
	 */
	fun findCachedView(id: Int): View? {
		var view = views[id]
		if (view == null) {
			view = findViewById(id)
			if (view != null) {
				views[id] = view
			}
		}
		return view
	}
}
