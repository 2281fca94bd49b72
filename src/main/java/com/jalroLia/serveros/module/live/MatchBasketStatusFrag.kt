/*
 * Shows one basketball match's live page: a header with per-quarter, overtime and total scores
 * plus team stat bars, and a single RecyclerView that switches between a text-live feed and a
 * per-player statistics table. loadData(0) fetches the feed and match scores into footData,
 * allLiveList and filteredLiveList; loadData(1) fetches the lineups into lineupData. EventBus
 * pushes then patch those same objects in place and redraw only the affected header parts. The
 * empty-state and tab-bar checks act only once both isTextLoaded and isLineupLoaded are true.
 * filterState picks which period's entries filteredLiveList holds, and it is kept in step between
 * the period bar in the list and the pinned copy that appears after the list scrolls past the
 * header.
 */
package com.jalroLia.serveros.module.live

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.jalroLia.serveros.entity.BasketLeaguePlayerBean
import com.jalroLia.serveros.entity.BasketTechStatisticsData
import com.jalroLia.serveros.entity.FootBallLiveData
import com.jalroLia.serveros.module.match.MatchActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.BasketTabUnitView
import com.jalroLia.serveros.widget.BasketTechStatisticHeadView
import com.jalroLia.serveros.widget.BasketUnitView
import com.jalroLia.serveros.widget.CircleImageView
import com.jalroLia.serveros.widget.ControllableHorizontalScrollView
import com.jalroLia.serveros.widget.HorizontalScrollbarView
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.TechStatisticsFootView
import com.jalroLia.serveros.widget.ball.BallBasketRateView
import com.jalroLia.serveros.widget.ball.BasketLeagureScoreView

import app.base.ColorRes
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import f.o.a.basket.BasketStatsAdapter
import app.base.frag.LazyBaseFragment
import app.base.frag.AppConfig
import app.score.adapter.BaseItemAdapter
import app.event.MatchJsonInfo
import app.event.ForegroundEvent
import app.event.LiveDataEvent
import app.live.odds.StatusListener
import app.base.callback.ObjectCallback
import app.util.CommonUtils
import app.util.LogUtils as LogUtil
import app.main.core.util.NetworkListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onScrollChange

/**
 * Also a StatusListener: onStatusChanged reloads both data sets whenever the host reports this
 * page as visible.
 */
class MatchBasketStatusFrag : LazyBaseFragment(), StatusListener {

    /**
     * Appended to both request URLs. While it is still null, both event handlers accept pushes for
     * any tournament, because their id check needs a non-null matchId to reject anything.
     */
    private var matchId: String? = null
    /**
     * Built in initView over filteredLiveList, so every change to that list must be followed by a
     * notify on this adapter.
     */
    private lateinit var liveAdapter:  BaseItemAdapter<FootBallLiveData.TLiveData>

    /**
     * The included top layout that holds every score column and stat bar. It is assigned in
     * initListener; code that can run earlier guards with isInitialized.
     */
    private lateinit var headView: View
    private var lastState: Int = 0
    /**
     * Snapshot from the last successful text request. Score pushes write into its fields and then
     * recompute the header from it. While it is null, pushed field values are dropped and
     * updateBasketTab does nothing.
     */
    private var footData: FootBallLiveData.FootDataBase? = null
    /**
     * True only when the last onStatusChanged message was 1.
     */
    private var isVisible: Boolean = false
    /**
     * Compared with text_team_id of pushed feed entries to set their isHome flag: 1 for home, 2
     * for away, 0 for neither.
     */
    private var homeTeamId: Int = 0
    private var awayTeamId: Int = 0
    /**
     * Created in initView with techStatisticHeadView and techStatisticsFootView. Both views must
     * already exist by then, which means initListener has to run first.
     */
    private lateinit var techStatisAdapter: BasketStatsAdapter
    private lateinit var techStatisticHeadView: BasketTechStatisticHeadView
    private lateinit var techStatisticsFootView: TechStatisticsFootView
    /**
     * Header content height plus 20dp, measured once by the global layout listener in initData.
     * While it is 0, the pinned period bar stays hidden.
     */
    private var headHeight: Float = 0f
    /**
     * Width of the score container. resizeScoreViews gives each score column a sixth of it.
     */
    private var containerWidth: Int = 0
    /**
     * Width used at the last resize, so a later layout pass only resizes when the width has
     * actually changed.
     */
    private var lastWidth: Int = 0
    /**
     * Set from the head view's team tabs. 0 shows the home lineup in the foot view; any other
     * value shows the guest lineup.
     */
    private var selectedTeam: Int = 0
    /**
     * Each flag is reset to false when its request starts and set to true when it answers, whether
     * it succeeds or fails. The empty checks wait for both.
     */
    private var isTextLoaded: Boolean = false
    private var isLineupLoaded: Boolean = false
    /**
     * Set true on pause and again right after a foreground reload, and false on backToForeground.
     * While it is true, network callbacks do not reload.
     */
    private var isPaused: Boolean = false


    /**
     * Running sum of vertical scroll deltas. It is compared with headHeight to toggle the pinned
     * bar, and reset to 0 whenever filtering scrolls the list back to the top.
     */
    private var scrollOffset: Int = 0
    /**
     * Lineup from the last successful lineup request. Technical pushes edit the player beans
     * inside it in place.
     */
    private var lineupData: BasketTechStatisticsData.DataDTO? = null

    private val logTag = "MatchBasketStatusFrag"


    /**
     * Backing list of liveAdapter. It holds only the entries of the selected period, newest first.
     */
    private val filteredLiveList: ArrayList<FootBallLiveData.TLiveData> by lazy { ArrayList() }
    /**
     * Every feed entry, newest first, whatever its period. Its size drives the empty-state and
     * tab-bar decisions.
     */
    private val allLiveList: ArrayList<FootBallLiveData.TLiveData> by lazy { ArrayList() }

    /**
     * Period shown in the feed. It starts at 1, and a loaded state of 0 is also mapped to 1.
     */
    private var filterState: Int = 1

    /**
     * Registered in backToForeground and unregistered in onPause.
     */
    private val networkListener: NetworkListener by lazy { NetworkListener() }



    private fun onLiveTabClickedHelper() = switchTab(true)

    /**
     * Prepares the list's layout manager, creates the stats head and foot views, and sets the
     * fixed header labels. It must run before initView, which passes the head and foot views into
     * the stats adapter, and before initData, which uses headView.
     */
    override fun initListener() {


        requireView().findViewById<RecyclerView>(ViewIds.liveRecycler).run {
            layoutManager = LinearLayoutManager(activity)
        }
        // Given RecyclerView layout params: full width and wrap-content height, so they size like
        // list rows.
        techStatisticHeadView = BasketTechStatisticHeadView(requireContext()).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }
        techStatisticsFootView = TechStatisticsFootView(requireContext()).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }
        headView = requireView().findViewById(ViewIds.topLayoutInclude)
        // Only the label texts are set here; score values arrive later through setScores.
        headView.findViewById<BasketLeagureScoreView>(ViewIds.scoreHeader).setTexts("", getString(StringIds.scoreHeaderFirst),getString(StringIds.scoreHeaderSecond))

        headView.findViewById<BasketLeagureScoreView>(ViewIds.statsHeader).setTexts("", getString(StringIds.statsHeaderFirst), getString(StringIds.statsHeaderSecond))
        headView.findViewById<BasketLeagureScoreView>(ViewIds.scoreDiffLl).setTexts(getString(StringIds.scoreDiff))
        headView.findViewById<BasketLeagureScoreView>(ViewIds.totalScoreLl).setTexts(getString(StringIds.totalScore))
    }


    /**
     * Decides whether the empty placeholder covers the list for the selected tab. On the live tab
     * it shows when there are no entries; on the stats tab it shows when no players are listed.
     * When both sources are empty it is hidden. Any exception, such as requireView failing after
     * the view is gone, is swallowed.
     */
    private fun updateTechEmptyView() {

        try {

            // Does nothing until both requests have answered, so a half-loaded page never flashes
            // the placeholder.
            if (isTextLoaded && isLineupLoaded) {

                // Starters plus reserves, with a missing list counted as 0. For example, 5
                // starters and 7 reserves for home and a null guest list give statsCount 12.
                val homeCount = (lineupData?.homeplayerlist?.firstround?.size ?: 0) + (lineupData?.homeplayerlist?.reserve?.size ?: 0)
                val guestCount = (lineupData?.guestplayerlist?.firstround?.size ?: 0) + (lineupData?.guestplayerlist?.reserve?.size ?: 0)
                val messageCount = allLiveList.size
                val statsCount = homeCount + guestCount

                if (messageCount == 0 && statsCount == 0) {
                    requireView().findViewById<ConstraintLayout>(ViewIds.emptyLayout).visibility = View.GONE
                } else if (requireView().findViewById<TextView>(ViewIds.liveTab).isSelected) {
                    if (messageCount == 0) {
                        requireView().findViewById<ConstraintLayout>(ViewIds.emptyLayout).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ConstraintLayout>(ViewIds.emptyLayout).visibility = View.GONE
                    }
                } else if (requireView().findViewById<TextView>(ViewIds.techStatisticsTab).isSelected) {
                    if (statsCount == 0) {
                        requireView().findViewById<ConstraintLayout>(ViewIds.emptyLayout).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ConstraintLayout>(ViewIds.emptyLayout).visibility = View.GONE
                    }
                }
            }

        } catch (_: Exception) {}
    }

    /**
     * Applies one player's stat push. The player is found by player_id and team_type, and
     * findPlayerBean returns the very bean stored in lineupData, so each assignment edits the
     * lineup in place. Only keys present in the payload are copied. If no player matches,
     * playerBean is null, every assignment is skipped, and nothing is redrawn. Any exception while
     * reading the payload is logged, and the rest of the update is dropped.
     */
    private fun handleTechEvent(data: MatchJsonInfo) {
        try {
            val json = data.json
            if(data.model != null && "technical_match" == data.model){
                // Missing keys become -1. findPlayerBean matches only team 1 or 2, so a missing
                // team_type yields no player.
                val playerID = if(json.has("player_id")) json.getInt("player_id") else -1
                val teamType = if(json.has("team_type")) json.getInt("team_type") else -1
                val playerBean = findPlayerBean(playerID, teamType)

                // team_type is written back only when it was sent, because replacePlayerBean uses
                // it to choose the home or guest lists.
                if(teamType != -1){
                    playerBean?.team_type = teamType
                }

                if(json.has("playtime")) {
                    val playtime = json.getString("playtime")
                    playerBean?.playtime = playtime
                }
                if(json.has("shoot_hit")){
                    val shootHit = json.getInt("shoot_hit")
                    playerBean?.shoot_hit = shootHit
                }
                if(json.has("shoot")){
                    val shoot = json.getInt("shoot")
                    playerBean?.shoot = shoot
                }
                if(json.has("threemin_hit")){
                    val threeminHit = json.getInt("threemin_hit")
                    playerBean?.threemin_hit = threeminHit
                }
                if(json.has("threemin")){
                    val threemin = json.getInt("threemin")
                    playerBean?.threemin = threemin
                }
                if(json.has("punishball_hit")){
                    val punishballHit = json.getInt("punishball_hit")
                    playerBean?.punishball_hit = punishballHit
                }
                if(json.has("punishball")){
                    val punishball = json.getInt("punishball")
                    playerBean?.punishball = punishball
                }
                if(json.has("attack")){
                    val attack = json.getInt("attack")
                    playerBean?.attack = attack
                }
                if(json.has("defend")){
                    val defend = json.getInt("defend")
                    playerBean?.defend = defend
                }
                if(json.has("helpattack")){
                    val helpattack = json.getInt("helpattack")
                    playerBean?.helpattack = helpattack
                }
                if(json.has("foul")){
                    val foul = json.getInt("foul")
                    playerBean?.foul = foul
                }
                if(json.has("rob")){
                    val rob = json.getInt("rob")
                    playerBean?.rob = rob
                }
                if(json.has("misplay")){
                    val misplay = json.getInt("misplay")
                    playerBean?.misplay = misplay
                }
                if(json.has("cover")){
                    val cover = json.getInt("cover")
                    playerBean?.cover = cover
                }
                if(json.has("score")){
                    val score = json.getInt("score")
                    playerBean?.score = score
                }

                // Writes the bean back into its list slot and redraws the head view, and the foot
                // view too if that team is the one on show.
                playerBean?.let { replacePlayerBean(it) }

            }
        }catch (e: Exception){
            Log.e(logTag, e.message ?: "")
        }
    }

    /**
     * unit 0 requests the text feed and match scores; unit 1 requests the lineup. The method
     * returns early if the activity is destroyed or the view is gone. It shows the progress state,
     * and each callback shows content again. Both requests can be in flight at once; whichever
     * finishes last runs the combined empty checks with both flags set.
     */
    fun loadData(unit: Int) {

        if (activity?.isDestroyed == true) return
        val layout = view?.findViewById<MultipleLayout>(ViewIds.multipleLayout) ?: return
        layout.showProgress()

        when (unit) {
            0 -> {

                // Cleared first so empty checks triggered meanwhile wait for this answer.
                isTextLoaded = false
                OkClientHelper.get(activity, "get_basketball_text?tournament_id=" + matchId,  FootBallLiveData::class.java, object : ObjectCallback {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onSuccess(result: Any?) {

                        try {

                            if (activity?.isDestroyed == true) return
                            val data = result as FootBallLiveData

                            // Stored for matching pushed feed entries to a side in setTvTextEvent.
                            homeTeamId = data.data.home_team_id
                            awayTeamId = data.data.away_team_id
                            // Both period bars select the current state before their visible
                            // children are set.
                            requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).selectChild(data.data.state)
                            requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).selectChild(data.data.state)
                            requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).showChildren(
                                    if (data.data.state == 0 && data.data.state != lastState) lastState else data.data.state, data.data.away_overtime_one_score,
                                data.data.away_overtime_two_score, data.data.away_overtime_three_score)
                            // The top bar gets the larger of the two first-overtime scores as its
                            // second argument.
                            requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).showChildren(
                                    if (data.data.state == 0 && data.data.state != lastState) lastState else data.data.state, Math.max(data.data.away_overtime_one_score, data.data.home_overtime_one_score))
                            // State 0 maps to 1, so the feed opens on quarter 1 before play
                            // starts. For example, state 3 opens on quarter 3.
                            filterState = if (data.data.state == 0) 1 else data.data.state

                            // Must be assigned before updateOvertimeScores, which ends by setting
                            // the scrollbar from footData rather than from its argument.
                            footData = data.data

                            headView.findViewById<TextView>(ViewIds.homeTeamName).text = data.data.home_name_zh
                            headView.findViewById<TextView>(ViewIds.awayTeamName).text = data.data.away_name_zh
                            techStatisticHeadView.setTeamNames(data.data.home_name_zh, data.data.away_name_zh)

                            headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOne).setScores(data.data.home_one_score, data.data.away_one_score)
                            headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreTwo).setScores(data.data.home_two_score, data.data.away_two_score)
                            headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreThree).setScores(data.data.home_three_score, data.data.away_three_score)
                            headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreFour).setScores(data.data.home_four_score, data.data.away_four_score)

                            updateOvertimeScores(data.data)

                            setTeamLogos(data.data.home_logo, data.data.away_logo)

                            // The total column shows the server totals. The half and full sums
                            // below are computed from the period scores by updateTotalScores.
                            headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreAll).setScores(data.data.home_total_score, data.data.away_total_score)


                            updateTotalScores(data.data)
                            updateStatsTextsInternal(data.data)

                            // Lists are replaced only when the feed has entries; a null or empty
                            // feed keeps whatever was shown before.
                            if (!data.data.tlive.isNullOrEmpty()) {

                                allLiveList.clear()
                                filteredLiveList.clear()

                                // Reversed in place so the server's last entry comes first,
                                // matching setTvTextEvent, which inserts new entries at index 0.
                                data.data.tlive.reverse()

                                // keeps the entries of the selected quarter; a finished match (-1) shows quarter 1
                                filteredLiveList.addAll(data.data.tlive.filterNot {
                                    // filterNot drops matches. When the selected period is above 4
                                    // and not 50, the filter keeps that period's entries plus -1
                                    // entries, and drops 50. Otherwise it keeps the selected
                                    // period's entries, plus -1 entries when the period is 4, plus
                                    // state-2 entries when the period is 50. For example,
                                    // filterState 4 with entries in states 4, -1 and 3 keeps the
                                    // first two.
                                    if (data.data.state == -1) it.state != 1
                                    else if (filterState > 4 && filterState != 50) (it.state != filterState && it.state != -1) || it.state == 50
                                    else it.state != filterState && (filterState != 4 || it.state != -1) && (filterState != 50 || it.state != 2)
                                })

                                allLiveList.addAll(data.data.tlive)

                                // The adapter is reattached only while the live tab is selected,
                                // so loading in the background never swaps out the stats table.
                                if (requireView().findViewById<TextView>(ViewIds.liveTab).isSelected) {
                                    requireView().findViewById<RecyclerView>(ViewIds.liveRecycler).apply {
                                        adapter = liveAdapter
                                        liveAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Log.e(logTag, e.message ?: "")
                        }

                        // Set after the try block, so a failed parse still lets the empty checks
                        // run. It must come before the three update calls that read it.
                        isTextLoaded = true
                        updateLineupEmptyState()
                        updateBasketTab()
                        updateTechEmptyView()
                        view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                    }

                    // A failure only marks the request as answered. The empty checks run only when
                    // a success path or a push calls them.
                    override fun onError(result: Any?) {
                        view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                        isTextLoaded = true
                    }
                })
            }

            1 -> {
                // Cleared first so the empty checks wait for this answer.
                isLineupLoaded = false
                OkClientHelper.get(activity, "basketball_lineup?id=" + matchId, BasketTechStatisticsData::class.java,
                    object : ObjectCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onSuccess(result: Any?) {
                            try {
                                if (activity?.isDestroyed == true) return
                                if (result != null) {
                                    // Replaces the lineup wholesale; beans edited by earlier
                                    // technical pushes are discarded.
                                    lineupData = (result as BasketTechStatisticsData).data
                                    val homeTeam = result.data?.homeplayerlist
                                    val guestTeam = result.data?.guestplayerlist

                                    // The head view needs both teams; if either is missing it
                                    // keeps its previous players.
                                    if (homeTeam != null && guestTeam != null) {
                                        techStatisticHeadView.setPlayerData(homeTeam, guestTeam)
                                    }

                                    // Only the selected team's starter and reserve counts and
                                    // players feed the adapter and foot view.
                                    if (selectedTeam == 0) {
                                        if (homeTeam != null) {
                                            techStatisAdapter.setRoundCounts(
                                                homeTeam.firstround?.size ?: 0,
                                                homeTeam.reserve?.size ?: 0
                                            )
                                            techStatisticsFootView.setPlayers(
                                                homeTeam.firstround,
                                                homeTeam.reserve
                                            )
                                        }
                                    } else {
                                        if (guestTeam != null) {
                                            techStatisAdapter.setRoundCounts(
                                                guestTeam.firstround?.size ?: 0,
                                                guestTeam.reserve?.size ?: 0
                                            )
                                            techStatisticsFootView.setPlayers(
                                                guestTeam.firstround,
                                                guestTeam.reserve
                                            )
                                        }
                                    }

                                    // The stats adapter is attached only when the stats tab is
                                    // selected. refreshTechStatistics then sets the players again
                                    // and notifies the stats adapter.
                                    if (requireView().findViewById<TextView>(ViewIds.techStatisticsTab).isSelected) {
                                        requireView().findViewById<RecyclerView>(ViewIds.liveRecycler).apply {
                                            adapter = techStatisAdapter
                                            liveAdapter.notifyDataSetChanged()
                                        }
                                    }
                                    refreshTechStatistics()
                                }
                            } catch (e: Exception) {
                                LogUtil.e(logTag, e.message ?: "")
                            }
                            // Set after the try block, so the empty checks also run when parsing
                            // throws.
                            isLineupLoaded = true
                            updateLineupEmptyState()
                            updateBasketTab()
                            updateTechEmptyView()
                            view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                        }

                        override fun onError(result: Any?) {
                            view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                            isLineupLoaded = true
                        }
                    })

            }
        }

    }

    /**
     * Loads both crests through the application context, so the loads are not tied to this
     * fragment's lifecycle. The placeholder shows until each image arrives.
     */
    fun setTeamLogos(homeLogo: String?, awayLogo: String?) {
        Glide.with(AppConfig.appContext).load(homeLogo).apply(RequestOptions().placeholder(DrawableIds.teamLogoPlaceholder))
            .into(headView.findViewById<CircleImageView>(ViewIds.homeLogo))
        Glide.with(AppConfig.appContext).load(awayLogo).apply(RequestOptions().placeholder(DrawableIds.teamLogoPlaceholder))
            .into(headView.findViewById<CircleImageView>(ViewIds.awayLogo))
    }

    /**
     * Chooses between a bare header and the tabbed layout. With no feed entries and at least one
     * team without players, it hides the tab bar, clears the header's scroll flags so the header
     * stays fixed, and uses the page background. Otherwise it shows the tabs and lets the header
     * scroll away. For example, 0 entries, 12 home players and 0 guest players give the bare
     * header. This is stricter than updateTechEmptyView, which looks at both teams' players added
     * together.
     */
    @Synchronized
    private fun updateLineupEmptyState() {

        try {
            if (isTextLoaded && isLineupLoaded) {

                val homeCount = (lineupData?.homeplayerlist?.firstround?.size
                    ?: 0) + (lineupData?.homeplayerlist?.reserve?.size ?: 0)
                val guestCount = (lineupData?.guestplayerlist?.firstround?.size
                    ?: 0) + (lineupData?.guestplayerlist?.reserve?.size ?: 0)

                if (allLiveList.size <= 0 && (homeCount <= 0 || guestCount <= 0)) {

                    requireView().findViewById<LinearLayout>(ViewIds.tabContainer).visibility = View.GONE
                    setHeaderScrollFlags(0)
                    requireView().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout)
                        .setBackgroundColor(AppConfig.appContext.resources.getColor(ColorRes.pageBackground))

                } else {
                    requireView().findViewById<LinearLayout>(ViewIds.tabContainer).visibility = View.VISIBLE
                    setHeaderScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL)
                    requireView().findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout)
                        .setBackgroundColor(AppConfig.appContext.resources.getColor(ColorRes.contentBackground))

                }
            }
        }catch (_: Exception){}
    }

    /**
     * Flips the two tabs' selected states, which the other methods read to decide which adapter,
     * background and placeholder apply.
     */
    private fun switchTab(selectLive: Boolean) {

        if (selectLive) {
            requireView().findViewById<TextView>(ViewIds.liveTab).isSelected = true
            requireView().findViewById<TextView>(ViewIds.techStatisticsTab).isSelected = false

            updateBasketTab()

            requireView().findViewById<RecyclerView>(ViewIds.liveRecycler).apply {
                adapter = liveAdapter
                liveAdapter.notifyDataSetChanged()
            }

            // With no entries the feed is requested again. Otherwise the existing entries are
            // shown and the placeholder is rechecked.
            if (allLiveList.size <= 0) {

                loadData(0)
                requireView().findViewById<RecyclerView>(ViewIds.liveRecycler).setBackgroundResource(ColorRes.pageBackground)

            } else {
                requireView().findViewById<RecyclerView>(ViewIds.liveRecycler).setBackgroundResource(ColorRes.liveListBackground)
                updateTechEmptyView()
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.liveTab).isSelected = false
            requireView().findViewById<TextView>(ViewIds.techStatisticsTab).isSelected = true

            updateBasketTab()
            requireView().findViewById<RecyclerView>(ViewIds.liveRecycler).setBackgroundResource(ColorRes.pageBackground)
            // Shows the placeholder while no lineup has loaded. updateTechEmptyView hides it once
            // data arrives.
            if(lineupData == null) {
                requireView().findViewById<ConstraintLayout>(ViewIds.emptyLayout).visibility = View.VISIBLE
            }

            requireView().findViewById<RecyclerView>(ViewIds.liveRecycler).apply {
                adapter = techStatisAdapter
                liveAdapter.notifyDataSetChanged()
            }

            // Every switch to the stats tab requests the lineup again, even when one is already
            // loaded.
            loadData(1)


        }
    }

    /**
     * The period bar shows only on the live tab when feed entries exist. A positive state reveals
     * children up to that state. A negative state keeps the user's filterState, refiltering when
     * it differs from the state. State 0 or an empty feed hides the bar. Exceptions are swallowed.
     */
    private fun updateBasketTab() {

        try{
            if (requireView().findViewById<TextView>(ViewIds.liveTab).isSelected) {
                if (footData == null) return

                if (footData?.state!! > 0 && allLiveList.size > 0) {
                    requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).visibility = View.VISIBLE
                    requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).showChildren(footData?.state!!)

                } else if (footData?.state!! < 0 && allLiveList.size > 0) {
                    requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).visibility = View.VISIBLE
                    // For example, state -1 with filterState 1, which is what loadData maps to,
                    // refilters to period 1 and selects it.
                    if (footData!!.state != filterState) {

                        filterLiveList(filterState)

                        requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).selectChild(filterState)
                        requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).showChildren(filterState)

                    } else {
                        requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).selectChild(footData!!.state)
                        requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).showChildren(footData!!.state)
                    }

                } else {
                    requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).visibility = View.GONE
                }

            } else {
                requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).visibility = View.GONE
            }

        }catch (_: Exception){}

    }

    /**
     * Copies the team stat counts into the text views and rate bars. It returns silently before
     * headView exists.
     */
    private fun updateStatsTextsInternal(data: FootBallLiveData.FootDataBase) {

        if (!::headView.isInitialized) return

        headView.findViewById<TextView>(ViewIds.homeThreePointText).text = data.home_threemin_hit.toString()
        headView.findViewById<TextView>(ViewIds.awayThreePointText).text = data.away_threemin_hit.toString()
        headView.findViewById<BallBasketRateView>(ViewIds.threePointRate).setRates(data.home_threemin_hit, data.away_threemin_hit)

        headView.findViewById<BallBasketRateView>(ViewIds.twoPointRate).setRates(data.home_two_points, data.away_two_points)
        headView.findViewById<TextView>(ViewIds.homeTwoPointText).text = data.home_two_points.toString()
        headView.findViewById<TextView>(ViewIds.awayTwoPointText).text = data.away_two_points.toString()

        headView.findViewById<TextView>(ViewIds.homeFoulText).text = data.home_foul.toString()
        headView.findViewById<TextView>(ViewIds.awayFoulText).text = data.away_foul.toString()

        headView.findViewById<BallBasketRateView>(ViewIds.freeThrowRate).setRates(data.home_punishball_hit, data.away_punishball_hit)
        headView.findViewById<TextView>(ViewIds.homeFreeThrowText).text = data.home_punishball_hit.toString()
        headView.findViewById<TextView>(ViewIds.awayFreeThrowText).text = data.away_punishball_hit.toString()

        headView.findViewById<BallBasketRateView>(ViewIds.hitRate).setRates(data.home_hit_rate, data.away_hit_rate)
        headView.findViewById<TextView>(ViewIds.homeHitRateText).text = data.home_hit_rate.toString()
        headView.findViewById<TextView>(ViewIds.awayHitRateText).text = data.away_hit_rate.toString()

        // An empty or missing value is shown as "0".
        headView.findViewById<TextView>(ViewIds.homeSecNumText).text = if (data.home_sec_num.isNullOrEmpty()) "0" else data.home_sec_num
        headView.findViewById<TextView>(ViewIds.awaySecNumText).text = if (data.away_sec_num.isNullOrEmpty()) "0" else data.away_sec_num

    }

    /**
     * The half sum adds quarters 1 and 2; the full sum adds all four quarters and all three
     * overtimes. Each difference is home minus away. For example, home 20, 25, 22, 18 and away 24,
     * 19, 20, 21 give half 45 to 43 (difference 2, sum 88) and full 85 to 84 (difference 1, sum
     * 169).
     */
    private fun updateTotalScores(data: FootBallLiveData.FootDataBase) {

        val homeHalfTotal = data.home_one_score + data.home_two_score
        val awayHalfTotal = data.away_one_score + data.away_two_score
        val diffHalfTotal = homeHalfTotal - awayHalfTotal

        val homeFullTotal = data.home_one_score + data.home_two_score + data.home_three_score + data.home_four_score +
                data.home_overtime_one_score + data.home_overtime_two_score + data.home_overtime_three_score
        val awayFullTotal = data.away_one_score + data.away_two_score + data.away_three_score + data.away_four_score +
                data.away_overtime_one_score + data.away_overtime_two_score + data.away_overtime_three_score
        val diffFullTotal = homeFullTotal - awayFullTotal

        val sumHalfTotal = homeHalfTotal + awayHalfTotal
        val sumFullTotal = homeFullTotal + awayFullTotal

        headView.findViewById<BasketLeagureScoreView>(ViewIds.scoreDiffLl).setScores(diffHalfTotal, diffFullTotal)
        headView.findViewById<BasketLeagureScoreView>(ViewIds.totalScoreLl).setScores(sumHalfTotal, sumFullTotal)
    }

    /**
     * Each overtime column is shown only when either side has scored in it; a 0-0 overtime stays
     * gone.
     */
    private fun updateOvertimeScores(data: FootBallLiveData.FootDataBase?) {

        if (data == null) return

        if (::headView.isInitialized) {
            val homeOne = data.home_overtime_one_score
            val awayOne = data.away_overtime_one_score
            if (homeOne <= 0 && awayOne <= 0) {
                headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeOne).visibility = View.GONE
            } else {
                headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeOne).visibility = View.VISIBLE
                headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeOne).setScores(homeOne, awayOne)
            }

            val homeTwo = data.home_overtime_two_score
            val awayTwo = data.away_overtime_two_score
            if (homeTwo <= 0 && awayTwo <= 0) {
                headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeTwo).visibility = View.GONE
            } else {
                headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeTwo).visibility = View.VISIBLE
                headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeTwo).setScores(homeTwo, awayTwo)
            }

            val homeThree = data.home_overtime_three_score
            val awayThree = data.away_overtime_three_score
            if (homeThree <= 0 && awayThree <= 0) {
                headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeThree).visibility = View.GONE
            } else {
                headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeThree).visibility = View.VISIBLE
                headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeThree).setScores(homeThree, awayThree)
            }
        }

        // Reads footData, not the argument, so footData must already hold the current values.
        updateOvertimeVisibility(footData)
    }

    /**
     * Any overtime point on either side makes the score row scrollable and shows its scrollbar.
     * Otherwise the scrollbar becomes INVISIBLE, keeping its space, and scrolling is turned off.
     */
    private fun updateOvertimeVisibility(data: FootBallLiveData.FootDataBase?) {

        if (data == null) return
        if (data.home_overtime_one_score > 0 ||
                data.home_overtime_two_score > 0 ||
                data.home_overtime_three_score > 0 ||
                data.away_overtime_one_score > 0 ||
                data.away_overtime_two_score > 0 ||
                data.away_overtime_three_score > 0) {

            if (headView.findViewById<HorizontalScrollbarView>(ViewIds.horizontalScrollbar).visibility != View.VISIBLE) {
                headView.findViewById<HorizontalScrollbarView>(ViewIds.horizontalScrollbar).visibility = View.VISIBLE
            }

            headView.findViewById<ControllableHorizontalScrollView>(ViewIds.controlHorizontalView).setScrollEnabled(true)

        } else {
            headView.findViewById<HorizontalScrollbarView>(ViewIds.horizontalScrollbar).visibility = View.INVISIBLE
            headView.findViewById<ControllableHorizontalScrollView>(ViewIds.controlHorizontalView).setScrollEnabled(false)
        }
    }

    /**
     * AppBarLayout reads scroll flags from the child's params. Assigning the params back makes the
     * view request a new layout. 0 pins the header; SCROLL lets it scroll away with the list.
     */
    private fun setHeaderScrollFlags(flags: Int) {
        val layout = view?.findViewById<LinearLayout>(ViewIds.topScrollLayout)
        if(layout != null){
            val params = layout.layoutParams as AppBarLayout.LayoutParams
            params.scrollFlags = flags
            layout.layoutParams = params
        }
    }

    /**
     * Does nothing until a lineup is loaded. It shows the selected team's players in the foot view
     * and redraws the stats list.
     */
    private fun refreshTechStatistics() {
        val playerData = lineupData ?: return
        val homePlayers = playerData.homeplayerlist
        val awayPlayers = playerData.guestplayerlist
        if (selectedTeam == 0) {
            techStatisticsFootView.setPlayers(homePlayers?.firstround, homePlayers?.reserve)
        } else {
            techStatisticsFootView.setPlayers(awayPlayers?.firstround, awayPlayers?.reserve)
        }
        techStatisAdapter.notifyDataSetChanged()
    }

    /**
     * Gives all nine score columns a sixth of the container width, using integer division. With
     * 1080 px, each column is 180 px. The label, four quarters and total fill the width exactly,
     * and each visible overtime column adds 180 px that the horizontal scroll view has to scroll.
     */
    private fun resizeScoreViews() {
        val sectionWidth = containerWidth / 6

        val h = headView

        h.findViewById<BasketLeagureScoreView>(ViewIds.scoreHeader).layoutParams.width = sectionWidth
        // The width is changed inside the existing params object, so assigning it back is what
        // triggers a new layout.
        h.findViewById<BasketLeagureScoreView>(ViewIds.scoreHeader).layoutParams = h.findViewById<BasketLeagureScoreView>(ViewIds.scoreHeader).layoutParams

        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOne).layoutParams.width = sectionWidth
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOne).layoutParams = h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOne).layoutParams
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreTwo).layoutParams.width = sectionWidth
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreTwo).layoutParams = h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreTwo).layoutParams
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreThree).layoutParams.width = sectionWidth
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreThree).layoutParams = h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreThree).layoutParams
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreFour).layoutParams.width = sectionWidth
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreFour).layoutParams = h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreFour).layoutParams

        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeOne).layoutParams.width = sectionWidth
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeOne).layoutParams = h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeOne).layoutParams
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeTwo).layoutParams.width = sectionWidth
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeTwo).layoutParams = h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeTwo).layoutParams
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeThree).layoutParams.width = sectionWidth
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeThree).layoutParams = h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOvertimeThree).layoutParams
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreAll).layoutParams.width = sectionWidth
        h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreAll).layoutParams = h.findViewById<BasketLeagureScoreView>(ViewIds.partScoreAll).layoutParams
    }

    /**
     * Handles one pushed feed entry. Pushes for another tournament, or meant for the other
     * activity type, are ignored. Before the header exists it reloads both data sets instead of
     * inserting the entry. Exceptions are swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun setTvTextEvent(result: LiveDataEvent) {
        if (result.tournamentId != matchId && matchId != null) return

        if (requireActivity() is LiveActivity && result.isMatch) return
        if (requireActivity() is MatchActivity && !result.isMatch) return

        val liveData = result.data

        try {
            if (::headView.isInitialized) {
                liveData.isHome = if (liveData.text_team_id == homeTeamId) {
                    1
                } else {
                    if (liveData.text_team_id == awayTeamId) 2 else 0
                }

                // Inserted at the front so the feed stays newest first.
                allLiveList.add(0, liveData)

                footData?.state = liveData.state

                if (::liveAdapter.isInitialized && view?.findViewById<RecyclerView>(ViewIds.liveRecycler) != null) {

                    // Reveals more period tabs when an entry belongs to a later period below 50.
                    // For example, a bar showing 4 children and an entry in state 5 shows 5.
                    if (liveData.state < 50 && liveData.state > requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).getChildShowCount()) {
                        requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).showChildren(liveData.state)
                        requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).showChildren(liveData.state)
                    }

                    // Adds the entry to the visible feed when it belongs to the selected period.
                    // Any state above 4 matches a selected period above 4; -1 matches a selected
                    // period of 4 or more; 50 matches period 2. For example, filterState 5 with an
                    // entry in state 6 is added.
                    if ( filterState == liveData.state || (filterState > 4 && (liveData.state > 4)) ||
                        ((filterState >= 4) && liveData.state == -1) ||
                        (liveData.state == 50 && filterState == 2)
                    ) {
                        filteredLiveList.add(0, liveData)
                        liveAdapter.notifyDataSetChanged()
                    }
                }

                updateLineupEmptyState()
                updateTechEmptyView()
                updateBasketTab()

            } else if (!::headView.isInitialized) {
                if (!matchId.isNullOrEmpty()) {
                    loadData(0)
                    loadData(1)
                }
            }

        }catch (_: Exception){ }
    }

    /**
     * Puts the bean into the first starter or reserve slot with the same playerID in its team's
     * lists; team_type 1 is home and 2 is guest. It then redraws the head view with both teams,
     * and redraws the foot view only if the changed team is the one on show.
     */
    private fun replacePlayerBean(targetPlayer: BasketLeaguePlayerBean?) {

        targetPlayer ?: return
        if (targetPlayer.team_type == 1) {
            lineupData?.homeplayerlist?.firstround?.let { firstRoundPlayer ->
                val index = firstRoundPlayer.indexOfFirst { it.playerID == targetPlayer.playerID }
                if (index >= 0) lineupData!!.homeplayerlist!!.firstround!![index] = targetPlayer
            }

            lineupData?.homeplayerlist?.reserve?.let { reservePlayer ->
                val index = reservePlayer.indexOfFirst { it.playerID == targetPlayer.playerID }
                if (index >= 0) lineupData!!.homeplayerlist!!.reserve!![index] = targetPlayer
            }

        } else if (targetPlayer.team_type == 2) {
            lineupData?.guestplayerlist?.firstround?.let { firstRoundPlayer ->
                val index = firstRoundPlayer.indexOfFirst { it.playerID == targetPlayer.playerID }
                if (index >= 0) lineupData!!.guestplayerlist!!.firstround!![index] = targetPlayer
            }

            lineupData?.guestplayerlist?.reserve?.let { reservePlayer ->
                val index = reservePlayer.indexOfFirst { it.playerID == targetPlayer.playerID }
                if (index >= 0) lineupData!!.guestplayerlist!!.reserve!![index] = targetPlayer
            }
        }

        // Without both teams the head view cannot be redrawn, so the method stops after the list
        // writes.
        if ((lineupData == null || lineupData!!.homeplayerlist == null || lineupData!!.guestplayerlist == null)
        ) return

        techStatisticHeadView.setPlayerData(lineupData!!.homeplayerlist!!, lineupData!!.guestplayerlist!!)

        if (targetPlayer.team_type == 1) {
            if (selectedTeam == 0) techStatisticsFootView.setPlayers(lineupData!!.homeplayerlist!!.firstround, lineupData!!.homeplayerlist!!.reserve)
        } else if (targetPlayer.team_type == 2) {
            if (selectedTeam == 1) techStatisticsFootView.setPlayers(lineupData!!.guestplayerlist!!.firstround, lineupData!!.guestplayerlist!!.reserve)

        }
    }

    /**
     * The first message only stores the id. A different id clears the visible feed and reloads
     * both data sets; the same id again is ignored.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onMessage(message: String?) {
        if (matchId == null) {
            matchId = message
        } else if (matchId != message) {

            filteredLiveList.clear()
            liveAdapter.notifyDataSetChanged()
            matchId = message
            loadData(0)
            loadData(1)
        }
    }

    /**
     * Rebuilds the visible feed from allLiveList, keeping its order. For a period above 4 it keeps
     * that period and -1, minus 50. Otherwise it keeps that period, plus -1 for period 4, plus 50
     * for period 2. For example, period 2 over entries 3, 50, 2 keeps 50 and 2.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun filterLiveList(state: Int) {

        val filtered = arrayListOf<FootBallLiveData.TLiveData>()

        for (it in allLiveList) {
            val shouldAdd = if (state > 4) {
                (it.state == state || it.state == -1) && it.state != 50
            } else {
                it.state == state || (state == 4 && it.state == -1) ||
                        (state == 2 && it.state == 50)
            }
            if (shouldAdd) filtered.add(it)
        }

        // The list jumps to the top, so scrollOffset is reset and the pinned bar hidden to match.
        requireView().findViewById<RecyclerView>(ViewIds.liveRecycler).scrollToPosition(0)
        scrollOffset =  0
        requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).visibility = View.GONE

        filteredLiveList.clear()
        filteredLiveList.addAll(filtered)
        liveAdapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int = LayoutIds.fragmentMatchBasketStatus

    /**
     * Searches starters, then reserves, of team 1 (home) or team 2 (guest). It returns the stored
     * bean itself, or null for any other team value or unknown player.
     */
    private fun findPlayerBean(playerId: Int, teamType: Int): BasketLeaguePlayerBean? {

        if(teamType == 1){
            lineupData?.homeplayerlist?.let {
                val playerBean = it.firstround?.firstOrNull { it.playerID == playerId }
                if(playerBean != null){
                    return playerBean
                } else {
                    val bean = it.reserve?.firstOrNull { it.playerID == playerId }
                    if(bean != null){
                        return bean
                    }
                }
            }
        } else if(teamType == 2){
            lineupData?.guestplayerlist?.let {
                val playerBean = it.firstround?.firstOrNull { it.playerID == playerId }
                if(playerBean != null){
                    return playerBean
                } else {
                    val bean = it.reserve?.firstOrNull { it.playerID == playerId }
                    if(bean != null){
                        return bean
                    }
                }
            }
        }

        return null

    }

    /**
     * Registers for events, which onDestroy undoes. It builds both adapters; the stats adapter
     * starts with an empty list plus the head and foot views. It then opens the live tab, which
     * requests the feed because allLiveList is still empty, and requests the lineup when an id is
     * known.
     */
    override fun initView() {
        EventBus.getDefault().register(this)

        liveAdapter = BasketStatusAdapter(requireActivity(), LayoutIds.itemBasketLive, filteredLiveList)
        techStatisAdapter = BasketStatsAdapter(requireActivity(), LayoutIds.itemBasketTechStatistics, arrayListOf(), techStatisticHeadView, techStatisticsFootView)
        requireView().findViewById<RecyclerView>(ViewIds.liveRecycler).adapter = liveAdapter

        switchTab(true)

        if (!matchId.isNullOrEmpty()) {
            loadData(1)
        }
    }

    /**
     * Wires every listener inside one try, so a failure in any step silently skips the rest.
     */
    override fun initData() {

        try {
            requireView().findViewById<TextView>(ViewIds.liveTab).setOnClickListener { onLiveTabClickedHelper() }

            requireView().findViewById<TextView>(ViewIds.techStatisticsTab).setOnClickListener { switchTab(false) }

            // A team tab change only redraws from the loaded lineup; it does not request new data.
            techStatisticHeadView.setChildListener(object : BasketTechStatisticHeadView.TabSelectListener {
                override fun onTabSelected(selectedTeam: Int) {
                    this@MatchBasketStatusFrag.selectedTeam = selectedTeam
                    refreshTechStatistics()
                }
            })


            // Removes itself on its first call, so the header is measured once. The first pass
            // always resizes, because lastWidth starts at 0.
            headView.findViewById<ConstraintLayout>(ViewIds.headerContent).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    headView.findViewById<ConstraintLayout>(ViewIds.headerContent).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val headerHeight = headView.findViewById<ConstraintLayout>(ViewIds.headerContent).height.toFloat()
                    headHeight = headerHeight + CommonUtils.helper.dpToPx(requireContext(), 20f)
                    containerWidth = headView.findViewById<RelativeLayout>(ViewIds.scoreContainer).width
                    if (lastWidth != containerWidth) {
                        resizeScoreViews()
                    }
                    lastWidth = containerWidth
                }
            })

            // The two period bars mirror each other: a pick in either selects the same child in
            // the other and refilters the feed.
            requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).setChildListener(object : BasketTabUnitView.TabUnitListener {
                override fun onChildSelected(tabPosition: Int) {
                    filterState = tabPosition
                    requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).selectChild(tabPosition)
                    filterLiveList(tabPosition)
                }
            })

            requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).setChildListener(object : BasketUnitView.UnitListener {
                override fun onChildSelected(tabPosition: Int) {
                    filterState = tabPosition
                    requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).selectChild(filterState)
                    filterLiveList(tabPosition)
                }
            })

            // The pinned bar appears once the list has scrolled past the header. For example, with
            // headHeight 300, a running offset of 320 shows it and 280 hides it.
            requireView().findViewById<RecyclerView>(ViewIds.liveRecycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    scrollOffset += dy

                    if (scrollOffset >= headHeight && headHeight > 0f) {
                        requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).visibility = View.GONE
                    }
                }
            })

            // moves the scrollbar along with the horizontally scrolled score table
            headView.findViewById<ControllableHorizontalScrollView>(ViewIds.controlHorizontalView).onScrollChange { _, scrollX, _, _, _ ->
                val scrollRange = headView.findViewById<ControllableHorizontalScrollView>(ViewIds.controlHorizontalView).getChildAt(0).width -
                        headView.findViewById<ControllableHorizontalScrollView>(ViewIds.controlHorizontalView).width
                // Scroll range is the content width minus the viewport. For example, 1260 minus
                // 1080 gives 180, so scrollX 90 gives progress 0.5. A range of 0 or less is
                // skipped to avoid dividing by it.
                if (scrollRange > 0) {
                    requireView().findViewById<HorizontalScrollbarView>(ViewIds.horizontalScrollbar).setProgress(scrollX.toFloat() / scrollRange)
                }
            }

        }catch (_: Exception){}
    }

    /**
     * Stops network callbacks. isPaused also makes any callback already queued skip its reload.
     */
    override fun onPause() {
        super.onPause()
        networkListener.unregister()
        isPaused = true
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Applies a pushed score or state change. Technical player pushes go to handleTechEvent
     * instead. Each other key is handled on its own: it updates footData and the matching header
     * column, then recomputes the derived totals. Home values call setScores with one argument and
     * away values with null in the home slot, so each key touches only its own side. Exceptions,
     * including any thrown before headView exists, end the update silently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreChangeEvent(message: MatchJsonInfo) {
        if (message.tournamentId != matchId && matchId != null) return

        if (requireActivity() is LiveActivity && message.isMatch) return
        if (requireActivity() is MatchActivity && !message.isMatch) return

        val model = message.json
        try {


            if (message.model != null && message.model == "technical_match") {
                handleTechEvent(message)
                return
            }

            if (model.has("home_one_score")) {
                if (::headView.isInitialized) {
                    headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOne)
                        .setScores(model.getInt("home_one_score"))

                    footData?.home_one_score = model.getInt("home_one_score")
                    footData?.let { updateTotalScores(it) }
                }
            }

            if (model.has("home_two_score")) {
                if (::headView.isInitialized) {
                    headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreTwo)
                        .setScores(model.getInt("home_two_score"))

                    footData?.home_two_score = model.getInt("home_two_score")
                    footData?.let { updateTotalScores(it) }
                }
            }

            if (model.has("home_three_score")) {
                if (::headView.isInitialized) {
                    headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreThree)
                        .setScores(model.getInt("home_three_score"))

                    footData?.home_three_score = model.getInt("home_three_score")
                    footData?.let { updateTotalScores(it) }
                }
            }

            if (model.has("home_four_score")) {
                if (::headView.isInitialized) {
                    headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreFour)
                        .setScores(model.getInt("home_four_score"))

                    footData?.home_four_score = model.getInt("home_four_score")
                    footData?.let { updateTotalScores(it) }
                }
            }

            if (model.has("away_one_score")) {
                if (::headView.isInitialized) {
                    headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreOne)
                        .setScores(null, model.getInt("away_one_score"))

                    footData?.away_one_score = model.getInt("away_one_score")
                    footData?.let { updateTotalScores(it) }
                }
            }

            if (model.has("away_two_score")) {
                if (::headView.isInitialized) {
                    headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreTwo)
                        .setScores(null, model.getInt("away_two_score"))

                    footData?.away_two_score = model.getInt("away_two_score")
                    footData?.let { updateTotalScores(it) }
                }
            }

            if (model.has("away_three_score")) {
                if (::headView.isInitialized) {
                    headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreThree)
                        .setScores(null, model.getInt("away_three_score"))

                    footData?.away_three_score = model.getInt("away_three_score")
                    footData?.let { updateTotalScores(it) }
                }
            }

            if (model.has("away_four_score")) {
                if (::headView.isInitialized) {
                    headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreFour)
                        .setScores(null, model.getInt("away_four_score"))

                    footData?.away_four_score = model.getInt("away_four_score")
                    footData?.let { updateTotalScores(it) }
                }
            }

            // Updates the stored score and the total column only; the half and full sums are not
            // recomputed.
            if (model.has("home_score")) {

                footData?.home_score = model.getInt("home_score")
                if (::headView.isInitialized) {
                    headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreAll).setScores(model.getInt("home_score"))
                }
            }

            if (model.has("away_score")) {

                footData?.away_score = model.getInt("away_score")
                if (::headView.isInitialized) {
                    headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreAll).setScores(null, model.getInt("away_score"))
                }
            }

            // Also overwrites home_score, so both fields track the same pushed value.
            // home_total_score changes only once the header exists.
            if (model.has("home_total_score")) {

                footData?.home_score = model.getInt("home_total_score")
                if (::headView.isInitialized) {
                    headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreAll).setScores(model.getInt("home_total_score"))

                    footData?.home_total_score = model.getInt("home_total_score")
                    footData?.let { updateTotalScores(it) }
                }
            }

            if (model.has("away_total_score")) {

                footData?.away_score = model.getInt("away_total_score")
                if (::headView.isInitialized) {
                    headView.findViewById<BasketLeagureScoreView>(ViewIds.partScoreAll).setScores(null, model.getInt("away_total_score"))

                    footData?.away_total_score = model.getInt("away_total_score")
                    footData?.let { updateTotalScores(it) }
                }
            }

            // Overtime pushes refresh the columns, the scrollbar and the sums together, because a
            // first overtime point changes all three.
            if (model.has("away_overtime_one_score")) {
                footData?.away_overtime_one_score = model.getInt("away_overtime_one_score")
                footData?.let {
                    updateOvertimeScores(it)
                    updateTotalScores(it)
                }
            }
            if (model.has("away_overtime_two_score")) {
                footData?.away_overtime_two_score = model.getInt("away_overtime_two_score")
                footData?.let {
                    updateOvertimeScores(it)
                    updateTotalScores(it)
                }
            }

            if (model.has("away_overtime_three_score")) {
                footData?.away_overtime_three_score = model.getInt("away_overtime_three_score")
                footData?.let {
                    updateOvertimeScores(it)
                    updateTotalScores(it)
                }
            }
            if (model.has("home_overtime_one_score")) {
                footData?.home_overtime_one_score = model.getInt("home_overtime_one_score")
                footData?.let {
                    updateOvertimeScores(it)
                    updateTotalScores(it)
                }
            }

            if (model.has("home_overtime_two_score")) {
                footData?.home_overtime_two_score = model.getInt("home_overtime_two_score")
                footData?.let {
                    updateOvertimeScores(it)
                    updateTotalScores(it)
                }
            }

            if (model.has("home_overtime_three_score")) {
                footData?.home_overtime_three_score = model.getInt("home_overtime_three_score")
                footData?.let {
                    updateOvertimeScores(it)
                    updateTotalScores(it)
                }
            }

            // A pushed 0 is ignored for every count and rate below, so these values cannot be
            // lowered to zero by a push.
            if (model.has("home_threemin_hit") && model.getInt("home_threemin_hit") != 0) {
                footData?.home_threemin_hit = model.getInt("home_threemin_hit")
                footData?.let { updateStatsTextsInternal(it) }
            }
            if (model.has("away_threemin_hit") && model.getInt("away_threemin_hit") != 0) {
                footData?.away_threemin_hit = model.getInt("away_threemin_hit")
                footData?.let { updateStatsTextsInternal(it) }
            }
            if (model.has("home_two_points") && model.getInt("home_two_points") != 0) {
                footData?.home_two_points = model.getInt("home_two_points")
                footData?.let { updateStatsTextsInternal(it) }
            }
            if (model.has("away_two_points") && model.getInt("away_two_points") != 0) {
                footData?.away_two_points = model.getInt("away_two_points")
                footData?.let { updateStatsTextsInternal(it) }
            }
            if (model.has("home_foul") && model.getInt("home_foul") != 0) {
                footData?.home_foul = model.getInt("home_foul")
                footData?.let { updateStatsTextsInternal(it) }
            }

            if (model.has("away_foul") && model.getInt("away_foul") != 0) {
                footData?.away_foul = model.getInt("away_foul")
                footData?.let { updateStatsTextsInternal(it) }
            }

            if (model.has("home_punishball_hit") && model.getInt("home_punishball_hit") != 0) {
                footData?.home_punishball_hit = model.getInt("home_punishball_hit")
                footData?.let { updateStatsTextsInternal(it) }
            }

            if (model.has("away_punishball_hit") && model.getInt("away_punishball_hit") != 0) {
                footData?.away_punishball_hit = model.getInt("away_punishball_hit")
                footData?.let { updateStatsTextsInternal(it) }
            }

            if (model.has("home_hit_rate") && model.getInt("home_hit_rate") != 0) {
                footData?.home_hit_rate = model.getInt("home_hit_rate")
                footData?.let { updateStatsTextsInternal(it) }
            }

            if (model.has("away_hit_rate") && model.getInt("away_hit_rate") != 0) {
                footData?.away_hit_rate = model.getInt("away_hit_rate")
                footData?.let { updateStatsTextsInternal(it) }
            }

            // Unlike the counts, these strings are applied even when empty;
            // updateStatsTextsInternal shows an empty value as "0".
            if (model.has("home_sec_num")) {
                footData?.home_sec_num = model.getString("home_sec_num")
                footData?.let { updateStatsTextsInternal(it) }
            }
            if (model.has("away_sec_num")) {
                footData?.away_sec_num = model.getString("away_sec_num")
                footData?.let { updateStatsTextsInternal(it) }
            }

            // The state is stored first. Values 2 to 7 then reveal that many period tabs in both
            // bars. The other states are only stored, and the feed filter is not changed here.
            if (model.has("state")) {

                val state = model.getInt("state")
                footData?.state = state

                when (state) {
                    1 -> {

                        // Opens quarter 1 if no period was selected, shows content, and fetches
                        // the lineup if none has loaded yet.
                        if (filterState == 0) filterState = 1
                        view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()

                        if (::headView.isInitialized && lineupData == null) loadData(1)
                    }
                    2 -> {
                        if (::headView.isInitialized) {
                            requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).showChildren(2)
                            requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).showChildren(2)
                        }

                    }
                    3 -> {

                        if (::headView.isInitialized) {
                            requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).showChildren(3)
                            requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).showChildren(3)
                        }
                    }
                    4 -> {
                        if (::headView.isInitialized) {
                            requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).showChildren(4)
                            requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).showChildren(4)
                        }
                    }
                    in 5..7 -> {
                        if (::headView.isInitialized) {
                            requireView().findViewById<BasketTabUnitView>(ViewIds.basketUnit).showChildren(model.getInt("state"))
                            requireView().findViewById<BasketUnitView>(ViewIds.basketTopUnit).showChildren(model.getInt("state"))

                        }
                    }
                }

            }
        }catch (_: Exception){   }
    }

    /**
     * On return to the foreground, listens for connectivity and reloads both data sets the first
     * time the network is reported available, unless the fragment has paused meanwhile. It then
     * sets isPaused so later callbacks do not reload again until the next foreground event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backToForeground(event: ForegroundEvent) {
        val activity = activity ?: return
        if (!isAdded || view == null || activity.isDestroyed || activity.isFinishing || !::headView.isInitialized) return

        isPaused = false

        networkListener.register { isAvailable ->

            if (!isAvailable || isPaused) return@register

            // The fragment's state is rechecked here and again on the UI thread, because it may
            // have been detached or destroyed between the callback firing and the posted block
            // running.
            val callbackActivity = this@MatchBasketStatusFrag.activity ?: return@register
            if (!isAdded || view == null || callbackActivity.isDestroyed || callbackActivity.isFinishing || !::headView.isInitialized) return@register
            callbackActivity.runOnUiThread {
                if (!isAdded || view == null || callbackActivity.isDestroyed || callbackActivity.isFinishing || !::headView.isInitialized) {
                    return@runOnUiThread
                }

                loadData(0)
                loadData(1)

                isPaused = true

            }

        }
    }

    /**
     * Message 1 marks the page visible and reloads both data sets once the header exists; any
     * other value only marks it hidden.
     */
    override fun onStatusChanged(message: Int) {
        isVisible = message == 1
        if (::headView.isInitialized && isVisible) {
            loadData(0)
            loadData(1)
        }
    }
}
