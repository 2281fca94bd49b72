/*
 * Shows the user's level card and a checklist of point tasks. initViews binds the five task rows
 * with placeholder text, using 7 in the two multi-day titles and no ticks, then initListeners
 * requests get_user behind a progress layer. A reply with code 200 and points info goes to
 * bindLevelInfo. That method picks a colour set from the level, loads the level icon by name and
 * fills in the progress and points. It also rebinds the multi-day titles with the server's
 * max_day_point and ticks each task the user has met.
 */
package com.jalroLia.serveros.module.user

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.UserPointsInfo
import com.jalroLia.serveros.entity.user.UserInfoData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.GradientProgressBar
import com.jalroLia.serveros.widget.LevelTaskView
import com.jalroLia.serveros.widget.MultipleLayout
import app.base.ViewIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.DrawableIds
import app.base.ColorRes
import app.base.callback.ObjectCallback
import org.jetbrains.anko.backgroundResource

class UserLevelDetailAct : BaseAct() {

    override fun getLayoutId() = LayoutIds.activity_user_level_detail

    override fun initViews() {
        setStatusBarDarkMode(true)
        // Placeholders until the server reply arrives; if the request fails they stay as bound
        // here.
        findViewById<LevelTaskView>(ViewIds.taskLogin)
            .bind(
                DrawableIds.ic_task_login,
                getString(StringIds.string_task_login_title),
                getString(StringIds.string_task_login_desc),
                false
            )
        findViewById<LevelTaskView>(ViewIds.taskLive)
            .bind(
                DrawableIds.ic_task_live,
                getString(StringIds.string_task_live_title),
                getString(StringIds.string_task_live_desc),
                false
            )
        findViewById<LevelTaskView>(ViewIds.taskLiveChat)
            .bind(
                DrawableIds.ic_task_live_chat,
                getString(StringIds.string_task_live_chat_title),
                getString(StringIds.string_task_live_chat_desc),
                false
            )
        // 7 fills the title's format argument until bindLevelInfo replaces it with max_day_point.
        findViewById<LevelTaskView>(ViewIds.task7DayChat)
            .bind(
                DrawableIds.ic_task_7day_chat,
                getString(StringIds.string_task_7day_chat_title, 7),
                getString(StringIds.string_task_7day_chat_desc),
                false
            )
        findViewById<LevelTaskView>(ViewIds.task7DayLive)
            .bind(
                DrawableIds.ic_task_7day_live,
                getString(StringIds.string_task_7day_live_title, 7),
                getString(StringIds.string_task_7day_live_desc),
                false
            )
    }

    override fun initListeners() {
        loadUserInfo()
    }

    override fun initData() {
        // Null-safe lookup, so a layout without btnBack simply gets no close handler.
        findViewById<RelativeLayout?>(ViewIds.btnBack)?.setOnClickListener { onCloseClick(it) }
    }

    private fun onCloseClick(view: View) = finish()

    private fun loadUserInfo() {
        findViewById<MultipleLayout?>(ViewIds.multipleLayout)?.showProgress()
        OkClientHelper.get(
            this,
            "get_user",
            UserInfoData::class.java,
            object : ObjectCallback {
                // Only hides progress. Response data is handled in onSuccess.
                override fun onError(entry: Any?) {
                    // The placeholder task rows from initViews remain after a failure.
                    findViewById<MultipleLayout?>(ViewIds.multipleLayout)?.showContent()
                }

                override fun onSuccess(entry: Any?) {
                    val data = entry as UserInfoData
                    // A non-200 code or missing points info leaves the placeholders in place and
                    // only hides progress.
                    if (data.code == 200) {
                        val userData = data.data
                        if (userData != null && userData.userPointsInfo != null) {
                            showLevelInfo(userData.userPointsInfo)
                        }
                    }
                    findViewById<MultipleLayout?>(ViewIds.multipleLayout)?.showContent()
                }
            }
        )
    }

    private fun showLevelInfo(info: UserPointsInfo) {
        bindLevelInfo(info)
    }

    private fun bindLevelInfo(info: UserPointsInfo?) {
        // The reply can arrive after the activity has been destroyed, so binding is skipped then,
        // as it is for a null info.
        if (info == null || isDestroyed()) return

        val level = info.user_point_level
        // Resolves the icon by name, so level 12 looks up mipmap icon_lv_12. getIdentifier returns
        // 0 when no such resource exists, and in that case the icon is hidden.
        val levelImageResId = resources.getIdentifier("icon_lv_" + level, "mipmap", packageName)
        if (levelImageResId != 0) {
            findViewById<ImageView>(ViewIds.ivLevelIcon).setImageResource(levelImageResId)
        } else {
            findViewById<ImageView>(ViewIds.ivLevelIcon).visibility = View.GONE
        }

        // Levels map to six colour sets in steps of five: 1..5 gets set 1, 6..10 gets set 2, and
        // so on up to 26..30 with set 6. Example: level 12 falls in 11..15 and gets set 3. Level
        // 0, negatives and anything above 30 fall through to set 1.
        if (level in 1..5) {
            findViewById<LinearLayout>(ViewIds.llCard).backgroundResource = DrawableIds.bg_level_card_1
            findViewById<ImageView>(ViewIds.ivLevelPic).backgroundResource = DrawableIds.bg_level_pic_1
            findViewById<GradientProgressBar>(ViewIds.pbLevel).setPbBgColor(resources.getColor(ColorRes.level_progress_bg_1))
        } else if (level in 6..10) {
            findViewById<LinearLayout>(ViewIds.llCard).backgroundResource = DrawableIds.bg_level_card_2
            findViewById<ImageView>(ViewIds.ivLevelPic).backgroundResource = DrawableIds.bg_level_pic_2
            findViewById<GradientProgressBar>(ViewIds.pbLevel).setPbBgColor(resources.getColor(ColorRes.level_progress_bg_2))
        } else if (level in 11..15) {
            findViewById<LinearLayout>(ViewIds.llCard).backgroundResource = DrawableIds.bg_level_card_3
            findViewById<ImageView>(ViewIds.ivLevelPic).backgroundResource = DrawableIds.bg_level_pic_3
            findViewById<GradientProgressBar>(ViewIds.pbLevel).setPbBgColor(resources.getColor(ColorRes.level_progress_bg_3))
        } else if (level in 16..20) {
            findViewById<LinearLayout>(ViewIds.llCard).backgroundResource = DrawableIds.bg_level_card_4
            findViewById<ImageView>(ViewIds.ivLevelPic).backgroundResource = DrawableIds.bg_level_pic_4
            findViewById<GradientProgressBar>(ViewIds.pbLevel).setPbBgColor(resources.getColor(ColorRes.level_progress_bg_4))
        } else if (level in 21..25) {
            findViewById<LinearLayout>(ViewIds.llCard).backgroundResource = DrawableIds.bg_level_card_5
            findViewById<ImageView>(ViewIds.ivLevelPic).backgroundResource = DrawableIds.bg_level_pic_5
            findViewById<GradientProgressBar>(ViewIds.pbLevel).setPbBgColor(resources.getColor(ColorRes.level_progress_bg_5))
        } else if (level in 26..30) {
            findViewById<LinearLayout>(ViewIds.llCard).backgroundResource = DrawableIds.bg_level_card_6
            findViewById<ImageView>(ViewIds.ivLevelPic).backgroundResource = DrawableIds.bg_level_pic_6
            findViewById<GradientProgressBar>(ViewIds.pbLevel).setPbBgColor(resources.getColor(ColorRes.level_progress_bg_6))
        } else {
            findViewById<LinearLayout>(ViewIds.llCard).backgroundResource = DrawableIds.bg_level_card_1
            findViewById<ImageView>(ViewIds.ivLevelPic).backgroundResource = DrawableIds.bg_level_pic_1
            findViewById<GradientProgressBar>(ViewIds.pbLevel).setPbBgColor(resources.getColor(ColorRes.level_progress_bg_1))
        }

        findViewById<GradientProgressBar>(ViewIds.pbLevel).setProgress(
            info.user_point_level_percent * 100 / 100
        )
        // Shows current points and the points still needed for the next level, both passed to the
        // format as strings.
        findViewById<TextView>(ViewIds.tvPoints).text = getString(
            StringIds.string_points_to_next_level,
            info.user_points.toString(),
            info.user_point_to_next_level.toString()
        )
        // The same max_day_point fills these titles and is the threshold for the three counted
        // tasks below.
        findViewById<LevelTaskView>(ViewIds.task7DayChat)
            .bind(
                DrawableIds.ic_task_7day_chat,
                getString(StringIds.string_task_7day_chat_title, info.max_day_point),
                getString(StringIds.string_task_7day_chat_desc),
                false
            )
        findViewById<LevelTaskView>(ViewIds.task7DayLive)
            .bind(
                DrawableIds.ic_task_7day_live,
                getString(StringIds.string_task_7day_live_title, info.max_day_point),
                getString(StringIds.string_task_7day_live_desc),
                false
            )
        // Checked states are set after the rebinding above, so these rows end with the values
        // computed here whatever bind applies. Login and room entry come straight from server
        // flags.
        findViewById<LevelTaskView>(ViewIds.taskLogin).setChecked(info.isIs_check_login)
        findViewById<LevelTaskView>(ViewIds.taskLive).setChecked(info.isIs_enter_room)
        // Counted tasks tick once the count reaches max_day_point. Example: with max_day_point 7,
        // a count of 5 stays unticked and a count of 7 ticks.
        findViewById<LevelTaskView>(ViewIds.taskLiveChat).setChecked(
            info.send_room_msg >= info.max_day_point
        )
        findViewById<LevelTaskView>(ViewIds.task7DayChat).setChecked(
            info.send_msg_day >= info.max_day_point
        )
        findViewById<LevelTaskView>(ViewIds.task7DayLive).setChecked(
            info.enter_room_day >= info.max_day_point
        )
    }
}
