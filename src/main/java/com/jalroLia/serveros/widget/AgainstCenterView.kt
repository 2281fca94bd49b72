/*
 * Shows the centre block of a two-team matchup from a BattleMatchBean in one of two modes. bind
 * stores the mode and the bean and hides the score tip and both win counts. It then fills in
 * names, round logos and centre text for that mode, or shows the VS placeholder state when the
 * bean is null. A tap opens MatchListDialog with the bean's match list. Before any bind, or after
 * binding null, a tap does nothing.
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
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import app.chat.util.ScoreFormatter
import app.dialog.MatchListDialog
import app.util.CommonUtils
import com.jalroLia.serveros.entity.BattleMatchBean
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import kotlin.math.abs

class AgainstCenterView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : ConstraintLayout(context, attributeSet) {
    /**
     * Mode 1 is handled on its own path; every other value takes the else path. It stays 1 until
     * bind runs.
     */
    private var mode: Int = 1
    private var data: BattleMatchBean? = null

    init {
        LayoutInflater.from(context).inflate(LayoutIds.againstCenterView, this, true)
        setOnClickListener {
            showMatchDialog(context, it)
        }
    }

    /**
     * The typeName of each match entry is overwritten on the bean itself, so the labels stay on
     * the shared list after the dialog closes.
     */
    fun showMatchDialog(context: Context, it: View?) {
        data?.let { bean ->
            bean.match.forEach { info ->
                info.typeName = if (mode == 1) bean.group_name else bean.match_type
            }
            MatchListDialog(context).withArgs(mode, bean.match).show()
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(mode: Int, info: BattleMatchBean?) {
        this.mode = mode
        data = info
        // These views are hidden on every bind because the view may be rebound with other data;
        // only the branches below make them visible again.
        findViewById<TextView>(ViewIds.scoreTip).visibility = View.GONE
        findViewById<TextView>(ViewIds.awayWins).visibility = View.GONE
        findViewById<TextView>(ViewIds.homeWins).visibility = View.GONE
        val bean = info
        if (bean != null) {
            findViewById<TextView>(ViewIds.centerText).apply {
                // The centre text gets a minimum height of 34dp in mode 1 and 27dp otherwise.
                minHeight = CommonUtils.dpToPx(context, if (mode == 1) 34f else 27f).toInt()
            }
            findViewById<TextView>(ViewIds.awayName).text = bean.away_name_zh
            findViewById<TextView>(ViewIds.homeName).text = bean.home_name_zh
            Glide.with(context).load(bean.home_logo).apply(RequestOptions().circleCrop()).transform(CircleCrop()).placeholder(if (mode == 1) DrawableIds.teamPlaceholder else DrawableIds.teamPlaceholderSecondary)
                .into(findViewById(ViewIds.homeLogo))
            Glide.with(context).load(bean.away_logo).apply(RequestOptions().circleCrop()).transform(CircleCrop()).placeholder(if (mode == 1) DrawableIds.teamPlaceholder else DrawableIds.teamPlaceholderSecondary)
                .into(findViewById(ViewIds.awayLogo))
            // In mode 1 the score tip uses the only match when there is exactly one, and the
            // second match (index 1) when there are more; for example, with three matches it
            // formats match[1]. An empty list or an empty formatted string leaves the tip hidden.
            if (mode == 1) {
                if (bean.match.size == 1) {
                    val s = ScoreFormatter.formatScore(bean.match.first(), bean.home_team_id)
                    if (s.isNotEmpty()) {
                        findViewById<TextView>(ViewIds.scoreTip).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.scoreTip).text = s
                    }
                } else if (bean.match.size > 1) {
                    bean.match[1].let {
                        val s = ScoreFormatter.formatScore(it, bean.home_team_id)
                        if (s.isNotEmpty()) {
                            findViewById<TextView>(ViewIds.scoreTip).visibility = View.VISIBLE
                            findViewById<TextView>(ViewIds.scoreTip).text = s
                        }
                    }
                }
            }
            if (mode == 1) {
                // With an empty match list, the centre text keeps whatever it showed before. When
                // the first match is not in one of the listed states, it shows
                // home_score-away_score, for example 2 and 1 give "2-1".
                bean.match.firstOrNull()?.apply {
                    // 这些状态下显示分组名，否则显示比分
                    if (state == 0 || state == -10 || state == -11 || state == -14) {
                        findViewById<TextView>(ViewIds.centerText).text = bean.group_name
                    } else {
                        findViewById<TextView>(ViewIds.centerText).text = "${home_score}-${away_score}"
                    }
                }
            } else {
                findViewById<TextView>(ViewIds.centerText).text = bean.match_type
                // The sum of the absolute states is zero only when every match has state 0 or the
                // list is empty. States [0, -1] give 1, so both win counts are shown.
                var sum = 0
                bean.match.forEach {
                    sum += abs(it.state)
                }
                if (sum != 0) {
                    findViewById<TextView>(ViewIds.awayWins).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.homeWins).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.awayWins).text =
                        bean.away_team_wins.toString()
                    findViewById<TextView>(ViewIds.homeWins).text =
                        bean.home_team_wins.toString()
                }
            }
        } else {
            // A null bean resets the text and logos directly, and the names show the placeholder
            // label.
            findViewById<TextView>(ViewIds.centerText).text = "VS"
            findViewById<TextView>(ViewIds.awayWins).visibility = View.GONE
            findViewById<TextView>(ViewIds.homeWins).visibility = View.GONE
            findViewById<TextView>(ViewIds.awayName).text = "待定"
            findViewById<TextView>(ViewIds.homeName).text = "待定"
            findViewById<ImageView>(ViewIds.homeLogo).apply {
                setImageResource(if (mode == 1) DrawableIds.teamPlaceholder else DrawableIds.teamPlaceholderSecondary)
            }
            findViewById<ImageView>(ViewIds.awayLogo).apply {
                setImageResource(if (mode == 1) DrawableIds.teamPlaceholder else DrawableIds.teamPlaceholderSecondary)
            }
        }
    }
}
