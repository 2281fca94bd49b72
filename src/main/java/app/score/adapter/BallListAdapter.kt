/*
 * A RecyclerView adapter base that shows BallEntity rows as football or basketball score cards,
 * choosing by each entity's type. getItemViewType and onCreateViewHolder pick the layout: type 1
 * gets the football layout, and anything else gets the basketball one. onBindViewHolder stores the
 * position as the row's view tag. It fills the row with bindFootballItem for type 1 or
 * bindBasketItem for type 2, and then always calls the subclass hook bindExtraInfo. onClick reads
 * the tag back to report the position. Language, card, rank and home/away settings are read again
 * on every bind.
 */
package app.score.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.ColorRes
import app.base.LayoutIds
import app.base.ViewIds
import app.util.MatchStateText
import app.util.TimeFormatUtils
import com.jalroLia.serveros.entity.score.BallEntity
import com.jalroLia.serveros.module.match.getLanguage
import com.jalroLia.serveros.module.match.isBasketHomeAway
import com.jalroLia.serveros.module.match.isCardEnabled
import com.jalroLia.serveros.module.match.isRankEnabled
import com.jalroLia.serveros.widget.ExpendTextView
import org.jetbrains.anko.textColor

abstract class BallListAdapter(context: Context, data: List<BallEntity>?) :
    RecyclerView.Adapter<BaseViewHolder>(), View.OnClickListener {
    /**
     * When null, row clicks are ignored; the adapter itself is every row's click listener.
     */
    var onItemClickListener: OnItemClickListener? = null

    val context: Context

    /**
     * Read on every count and lookup; null behaves as an empty list.
     */
    var entities: List<BallEntity>?
    val viewTypeBall = 1
    val viewTypeOther = 2

    init {
        this.context = context
        this.entities = data
    }

    /**
     * Fills a football row. state falls back to 0 for a null item, while tag keeps null, so the
     * colour checks below treat a null item differently from a state-0 item. tv_match_state is
     * looked up three times as tvState and tvStage; all three are the same view, so text, colour
     * and typeface stack on it.
     */
    @SuppressLint("SetTextI18n")
    fun bindFootballItem(holder: BaseViewHolder, item: BallEntity?) {
        val state: Int = item?.state ?: 0
        val tag: Int? = item?.state

        holder.getView(ViewIds.layout_marquee).setSelected(true)
        val tvMatch = holder.getTextView(ViewIds.tv_league_name)
        tvMatch?.setText(item?.getLeagueName(getLanguage()))

        val tvMatchColor = holder.getTextView(ViewIds.tv_league_name)
        if (tvMatchColor != null) {
            var color: Int
            // parseColor throws for a null or malformed string, so either case falls back to
            // league_default.
            try {
                color = Color.parseColor(item?.color)
            } catch (e: Exception) {
                color = ContextCompat.getColor(context, ColorRes.league_default)
            }

            tvMatchColor.textColor = color
        }

        // Stays selected for 10 seconds after ballEnterTime
        val llRed: View? = holder.getView(ViewIds.layout_goal_highlight)
        // For example, a ballEnterTime of 1_000_000 keeps the view selected until the clock passes
        // 1_010_000; a missing time counts as 0 and gives false.
        llRed?.setSelected((item?.ballEnterTime ?: 0L) + 10000L > System.currentTimeMillis())

        val teamHome: TextView? = holder.getTextView(ViewIds.tv_home_name)
        teamHome?.setText(item?.getHomeName(getLanguage()))

        val teamGuest: TextView? = holder.getTextView(ViewIds.tv_away_name)
        teamGuest?.setText(item?.getAwayName(getLanguage()))

        val matchTime: TextView? = holder.getTextView(ViewIds.tv_match_time)
        matchTime?.setText(TimeFormatUtils.formatHourMinute(item?.match_time_int ?: 0))

        val tvState: TextView? = holder.getTextView(ViewIds.tv_match_state)
        // States 1 and 3 show the live minute from on_time, with the literal 中场 shown as "46".
        // Every other state, and a null item, gets the text from MatchStateText.
        tvState?.setText(
            if ((item == null || (state != 1 && state != 3)))
                MatchStateText.getFootballStateText(state)
            else
                if (item.on_time == "中场") "46" else item.on_time.toString()
        )

        val tvSurplusTime = holder.getTextView(ViewIds.tv_state_flag)
        // Shown for exactly the states that display the on_time minute above.
        tvSurplusTime?.setVisibility(
            if ((item != null && (state == 1 || state == 3))) View.VISIBLE else View.GONE
        )

        val tvStage: TextView? = holder.getTextView(ViewIds.tv_match_state)
        if (tvStage != null) {
            // Tags 2, -12, -13 and -14 get state_special, and 0 and -11 get state_pending.
            // Anything else, including a null tag, gets state_default; for example, -10 is default
            // here but pending for the score below.
            var nullable: Boolean =
                (tag != null && (tag == 2 || tag == -12)) || tag == -13 || tag == -14

            tvStage.setTextColor(
                if (nullable)
                    ContextCompat.getColor(context, ColorRes.state_special)
                else (if ((tag == 0 || tag == -11))
                    ContextCompat.getColor(context, ColorRes.state_pending)
                else
                    ContextCompat.getColor(context, ColorRes.state_default))
            )
        }

        val tvHomeScore = holder.getTextView(ViewIds.tv_score)
        // State 0 and any state below -1 (e.g. -10) show "VS". Otherwise the scores are joined
        // with a colon, e.g. state 2 with 1 and 0 gives "1:0".
        tvHomeScore?.setText(if ((item == null || item.state != 0) && state >= -1) (item?.home_score.toString() + ":" + item?.away_score) else "VS")

        if (tvHomeScore != null) {
            val nullable: Boolean = ((tag == 0 || tag == -10) ||
                    tag == -11 ||
                    tag == -12 ||
                    tag == -13 ||
                    tag == -14)

            // Checks are ordered: 2 first, then the pending set (0 and -10 to -14), then -1. Every
            // remaining tag gets score_live, including a null tag and live states such as 1 or 3.
            val color: Int
            if (tag == 2) {
                color = ContextCompat.getColor(context, ColorRes.state_special)
            } else if (nullable) {
                color = ContextCompat.getColor(context, ColorRes.state_pending)
            } else if (tag == -1) {
                color = ContextCompat.getColor(context, ColorRes.state_default)
            } else {
                color = ContextCompat.getColor(context, ColorRes.score_live)
            }
            tvHomeScore.textColor = color
        }

        // Bold for every state except a not-yet-started state of 0.
        tvStage?.setTypeface(if (item == null || item.state != 0) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)

        val tvTen = holder.getTextView(ViewIds.tv_odds)
        tvTen?.setText(item?.odds ?: "")

        val tvHalf: TextView? = holder.getTextView(ViewIds.tv_half_score)
        // Builds "(home:away)" from the first-half scores, e.g. 1 and 0 gives "(1:0)".
        tvHalf?.setText("(" + item?.home_score_up.toString() + ":" + item?.away_score_up + ")")
        val tvCorner: TextView? = holder.getTextView(ViewIds.tv_corner)
        tvCorner?.setText(item?.home_corner.toString() + "-" + item?.away_corner)

        val radioLive: View? = holder.getView(ViewIds.iv_live)
        radioLive?.setVisibility(if ((item != null && item.is_zb == 1)) View.VISIBLE else View.GONE)

        val redHome: View? = holder.getView(ViewIds.tv_home_red)
        // Each card badge is shown only when cards are enabled and its count is above zero. Its
        // text is set further down regardless of visibility.
        redHome?.setVisibility(if (isCardEnabled()) (if ((item?.home_red ?: 0) > 0) View.VISIBLE else View.GONE) else View.GONE)

        val yellowHome: View? = holder.getView(ViewIds.tv_home_yellow)
        yellowHome?.setVisibility(if (isCardEnabled()) (if ((item?.home_yellow ?: 0) > 0) View.VISIBLE else View.GONE) else View.GONE)

        val yellowGuest: View? = holder.getView(ViewIds.tv_away_yellow)
        yellowGuest?.setVisibility(if (isCardEnabled()) (if ((item?.away_yellow ?: 0) > 0) View.VISIBLE else View.GONE) else View.GONE)

        val redGuest: View? = holder.getView(ViewIds.tv_away_red)
        redGuest?.setVisibility(if (isCardEnabled()) (if ((item?.away_red ?: 0) > 0) View.VISIBLE else View.GONE) else View.GONE)

        val tvRedHome: TextView? = holder.getTextView(ViewIds.tv_home_red)
        tvRedHome?.setText(item?.home_red?.toString())

        val tvYellowHome: TextView? = holder.getTextView(ViewIds.tv_home_yellow)
        tvYellowHome?.setText(item?.home_yellow?.toString())

        val tvYellowGuest: TextView? = holder.getTextView(ViewIds.tv_away_yellow)
        tvYellowGuest?.setText(item?.away_yellow?.toString())

        val tvRedGuest: TextView? = holder.getTextView(ViewIds.tv_away_red)
        tvRedGuest?.setText(item?.away_red?.toString())

        val explain: View? = holder.getView(ViewIds.tv_explain)
        // Hidden when the explain text is null or empty; the text is still passed to the
        // ExpendTextView afterwards.
        explain?.setVisibility(if (!item?.explain.isNullOrEmpty()) View.VISIBLE else View.GONE)

        val itemExplain = holder.getView(ViewIds.tv_explain) as ExpendTextView?
        itemExplain?.setTvShowText(item?.explain)
    }

    /**
     * Fills a basketball row with state text, team names, ranks, odds, totals and per-quarter and
     * overtime scores. As in the football binder, state defaults to 0 for a null item while tag
     * stays null.
     */
    @SuppressLint("SetTextI18n")
    fun bindBasketItem(holder: BaseViewHolder, item: BallEntity?) {
        val state: Int = item?.state ?: 0
        val tag: Int? = item?.state

        holder.getView(ViewIds.layout_marquee).setSelected(true)
        val tvMatch = holder.getTextView(ViewIds.tv_league_name)
        tvMatch?.setText((item?.getLeagueName(getLanguage())))

        val tvColorLeague = holder.getTextView(ViewIds.tv_league_name)
        if (tvColorLeague != null) {
            var color: Int
            try {
                color = Color.parseColor(item?.color)
            } catch (e: Exception) {
                color = ContextCompat.getColor(context, ColorRes.league_default)
            }

            tvColorLeague.textColor = color
        }

        val matchTime: TextView? = holder.getTextView(ViewIds.tv_match_time)
        matchTime?.setText(TimeFormatUtils.formatHourMinute(item?.start_time_int ?: 0))

        val tvStage: TextView? = holder.getTextView(ViewIds.tv_match_state)
        // Live states 1 to 49 append surplus_time to the state text, e.g. state 3 with
        // surplus_time 5 shows the text for 3 followed by 5.
        tvStage?.setText(MatchStateText.getStateText(state) + (if ((state > 0) && state < 50) (item?.surplus_time.toString()) else ""))

        if (tvStage != null) {
            // 50 gets one fixed colour, 0 and -1 a fixed grey, and every other tag, null included,
            // gets basket_state_live.
            tvStage.textColor = (if (tag == 50)
                    Color.parseColor("#4A87CA")
                else (if ((tag == 0 || tag == -1))
                    (Color.parseColor("#B5B5B5"))
                else ContextCompat.getColor(context, ColorRes.basket_state_live)))
        }

        val surplusTime: TextView? = holder.getTextView(ViewIds.tv_state_flag)
        // Visible over the same 1 to 49 range that appends surplus_time above.
        surplusTime?.setVisibility(if ((state > 0) && (state < 50)) View.VISIBLE else View.GONE)

        val llBasketHome = holder.getView(ViewIds.layout_basket_home)
        // Both team layouts follow the single isBasketHomeAway setting together.
        llBasketHome.setVisibility(if (isBasketHomeAway()) View.VISIBLE else View.GONE)

        val llBasketGuest = holder.getView(ViewIds.layout_basket_away)
        llBasketGuest.setVisibility(if (isBasketHomeAway()) View.VISIBLE else View.GONE)

        val teamHome: TextView? = holder.getTextView(ViewIds.tv_home_name)
        teamHome?.setText((item?.getBasketHomeName(getLanguage())))

        val teamGuest: TextView? = holder.getTextView(ViewIds.tv_away_name)
        teamGuest?.setText((item?.getBasketAwayName(getLanguage())))

        val rankHome = holder.getTextView(ViewIds.tv_home_rank)
        rankHome?.setVisibility(
            if (isRankEnabled())
                (if (!(item?.home_rank.isNullOrEmpty())) View.VISIBLE else View.GONE)
            else View.GONE
        )

        val tvRankHome = holder.getTextView(ViewIds.tv_home_rank)
        // The bracketed text is always set, even while the view is hidden.
        tvRankHome?.setText(("[" + item?.home_rank + "]"))

        val rankAway = holder.getTextView(ViewIds.tv_away_rank)
        rankAway?.setVisibility(
            if (isRankEnabled())
                (if (!(item?.away_rank.isNullOrEmpty())) View.VISIBLE else View.GONE)
            else View.GONE
        )

        val tvRankAway = holder.getTextView(ViewIds.tv_away_rank)
        tvRankAway?.setText(("[" + item?.away_rank + "]"))

        val ivLive: View? = holder.getView(ViewIds.iv_live)
        ivLive?.setVisibility(if ((item != null && item.is_zb == 1)) View.VISIBLE else View.GONE)

        val tvHomeAsian: TextView? = holder.getTextView(ViewIds.tv_home_odds)
        // Odds are split by comparing strings with "0". "3.5" sorts above "0" and goes to the home
        // column. "-3.5" sorts below because '-' precedes '0', so it goes to the away column with
        // the minus removed, as "3.5". Null odds count as "0" and leave both columns blank.
        tvHomeAsian?.setText(if ((item?.odds ?: "0").compareTo("0") > 0) item?.odds else "")

        val tvAwayAsian: TextView? = holder.getTextView(ViewIds.tv_away_odds)
        tvAwayAsian?.setText(if ((item?.odds ?: "0").compareTo("0") < 0) item?.odds?.replace("-", "") else "")

        val tv_sum_points: TextView? = holder.getTextView(ViewIds.tv_score_summary)
        // Blank before the match starts (state 0). Otherwise it shows the difference and total
        // after their labels, e.g. 98 and 90 give 8 and 188.
        tv_sum_points?.setText(if ((item != null && item.state == 0)) "" else ("分差:" + ((item?.home_score ?: 0) - (item?.away_score ?: 0)) + "  总分:" + ((item?.home_score ?: 0)
                .plus((item?.away_score ?: 0)))))

        val tvHomeScore = holder.getTextView(ViewIds.tv_home_total)
        tvHomeScore?.setText((if ((item != null && item.state == 0)) "" else item?.home_score.toString()))

        val tvAwayScore = holder.getTextView(ViewIds.tv_away_total)
        tvAwayScore?.setText((if ((item != null && item.state == 0)) "" else item?.away_score.toString()))

        // Each quarter cell is blank only when the match is not started and that quarter is 0; a
        // non-zero score still shows at state 0.
        val tvHomeScore1 = holder.getTextView(ViewIds.tv_home_q1)
        tvHomeScore1?.setText((if ((item != null && (item.state == 0) && item.home_one_score == 0)) "" else item?.home_one_score.toString()))

        val tvHomeScore2 = holder.getTextView(ViewIds.tv_home_q2)
        tvHomeScore2?.setText((if ((item != null && (item.state == 0) && item.home_two_score == 0)) "" else item?.home_two_score.toString()))

        val tvHomeScore3 = holder.getTextView(ViewIds.tv_home_q3)
        tvHomeScore3?.setText((if ((item != null && (item.state == 0) && item.home_three_score == 0)) "" else item?.home_three_score.toString()))

        val tvHomeScore4 = holder.getTextView(ViewIds.tv_home_q4)
        tvHomeScore4?.setText((if ((item != null && (item.state == 0) && item.home_four_score == 0)) "" else item?.home_four_score.toString()))

        val tvHomeExtraScore = holder.getTextView(ViewIds.tv_home_overtime)
        // Sums the three overtime periods, e.g. 5, 3 and 0 show "8"; the cell is blank only at
        // state 0 with a zero sum.
        tvHomeExtraScore?.setText((if ((item != null && (item.state == 0) && (item.home_overtime_one_score + item.home_overtime_two_score + item.home_overtime_three_score) == 0)) "" else (((item?.home_overtime_one_score ?: 0) + (item?.home_overtime_two_score ?: 0) + (item?.home_overtime_three_score ?: 0)).toString())))

        val tvAwayScore1 = holder.getTextView(ViewIds.tv_away_q1)
        tvAwayScore1?.setText((if ((item != null && (item.state == 0) && item.away_one_score == 0)) "" else item?.away_one_score.toString()))

        val tvAwayScore2 = holder.getTextView(ViewIds.tv_away_q2)
        tvAwayScore2?.setText((if ((item != null && (item.state == 0) && item.away_two_score == 0)) "" else item?.away_two_score.toString()))

        val tvAwayScore3 = holder.getTextView(ViewIds.tv_away_q3)
        tvAwayScore3?.setText((if ((item != null && (item.state == 0) && item.away_three_score == 0)) "" else item?.away_three_score.toString()))

        val tvAwayScore4 = holder.getTextView(ViewIds.tv_away_q4)
        tvAwayScore4?.setText((if ((item != null && (item.state == 0) && item.away_four_score == 0)) "" else item?.away_four_score.toString()))

        val tvAwayExtraScore = holder.getTextView(ViewIds.tv_away_overtime)
        tvAwayExtraScore?.setText((if ((item != null && item.state == 0 && (item.away_overtime_one_score + item.away_overtime_two_score + item.away_overtime_three_score) == 0)) "" else (((item?.away_overtime_one_score ?: 0) + (item?.away_overtime_two_score ?: 0) + (item?.away_overtime_three_score ?: 0)).toString())))

        val remark: View? = holder.getView(ViewIds.tv_remark)
        remark?.setVisibility(if (!(item?.remark.isNullOrEmpty())) View.VISIBLE else View.GONE)

        val remarkText = holder.getView(ViewIds.tv_remark) as ExpendTextView?
        remarkText?.setTvShowText(item?.remark)
    }

    /**
     * Returns null both for a null list and for an out-of-range position, because the index
     * exception is caught.
     */
    fun getEntity(position: Int): BallEntity? {
        try {
            return entities?.get(position)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * The tag saved here is the position that onClick later reports. bindExtraInfo runs for every
     * row, even when the entity is null or its type is neither 1 nor 2, in which case only that
     * hook fills the basketball layout.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val entity = getEntity(position)
        holder.itemView.setTag(position)
        if (entity != null && entity.type == 1) {
            bindFootballItem(holder, getEntity(position))
        } else if (entity != null && entity.type == 2) {
            bindBasketItem(holder, getEntity(position))
        }
        bindExtraInfo(holder, entity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // viewTypeBall inflates the football layout and any other value the basketball layout.
        // attachToRoot is false because RecyclerView attaches the row itself.
        val holder: BaseViewHolder =
            BaseViewHolder(if ((viewType == viewTypeBall)) LayoutInflater.from(parent.getContext()).inflate(
                LayoutIds.item_football_score,
                parent,
                false
            ) else LayoutInflater.from(
                parent.getContext()
            ).inflate(LayoutIds.item_basketball_score, parent, false))
        // One shared listener serves all rows; rows are told apart only by the position tag set in
        // onBindViewHolder.
        holder.itemView.setOnClickListener(this)
        return holder
    }

    override fun getItemCount(): Int {
        return if ((entities != null)) entities!!.size else 0
    }

    override fun getItemViewType(position: Int): Int {
        val entity = getEntity(position)
        // A null entity or any type other than 1 yields viewTypeOther.
        return if (entity != null && entity.type == viewTypeBall) viewTypeBall else viewTypeOther
    }

    /**
     * Reports position 0 when the tag is missing or is not an Int, since the failed cast is
     * swallowed.
     */
    override fun onClick(v: View?) {
        if (onItemClickListener != null) {
            var position = 0
            try {
                position = v?.getTag() as Int
            } catch (e: Exception) {
            }
            onItemClickListener!!.onItemClick(v, position)
        }
    }

    /**
     * Subclass hook that runs after the built-in binding on every bind; both holder and item may
     * be null.
     */
    abstract fun bindExtraInfo(holder: BaseViewHolder?, item: BallEntity?)

    /**
     * Receives the clicked row view and the position taken from its tag.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }
}
