/*
 * Feeds an expandable list: each entry of data is a match day (a group), and its list holds that
 * day's matches (the children), all looked up by position. A group row joins the date and week. A
 * child row shows the league, the teams, a clock or state name, the score or "VS" and the users'
 * nicknames. Tapping a match closes any open live room and starts a new one with the match's ids,
 * its state and its first user entry.
 */
package app.base.core.score.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import app.util.MatchStateText
import com.jalroLia.serveros.entity.live.LiveListData
import com.jalroLia.serveros.module.live.LiveActivity
import org.jetbrains.anko.internals.AnkoInternals
import org.lorletix.cytrituu.R

/**
 * Match list of BallListView: one group per match day (date and week), one child per match.
 * Tapping a match opens its live room with the first stream of the match.
 */
class ScoreAdapter(
    private val context: Context,
    private val data: List<LiveListData.LiveMatchEntity>
) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int = data.size

    /**
     * A day whose list is null counts as having zero matches, so it expands to nothing.
     */
    override fun getChildrenCount(groupPosition: Int): Int = data[groupPosition].list?.size ?: 0

    override fun getGroup(groupPosition: Int): LiveListData.LiveMatchEntity = data[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): LiveListData.LiveBean =
        data[groupPosition].list[childPosition]

    /**
     * Ids are plain positions and hasStableIds is false, so rows are not tracked by identity
     * across data changes.
     */
    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // The group layout's root must be a TextView, because the view is cast to one below.
        // listOfNotNull drops a missing date or week, so a date with no week prints alone, with no
        // trailing space.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_score_group, parent, false)
        val group = getGroup(groupPosition)
        (view as TextView).text = listOfNotNull(group.date, group.week).joinToString(" ")
        return view
    }

    override fun getChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?
    ): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_score_child, parent, false)
        val bean = getChild(groupPosition, childPosition)
        view.findViewById<TextView>(R.id.tv_score_league).text = bean.league_name_zh
        view.findViewById<TextView>(R.id.tv_score_home).text = bean.home_team_zh
        view.findViewById<TextView>(R.id.tv_score_away).text = bean.away_team_zh
        // Running matches (state above 0) show the clock, others the state name.
        view.findViewById<TextView>(R.id.tv_score_state).text =
            if (bean.state > 0 && !bean.on_time.isNullOrEmpty()) bean.on_time else MatchStateText.stateName(bean.state)
        // State 0 shows "VS" instead of a score. For example, state 0 gives "VS", and state 2 with
        // scores 1 and 0 gives "1:0".
        view.findViewById<TextView>(R.id.tv_score_value).text =
            if (bean.state == 0) "VS" else "${bean.home_score}:${bean.away_score}"
        // Null nicknames are skipped, and a null users list leaves the line empty.
        view.findViewById<TextView>(R.id.tv_score_users).text =
            bean.users?.mapNotNull { it.nickname }?.joinToString(", ") ?: ""
        view.setOnClickListener {
            // Whatever live room is open is closed before the new one starts. A match with no
            // users passes null as the data extra.
            LiveActivity.getInstance()?.closeActivity()
            AnkoInternals.internalStartActivity(
                context, LiveActivity::class.java, arrayOf(
                    "id" to bean.tournament_id,
                    "type" to bean.tournament_type,
                    "state" to bean.state,
                    "data" to bean.users?.firstOrNull()
                )
            )
        }
        return view
    }
}
