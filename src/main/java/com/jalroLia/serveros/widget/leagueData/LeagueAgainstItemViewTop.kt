/*
 * A ConstraintLayout view that shows one pairing of a home and an away side: two logos, two names,
 * optional rankings, a centre score or "VS" text, a status label and an against-line whose win
 * type marks one side. The constructor inflates the layout and may widen both side blocks from a
 * styled logoSize attribute. bind() fills the views from a BattleMatchBean and stores the bean and
 * mode that the click listener later passes to MatchListDialog. In mode 1, an item whose status
 * label gets text calls updateSiblings, which sets scoreHidden on every LeagueAgainstItemViewTop
 * under the same parent, so items without a label keep its space as invisible instead of gone.
 */
package com.jalroLia.serveros.widget.leagueData

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.jalroLia.serveros.entity.BattleMatchBean

import androidx.core.view.children

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop

import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ResourceIds
import app.base.ViewIds

import app.chat.util.ScoreFormatter

import app.dialog.MatchListDialog

import kotlin.math.abs

class LeagueAgainstItemViewTop : ConstraintLayout {

    /**
     * Keyed by view id. Only non-null results are stored, so an id that is not found is searched
     * again on every call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Looks up a child view once and keeps it for later calls
    private fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Value 1 picks group logos, group_name as the type name and per-game score text. The code
     * checks 2 for the team layout, and any value other than 1 falls into the team branches.
     */
    private var layoutMode = 1
    /**
     * Set only by bind. While it is null, a click does nothing.
     */
    var data: BattleMatchBean? = null
        private set

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(LayoutIds.view_league_against_item_top, this)

        // logoSize stays 0 when the attribute is absent, and the array is recycled once the value
        // is read.
        val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.LeagueAgainstItemViewTop)
        val logoSize = typedArray.getDimensionPixelSize(
            ResourceIds.LeagueAgainstItemViewTop_logoSize, 0)
        typedArray.recycle()

        // Lets child views draw outside this layout's bounds.
        clipChildren = false

        if (logoSize > 0) {
            try {
                val homeParams = findCachedView(ViewIds.layoutHome)!!.layoutParams as ConstraintLayout.LayoutParams
                // Width is the logo size plus 49 dp in pixels: logoSize 120 px at density 2 gives
                // 120 + 98 = 218 px. A null or cast failure is caught and printed, so the widths
                // from the XML stay.
                homeParams.width = (logoSize + 49 * context.resources.displayMetrics.density).toInt()

                val awayParams = findCachedView(ViewIds.layoutAway)!!.layoutParams as ConstraintLayout.LayoutParams
                awayParams.width = (logoSize + 49 * context.resources.displayMetrics.density).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        setOnClickListener {
            data?.run {
                // Before the dialog opens, each game gets a type name: group_name in mode 1,
                // otherwise match_type.
                match.forEach {
                    it.setTypeName(
                        when (layoutMode) {
                            1 -> group_name
                            else -> match_type
                        }
                    )
                }
                MatchListDialog(context)
                    .withArgs(layoutMode, match)
                    .show()
            }
        }
    }

    /**
     * A null or empty list gives "". With one game it gives "VS" while state is 0, otherwise
     * home-away as stored. With more games, only the first two are read, those with state 0 are
     * dropped, and each score is turned to homeTeamId's side. For a game with home_team_id not
     * equal to homeTeamId, home 1 and away 3, the text is "3-1". If both are state 0, the result
     * is "".
     */
    fun getShowVsContent(homeTeamId: String, list: List<BattleMatchBean.BattleInfoBean>?): String {
        if (list.isNullOrEmpty()) {
            return ""
        }
        if (list.size == 1) {
            return if (list.first().state == 0) "VS"
            else "${list.first().home_score}-${list.first().away_score}"
        }
        return (list.subList(0, 2).filter { it.state != 0 }.joinToString("\n") {
            if (it.home_team_id == homeTeamId) {
                "${it.home_score}-${it.away_score}"
            } else {
                "${it.away_score}-${it.home_score}"
            }
        })
    }

    private var scoreHidden = false

    // Applies the status label mode to every item sharing this view's parent
    fun updateSiblings(hidden: Boolean) {
        (parent as ViewGroup).children.filterIsInstance<LeagueAgainstItemViewTop>().forEach { it.setScoreHidden(hidden) }
    }

    @SuppressLint("SetTextI18n")
    fun bind(
        mode: Int,
        bean: BattleMatchBean?,
        hideIfEmpty: Boolean = false,
        rankingShown: Boolean = false,
        forceRanking: Boolean = false,
        state: Long = 0
    ) {
        bean?.setAttach(true)

        this.data = bean
        layoutMode = mode

        // Clears the score background and rankings left by an earlier bind.
        findCachedView(ViewIds.tvScore)!!.background = null
        findCachedView(ViewIds.tvHomeRanking)!!.isVisible = false
        findCachedView(ViewIds.tvAwayRanking)!!.isVisible = false

        // A null bean hides the whole view only when hideIfEmpty is set; in every other case the
        // view is shown again.
        if (hideIfEmpty && bean == null) {
            isVisible = false
        } else if (!isVisible) {
            isVisible = true
        }

        findCachedView(ViewIds.tvScore)!!.background = null
        findCachedView(ViewIds.tvMatchStatus)!!.isVisible = false
        (findCachedView(ViewIds.againstLine) as ViewAgainstLineTop).setWinType(0)

        // Without a bean the view shows placeholder names, "VS" and the default logo for the mode,
        // then stops.
        if (bean == null) {
            (findCachedView(ViewIds.tvHomeName) as TextView).text = "待定"
            (findCachedView(ViewIds.tvAwayName) as TextView).text = "待定"
            (findCachedView(ViewIds.tvScore) as TextView).text = "VS"

            (findCachedView(ViewIds.ivHomeLogo) as ImageView).setImageResource(
                if (mode == 1) DrawableIds.ic_group_logo_default else DrawableIds.ic_team_logo_default)
            (findCachedView(ViewIds.ivAwayLogo) as ImageView).setImageResource(
                if (mode == 1) DrawableIds.ic_group_logo_default else DrawableIds.ic_team_logo_default)

            return
        }

        // Rankings appear only in mode 2, when rankingShown is set or when forceRanking is set
        // with state 5.
        if ((rankingShown || (forceRanking && state == 5L)) && mode == 2) {
            findCachedView(ViewIds.tvHomeRanking)!!.isVisible = true
            findCachedView(ViewIds.tvAwayRanking)!!.isVisible = true

            (findCachedView(ViewIds.tvHomeRanking) as TextView).text = bean.home_team_ranking
            (findCachedView(ViewIds.tvAwayRanking) as TextView).text = bean.away_team_ranking
        }

        Glide.with(context).load(bean.home_logo).transform(CircleCrop())
            .placeholder(if (mode == 1) DrawableIds.ic_group_logo_default else DrawableIds.ic_team_logo_default)
            .into(findCachedView(ViewIds.ivHomeLogo) as ImageView)
        Glide.with(context).load(bean.away_logo).transform(CircleCrop())
            .placeholder(if (mode == 1) DrawableIds.ic_group_logo_default else DrawableIds.ic_team_logo_default)
            .into(findCachedView(ViewIds.ivAwayLogo) as ImageView)

        // With next_team "0", the centre shows "VS" and the against-line keeps win type 0, set
        // above.
        if (bean.next_team == "0") {
            (findCachedView(ViewIds.tvScore) as TextView).text = "VS"
        } else {
            // In mode 2, once the wins add up to the number of games, the line marks next_team: 1
            // for home, 2 for away, 0 for neither.
            if (mode == 2 && bean.home_team_wins + bean.away_team_wins == bean.match.size) {
                (findCachedView(ViewIds.againstLine) as ViewAgainstLineTop).setWinType(when (bean.next_team) {
                    bean.home_team_id -> 1
                    bean.away_team_id -> 2
                    else -> 0
                })
            } else if (mode == 1) {
                // In mode 1 the line is set only when state + 1 sums to zero. For example, two
                // games with state -1 give 0 + 0 = 0.
                if (bean.match.sumOf { it.state + 1 } == 0) {
                    (findCachedView(ViewIds.againstLine) as ViewAgainstLineTop).setWinType(when (bean.next_team) {
                        bean.home_team_id -> 1
                        bean.away_team_id -> 2
                        else -> 0
                    })
                }
            }

            (findCachedView(ViewIds.tvScore) as TextView).text = when {
                // Case order matters. In mode 2, all games decided gives wins text such as "2-1"
                // on the finished background. Any nonzero state gives wins text without that
                // background, and otherwise "VS". Mode 1 uses getShowVsContent.
                mode == 2 && bean.home_team_wins + bean.away_team_wins == bean.match.size -> {
                    findCachedView(ViewIds.tvScore)!!.setBackgroundResource(DrawableRes.bg_score_finished)
                    "${bean.home_team_wins}-${bean.away_team_wins}"
                }
                mode == 2 && bean.match.sumOf { abs(it.state) } != 0 -> {
                    "${bean.home_team_wins}-${bean.away_team_wins}"
                }
                mode == 2 -> "VS"
                else -> getShowVsContent(bean.home_team_id, bean.match)
            }
        }

        (findCachedView(ViewIds.tvHomeName) as TextView).text = bean.home_name_zh
        (findCachedView(ViewIds.tvAwayName) as TextView).text = bean.away_name_zh

        // A single game is formatted from index 0, and more games from index 1.
        if (mode == 1) {
            if (bean.match.size == 1) {
                val text = ScoreFormatter.formatScore(bean.match.first(), bean.home_team_id)
                if (text.isNotEmpty()) {
                    findCachedView(ViewIds.tvMatchStatus)!!.isVisible = true
                    (findCachedView(ViewIds.tvMatchStatus) as TextView).text = text

                    // This view's own label is already visible here, so setScoreHidden leaves it
                    // as it is.
                    updateSiblings(true)
                } else if (scoreHidden) {
                    // No text, but a sibling has one: the label stays invisible so the rows keep
                    // the same height.
                    findCachedView(ViewIds.tvMatchStatus)!!.isInvisible = true
                }
            } else if (bean.match.size > 1) {
                val text = ScoreFormatter.formatScore(bean.match[1], bean.home_team_id)
                if (text.isNotEmpty()) {
                    findCachedView(ViewIds.tvMatchStatus)!!.isVisible = true
                    (findCachedView(ViewIds.tvMatchStatus) as TextView).text = text

                    updateSiblings(true)
                } else if (scoreHidden) {
                    findCachedView(ViewIds.tvMatchStatus)!!.isInvisible = true
                }
            }
        }
    }

    fun setScoreHidden(hidden: Boolean) {
        scoreHidden = hidden
        // A visible label is left alone. Hiding makes any other label INVISIBLE, and un-hiding
        // makes it GONE.
        if (hidden && findCachedView(ViewIds.tvMatchStatus)!!.visibility != VISIBLE) {
            findCachedView(ViewIds.tvMatchStatus)!!.isInvisible = true
        } else if (!hidden) {
            findCachedView(ViewIds.tvMatchStatus)!!.isVisible = false
        }
    }
}
