/*
 * Binds match rows of a league table. Each row shows the time, team names in the language stored
 * in preferences, both logos, a status label and a colored score. state decides the display: below
 * -1 or 0 means not started, -1 means finished and positive means live, with on_time shown as
 * minutes. Finished matches and live states of 3 or more also show the half score.
 */
package app.league.table

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import app.base.ColorRes
import app.base.DrawableIds
import app.base.ViewIds
import app.score.adapter.BaseViewHolder
import app.util.DateFormatter
import app.util.PrefsUtil
import com.bumptech.glide.Glide
import com.jalroLia.serveros.core.adapter.BaseQuickAdapter
import com.jalroLia.serveros.entity.league.LeagueData

class TournamentAdapter(context: Context, data: MutableList<LeagueData.TournamentEntity>, layoutResId: Int, header: View, footer: View) :
    BaseQuickAdapter<LeagueData.TournamentEntity, BaseViewHolder>(context, layoutResId, data, header, footer) {

    val mContext = context

    override fun convert(holder: BaseViewHolder, item: LeagueData.TournamentEntity) {
        val position = holder.adapterPosition
        val layoutLabel: View = holder.getView(ViewIds.llTop)
        // Only the row at adapter position 1 shows llTop. Every other row hides it explicitly, so
        // recycled holders do not keep a visible label.
        val isVisible = position == 1
        layoutLabel.visibility = if (isVisible) View.VISIBLE else View.GONE

        holder.getTextView(ViewIds.tvMatchTime).text =
            DateFormatter.formatTimestamp(item.match_time_int.toLong(), "MM-dd HH:mm")
        holder.getTextView(ViewIds.tvHomeName).text = getHomeName(item)
        holder.getTextView(ViewIds.tvAwayName).text = getAwayName(item)

        // The default team logo is shown while the image loads and again if loading fails.
        Glide.with(mContext).load(item.home_logo).placeholder(DrawableIds.teamLogoDefault).error(DrawableIds.teamLogoDefault).into(holder.getImageView(ViewIds.ivHomeLogo))
        Glide.with(mContext).load(item.away_logo).placeholder(DrawableIds.teamLogoDefault).error(DrawableIds.teamLogoDefault).into(holder.getImageView(ViewIds.ivAwayLogo))

        var status = ""
        var color: Int = ColorRes.stateNotStarted
        // Worked cases: state -3 or 0 gives the not-started label in the default color. -1 gives
        // the finished label and color. 2 with on_time 37 gives "37'" in the live color.
        when {
            item.state < -1 || item.state == 0 -> {
                status = "未开"
            }
            item.state == -1 -> {
                status = "完场"
                color = ColorRes.stateFinished
            }
            else -> {
                status = "${item.on_time}'"
                color = ColorRes.stateLive
            }
        }

        holder.getTextView(ViewIds.tvMatchState).text = status
        holder.getTextView(ViewIds.tvMatchState).setTextColor(mContext.resources.getColor(color))

        // 比赛未开始
        if (item.state <= 0 && item.state != -1) {
            holder.getTextView(ViewIds.tvScore).text = "VS"
            return
        }

        val score = "${item.home_score}:${item.away_score}"
        val periodScore = "(${item.home_score_up}:${item.away_score_up})"

        // 构建分数显示
        val spannableString = if (item.state == -1 || item.state >= 3) {
            val tempString = score + periodScore
            SpannableStringBuilder(tempString).apply {
                setSpan(
                    ForegroundColorSpan(mContext.resources.getColor(if (item.state == -1) ColorRes.stateFinished else ColorRes.stateLive)),
                    tempString.indexOf(score), score.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(mContext.resources.getColor(ColorRes.scoreHalf)),
                    tempString.indexOf(periodScore), tempString.indexOf(periodScore) + periodScore.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            SpannableStringBuilder(score).apply {
                // score.indexOf(score) is always 0, so the live color spans the whole score.
                setSpan(
                    ForegroundColorSpan(mContext.resources.getColor(ColorRes.stateLive)),
                    score.indexOf(score), score.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }

        holder.getTextView(ViewIds.tvScore).text = spannableString
    }

    /**
     * Reads match_language on every call. 0 uses home_name_zh. 1 and 2 use home_name_zht or
     * home_name_sb, falling back to home_name_zh when that value is null or empty. Any other value
     * uses home_name_zh.
     */
    fun getHomeName(entity: LeagueData.TournamentEntity): String {
        return when (PrefsUtil.getInt(mContext, "match_language", 0)) {
            0 -> entity.home_name_zh
            1 -> if (TextUtils.isEmpty(entity.home_name_zht)) entity.home_name_zh else entity.home_name_zht
            2 -> if (entity.home_name_sb.isNullOrEmpty()) entity.home_name_zh else entity.home_name_sb
            else -> entity.home_name_zh
        }
    }

    /**
     * Same language rule as getHomeName, applied to the away fields.
     */
    fun getAwayName(entity: LeagueData.TournamentEntity): String {
        return when (PrefsUtil.getInt(mContext, "match_language", 0)) {
            0 -> entity.away_name_zh
            1 -> if (TextUtils.isEmpty(entity.away_name_zht)) entity.away_name_zh else entity.away_name_zht
            2 -> if (entity.away_name_sb.isNullOrEmpty()) entity.away_name_zh else entity.away_name_sb
            else -> entity.away_name_zh
        }
    }
}
