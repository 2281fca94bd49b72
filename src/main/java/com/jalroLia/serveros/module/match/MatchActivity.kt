package com.jalroLia.serveros.module.match

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.StringIds
import app.base.callback.ObjectCallback
import app.live.odds.OddsFragment
import app.live.odds.StatusListener
import app.live.odds.TournamentFragment
import app.live.odds.getLiveTabTitles
import app.live.socket.MatchSocketClient
import com.google.android.material.tabs.TabLayout
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.SuperStatusActivity
import com.jalroLia.serveros.entity.live.LiveDetailsData
import com.jalroLia.serveros.module.live.AnchorInfoFrag
import com.jalroLia.serveros.module.live.MatchBasketStatusFrag
import com.jalroLia.serveros.module.live.MatchFootStatusFrag
import com.jalroLia.serveros.module.live.analysisUrl
import com.jalroLia.serveros.module.live.showTabFragment
import com.jalroLia.serveros.net.OkClientHelper
import okhttp3.FormBody
import org.lorletix.cytrituu.R

/**
 * Match detail screen. Opened with "id" (tournament id as text), "type" ("1" football,
 * "2" basketball, or another tournament type) and optionally "state" (match state).
 */
class MatchActivity : SuperStatusActivity() {

    private var tournamentId: String? = null
    private var type: String? = null
    private var state: String? = null
    private var matchSocket: MatchSocketClient? = null
    private val anchorFrag by lazy { AnchorInfoFrag() }
    private val oddsFrag by lazy { OddsFragment().apply { setMatchParams(type, tournamentId) } }
    private val tournamentFrag by lazy { TournamentFragment().apply { setTournament(type ?: "1", tournamentId) } }
    private val statusFrag: Fragment by lazy {
        (if (type == "2") MatchBasketStatusFrag() else MatchFootStatusFrag()).also { (it as StatusListener).onMessage(tournamentId) }
    }
    private var frags: List<Fragment?> = emptyList()
    private var shown: Fragment? = null

    /** The fragment of each tab title of getLiveTabTitles; line-up and private chat have none. */
    private fun fragOf(title: String?): Fragment? = when (title) {
        getString(StringIds.string_live_date) -> statusFrag
        getString(StringIds.string_anchor) -> anchorFrag
        getString(StringIds.string_odd) -> oddsFrag
        getString(StringIds.string_analyst) -> tournamentFrag
        else -> null
    }

    /** Shows the fragment of tab [position] in live_container, as LiveActivity does. */
    private fun onTabChanged(position: Int) {
        shown = showTabFragment(shown, frags.getOrNull(position), position)
        (shown as? TournamentFragment)?.setWebUrl(analysisUrl(type, tournamentId))
    }

    override fun getLayoutId(): Int = R.layout.activity_live

    override fun initData() {
        tournamentId = intent.extras?.get("id")?.toString()
        type = intent.extras?.get("type")?.toString()
        // The score lists, pushes and the World Cup page pass no state: 0, as MatchListDialog sends for a match without one.
        state = intent.extras?.get("state")?.toString() ?: "0"
    }

    override fun initViews() {
        val tabs = findViewById<TabLayout>(R.id.tabLayout)
        val titles = getLiveTabTitles()
        frags = titles.map { fragOf(it) }
        for (title in titles) {
            tabs.addTab(tabs.newTab().setText(title))
        }
        // The line-up tab has no fragment in the app: the screen opens on the first tab that has one.
        val first = frags.indexOfFirst { it != null }.coerceAtLeast(0)
        tabs.getTabAt(first)?.select()
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = onTabChanged(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        onTabChanged(first)
        loadMatchDetail()
        // The match's live feed for the tabs; the status and odds tabs take only isState=true pushes here.
        matchSocket = MatchSocketClient(this, type, tournamentId, true)
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    /**
     * Same request as the match room: get_match/{type}/detail/{state} with member_id = tournament
     * id. The parsed body arrives in onSuccess (see ObjectCallback in OkClientHelper).
     */
    private fun loadMatchDetail() {
        OkClientHelper.post(
            this,
            "get_match/${type}/detail/${state}",
            FormBody.Builder().add("member_id", tournamentId.toString()).build(),
            LiveDetailsData::class.java,
            object : ObjectCallback {
                override fun onError(data: Any?) {}

                override fun onSuccess(data: Any?) {
                    val res = data as LiveDetailsData
                    if (res.code == 200) bindHeader(res.data)
                }
            })
    }

    private fun bindHeader(bean: LiveDetailsData.LiveDetailsBean?) {
        if (bean == null) return
        findViewById<TextView>(R.id.tv_title).text = bean.league_name_zh ?: ""
        findViewById<TextView>(R.id.tv_home_name).text = bean.home_name_zh ?: ""
        findViewById<TextView>(R.id.tv_away_name).text = bean.away_name_zh ?: ""
        findViewById<TextView>(R.id.tv_score).text =
            if (bean.state > 0) "${bean.home_score}:${bean.away_score}" else "VS"
        findViewById<TextView>(R.id.tv_nickname).visibility = View.GONE
        anchorFrag.setLiveDetails(bean, !App.uid.isNullOrEmpty())
    }

    override fun onDestroy() {
        matchSocket?.reConnect(false)
        super.onDestroy()
    }
}
