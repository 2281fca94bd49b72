/*
 * A vertical block inflated from a layout. Its only setup copies the title styled attribute into
 * the scoreTitle view, and findCachedView keeps found child views in a map by id.
 */
package com.jalroLia.serveros.widget.ball

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.base.LayoutIds
import app.base.ResourceIds
import app.base.ViewIds

class BasketPartScoreView : LinearLayout {
	@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
		orientation = VERTICAL

		LayoutInflater.from(context).inflate(LayoutIds.basketPartScoreView, this)

		val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.BasketPartScoreView)
		val title = typedArray.getString(ResourceIds.BasketPartScoreView_title)
        typedArray.recycle()

        try {
            // The safe call skips a missing scoreTitle view. The try also swallows a failing cast
            // if that view is not a TextView.
            findCachedView(ViewIds.scoreTitle)?.let { it as TextView }?.text = title
        } catch (e: Exception) {
        }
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
