/*
 * Shows a league either as a standings table or as a match list in one RecyclerView, switching
 * between a rank adapter and a tournament adapter that share the same header view (rules and
 * remark) and footer view (bracket/group view). Callers pass the category, match time and name
 * through setLeagueInfo, then push data through setLeagueData, setBattleData, setExterData and
 * setRemark; the category stored by setLeagueInfo changes how standings are grouped and what is
 * sent when a match is opened. Standings are first built into standList and only copied into
 * rankList, the list the rank adapter reads, for certain categories, view modes or the simple
 * flag. Pull-to-refresh and the retry button only call back into functions the caller registered,
 * and showEmptyState/showContentState switch between the error layout and the content layout.
 */
package com.jalroLia.serveros.widget.leagueData

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.LayoutIds
import app.base.ViewIds
import app.league.table.LeagueTableAdapter
import app.league.table.TournamentAdapter
import app.score.adapter.LeagueAdapter
import com.jalroLia.serveros.entity.BaseTitleData
import com.jalroLia.serveros.entity.BattleMatchData
import com.jalroLia.serveros.entity.BattleMatchExterData
import com.jalroLia.serveros.entity.CateBean
import com.jalroLia.serveros.entity.league.LeagueData
import com.jalroLia.serveros.module.match.MatchActivity
import java.util.Calendar

@SuppressLint("SetTextI18n")
class LeagueIntegralView : ConstraintLayout {


    /**
     * Passed to the footer's bindMatchData in setBattleData; it is only set through setLeagueInfo,
     * so it stays 0 until that call.
     */
    private var matchTime = 0L
    private var leagueName: String? = null
    private var currentAgainstCallback: ((floor: Int) -> Unit)? = null;
    private var netErrorRetryCallback: (() -> Unit)? = null;
    private var refreshCallback: (() -> Unit)? = null;

    /**
     * 排名
     */
    private val rankListLazy = lazy { mutableListOf<LeagueData.LeagueEntity>() }
    /**
     * The rank adapter keeps this same list instance, so it is changed in place with clear/addAll
     * and never reassigned.
     */
    private val rankList by rankListLazy
    private val tournamentListLazy = lazy { mutableListOf<LeagueData.TournamentEntity>() }
    /**
     * Shared the same way with the tournament adapter, which is why setLeagueData clears and
     * refills it instead of replacing it.
     */
    private val tournamentList by tournamentListLazy

    /**
     * Category of the last standings response, taken from data.cate when is_rank is 1.
     */
    private val rankCate = CateBean(1)
    /**
     * Category chosen by the caller in setLeagueInfo; it starts at 1 until that call.
     */
    private val currentCate = CateBean(1)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        LayoutInflater.from(context).inflate(LayoutIds.leagueIntegralView, this)

        // Inflated with the RecyclerView as parent but not attached, so the views get layout
        // params for that parent; both adapters receive the same header and footer views.
        this.headerView = LayoutInflater.from(context).inflate(LayoutIds.leagueIntegralRule, findViewById(ViewIds.recyclerView), false)
        this.footerView = LayoutInflater.from(context).inflate(LayoutIds.leagueIntegralGroup, findViewById(ViewIds.recyclerView), false)
        this.tournamentAdapter = TournamentAdapter(
            context,
            tournamentList,
            LayoutIds.itemLeagueTournament,
            footerView,
            headerView
        )
        this.rankAdapter = LeagueTableAdapter(
            context, LayoutIds.itemLeagueRank, LayoutIds.itemLeagueRankTitle,
            rankList, footerView, headerView, currentCate,
            rankCate
        )
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = this.rankAdapter
        findViewById<TextView>(ViewIds.retryView).setOnClickListener {
            netErrorRetryCallback?.invoke()
        }
        this.tournamentAdapter.setOnItemClickListener { view, position ->
            tournamentList.getOrNull(position)?.let {
                // match_time_int is treated as seconds: 1_700_000_000 becomes 1_700_000_000_000 ms
                // for comparison with Calendar millis.
                val time = tournamentList[position].match_time_int * 1000L
                val calendar = Calendar.getInstance()
                // Going back 15 days from an early day of the year gives a day number below 1,
                // which a lenient Calendar rolls back into the previous year.
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 15)
                val preTime = calendar.timeInMillis
                val calendar2 = Calendar.getInstance()
                calendar2.set(Calendar.DAY_OF_YEAR, calendar2.get(Calendar.DAY_OF_YEAR) + 15)
                val futureTime = calendar2.timeInMillis

                // Only matches within 15 days before or after today can be opened
                if (time in preTime..futureTime) {
                    // The id, the caller's category and the match state are passed as extras;
                    // outside the window a tap does nothing.
                    context.startActivity(
                        Intent(context, MatchActivity::class.java).putExtra("id", it.tournament_id.toString()).putExtra("type", currentCate.value.toString()).putExtra("state", it.state)
                    )
                }

            }
        }
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener {
            refreshCallback?.invoke()
        }
    }


    /**
     * -1 means no mode has been chosen yet; setLeagueData checks for 1 to decide whether to fill
     * rankList.
     */
    private var viewMode = -1

    @SuppressLint("NotifyDataSetChanged")
    fun setViewMode(mode: Int) {
        viewMode = mode
        when (mode) {
            0 -> {
                rankList.clear()
                footerView.findViewById<LeagueGroupAgainstView>(ViewIds.groupAgainstView).visibility =
                    View.VISIBLE
                rankAdapter.notifyDataSetChanged()
            }

            1 -> {
                rankList.clear()
                // standList must already have been built by setLeagueData, otherwise the table
                // stays empty.
                rankList.addAll(standList)
                footerView.findViewById<LeagueGroupAgainstView>(ViewIds.groupAgainstView).visibility =
                    View.GONE
                rankAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Shows the network error layout and hides the content; it also stops the refresh spinner so
     * it does not keep spinning behind the error.
     */
    fun showEmptyState() {
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
        findViewById<LinearLayout>(ViewIds.contentLayout).visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.netErrorLayout).visibility = View.VISIBLE
    }

    /**
     * Reattaches and refreshes the tournament adapter only when a TournamentAdapter is already
     * shown; while standings are displayed it does nothing, and any exception is ignored.
     */
    fun refreshTournamentList() {
        try {
            findViewById<RecyclerView>(ViewIds.recyclerView)?.let {
                if (it.adapter is TournamentAdapter) {
                    it.adapter = tournamentAdapter
                    tournamentAdapter.notifyDataSetChanged()
                }
            }
        } catch (_: Exception) {
        }
    }

    fun setCurrentAgainst(function: (Int) -> Unit) {
        currentAgainstCallback = function
    }

    /**
     * A null or empty payload hides the footer bracket view; otherwise it is shown and given the
     * data.
     */
    fun setExterData(data: BattleMatchExterData?) {
        if (null == data) {
            footerView.findViewById<LeagueGroupAgainstView>(ViewIds.groupAgainstView).visibility = View.GONE
        }
        data?.let {
            if (it.data.isNullOrEmpty()) {
                footerView.findViewById<LeagueGroupAgainstView>(ViewIds.groupAgainstView).visibility = View.GONE
            } else {
                footerView.findViewById<LeagueGroupAgainstView>(ViewIds.groupAgainstView).visibility =
                    View.VISIBLE
                footerView.findViewById<LeagueGroupAgainstView>(ViewIds.groupAgainstView).bindExterData(it)
            }
        }
    }

    fun setNetErrorRetry(retryFun: () -> Unit) {
        netErrorRetryCallback = retryFun
    }

    fun setRefresh(function: () -> Unit) {
        refreshCallback = function
    }

    lateinit var headerView: View
    lateinit var footerView: View

    /**
     * Replacing newlines with <br> keeps the line breaks, because HTML parsing merges plain
     * newlines into spaces; a null or empty remark shows "-".
     */
    fun setRemark(remark: String?) {
        try {
            headerView.findViewById<TextView>(ViewIds.remarkText).text = if (remark.isNullOrEmpty()) {
                "-"
            } else {
                Html.fromHtml(remark.replace("\n", "<br>"))
            }
        } catch (_: Exception) {
        }
    }

    fun setBattleData(data: BattleMatchData?, simple: Boolean) {
        if (null == data) {
            footerView.findViewById<LeagueGroupAgainstView>(ViewIds.groupAgainstView).visibility = View.GONE
        }
        data?.let {
            // The footer is hidden only when all four knockout rounds are null or empty.
            if (it.quarterfinals.isNullOrEmpty() && it.first_round.isNullOrEmpty() && it.semifinals.isNullOrEmpty() && it.finals.isNullOrEmpty()) {
                footerView.findViewById<LeagueGroupAgainstView>(ViewIds.groupAgainstView).visibility = View.GONE
            } else {
                footerView.findViewById<LeagueGroupAgainstView>(ViewIds.groupAgainstView).visibility =
                    if (simple) View.GONE else View.VISIBLE
                footerView.findViewById<LeagueGroupAgainstView>(ViewIds.groupAgainstView)
                    .bindMatchData(currentCate.value, it, matchTime)
            }
        }
    }

    /**
     * Holds the built standings, including group title rows, so that setViewMode(1) can copy it
     * into rankList later.
     */
    private var standList: MutableList<LeagueData.LeagueEntity> = arrayListOf()

    private var rankAdapter: LeagueAdapter

    private var tournamentAdapter: TournamentAdapter

    @SuppressLint("NotifyDataSetChanged")
    fun setLeagueData(data: LeagueData, simple: Boolean) {
        findViewById<FrameLayout>(ViewIds.netErrorLayout).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
        if (data.is_rank == 1) {
            rankCate.value = data.cate
            data.stand?.let { stand ->

                standList.clear()
                // Grouping is used when either the response category or the caller's category is
                // 2; otherwise rows are added flat and the column title row is shown.
                if (data.cate == 2 || currentCate.value == 2) {
                    footerView.findViewById<ConstraintLayout>(ViewIds.rankTitleLayout).visibility = View.GONE

                    //生成组名分组信息
                    val groupNameMap = mutableMapOf<String?, MutableList<LeagueData.LeagueEntity>>()
                    stand.forEach {
                        // The group key is the alliance name only when the caller's category is 2
                        // and the response category is 1; every other case uses group_name.
                        val groupName = if (currentCate.value == 1) {
                            it.group_name
                        } else {
                            if (rankCate.value == 1) {
                                it.alliance_name
                            } else {
                                it.group_name
                            }
                        }
                        // The map keeps insertion order, so groups appear in order of first
                        // appearance: rows with groups A, B, A give [title A, A1, A2, title B,
                        // B1].
                        if (!groupNameMap.containsKey(groupName)) {
                            groupNameMap[groupName] = mutableListOf()
                        }
                        groupNameMap[groupName]?.add(it)
                    }
                    groupNameMap.forEach { group ->
                        standList.add(LeagueData.LeagueEntity().apply {
                            // A title row is a normal entity with isTitle set; its label is stored
                            // in commentsSize.
                            isTitle = true
                            // When both categories are 2, the label puts the round name of the
                            // group's first row in front of the key.
                            commentsSize = if (currentCate.value == 2 && rankCate.value == 2) {
                                try {
                                    "${group.value[0].round_name}${group.key}"
                                } catch (_: Exception) {
                                    group.key
                                }
                            } else {
                                group.key
                            }
                        })
                        standList.addAll(group.value)
                    }
                } else {
                    footerView.findViewById<ConstraintLayout>(ViewIds.rankTitleLayout).visibility = View.VISIBLE
                    standList.addAll(stand)
                }
            } ?: return

            // Otherwise rankList is left unchanged and the rows wait in standList until
            // setViewMode(1) is called.
            if (currentCate.value == 1 || viewMode == 1 || simple) {
                rankList.clear()
                rankList.addAll(standList)
            }
            findViewById<RecyclerView>(ViewIds.recyclerView).adapter = rankAdapter
            // With no rows, the column title row in the footer is hidden.
            if (rankList.isEmpty()) {
                footerView.findViewById<ConstraintLayout>(ViewIds.rankTitleLayout).visibility = View.GONE
            }
        } else {
            tournamentList.clear()
            data.match?.let {
                // A null or empty match list leaves tournamentList empty.
                if (it.isNotEmpty()) tournamentList.addAll(it)
            }
            findViewById<RecyclerView>(ViewIds.recyclerView).adapter = tournamentAdapter

            if (tournamentList.isEmpty()) {
                footerView.findViewById<ConstraintLayout>(ViewIds.rankTitleLayout).visibility = View.GONE
            }
        }
    }

    /**
     * It should be called before setLeagueData and setBattleData, because both read currentCate
     * and setBattleData also reads matchTime.
     */
    fun setLeagueInfo(cate: Int, matchTime: Long, leagueName: String?) {
        this.currentCate.value = cate
        this.matchTime = matchTime
        this.leagueName = leagueName
        // A null name still shows the rule title text with an empty prefix.
        headerView.findViewById<TextView>(ViewIds.ruleTitleText).text = leagueName.orEmpty() + "赛事规则"
    }

    /**
     * The reverse of showEmptyState: the error layout is hidden and the content is shown.
     */
    fun showContentState() {
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
        findViewById<FrameLayout>(ViewIds.netErrorLayout).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.contentLayout).visibility = View.VISIBLE
    }
}
