/*
 * Draws one bracket pairing: team names, logos, optional rankings, a centre score or VS label, an
 * optional sub-score row and a ViewAgainstLineBottom given a win type from next_team. bindData
 * stores the bean and a display type, 1 or 2 in the checks below, and chooses every piece from
 * them. Null data gives placeholder names and logos. A tap reuses the stored bean to label its
 * matches and open a MatchListDialog. When a sub-score is shown, refreshSiblings makes each
 * LeagueAgainstItemViewBottom in the same parent reserve its own sub-score row.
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
import androidx.core.view.children

import com.jalroLia.serveros.entity.BattleMatchBean

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop

import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ResourceIds
import app.base.ViewIds
import app.chat.util.ScoreFormatter
import app.dialog.MatchListDialog

import kotlin.math.absoluteValue

@SuppressLint("CustomViewStyleable")
class LeagueAgainstItemViewBottom @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * Set only by bindData. It is null before the first bind or after a null bind, and then taps
     * do nothing.
     */
    var data: BattleMatchBean? = null
        private set

    /**
     * Stays 1 until bindData sets it. It chooses the label copied into each match on tap and is
     * passed to the dialog.
     */
    private var displayType = 1

    init {
        LayoutInflater.from(context).inflate(LayoutIds.layout_league_against_item_bottom, this)
        // Reads the LeagueAgainstItemViewTop styleable. An absent valueTextSize reads as 0 and
        // leaves the layout's container widths unchanged.
        val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.LeagueAgainstItemViewTop)
        val valueTextSize = typedArray.getDimensionPixelSize(ResourceIds.LeagueAgainstItemViewTop_valueTextSize, 0)
        typedArray.recycle()
        if (valueTextSize > 0) {
            try {
                val layoutParams = findViewById<View>(ViewIds.container_start).layoutParams as ConstraintLayout.LayoutParams
                // The text size in pixels plus 49dp converted by density: 30px at density 2 gives
                // 30 + 98 = 128px. Both containers get this width. A failed params cast is caught
                // and printed.
                layoutParams.width = (valueTextSize + 49 * context.resources.displayMetrics.density).toInt()
                val layoutParams2 = findViewById<View>(ViewIds.container_end).layoutParams as ConstraintLayout.LayoutParams
                layoutParams2.width = (valueTextSize + 49 * context.resources.displayMetrics.density).toInt()
            }catch (e:Exception){
                e.printStackTrace()
            }

        }
        setOnClickListener {
            // Overwrites every match's typeName on each tap, using group_name for display type 1
            // and match_type otherwise.
            data?.let { itemMatch ->
                itemMatch.match.forEach {
                    it.typeName = if (displayType == 1) itemMatch.group_name else itemMatch.match_type
                }
                MatchListDialog(context).withArgs(displayType, itemMatch.match).show()
            }
        }
    }

    /**
     * Builds the centre text for display type 1. A null or empty list gives an empty string. A
     * single match gives VS when its state is 0; otherwise it gives the home-away score as stored.
     */
    fun getShowVsContent(homeTeamId: String, matchList: List<BattleMatchBean.BattleInfoBean>?): String {
        if (matchList.isNullOrEmpty()) return ""
        if (matchList.size == 1){
            return if (matchList.first().state == 0) {
                "VS"
            } else {
                "${matchList.first().home_score}-${matchList.first().away_score}"
            }
        }else{
            // Uses only the first two matches and drops those with state 0. Each remaining score
            // is written from homeTeamId's side, one per line, so a stored 2-1 where homeTeamId
            // was away becomes 1-2. If both have state 0, the result is empty.
            val top = matchList.subList(0, 2)
            val result = top.filter { it.state != 0 }.joinToString("\n") {
                if (it.home_team_id == homeTeamId){
                    "${it.home_score}-${it.away_score}"
                }else{
                    "${it.away_score}-${it.home_score}"
                }
            }
            return result
        }
    }

    /**
     * 刷新下兄弟节点的比分
     */
    fun refreshSiblings(isVisiable: Boolean) {
        // Needs a ViewGroup parent. The loop also reaches this view itself.
        val parent = parent as ViewGroup
        parent.children.forEach {
            if (it is LeagueAgainstItemViewBottom) {
                it.setSequenceVisible(isVisiable)
            }
        }

    }

    /**
     * 绑定对阵数据，data 为空时显示待定
     */
    @SuppressLint("SetTextI18n")
    fun bindData(
        displayType: Int,
        data: BattleMatchBean?,
        isEmptyHidden: Boolean = false,
        showSort: Boolean = false,
        isRound: Boolean = false,
        currentRound: Long = 0L
    ) {
        data?.isAttach = true
        this.data = data
        this.displayType = displayType
        // Null data hides the view only when isEmptyHidden is set; in every other case the view is
        // made visible.
        if (isEmptyHidden && data == null) {
            visibility = View.GONE
        } else {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
        // Runs on every bind so that the score background, rankings and win type from a previous
        // bind do not carry over.
        findViewById<TextView>(ViewIds.text_vs).background = null
        findViewById<TextView>(ViewIds.text_away_ranking).visibility = View.GONE
        findViewById<TextView>(ViewIds.text_home_ranking).visibility = View.GONE
        findViewById<ViewAgainstLineBottom>(ViewIds.line_against).setWinType(0)
        if (data == null) {
            findViewById<TextView>(ViewIds.text_home_name).text = "待定"
            findViewById<TextView>(ViewIds.text_away_name).text = "待定"

            findViewById<TextView>(ViewIds.text_vs).text = "VS"

            findViewById<ImageView>(ViewIds.image_home_logo).setImageResource(
                if (displayType == 1) DrawableIds.ic_battle_default_oval
                else DrawableIds.ic_battle_default_rect
            )

            findViewById<ImageView>(ViewIds.image_away_logo).setImageResource(
                if (displayType == 1) DrawableIds.ic_battle_default_oval
                else DrawableIds.ic_battle_default_rect
            )
        } else {
            // Rankings appear only for display type 2, when showSort is set or on a round view at
            // round 5.
            if (
                (
                        showSort ||
                                (currentRound == 5L) &&
                                isRound

                        ) &&
                displayType == 2

            ) {
                findViewById<TextView>(ViewIds.text_away_ranking).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.text_home_ranking).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.text_home_ranking).text = data.home_team_ranking
                findViewById<TextView>(ViewIds.text_away_ranking).text = data.away_team_ranking
            }

            // Glide crops each logo to a circle and shows the oval placeholder for type 1, or the
            // rectangle placeholder otherwise, until the image loads.
            Glide.with(context)
                .load(data.home_logo)
                .transform(CircleCrop())
                .placeholder(
                    if (displayType == 1) DrawableIds.ic_battle_default_oval
                    else DrawableIds.ic_battle_default_rect
                )
                .into(findViewById<ImageView>(ViewIds.image_home_logo))

            Glide.with(context)
                .load(data.away_logo)
                .transform(CircleCrop())
                .placeholder(
                    if (displayType == 1) DrawableIds.ic_battle_default_oval
                    else DrawableIds.ic_battle_default_rect
                )
                .into(findViewById<ImageView>(ViewIds.image_away_logo))
            // A next_team of "0" skips all score and winner logic and shows VS.
            if (data.next_team != "0") {
                //-- 显示比分
                if (displayType == 2 && (data.home_team_wins + data.away_team_wins == data.match.size)) {
                    // The win type is 1 when next_team equals the home id, 2 when it equals the
                    // away id, and 0 otherwise. For type 2, it is set once the wins add up to the
                    // match count, such as 2 + 1 wins over 3 matches.
                    findViewById<ViewAgainstLineBottom>(ViewIds.line_against).setWinType(
                        if (data.next_team == data.home_team_id) {
                            1
                        } else if (data.next_team == data.away_team_id) {
                            2
                        } else {
                            0
                        })
                } else if (displayType == 1) {
                    // Each state is raised by one before summing, so the win type is set only when
                    // these total zero, for example with two matches of state -1 or an empty list.
                    val states: Int = data.match.map { it.state + 1}.sum()
                    if (states == 0) {
                        findViewById<ViewAgainstLineBottom>(ViewIds.line_against).setWinType(
                            if (data.next_team == data.home_team_id) {
                                1
                            } else if (data.next_team == data.away_team_id) {
                                2
                            } else {
                                0
                            })
                    }
                }
                //显示总比分
                findViewById<TextView>(ViewIds.text_vs).text = if (displayType == 2) {
                    // A finished series also gets the total-score background. Otherwise the win
                    // counts still show if any match has a nonzero state, and VS shows only when
                    // all states are 0.
                    if (data.home_team_wins + data.away_team_wins == data.match.size) {
                        findViewById<TextView>(ViewIds.text_vs).setBackgroundResource(DrawableRes.bg_total_score)
                        "${data.home_team_wins}-${data.away_team_wins}"
                    } else if (data.match.map { it.state.absoluteValue }.sum() != 0) {
                        "${data.home_team_wins}-${data.away_team_wins}"
                    } else {
                        "VS"
                    }
                } else {
                    getShowVsContent(data.home_team_id, data.match)
                }
            } else {
                findViewById<TextView>(ViewIds.text_vs).text = "VS"
            }
            //-- 显示球队名字

            findViewById<TextView>(ViewIds.text_home_name).text =
                if (displayType == 1) data.home_name_zh else data.home_name_zh

            findViewById<TextView>(ViewIds.text_away_name).text =
                if (displayType == 1) data.away_name_zh else data.away_name_zh

            // Only display type 1 has a sub-score row. One match formats that match, and more than
            // one formats the second match, both from the home team's side.
            if (displayType == 1) {
                if (data.match.size == 1) {
                    val subContent =
                        ScoreFormatter.formatScore(data.match.first(), data.home_team_id)
                    // A non-empty sub-score is shown, and every sibling is then told to keep room
                    // for its own row.
                    if (subContent.length > 0) {
                        findViewById<TextView>(ViewIds.text_sub_score).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.text_sub_score).text = subContent
                        refreshSiblings(true)
                    }
                } else if (data.match.size > 1) {
                    val subContent = ScoreFormatter.formatScore(data.match[1], data.home_team_id)
                    if (subContent.length > 0) {
                        findViewById<TextView>(ViewIds.text_sub_score).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.text_sub_score).text = subContent
                        refreshSiblings(true)
                    }
                }
            }
        }
    }

    fun setSequenceVisible(visible: Boolean) {
        // A sub-score that is not already VISIBLE becomes INVISIBLE, which keeps its space. false
        // removes the row with GONE.
        if (visible && findViewById<TextView>(ViewIds.text_sub_score).visibility != View.VISIBLE) {
            findViewById<TextView>(ViewIds.text_sub_score).visibility = View.INVISIBLE
        }
        if (!visible) {
            findViewById<TextView>(ViewIds.text_sub_score).visibility = View.GONE
        }
    }
}
