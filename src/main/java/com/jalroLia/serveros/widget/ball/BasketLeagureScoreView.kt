/*
 * A vertical block inflated from a layout that shows a title with home and away scores. At
 * construction, the title comes from the title attribute of the BasketPartScoreView styleable.
 * After that, setTexts and setScores replace only the fields passed as non-null. Child views are
 * looked up through findCachedView, which keeps found views in a map by id.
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

class BasketLeagureScoreView : LinearLayout {
	@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
		orientation = VERTICAL

		LayoutInflater.from(context).inflate(LayoutIds.basketLeagureScoreView, this)

		val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.BasketPartScoreView)
		val title = typedArray.getString(ResourceIds.BasketPartScoreView_title)
		typedArray.recycle()

		// Any exception from setting the title, such as the cast failing when scoreTitle is
		// absent, is swallowed so construction still finishes.
		try {
			(findCachedView(ViewIds.scoreTitle) as TextView).text = title
		} catch (e: Exception) {
		}
	}

	/**
	 * A null argument leaves that view's current text unchanged. The title must be passed, even as
	 * null.
	 */
	fun setTexts(title: String?, homeTeamScore: String? = null, awayTeamScore: String? = null) {
		if (title != null) (findCachedView(ViewIds.scoreTitle) as TextView).text = title
		if (homeTeamScore != null) (findCachedView(ViewIds.homeScore) as TextView).text = homeTeamScore
		if (awayTeamScore != null) (findCachedView(ViewIds.awayScore) as TextView).text = awayTeamScore
	}

	fun setScores(homeTeamScore: Int? = null, awayTeamScore: Int? = null) {
		// Both branches yield the same text: 0 gives "0" and 12 gives "12". A null score leaves
		// the view untouched.
		if (homeTeamScore != null) (findCachedView(ViewIds.homeScore) as TextView).text = (if (homeTeamScore == 0) "0" else homeTeamScore.toString())
		if (awayTeamScore != null) (findCachedView(ViewIds.awayScore) as TextView).text = (if (awayTeamScore == 0) "0" else awayTeamScore.toString())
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
