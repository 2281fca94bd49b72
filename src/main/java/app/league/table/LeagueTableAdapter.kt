/*
 * Binds league table rows for LeagueAdapter. Title rows get column headers, and other rows get one
 * team's figures. The values of type and cate choose the columns: type 1 shows points and draws,
 * type 2 shows streak, losses and win rate, and type 2 with cate 1 swaps goals for a win-margin
 * difference. The group label and its line are shown only where the group name changes from the
 * previous entry in data. The previous entry is found through the row index stored in
 * itemView.tag.
 */
package app.league.table

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import app.base.ColorRes
import app.base.DrawableIds
import app.base.ViewIds
import app.score.adapter.BaseViewHolder
import app.score.adapter.LeagueAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.entity.CateBean
import com.jalroLia.serveros.entity.league.LeagueData
import com.jalroLia.serveros.widget.leagueData.LeagueRankView
import com.jalroLia.serveros.widget.leagueData.LeagueTypeView
import kotlin.math.abs

/**
 * data is kept here as well as passed to the base, so that alliance lookups and previous-row
 * comparisons can read the full list.
 */
class LeagueTableAdapter(
    private val context: Context,
    layoutHead: Int,
    layoutContent: Int,
    private val data: List<LeagueData.LeagueEntity>?,
    headView: View?,
    footView: View?,
    private val type: CateBean,
    private val cate: CateBean
) : LeagueAdapter(context, layoutHead, layoutContent, data, headView, footView) {

    @SuppressLint("SetTextI18n")
    override fun bindItem(helper: BaseViewHolder, entity: LeagueData.LeagueEntity?) {
        // A null entity is not a title, so it falls into the content branch.
        if (entity?.isTitle() == true) {
            helper.getView(ViewIds.tv_title_total).visibility = if (type.getValue() == 2 && cate.getValue() == 1) View.GONE else View.VISIBLE
            // Under type 2, the rank header gets fixed text and the team header gets the entity's
            // comments-size text; under other types these are swapped, and the rank header is
            // tinted with the highlight color.
            helper.getTextView(ViewIds.tv_title_rank).text = if (type.getValue() == 2) "排行" else entity.getCommentsSize()
            helper.getTextView(ViewIds.tv_title_team).text = if (type.getValue() == 2) entity.getCommentsSize() else "球队"
            helper.getTextView(ViewIds.tv_title_rank).setTextColor(if (type.getValue() == 2) Color.BLACK else ContextCompat.getColor(context, ColorRes.highlight))
            helper.getTextView(ViewIds.tv_title_points).text = if (type.getValue() == 2) "近况" else "积分"
            helper.getTextView(ViewIds.tv_title_score).text = if (type.getValue() == 2 && cate.getValue() == 1) "胜场差" else "进/失"
            helper.getTextView(ViewIds.tv_title_win_rate).text = if (type.getValue() == 2) "胜率" else "负"
            helper.getTextView(ViewIds.tv_title_draw).text = if (type.getValue() == 2) "负" else "平"
            // These header choices mirror the cells below: win rate is hidden only when both cate
            // and type are 2.
            helper.getTextView(ViewIds.tv_title_win_rate).visibility = if (cate.getValue() == 2 && type.getValue() == 2) View.GONE else View.VISIBLE
        } else {
            helper.getView(ViewIds.tv_total).visibility = if (type.getValue() == 2 && cate.getValue() == 1) View.GONE else View.VISIBLE
            
            // Only ranks 1, 2 and 3 qualify; a null entity or ranking gives false.
            val shouldShowIcon = entity?.getRanking() == 1 ||
                    entity?.getRanking() == 2 ||
                    entity?.getRanking() == 3

            val rankView = helper.getView(ViewIds.rank_view)
            val rankTextView = helper.getTextView(ViewIds.tv_rank)

            // The rank badge appears only for a top-three team when both type and cate are 1, with
            // white text on it; in every other case it is hidden and the text uses the normal rank
            // color.
            if (!shouldShowIcon || type.getValue() != 1 || cate.getValue() != 1) {
                rankView?.visibility = View.GONE
                rankTextView?.setTextColor(ContextCompat.getColor(context, ColorRes.rank_text))
            } else {
                rankTextView?.setTextColor(Color.WHITE)
                rankView?.visibility = View.VISIBLE
            }

            (rankView as LeagueRankView?)?.setRank(entity?.getRanking())
            rankTextView?.text = entity?.getRanking().toString()

            helper.getTextView(ViewIds.tv_team_name)?.text = entity?.getTeam_name()
            // With type 1 this cell shows points; with any other type it shows the streak, where a
            // null state counts as 0 and gives "-".
            helper.getTextView(ViewIds.tv_points)?.text = if (type.getValue() == 1) {
                entity?.getIntegral().toString()
            } else {
                formatStreak(entity?.getState() ?: 0)
            }

            helper.getTextView(ViewIds.tv_total)?.text = entity?.getTotal_count().toString()
            helper.getTextView(ViewIds.tv_win)?.text = entity?.getWin_count().toString()
            // The draw column shows draws for type 1 and losses otherwise; the win-rate column
            // shows the win rate (or "-" if null) for type 2 and losses for type 1, which matches
            // the headers set above.
            helper.getTextView(ViewIds.tv_draw)?.text =
                if (type.getValue() == 1) entity?.getDraw_count().toString()
                else entity?.getLose_count().toString()
            helper.getTextView(ViewIds.tv_win_rate)?.text =
                if (type.getValue() == 2) entity?.getWin_rate() ?: "-"
                else entity?.getLose_count().toString()

            helper.getTextView(ViewIds.tv_win_rate).visibility =
                if (cate.getValue() == 2 && type.getValue() == 2)
                    View.GONE else View.VISIBLE

            // The cast requires each holder's tag to be an Int index into data; getGradeVisibility
            // reads data[index - 1] with it.
            val index = helper.itemView.tag as Int

            // For type 2 with cate 1, the difference is measured against the first entry in data
            // with the same alliance name; every other case shows goals for and against.
            helper.getTextView(ViewIds.tv_score)?.text = if (type.getValue() == 2 && cate.getValue() == 1) {
                val vs = findEntityByAlliance(entity!!.getAlliance_name())
                computeScoreDiff(entity, vs)
            } else {
                "${entity?.getGet_score()}/${entity?.getLose_score()}"
            }

            // The placeholder is shown while loading and again if the load fails.
            Glide.with(context)
                .load(entity?.getTeam_logo())
                .apply(RequestOptions()
                    .placeholder(DrawableIds.team_logo_placeholder)
                    .error(DrawableIds.team_logo_placeholder))
                .into(helper.getImageView(ViewIds.iv_team_logo))

            // When both color strings are null or empty, the bar is the highlight color for a
            // promoted team (value 1) and white otherwise.
            helper.getView(ViewIds.view_grade_color).setBackgroundColor(
                if (entity?.getGrade_color().isNullOrEmpty() && entity?.getColor().isNullOrEmpty()) {
                    if (entity?.getIs_promoted() == 1) ContextCompat.getColor(context, ColorRes.highlight) else Color.WHITE
                } else {
                    try {
                        // grade_color wins whenever it is non-null, even if empty. Only the exact
                        // lowercase "#ff0000" maps to the highlight resource; other strings are
                        // parsed, and a parse failure (such as an empty grade_color) falls back to
                        // white.
                        if ((entity?.getGrade_color() ?: entity?.getColor()) == "#ff0000") {
                            ContextCompat.getColor(context, ColorRes.highlight)
                        } else {
                            Color.parseColor(if (entity!!.getGrade_color() == null) entity.getColor() else entity.getGrade_color())
                        }
                    } catch (e: Exception) {
                        Color.WHITE
                    }
                }
            )

            // The label key is the grade league name for type 1 with cate 1, the group name for
            // type 1 otherwise, and the round name for other types; the same key feeds
            // getGradeVisibility below.
            helper.getTextView(ViewIds.tv_league_type).text = if (type.getValue() == 1) {
                if (cate.getValue() == 1) entity?.getGrade_league_name()
                else entity?.getLeague_group_name()
            } else {
                entity?.getRound_name()
            }

            (helper.getTextView(ViewIds.tv_league_type) as LeagueTypeView)?.run {
                // setBgColor takes a string, so the highlight int is masked to RGB and formatted;
                // for example, 0xFF112233 becomes "#112233". Any other value is passed on
                // unparsed.
                setBgColor(
                    try {
                        if ((entity?.getGrade_color() ?: entity?.getColor()) == "#ff0000") {
                            // 将颜色资源转为 #RRGGBB 字符串
                            String.format("#%06X", ContextCompat.getColor(context, ColorRes.highlight) and 0xffffff)
                        } else run {
                            if (entity?.getGrade_color() == null) entity?.getColor()
                            else entity.getGrade_color()
                        }
                    } catch (e: Exception) {
                        run {
                            if (entity?.getGrade_color() == null) entity?.getColor()
                            else entity.getGrade_color()
                        }
                    }
                )
            }

            helper.getTextView(ViewIds.tv_league_type).visibility = getGradeVisibility(
                if (type.getValue() == 1) {
                    if (cate.getValue() == 1) entity?.getGrade_league_name()
                    else entity?.getLeague_group_name()
                } else {
                    entity?.getRound_name()
                },
                index
            )

            // The separator line follows the label's visibility.
            helper.getView(ViewIds.view_league_type_line).visibility = helper.getTextView(ViewIds.tv_league_type).visibility
            helper.getView(ViewIds.view_league_type_line).setBackgroundColor(
                try {
                    if ((entity?.getGrade_color() ?: entity?.getColor()) == "#ff0000") {
                        ContextCompat.getColor(context, ColorRes.highlight)
                    } else {
                        Color.parseColor(
                            if (entity?.getGrade_color() == null) entity?.getColor()
                            else entity.getGrade_color()
                        )
                    }
                } catch (e: Exception) {
                    // Unlike the grade bar, a parse failure here falls back to the highlight color
                    // rather than white.
                    ContextCompat.getColor(context, ColorRes.highlight)
                }
            )
        }
    }

    /**
     * Returns the first match in list order, or null when data is null or nothing matches.
     */
    private fun findEntityByAlliance(allianceName: String): LeagueData.LeagueEntity? {
        return data?.find { it.getAlliance_name() == allianceName }
    }

    // 分组名为空或与上一项相同时隐藏分组标签
    private fun getGradeVisibility(roundName: String?, index: Int): Int {
        // Any failure, such as null data or an index past the end, hides the label.
        return try {
            if (roundName.isNullOrEmpty()) {
                View.GONE
            } else if (index - 1 < 0) {
                View.VISIBLE
            } else {
                // The previous row's key must come from the same type and cate branch as the
                // caller's key; otherwise the comparison would mix different fields.
                val previousRoundName = if (type.getValue() == 1) {
                    if (cate.getValue() == 1) data!![index - 1].getGrade_league_name()
                    else data!![index - 1].getLeague_group_name()
                } else {
                    data!![index - 1].getRound_name()
                }
                if (previousRoundName == roundName) View.GONE else View.VISIBLE
            }
        } catch (e: Exception) {
            View.GONE
        }
    }

    /**
     * The count is the absolute value of state, and the sign picks the suffix: 3 gives a
     * three-game winning streak, −2 a two-game losing streak, and 0 gives "-".
     */
    private fun formatStreak(state: Int): String {
        return when {
            state == 0 -> "-"
            else -> "${abs(state)}${if (state > 0) "连胜" else "连败"}"
        }
    }

    /**
     * The result is half the difference between the two win-minus-loss margins, as a float string.
     * For example, vs at 10–2 and entity at 6–4 give (8 − 2) / 2 = "3.0".
     */
    private fun computeScoreDiff(entity: LeagueData.LeagueEntity, vs: LeagueData.LeagueEntity?): String {
        if (vs == null) return "0"
        // A team matched to itself by equals, or a missing rival, reads "0".
        if (entity == vs) return "0"
        return ((vs.getWin_count() - vs.getLose_count() - (entity.getWin_count() - entity.getLose_count())) / 2f).toString()
    }
}
