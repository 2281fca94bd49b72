/*
 * Shows a ranked table of league players, sorted by one statistic at a time and chosen through a
 * row of header views. The list shown is rebuilt from the stored members on every sort. Each sort
 * updates the sort mode, re-marks the selected header, clears the shared list and refills it with
 * a title row plus the top entries. The adapter reads the sort mode when it binds a row, so the
 * mode must be set before the adapter is notified. setData loads new members and resets the view
 * to the goal ranking; showLoading and the retry callback handle the loading and error states.
 */
package com.jalroLia.serveros.widget.leagueData

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import app.score.adapter.BaseTitleAdapter
import app.score.adapter.BaseViewHolder as ItemViewHolder
import com.jalroLia.serveros.entity.BaseTitleData
import com.jalroLia.serveros.entity.league.LeagueMemberData
import androidx.core.view.children
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * A constraint layout that inflates its own content and lets a caller feed it data through setData
 * and a retry callback through setNetErrorRetry.
 */
class LeaguePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    /**
     * This is the adapter's backing list, passed in once and after that only changed in place. Any
     * change must be followed by a notify call.
     */
    private val listHolder by lazy { mutableListOf<BaseTitleData>() }
    /**
     * Holds the key of the active statistic, from 0 to 11, matching the header tags and the cases
     * in bindItem.
     */
    private var sortMode = 0
    private var retryAction: (() -> Unit)? = null
    /**
     * Holds the list as last passed to setData, unsorted. Each re-sort starts from it, and it is
     * null after an empty or null load.
     */
    private var members: List<LeagueMemberData>? = null
    private val adapter by lazy {
        object : BaseTitleAdapter(context,
            LayoutIds.Q2,
            LayoutIds.P2,
            listHolder) {
            /**
             * Title rows are skipped here. Every other row is cast to a member and given two
             * logos, a name and a value for the current sort mode.
             */
            override fun bindItem(helper: ItemViewHolder, data: BaseTitleData?) {
                if (data?.isTitle != true) {
                    val t = data as LeagueMemberData
                    // Shows the row view's tag as text. A null tag would show the string "null".
                    helper.getTextView(ViewIds.xi).text =
                        helper.itemView.tag.toString()
                    // Glide shows the placeholder while loading and the same drawable on failure,
                    // so a missing logo still leaves an image.
                    Glide.with(context)
                        .load(t.player_logo)
                        .apply(RequestOptions()
                            .placeholder(DrawableIds.A)
                            .error(DrawableIds.A))
                        .into(helper.getImageView(ViewIds.A5))
                    Glide.with(context)
                        .load(t.team_logo)
                        .apply(RequestOptions()
                            .placeholder(DrawableIds.l0)
                            .error(DrawableIds.l0))
                        .into(helper.getImageView(ViewIds.g5))
                    helper.getTextView(ViewIds.ni).text = t.player_name ?: "-"
                    // The value column shows the statistic of the current sort mode
                    helper.getTextView(ViewIds.Xi).text = when (sortMode) {
                        // Shows total goals with the penalty count in brackets. For example, 5
                        // goals and 2 penalty goals show as "7(2)", while 5 goals and no penalties
                        // show as "5".
                        0 -> {
                            "${t.goals + t.penalty_goals}${if (t.penalty_goals > 0) "(${t.penalty_goals})" else ""}"
                        }
                        1 -> {
                            "${t.assist}"
                        }
                        2 -> {
                            "${t.key_pass}"
                        }
                        3 -> {
                            "${t.shots}"
                        }
                        4 -> {
                            "${t.shots_target}"
                        }
                        5 -> {
                            "${t.offsides}"
                        }
                        6 -> {
                            "${t.total_pass}"
                        }
                        7 -> {
                            "${t.pass_suc}"
                        }
                        8 -> {
                            "${t.interception}"
                        }
                        9 -> {
                            "${t.clearance}"
                        }
                        10 -> {
                            "${t.fouls}"
                        }
                        11 -> {
                            "${t.red}"
                        }

                        else -> {
                            ""
                        }
                    }
                }
            }
        }
    }

    init {
        LayoutInflater.from(context)
            .inflate(LayoutIds.p4, this)
        // Marks the goal header as selected from the start. This matches setData's sortMode of 0
        // and makes a first click on it do nothing.
        findViewById<TextView>(ViewIds.Cf).isSelected = true
        findViewById<RecyclerView>(ViewIds.p9).adapter = adapter
        findViewById<TextView>(ViewIds.Cf).setOnClickListener {
            onDefaultSortClick(it)
        }
        findViewById<TextView>(ViewIds.Vc).setOnClickListener {
            onAssistSortClick(it)
        }
        findViewById<TextView>(ViewIds.Mg).setOnClickListener {
            onKeyPassSortClick(it)
        }
        findViewById<TextView>(ViewIds.kj).setOnClickListener {
            onShotsSortClick(it)
        }
        findViewById<TextView>(ViewIds.lj).setOnClickListener {
            onShotsTargetSortClick(it)
        }
        findViewById<TextView>(ViewIds.Wh).setOnClickListener {
            onOffsidesSortClick(it)
        }
        findViewById<TextView>(ViewIds.Rj).setOnClickListener {
            onTotalPassSortClick(it)
        }
        findViewById<TextView>(ViewIds.ji).setOnClickListener {
            onPassSuccessSortClick(it)
        }
        findViewById<TextView>(ViewIds.Gg).setOnClickListener {
            onInterceptionSortClick(it)
        }
        findViewById<TextView>(ViewIds.Zd).setOnClickListener {
            onClearanceSortClick(it)
        }
        findViewById<TextView>(ViewIds.uf).setOnClickListener {
            onFoulsSortClick(it)
        }
        findViewById<TextView>(ViewIds.Hi).setOnClickListener {
            onRedCardSortClick(it)
        }
        // Clicking the v2 frame, the same view that showLoading shows, runs the retry callback.
        findViewById<View>(ViewIds.v2).setOnClickListener {
            onRetryClick(it)
        }
    }

    private fun onDefaultSortClick(lParam: View) {
        // Clicking the header that is already selected does nothing, so the list is not rebuilt
        // for no reason.
        if (!lParam.isSelected) {
            // This reloads members through setData, which re-sorts by goals with a limit of 30.
            // When members is null, it only clears the list and shows the empty image.
            setData(members)
            findViewById<LinearLayout>(ViewIds.y9).run {
                children
                    .forEach {
                        it.isSelected = it.tag.toString() == "0"
                    }
            }
            // The header loop above and this assignment also cover the null case, where setData's
            // empty branch changes neither of them.
            sortMode = 0
        }
    }

    private fun onClearanceSortClick(lParam: View) {
        if (!lParam.isSelected) {
            applySort(9, 20) {
                it.clearance
            }
        }
    }

    private fun onFoulsSortClick(lParam: View) {
        if (!lParam.isSelected) {
            applySort(10, 20) {
                it.fouls
            }
        }
    }

    private fun onRedCardSortClick(lParam: View) {
        if (!lParam.isSelected) {
            applySort(11, 20) {
                it.red
            }
        }
    }

    /**
     * This does nothing if setNetErrorRetry has not been called yet.
     */
    private fun onRetryClick(lParam: View) {
        retryAction?.invoke()
    }

    private fun onAssistSortClick(lParam: View) {
        if (!lParam.isSelected) {
            // The assist ranking keeps 30 rows. Every other statistic sort keeps 20.
            applySort(1, 30) {
                it.assist
            }
        }
    }

    private fun onKeyPassSortClick(lParam: View) {
        if (!lParam.isSelected) {
            applySort(2, 20) {
                it.key_pass
            }
        }
    }

    private fun onShotsSortClick(lParam: View) {
        if (!lParam.isSelected) {
            applySort(3, 20) {
                it.shots
            }
        }
    }

    private fun onShotsTargetSortClick(lParam: View) {
        if (!lParam.isSelected) {
            applySort(4, 20) {
                it.shots_target
            }
        }
    }

    private fun onOffsidesSortClick(lParam: View) {
        if (!lParam.isSelected) {
            applySort(5, 20) {
                it.offsides
            }
        }
    }

    private fun onTotalPassSortClick(lParam: View) {
        if (!lParam.isSelected) {
            applySort(6, 20) {
                it.total_pass
            }
        }
    }

    private fun onPassSuccessSortClick(lParam: View) {
        if (!lParam.isSelected) {
            applySort(7, 20) {
                it.pass_suc
            }
        }
    }

    private fun onInterceptionSortClick(lParam: View) {
        if (!lParam.isSelected) {
            applySort(8, 20) {
                it.interception
            }
        }
    }
    /**
     * This shows the v2 frame. The next setData call always hides it again.
     */
    public fun showLoading(){
        findViewById<FrameLayout>(ViewIds.v2).visibility = View.VISIBLE
    }
    @SuppressLint("NotifyDataSetChanged")
    public fun setData(list: List<LeagueMemberData>?) {
        findViewById<FrameLayout>(ViewIds.v2).visibility = View.GONE
        // A null or empty list clears the table, shows the v5 image and drops the stored members,
        // so later sort clicks produce an empty list.
        if (list.isNullOrEmpty()) {
            listHolder.clear()
            adapter.notifyDataSetChanged()
            findViewById<ImageView>(ViewIds.v5).visibility = View.VISIBLE
            members = null
        } else {
            // sortMode must be reset before the header loop, because the loop compares each tag
            // against it.
            sortMode = 0
            findViewById<LinearLayout>(ViewIds.y9).run {
                children
                    .forEach {
                        it.isSelected = it.tag.toString() == sortMode.toString()
                    }
            }
            findViewById<ImageView>(ViewIds.v5).visibility = View.GONE
            // Only the reference is kept. sortedWith returns a new list, so later sorts never
            // reorder members.
            members = list
            listHolder.clear()
            adapter.notifyDataSetChanged()
            // The title row always comes first. The adapter's title check skips it when binding.
            listHolder.add(BaseTitleData(true))
            list.sortedWith { o1, o2 ->
                compareByGoals(o1, o2)
            }.let {
                // For example, 45 members give a title row plus the top 30 by goals, for 31
                // entries.
                if (it.size > 30) {
                    listHolder.addAll(it.subList(0, 30))
                } else {
                    listHolder.addAll(it)
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * A later call replaces the callback stored earlier.
     */
    fun setNetErrorRetry(retryFun: () -> Unit) {
        retryAction = retryFun
    }

    // Descending by total goals (including penalties); ties go to more non-penalty goals
    private fun compareByGoals(o1: LeagueMemberData, o2: LeagueMemberData): Int {
        // For example, A has 3 goals and 1 penalty goal and B has 4 goals and none. Both totals
        // are 4, so the result is 4 − 3 = 1, which puts B ahead of A.
        return if (o1.goals + o1.penalty_goals == o2.goals + o2.penalty_goals) {
            o2.goals - o1.goals
        } else {
            (o2.goals + o2.penalty_goals) - (o1.goals + o1.penalty_goals)
        }
    }

    /**
     * Re-ranks the stored members in descending order by the selector and keeps the first count of
     * them. The sort is stable, so ties keep their order from members.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun applySort(
        sortKey: Int,
        count: Int,
        selector: ((LeagueMemberData) -> Int)
    ) {
        // Selects the header whose tag text equals sortKey and clears all others. A child without
        // a tag gives "null" and is never selected.
        findViewById<LinearLayout>(ViewIds.y9).run {
            children
                .forEach {
                    it.isSelected = it.tag.toString() == sortKey.toString()
                }
        }
        // This is set before the notify calls below, so rebound rows show the new statistic.
        sortMode = sortKey
        listHolder.clear()
        adapter.notifyDataSetChanged()
        // When members is null, the block is skipped, and the list stays empty with no title row.
        members?.sortedWith(compareByDescending(selector))?.run {
            listHolder.add(BaseTitleData(true))
            // For example, 45 members sorted by shots with a count of 20 give a title row plus the
            // first 20 entries. With 12 members, all 12 are added.
            if (this.size > count) {
                listHolder.addAll(this.subList(0, count))
            } else {
                listHolder.addAll(this)
            }
            adapter.notifyDataSetChanged()
        }
    }
}
