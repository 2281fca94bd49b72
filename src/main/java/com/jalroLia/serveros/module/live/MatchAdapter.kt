/*
 * Binds each scheduled match row under the anchor header, showing live state or start time, team
 * logos and names, and a league label. The label's color comes from the item. BaseItemAdapter
 * supplies the list, header handling and view holder, and convert is called once per visible item.
 * Because rows are reused, every branch sets each property explicitly so no value lingers from the
 * previous item.
 */
package com.jalroLia.serveros.module.live

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.entity.LiveInfoBean as LiveDetailsBean
import app.base.ColorRes
import app.base.DrawableIds
import app.base.DrawableRes
import app.base.ViewIds
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.TimeFormatUtils

class MatchAdapter(context: Context, id: Int, list: ArrayList<LiveDetailsBean>, head: View?) :
    BaseItemAdapter<LiveDetailsBean>(context, id, list, head) {

    override fun convert(helper: BaseViewHolder, item: LiveDetailsBean) {
        // A positive state means the match is live: red text with the live icon. Zero or below
        // shows the formatted start_time_int in the secondary color with no icon.
        helper.getTextView(ViewIds.tvMatchState).text =
            if (item.state > 0) "直播中" else TimeFormatUtils.formatShortDateTime(item.start_time_int)
        helper.getTextView(ViewIds.tvMatchState).setTextColor(
            if (item.state > 0) ContextCompat.getColor(context, ColorRes.liveRed) else ContextCompat.getColor(context, ColorRes.textSecondary)
        )
        if (item.state > 0) {
            helper.getTextView(ViewIds.tvMatchState).setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, DrawableRes.liveIcon),
                null,
                null,
                null
            )
        } else {
            // Clearing the drawables here is needed because a recycled row may still carry the
            // live icon from an earlier live item.
            helper.getTextView(ViewIds.tvMatchState).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
        }
        // The placeholder follows tournament_type: "1" and "2" get their own logos, and any other
        // value, null included, gets the default logo.
        Glide.with(context)
            .load(item.home_logo)
            .apply(RequestOptions().placeholder(if (item.tournament_type == "1") DrawableIds.logoTournament1 else if (item.tournament_type == "2") DrawableIds.logoTournament2 else DrawableIds.logoDefault))
            .into(helper.getImageView(ViewIds.ivHomeLogo))
        // Falls back to home_name_zh when home_team_zh is null. The away name has no such
        // fallback.
        helper.getTextView(ViewIds.tvHomeTeam).text = item.home_team_zh ?: item.home_name_zh
        Glide.with(context)
            .load(item.away_logo)
            .apply(RequestOptions().placeholder(if (item.tournament_type == "1") DrawableIds.logoTournament1 else if (item.tournament_type == "2") DrawableIds.logoTournament2 else DrawableIds.logoDefault))
            .into(helper.getImageView(ViewIds.ivAwayLogo))
        helper.getTextView(ViewIds.tvAwayTeam).text = item.away_team_zh
        helper.getTextView(ViewIds.tvLeague).text = item.league_name_zh
        try {
            // A null or unparsable color throws here. Control then skips the tinted background,
            // clears any earlier one and sets the fallback text color.
            helper.getTextView(ViewIds.tvLeague).setTextColor(Color.parseColor(item.color))
            helper.getTextView(ViewIds.tvLeague).background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                val originalColor = try {
                    Color.parseColor(item.color)
                } catch (_: Exception) {
                    Color.parseColor("#00000000")
                }
                // The background reuses the league color's RGB at alpha 50 of 255. For example, a
                // color of #3366FF gives argb(50, 0x33, 0x66, 0xFF), a faint tint behind the
                // same-colored text.
                setColor(
                    Color.argb(
                        50,
                        Color.red(originalColor),
                        Color.green(originalColor),
                        Color.blue(originalColor)
                    )
                )
                val cornerRadius = CommonUtils.helper.dpToPx(context,5f)
                // The pairs run top-left, top-right, bottom-right, bottom-left, so only the
                // top-left and bottom-right corners get the 5dp radius.
                cornerRadii = floatArrayOf(
                    cornerRadius,
                    cornerRadius,
                    0f,
                    0f,
                    cornerRadius,
                    cornerRadius,
                    0f,
                    0f,
                )
            }
        } catch (e: Exception) {
            helper.getTextView(ViewIds.tvLeague).background = null
            helper.getTextView(ViewIds.tvLeague).setTextColor(Color.parseColor("#FE802D"))
        }
    }

}
