/*
 * Shows odds for one tournament, using ball odds for sportType "1" or "2" and game odds for any
 * other value. setMatchParams stores the ids that initView and initListener read, so it must run
 * before them for the right endpoint and view to be chosen. Ball odds replies are cached in data.
 * isNewData records that a reply arrived while no view existed, so onViewCreated can replay it.
 * The fragment registers with EventBus in initView and unregisters in onDestroy, and receives odds
 * changes on the main thread.
 */
package app.live.odds

import android.os.Bundle
import android.view.View
import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.frag.LazyBaseFragment
import app.event.OddsEvent
import app.util.callback.SelectionListener
import com.jalroLia.serveros.entity.GameOddsData
import com.jalroLia.serveros.entity.OddsData
import com.jalroLia.serveros.module.live.LiveActivity
import com.jalroLia.serveros.module.match.MatchActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.BallOddView
import com.jalroLia.serveros.widget.GameOddView
import com.jalroLia.serveros.widget.MultipleLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OddsFragment : LazyBaseFragment(),
    SelectionListener {
    private var tournamentId: String? = null
    private var sportType: String? = null

    /**
     * Set true only when a ball odds reply lands while there is no view. onViewCreated checks it
     * to redraw from data.
     */
    private var isNewData = false
    private var data: OddsData? = null

    /**
     * 0: 足球/篮球赔率 1: 电竞赔率
     */
    fun loadOddsData(retcode: Int) {
        // Codes other than 0 and 1 do nothing. Code 0 shows progress first, and code 1 does not.
        if (retcode == 0) {
            view?.findViewById<MultipleLayout>(ViewIds.multiple_layout)
                ?.showProgress()
            // sportType "1" queries getfootball_oddshistory. Every other value here, "2" included,
            // queries getbasketball_oddshistory.
            OkClientHelper.get(
                requireActivity(),
                if (sportType == "1") {
                    "getfootball_oddshistory?id=" + tournamentId
                } else {
                    "getbasketball_oddshistory?id=" + tournamentId
                },
                OddsData::class.java,
                object : ObjectCallback {
                    override fun onError(data: Any?) {
                        view?.findViewById<MultipleLayout>(ViewIds.multiple_layout)
                            ?.showEmpty()
                    }

                    override fun onSuccess(data: Any?) {
                        this@OddsFragment.data = data as OddsData
                        // If the view exists, the reply is drawn now and isNewData is cleared.
                        // Otherwise updateOdds touches nothing, and the flag makes onViewCreated
                        // draw it later.
                        isNewData = view == null
                        updateOdds(data)
                    }
                })
        } else if (retcode == 1) {
            // sportType "9", "10" and "11" pick kog_odds, dota2_odds and csgo_odds. Any other
            // value, null included, falls back to lol_odds.
            val url = when (sportType) {
                "9" -> {
                    "kog_odds"
                }

                "10" -> {
                    "dota2_odds"
                }

                "11" -> {
                    "csgo_odds"
                }

                else -> {
                    "lol_odds"
                }
            }
            OkClientHelper.get(
                requireActivity(),
                "$url?tournament_id=" + tournamentId,
                GameOddsData::class.java,
                object : ObjectCallback {
                    override fun onError(data: Any?) {
                        view?.findViewById<MultipleLayout>(ViewIds.multiple_layout)
                            ?.showEmpty()
                    }

                    override fun onSuccess(data: Any?) {
                        val resData = data as GameOddsData
                        // Game odds are not cached, so a reply that arrives with no view is lost
                        // and nothing replays it.
                        if (resData.code == 200 && resData.data != null && resData.data!!.isNotEmpty()) {
                            view?.findViewById<GameOddView>(ViewIds.game_odd_view)
                                ?.setData(resData.data)
                        } else {
                            view?.findViewById<MultipleLayout>(ViewIds.multiple_layout)
                                ?.showEmpty()
                        }
                    }
                })
        }
    }

    fun setMatchParams(
        sportType: String?, tournamentId: String?, isVisible: Boolean = false
    ) {
        this.tournamentId = tournamentId
        this.sportType = sportType

        // Data loads here only for a visible, resumed fragment; otherwise only the stored ids
        // change.
        if (isVisible && isResumed) {
            loadOddsData(if (this.sportType == "1" || this.sportType == "2") 0 else 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOddsChangeEvent(event: OddsEvent) {
        // Events for other tournaments are ignored, and a null tournamentId matches only events
        // whose id is also null.
        if (event.tournamentId != tournamentId) {
            return
        }

        // && binds tighter than ||, so this drops match events in LiveActivity and non-match
        // events in MatchActivity. Any other host receives both kinds.
        if (requireActivity() is LiveActivity && event.isMatch || requireActivity() is MatchActivity && !event.isMatch
        ) {
            return
        }

        // requireView throws when there is no view, and any such exception is swallowed, so an
        // event that arrives then is skipped.
        try {
            when (event.type) {
                "ball" -> requireView().findViewById<BallOddView>(ViewIds.ball_odd_view)
                    ?.applyOddsEvent(event)

                else -> {
                    requireView().findViewById<GameOddView>(
                        ViewIds.game_odd_view
                    ).applyLiveScores(event.gameWs)
                }
            }
        } catch (_: Exception) {
        }
    }

    fun updateOdds(data: OddsData?) {
        if (data != null && data.code == 200) {
            view?.findViewById<BallOddView>(ViewIds.ball_odd_view)
                ?.setData(data)

            // The odds count as empty only when asia, eu and bs are each null or empty; one
            // non-empty list shows content. The ball view receives the data before this check in
            // either case.
            if ((data.data.asia == null || data.data.asia!!.isEmpty()) && (data.data.eu == null || data.data.eu!!.isEmpty()) && (data.data.bs == null || data.data.bs!!.isEmpty())) {
                view?.findViewById<MultipleLayout>(ViewIds.multiple_layout)
                    ?.showEmpty()
            } else {
                view?.findViewById<MultipleLayout>(ViewIds.multiple_layout)
                    ?.showContent()
            }
        } else {
            view?.findViewById<MultipleLayout>(ViewIds.multiple_layout)
                ?.showEmpty()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the flag, a view created later shows neither the cached data nor the empty state
        // here.
        if (isNewData) {
            if (data != null) {
                updateOdds(data)
            } else {
                requireView().findViewById<MultipleLayout>(ViewIds.multiple_layout)
                    ?.showEmpty()
            }
        }
    }

    override fun onSelected(position: Int) {
    }

    override fun onToggled(flag: Boolean, position: Int) {
    }

    override fun getLayoutId(): Int {
        return LayoutIds.fragment_odds
    }

    override fun initView() {
        EventBus.getDefault().register(this)

        if (sportType == "1" || sportType == "2") {
            loadOddsData(0)
        } else {
            loadOddsData(1)
        }
    }

    override fun initListener() {
        // Only one of the two odds views is made visible and given the ids, matching the branch
        // that loadOddsData takes.
        if (sportType == "1" || sportType == "2") {
            requireView().findViewById<BallOddView>(ViewIds.ball_odd_view)
                .apply {
                    visibility = View.VISIBLE
                    setMatchInfo(sportType, tournamentId)
                }
        } else {
            requireView().findViewById<GameOddView>(ViewIds.game_odd_view).apply {
                visibility = View.VISIBLE
                setQueryParams(sportType, tournamentId)
            }
        }
    }

    override fun initData() {
    }
}
