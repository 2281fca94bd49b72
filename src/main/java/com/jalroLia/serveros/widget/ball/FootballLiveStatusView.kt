/*
 * Shows a match timeline made of team logos, a progress layer whose width follows the match
 * minute, and event icons placed along separate home and away rows by minute. setData loads the
 * logos and clears both rows. It then re-adds filtered events and sizes the progress layer from
 * state and on_time, while addLiveEvent appends a single event. Each position is a percentage of
 * the progress container's measuredWidth, treating minutes as 0 to 100. Calls made before layout
 * therefore see width 0 and place everything at the start.
 */
package com.jalroLia.serveros.widget.ball

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jalroLia.serveros.entity.FootBallLiveData
import com.jalroLia.serveros.entity.FootBallLiveData.TLiveData
import com.jalroLia.serveros.widget.CustomRoundImageView

import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class FootballLiveStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(LayoutIds.viewFootballLiveStatus, this)
    }

    fun addLiveIcon(parent: ViewGroup, data: TLiveData, time: Int) {
        val imageView = ImageView(context)
        // Any kind not listed falls back to the generic event icon.
        val res = when (data.kind) {
            1 -> DrawableIds.iconLiveEvent
            2 -> DrawableIds.iconLiveKind2
            3 -> DrawableIds.iconLiveKind3
            16 -> DrawableIds.iconLiveKind16
            else -> DrawableIds.iconLiveEvent
        }
        imageView.setImageResource(res)
        // Each icon is a 14dp square, vertically centred in its row.
        val dp = FrameLayout.LayoutParams(
            (14f * context.resources.displayMetrics.density).toInt(),
            (14f * context.resources.displayMetrics.density).toInt()
        )
        // The margin puts the icon's centre on the minute. Minute 45 in a 400px container at
        // density 2 gives 0.45*400 - 14 = 166px.
        var width = ((time.toFloat() / 100f) * findViewById<ConstraintLayout>(ViewIds.progressContainer).measuredWidth -
                7f * context.resources.displayMetrics.density).toInt()
        dp.gravity = Gravity.CENTER_VERTICAL
        // The margin is clamped to 0 through container width minus 7dp, so early or overtime
        // minutes stay within reach of the bar.
        if (width < 0) {
            width = 0
        } else if (width > (findViewById<ConstraintLayout>(ViewIds.progressContainer).measuredWidth - 7f * context.resources.displayMetrics.density)) {
            width = (findViewById<ConstraintLayout>(ViewIds.progressContainer).measuredWidth - 7f * context.resources.displayMetrics.density).toInt()
        }
        dp.marginStart = width
        parent.addView(imageView, dp)
    }

    fun setProgressWidth(percent: Int, last: Int? = null) {
        val bgLayoutParams = findViewById<ViewFootLayer>(ViewIds.progressLayer).layoutParams
        // Sets the layer width to a percentage of the container; 50 in a 400px container gives
        // 200px.
        bgLayoutParams.width = ((percent.toFloat() / 100f) * findViewById<ConstraintLayout>(ViewIds.progressContainer).measuredWidth).toInt()
        findViewById<ViewFootLayer>(ViewIds.progressLayer).layoutParams = bgLayoutParams
    }

    fun addLiveEvent(data: TLiveData) {
        // isHome 0 goes to the away row and 1 to the home row. Any other value is ignored, as is a
        // time that fails toInt.
        if (data.isHome == 0) {
            val minute = try {
                data.time.toInt()
            } catch (e: Exception) {
                -1
            }
            if (minute == -1) {
                return
            }
            addLiveIcon(findViewById<FrameLayout>(ViewIds.linearAwayContainer), data, data.time.toInt())
        } else if (data.isHome == 1) {
            val minute = try {
                data.time.toInt()
            } catch (e: Exception) {
                -1
            }
            if (minute == -1) {
                return
            }
            addLiveIcon(findViewById<FrameLayout>(ViewIds.linearHomeContainer), data, data.time.toInt())
        }
    }

    /**
     * Null data leaves the view unchanged.
     */
    fun setData(data: FootBallLiveData.FootDataBase?) {
        if (data != null) {
            Glide.with(context.applicationContext).load(data.home_logo)
                .apply(RequestOptions().placeholder(DrawableIds.defaultTeamLogo))
                .into(findViewById<CustomRoundImageView>(ViewIds.imageHomeLogo))
            Glide.with(context.applicationContext).load(data.away_logo)
                .apply(RequestOptions().placeholder(DrawableIds.defaultTeamLogo))
                .into(findViewById<CustomRoundImageView>(ViewIds.imageAwayLogo))
            // Clearing both rows first stops repeated setData calls from stacking duplicate icons.
            findViewById<FrameLayout>(ViewIds.linearHomeContainer).removeAllViews()
            findViewById<FrameLayout>(ViewIds.linearAwayContainer).removeAllViews()
            // Home icons come only from even and away icons only from tlive. Both lists are
            // limited to kinds 1, 2, 3 and 16 and skip entries whose time is not an integer.
            data.even?.filter {
                it.isHome == 1 && (it.kind == 1 || it.kind == 2 || it.kind == 3 || it.kind == 16)
            }?.forEach {
                val tmp = try {
                    it.time.toInt()
                } catch (e: Exception) {
                    -1
                }
                if (tmp != -1) {
                    addLiveIcon(findViewById<FrameLayout>(ViewIds.linearHomeContainer), it, tmp)
                }
            }
            data.tlive?.filter {
                it.isHome == 0 && (it.kind == 1 || it.kind == 2 || it.kind == 3 || it.kind == 16)
            }?.forEach {
                val tmp = try {
                    it.time.toInt()
                } catch (e: Exception) {
                    -1
                }
                if (tmp != -1) {
                    addLiveIcon(findViewById<FrameLayout>(ViewIds.linearAwayContainer), it, tmp)
                }
            }
            // State -1 fills the whole bar and state 2 fixes it at 45%. Any other positive state
            // uses on_time as a percentage. State 0 and other negative states leave the width as
            // it was.
            if (data.state > 0 || data.state == -1) {
                val bgLayoutParams = findViewById<ViewFootLayer>(ViewIds.progressLayer).layoutParams
                bgLayoutParams.width = if (data.state == -1) {
                    findViewById<ConstraintLayout>(ViewIds.progressContainer).measuredWidth
                } else if (data.state == 2) {
                    //中场
                    (0.45f * findViewById<ConstraintLayout>(ViewIds.progressContainer).measuredWidth).toInt()
                } else {
                    try {
                        ((data.on_time.toInt().toFloat() / 100f) * findViewById<ConstraintLayout>(ViewIds.progressContainer).measuredWidth).toInt()
                    } catch (e: Exception) {
                        // A non-numeric on_time equal to the half-time text gives 45%; any other
                        // non-numeric on_time gives 0.
                        if (data.on_time == "中场") {
                            (0.45f * findViewById<ConstraintLayout>(ViewIds.progressContainer).measuredWidth).toInt()
                        } else {
                            0
                        }
                    }
                }
                findViewById<ViewFootLayer>(ViewIds.progressLayer).layoutParams = bgLayoutParams
            }
        }
    }
}
