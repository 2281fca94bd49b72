/*
 * Builds a vertical column with a round team logo above a one-line name, and setInfo fills it with
 * the team whose id equals the bean's next_team. A null bean hides the whole view. A bean whose
 * next_team matches neither team id shows the placeholder logo and the placeholder name. Sizes are
 * converted from dp using the display density when the view is constructed.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.DrawableIds
import com.jalroLia.serveros.entity.BattleMatchBean
import com.bumptech.glide.Glide
import app.util.CommonUtils.Companion as ScreenUtils
import com.bumptech.glide.load.resource.bitmap.CircleCrop

class AgainstTeamView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {
    private val nameText: TextView
    private val logo: ImageView

    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        logo = ImageView(context)
        // The logo is 21dp square with a 2dp top margin, turned into pixels by hand; at density 3
        // this gives 63 by 63 px with a 6 px margin.
        addView(
            logo, LayoutParams(
                (21f * context.resources.displayMetrics.density).toInt(),
                (21f * context.resources.displayMetrics.density).toInt()
            ).apply {
                topMargin = (2f * context.resources.displayMetrics.density).toInt()
            }
        )
        nameText = TextView(context).apply {
            // The name uses 9sp text on one centred line in a fixed dark grey.
            textSize = 9f
            maxLines = 1
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#333333"))
        }
        // The name width is a quarter of the screen width, for example 270 px on a 1080 px wide
        // screen, so long names are cut to one line within it.
        addView(nameText, LayoutParams(
            ScreenUtils.getScreenWidth(context) / 4,
            LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = (2f * context.resources.displayMetrics.density).toInt()
        })
    }

    fun setInfo(data: BattleMatchBean?) {
        visibility = if (data == null) View.GONE else View.VISIBLE
        // The home id is checked first, so when both ids equal next_team the home team is shown.
        // With a null bean both the subject and the home id are null, so the home branch runs
        // while the view is already hidden.
        when (data?.next_team) {
            data?.home_team_id -> {
                Glide.with(context).load(data?.home_logo).transform(CircleCrop()).placeholder(DrawableIds.teamPlaceholder)
                    .into(logo)
                nameText.text = data?.home_name_zh
            }

            data?.away_team_id -> {
                Glide.with(context).load(data?.away_logo).transform(CircleCrop()).placeholder(DrawableIds.teamPlaceholder)
                    .into(logo)
                nameText.text = data?.away_name_zh
            }

            else -> {
                nameText.text = "待定"
                logo.setImageResource(DrawableIds.teamPlaceholder)
            }
        }
    }
}
