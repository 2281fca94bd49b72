/*
 * Drives a league screen with two tabs, a season picker and a group picker, and fills a table view
 * and a player list from presenter callbacks. initListener binds the views, reads the fragment
 * arguments and asks the presenter for the seasons and the remark. showSeasons then picks a
 * season, which flows through selectSeason and updateGroupSelection into refreshData. refreshData
 * chooses which presenter loads to start from the type, the selected tab, the category and the
 * roundType. Each show* or showError callback takes stateLayout out of progress and hands the data
 * to integralView or playerView. The listeners in initData rely on the views that initListener
 * looks up.
 */
package com.jalroLia.serveros.module.leagueData

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.base.frag.LazyBaseFragment
import app.base.listener.MatchListener
import app.dialog.NumberPickerDialog
import app.event.ForegroundEvent
import app.ranking.RankingPresenter
import app.ranking.RankingView
import com.jalroLia.serveros.entity.BattleMatchData
import com.jalroLia.serveros.entity.BattleMatchExterData
import com.jalroLia.serveros.entity.league.LeagueData
import com.jalroLia.serveros.entity.league.LeagueMemberData
import com.jalroLia.serveros.entity.league.LeagueSeasonData
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.leagueData.LeagueIntegralView
import com.jalroLia.serveros.widget.leagueData.LeaguePlayerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeagueChildFrag : LazyBaseFragment(), RankingView, MatchListener {

    private var leagueId = 0L
    private var type = 1
    private var gbShort: String? = null
    private var season: String? = null
    // 1: play-off round of a European cup, 2: knockout round, 0: any other round
    private var roundType: Int = 0
    private var isEuropeanCup = false
    private var category: Int = 0
    private var roundId: String? = null
    private var currentRound: String? = null
    private var groupName: String? = null
    /**
     * Built on first access, so it must first be used while the fragment is attached, since
     * requireActivity throws otherwise.
     */
    private val presenterLazy = lazy { RankingPresenter(requireActivity(), this) }
    private val presenter: RankingPresenter by presenterLazy

    private var indicatorView: View? = null

    private var memberList: List<LeagueMemberData>? = null
    private var seasonList: List<LeagueSeasonData>? = null
    private var currentSeason: LeagueSeasonData? = null
    /**
     * Set when the season, round or group changes while integralView is not in its selected state.
     * It is only consumed by a type 1 click on the primary tab, which reloads the league data
     * once.
     */
    private var needReload = false

    private var tabPrimary: TextView? = null
    private var tabSecondary: TextView? = null
    private var integralView: LeagueIntegralView? = null
    private var playerView: LeaguePlayerView? = null
    private var seasonText: TextView? = null
    private var seasonButton: View? = null
    private var groupText: TextView? = null
    private var groupButton: View? = null
    private var stateLayout: MultipleLayout? = null
    private var extraView: View? = null

    private var currentView: View? = null
    /**
     * Used only by findCachedView and emptied in onDestroyView, so it never holds views from a
     * destroyed view hierarchy.
     */
    private var viewCache: MutableMap<Int, View> = java.util.LinkedHashMap<Int, View>()

    override fun getLayoutId(): Int = LayoutIds.fragmentLeagueChild

    override fun initView() = Unit

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backToForeground(event: ForegroundEvent) {
        // The event can arrive while the view is gone. refreshData(true) then reloads the league
        // data whichever tab is selected.
        if (view == null || isDetached || !isAdded) return
        refreshData(true)
    }

    override fun initListener() {
        // Paired with the unregister in onDestroy. EventBus rejects a second register of the same
        // subscriber, so this must run only once before that.
        EventBus.getDefault().register(this)
        tabPrimary = view?.findViewById(ViewIds.tabPrimary)
        tabSecondary = view?.findViewById(ViewIds.tabSecondary)
        integralView = view?.findViewById(ViewIds.integralView)
        playerView = view?.findViewById(ViewIds.playerView)
        seasonText = view?.findViewById(ViewIds.seasonText)
        seasonButton = view?.findViewById(ViewIds.seasonButton)
        groupText = view?.findViewById(ViewIds.groupText)
        groupButton = view?.findViewById(ViewIds.groupButton)
        stateLayout = view?.findViewById(ViewIds.stateLayout)
        extraView = view?.findViewById(ViewIds.extraView)
        indicatorView = view?.findViewById(ViewIds.indicatorView)
        tabPrimary?.setSelected(true)

        // Bundle getters return 0 or null for missing keys. An arguments bundle without "type"
        // therefore sets type to 0, replacing the default of 1.
        arguments?.apply {
            leagueId = getLong("league_id")
            type = getInt("type")
            gbShort = getString("gb_short")
        }
        // For type 1 the table is the view shown first, so the first switch to players hides it.
        if (type == 1) currentView = integralView

        // isEuropeanCup is read only when roundType is computed in updateGroupSelection.
        if (gbShort == "欧冠杯" || gbShort == "欧罗巴杯" || gbShort == "欧会杯") {
            isEuropeanCup = true
        }

        // Both requests start together. The answer to loadLeagueSeason triggers the rest of the
        // loading through showSeasons.
        presenter.loadLeagueSeason(type, leagueId)
        presenter.loadLeagueRemark(leagueId, type)
        integralView?.setLeagueInfo(type, leagueId, gbShort)

        // These labels hold until updateGroupSelection relabels the primary tab from the group
        // name.
        if (type == 2) {
            tabPrimary?.setText("季后赛")
            tabSecondary?.setText("排名")
        } else {
            tabPrimary?.setText("积分榜")
            tabSecondary?.setText("球员榜")
        }
    }

    override fun initData() {
        tabPrimary?.setOnClickListener {
            // Clicking the tab that is already selected does nothing, so no duplicate request is
            // sent.
            if (it.isSelected) return@setOnClickListener

            selectTab(it)
            // Only type 1 swaps between two separate views. Other types keep integralView and
            // switch its view mode, 0 here and 1 for the secondary tab.
            if (type == 1) {
                integralView?.setVisibility(View.VISIBLE)
                this.currentView = integralView

                // Reloads the table only if a filter changed while it was hidden, then clears the
                // flag.
                if (needReload) {
                    stateLayout?.showProgress()
                    presenter.loadLeagueData(type, leagueId, season, roundId, currentRound)
                    needReload = false
                }
            } else {
                integralView?.setViewMode(0)
            }
        }

        tabSecondary?.setOnClickListener {
            if (it.isSelected) return@setOnClickListener

            selectTab(it)
            if (type == 1) {
                playerView?.setVisibility(View.VISIBLE)
                this.currentView = playerView

                // Members load once per season. The season picker resets memberList to null so the
                // next visit fetches again.
                if (memberList == null) {
                    stateLayout?.showProgress()
                    presenter.loadMemberData(leagueId, seasonText?.getText().toString(), type)
                }
            } else {
                integralView?.setViewMode(1)
            }
        }

        seasonButton?.setOnClickListener {
            val list = seasonList
            // Nothing can be picked until showSeasons has stored a non-empty list.
            if (list == null || list.isEmpty()) return@setOnClickListener

            NumberPickerDialog(requireContext())
                .setItems(list.map { it.season }, seasonText?.getText().toString())
                .setListener(object : NumberPickerDialog.PickListener {
                    override fun onPicked(position: Int, value: String) {
                        // Picking the season already shown is ignored.
                        if (season == value) return
                        memberList = null
                        selectSeason(position)
                    }
                }).show()
        }

        groupButton?.setOnClickListener {
            val seasonData = currentSeason
            // The current group is read back from the tag set in updateGroupSelection.
            if (seasonData?.group.isNullOrEmpty()) return@setOnClickListener

            seasonData?.group?.let { groups ->
                NumberPickerDialog(requireContext())
                    .setItems(groups.map { it.name_chs }, groupText?.getTag().toString())
                    .setListener(object : NumberPickerDialog.PickListener {
                        override fun onPicked(position: Int, value: String) {
                            if (groupName == value) return
                            updateGroupSelection(position)
                        }
                    }).show()
            }
        }

        // With members already loaded, only the data for the visible tab is refreshed. Otherwise
        // loading restarts from the season list and the remark, the same as on start.
        integralView?.setRefresh {
            if (memberList != null && memberList!!.size > 0) {
                refreshData(tabPrimary?.isSelected == true)
            } else {
                stateLayout?.showProgress()
                presenter.loadLeagueSeason(type, leagueId)
                presenter.loadLeagueRemark(leagueId, type)
            }
        }

        // Retrying after showOffline requests only the seasons, which leads on to the other loads.
        stateLayout?.getOffLineBtn()?.setOnClickListener {
            stateLayout?.showProgress()
            presenter.loadLeagueSeason(type, leagueId)
        }


        integralView?.setNetErrorRetry {
            stateLayout?.showProgress()
            refreshData(true)
        }
        playerView?.setNetErrorRetry {
            stateLayout?.showProgress()
            presenter.loadMemberData(leagueId, season, type)
        }
    }

    /**
     * Example: type 1, category 2, roundType 1 and the primary tab selected start loadLeagueData
     * and then loadFootballExternalMatch. When the parameter is true, the league data loads even
     * if the secondary tab is selected.
     */
    private fun refreshData(isTabPrimarySelected: Boolean) {
        if ((tabPrimary != null && tabPrimary?.isSelected == true) || isTabPrimarySelected) {
            presenter.loadLeagueData(type, leagueId, season, roundId, currentRound)
        }
        if (tabSecondary != null && tabSecondary?.isSelected == true) {
            if (type == 1) {
                if (memberList == null) {
                    presenter.loadMemberData(leagueId, season, type)
                }
            } else {
                presenter.loadLeagueData(type, leagueId, season, roundId, currentRound)
            }
        }

        // With type 2 and a true parameter, the battle match wins over the category branch.
        // Otherwise, the extra match data is fetched only for category 2 with roundType 1 or 2,
        // and is cleared in every other case.
        if (type == 2 && isTabPrimarySelected) {
            presenter.loadBattleMatch(leagueId, season)
        } else if (category == 2) {
            when (roundType) {
                1 -> presenter.loadFootballExternalMatch(leagueId, season)
                2 -> presenter.loadFootballMatch(leagueId, season)
                else -> integralView?.setExterData(null)
            }
        } else {
            integralView?.setExterData(null)
        }
    }

    fun refreshIntegralView() {
        // A view that is gone or detached is skipped, and any exception from the refresh is
        // swallowed.
        try {
            if (view == null || isDetached || !isAdded) return
            integralView?.refreshTournamentList()
        } catch (ignored: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // EventBus unregisters here rather than in onDestroyView, so events arriving without a
        // view are dropped by the guard in backToForeground.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Hides the view shown before so the click handler can show the new one. For types other than
     * 1, currentView stays null and nothing is hidden.
     */
    private fun selectTab(view: View?) {
        tabPrimary?.setSelected(false)
        tabSecondary?.setSelected(false)
        currentView?.setVisibility(View.GONE)
        if (view === tabPrimary) {
            tabPrimary?.setSelected(true)
        } else if (view === tabSecondary) {
            tabSecondary?.setSelected(true)
        }
    }

    /**
     * An index outside the season list leaves all state unchanged.
     */
    private fun selectSeason(index: Int) {
        val list = seasonList ?: return
        val seasonData = list.getOrNull(index) ?: return

        // Does not fire on the first selection because season is still null then.
        if (integralView != null && integralView?.isSelected == false && !season.isNullOrEmpty() && season != seasonData.season) {
            needReload = true
        }
        currentSeason = seasonData
        // category decides in refreshData whether extra match data is fetched.
        category = seasonData.cate

        season = seasonData.season
        seasonText?.setText(season ?: "")

        val groups = seasonData.group
        groupButton?.setVisibility(if (groups == null || groups.isEmpty()) View.GONE else View.VISIBLE)

        // The season's own current group is applied, which ends in refreshData.
        updateGroupSelection(seasonData.getCurrentGroupPosition())
    }

    /**
     * A missing group, or an index outside the group list, gives an empty roundId and currentRound
     * and a null groupName. Every call in this class passes only the index, so refreshData here
     * always gets true.
     */
    private fun updateGroupSelection(index: Int, isUserSelected: Boolean = true) {
        val seasonData = currentSeason
        val newRoundId = seasonData?.group?.getOrNull(index)?.round_id
        if (newRoundId == null) {
            if (integralView != null && integralView?.isSelected == false && !roundId.isNullOrEmpty() && roundId != "") {
                needReload = true
            }
            roundId = ""
        } else {
            roundId = newRoundId
        }

        val newCurrentRound = seasonData?.group?.getOrNull(index)?.current_round
        if (newCurrentRound == null) {
            if (integralView != null && integralView?.isSelected == false && !currentRound.isNullOrEmpty() && currentRound != "") {
                needReload = true
            }
            currentRound = ""
        } else {
            currentRound = newCurrentRound
        }

        val newGroupName = seasonData?.group?.getOrNull(index)?.name_chs
        if (integralView != null && integralView?.isSelected == false && !groupName.isNullOrEmpty() && groupName != newGroupName) {
            needReload = true
        }
        groupName = newGroupName
        groupText?.setText(groupName)
        groupText?.setTag(groupName)

        // The primary tab label follows the group name, whatever the type.
        if (!groupName.isNullOrEmpty() && groupName!!.contains("联赛")) {
            tabPrimary?.setText("积分榜")
        } else {
            tabPrimary?.setText("赛程")
        }
        // The progress shown here is dismissed by the show* and showError callbacks.
        stateLayout?.showProgress()
        // For type 2 the roundType is not recomputed and keeps its last value, which starts at 0.
        if (type != 2) {
            val groupPos = currentSeason?.group?.getOrNull(index)
            val list: MutableList<String?> =
                mutableListOf<String?>(
                    "决赛",
                    "十六强",
                    "半准决赛",
                    "准决赛",
                    "半决赛",
                    "1/8决赛",
                    "1/4决赛"
                )

            val value: Int
            // Example: in a European cup, the first literal's round gives 1, which leads to
            // loadFootballExternalMatch. A name in the list gives 2, which leads to
            // loadFootballMatch. Any other name gives 0, which clears the extra data. These values
            // matter only when the category is 2.
            if (groupPos?.name_chs == "附加赛" && isEuropeanCup) {
                value = 1
            } else if (list.contains(groupPos?.name_chs)) {
                value = 2
            } else {
                value = 0
            }
            roundType = value
        }
        refreshData(isUserSelected)
    }

    override fun showRemark(remark: String?) {
        integralView?.setRemark(remark)
    }

    override fun showSeasons(seasons: List<LeagueSeasonData>?) {
        // A null or empty list hides the filter bar and shows the content with no data request.
        if (seasons.isNullOrEmpty()) {
            stateLayout?.showContent()
            integralView?.showContentState()
            (findCachedView(ViewIds.filterLayout) as? ConstraintLayout)?.setVisibility(View.GONE)
        } else {
            (findCachedView(ViewIds.filterLayout) as? ConstraintLayout)?.setVisibility(View.VISIBLE)

            if (!seasons.isEmpty()) {
                seasonList = seasons
                var index = 0
                // Picks the first season with current == 1, and the first season if none has it.
                // For example, current values [0, 1, 1] give index 1.
                for (i in seasons.indices) {
                    if (seasons.get(i).current == 1) {
                        index = i
                        break
                    }
                }
                selectSeason(index)
            } else {
                stateLayout?.showContent()
            }
        }
    }

    override fun showLeagueData(leagueData: LeagueData?) {
        leagueData?.let {
            // The playoff flag is true only for type 2 with the secondary tab selected.
            val isPlayoff = (type == 2 && tabSecondary?.isSelected == true)
            integralView?.setLeagueData(it, isPlayoff)
        }
        stateLayout?.showContent()
    }

    override fun showMembers(members: List<LeagueMemberData>?) {
        // A null result keeps memberList null, so the next switch to the player tab requests
        // members again.
        memberList = members
        stateLayout?.showContent()
        playerView?.setData(members)
    }

    override fun showError(errorMsg: String?, type: Int) {
        // The parameter type shadows the field, so these branches use the presenter's error code
        // and not the league type.
        when (type) {
            0 -> stateLayout?.showOffline()
            1 -> {
                stateLayout?.showContent()
                integralView?.showEmptyState()
            }

            2 -> {
                stateLayout?.showContent()
                playerView?.showLoading()
            }

            -999 -> {
                stateLayout?.showContent()
                integralView?.setExterData(null)
            }

            -998 -> {
                stateLayout?.showContent()
                integralView?.setExterData(null)
            }

            -997 -> {
                // Collapses the tab bar to the secondary tab alone, in view mode 1.
                // showBattleMatch can bring the primary tab back.
                integralView?.setViewMode(1)
                tabSecondary?.setSelected(true)
                stateLayout?.showContent()
                integralView?.setExterData(null)
                tabPrimary?.setVisibility(View.GONE)
                indicatorView?.setVisibility(View.GONE)
                tabSecondary?.setBackgroundResource(DrawableRes.bgTabSingle)
            }
        }
    }

    override fun showBattleMatch(battleMatch: BattleMatchData?) {
        if (type == 2 && battleMatch != null) {
            // Restores the primary tab if code -997 hid it earlier, and selects it.
            if (tabPrimary?.visibility != View.VISIBLE) {
                tabPrimary?.visibility = View.VISIBLE
                tabSecondary?.setSelected(false)
                tabPrimary?.isSelected = true
                indicatorView?.visibility = View.VISIBLE
            }
            tabPrimary?.setBackgroundResource(DrawableRes.bgTabPrimary)
            tabSecondary?.setBackgroundResource(DrawableRes.bgTabSecondary)
            // Mode 2 happens only when the primary tab was already visible and the secondary tab
            // stays selected. After a restore the secondary tab is deselected, so the mode is 0.
            integralView?.setViewMode(if ((tabSecondary?.isSelected == true && type == 2)) 2 else 0)
        }

        stateLayout?.showContent()

        val isPlayoff = (type == 2 && tabSecondary?.isSelected == true)
        // Runs even for a null result, so the view also receives an empty battle state.
        integralView?.setBattleData(battleMatch, isPlayoff)
    }

    override fun showExternalBattleMatch(externalMatch: BattleMatchExterData?) {
        stateLayout?.showContent()
        integralView?.setExterData(externalMatch)
    }


    private fun findCachedView(key: Int): View? {
        // Only views that are found get cached, so a missing view is searched for again on the
        // next call.
        val cached = viewCache.get(key)
        if (cached != null) {
            return cached
        }
        val view = getView()?.findViewById<View?>(key)
        if (view != null) {
            viewCache.put(key, view)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }
}
