package com.jalroLia.serveros.module.live

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.base.StringIds
import app.base.callback.AppUrls
import app.live.odds.OddsFragment
import app.live.odds.StatusListener
import app.live.odds.TabStateListener
import app.live.odds.TournamentFragment
import app.util.callback.SelectionListener
import app.live.odds.LiveDetailsPresenter
import app.live.odds.LiveDetailsView
import app.live.odds.getTabTitles
import app.live.socket.MatchSocketClient
import app.login.checkLogin
import com.jalroLia.serveros.core.App
import com.google.android.material.tabs.TabLayout
import com.jalroLia.serveros.core.SuperStatusActivity
import com.jalroLia.serveros.entity.live.LiveDetailsData
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.module.chat.showFloatVideo
import com.jalroLia.serveros.server.RoomServer
import com.jalroLia.serveros.widget.player.StablePlayer
import org.lorletix.cytrituu.R

/**
 * Live room of an anchor or of a match. Opened with "id" (tournament id), "data" (TVUser: anchor
 * member_id and stream url), "state" (match state) and "type" (tournament type). Only one room is
 * open at a time: callers close the current one through instance/getInstance()/act first.
 */
class LiveActivity : SuperStatusActivity(), LiveDetailsView, TabStateListener {

    companion object {
        @get:JvmName("currentInstance")
        @set:JvmName("setCurrentInstance")
        var instance: LiveActivity? = null

        val act: LiveActivity?
            get() = instance

        fun getInstance(): LiveActivity? = instance
    }

    private val presenter by lazy { LiveDetailsPresenter(this, this) }
    private var tournamentId: String? = null
    private var tvUser: TVUser? = null
    private var state: String? = null
    private var type: String? = null
    private var anchorUid: String? = null
    private var followState = 0
    private var subscribedRoom: String? = null
    private var matchSocket: MatchSocketClient? = null
    private val chatFrag by lazy { ChatRoomFrag() }
    private val anchorFrag by lazy { AnchorInfoFrag() }
    private val leagueFrag by lazy { LeagueListFrag() }
    private val oddsFrag by lazy { OddsFragment().apply { setMatchParams(type, tournamentId) } }
    private val tournamentFrag by lazy { TournamentFragment().apply { setTournament(type ?: "1", tournamentId) } }
    private val statusFrag: Fragment by lazy {
        (if (type == "2") MatchBasketStatusFrag() else MatchFootStatusFrag()).also { (it as StatusListener).onMessage(tournamentId) }
    }
    private var frags: List<Fragment> = emptyList()
    private var streamUrl: String? = null
    private var shown: Fragment? = null

    /** The fragment of each tab title of getTabTitles. */
    private fun fragOf(title: String?): Fragment = when (title) {
        getString(StringIds.string_chat_room) -> chatFrag
        getString(StringIds.string_live_date) -> statusFrag
        getString(StringIds.string_anchor) -> anchorFrag
        getString(StringIds.string_odd) -> oddsFrag
        getString(StringIds.string_analyst) -> tournamentFrag
        else -> leagueFrag
    }

    /** Shows the fragment of tab [position] in live_container and tells it it was selected. */
    override fun onTabChanged(position: Int) {
        shown = showTabFragment(shown, frags.getOrNull(position) ?: return, position)
        // The analyst tab, shown (resumed), loads the match's analysis page at once.
        (shown as? TournamentFragment)?.setWebUrl(analysisUrl(type, tournamentId))
    }

    override fun onRefresh() = loadDetails(true)

    override fun onRetry() = loadDetails(false)

    override fun getLayoutId(): Int = R.layout.activity_live

    override fun initData() {
        instance = this
        tournamentId = intent.extras?.get("id")?.toString()
        tvUser = intent.getParcelableExtra("data")
        state = intent.extras?.get("state")?.toString()
        type = intent.extras?.get("type")?.toString()
    }

    override fun initViews() {
        val tabs = findViewById<TabLayout>(R.id.tabLayout)
        val titles = getTabTitles(type)
        frags = titles.map { fragOf(it) }
        for (title in titles) {
            tabs.addTab(tabs.newTab().setText(title))
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = onTabChanged(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        onTabChanged(0)
        loadDetails(false)
        // The match's live feed (scores, technical stats, text live, odds) for the tabs.
        if (!tournamentId.isNullOrEmpty()) matchSocket = MatchSocketClient(this, type, tournamentId)
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The pop-out keeps the stream playing in a floating window (GroupExt) after the room closes.
        findViewById<View>(R.id.iv_minimize).setOnClickListener {
            streamUrl?.let { stream -> showFloatVideo((tvUser ?: TVUser()).apply { url = stream }, findViewById<TextView>(R.id.tv_title).text.toString(), tournamentId) }
            closeActivity()
        }
        findViewById<TextView>(R.id.tv_live_follow).setOnClickListener {
            val uid = anchorUid
            if (!uid.isNullOrEmpty() && checkLogin(true)) {
                presenter.followAnchor(uid, if (followState == 1) 0 else 1)
            }
        }
    }

    /**
     * An anchor stream (TVUser with a member_id) loads the anchor room; otherwise the match room
     * of the tournament id is loaded.
     */
    private fun loadDetails(isRefresh: Boolean) {
        val memberId = tvUser?.member_id
        if (!memberId.isNullOrEmpty()) {
            presenter.loadAnchorLiveDetail(memberId, isRefresh)
        } else if (!tournamentId.isNullOrEmpty()) {
            presenter.loadMatchDetail(state, type, tournamentId, null, null)
        }
    }

    /**
     * Switches the room to another stream of the same match (LeagueListFrag).
     */
    fun bindTvUser(user: TVUser) {
        tvUser = user
        loadDetails(true)
    }

    fun closeActivity() {
        if (instance === this) instance = null
        finish()
    }

    private fun bindHeader(bean: LiveDetailsData.LiveDetailsBean?) {
        if (bean == null) return
        findViewById<TextView>(R.id.tv_title).text = bean.league_name_zh ?: bean.nickname ?: ""
        findViewById<TextView>(R.id.tv_home_name).text = bean.home_name_zh ?: ""
        findViewById<TextView>(R.id.tv_away_name).text = bean.away_name_zh ?: ""
        // Scores show once the match has started (state above 0); before that "VS".
        findViewById<TextView>(R.id.tv_score).text =
            if (bean.state > 0) "${bean.home_score}:${bean.away_score}" else "VS"
        findViewById<TextView>(R.id.tv_nickname).text = bean.nickname ?: ""
        anchorUid = bean.uid
        play(tvUser?.url ?: bean.url)
        onFollowChanged(bean.is_follow)
        val roomId = bean.room_id ?: tvUser?.room_id ?: tvUser?.roomid
        chatFrag.setData(roomId, bean.uid ?: "", null, bean.yx_room_id ?: tvUser?.roomid, bean)
        // The room's chat traffic comes over the room socket (RoomServer) once subscribed.
        if (!roomId.isNullOrEmpty() && roomId != subscribedRoom) {
            subscribedRoom?.let { RoomServer.getInstance().unsubscribeRoom(it) }
            subscribedRoom = roomId
            RoomServer.getInstance().subscribeRoom(roomId)
            RoomServer.getInstance().start()
        }
        anchorFrag.setLiveDetails(bean, !App.uid.isNullOrEmpty())
        leagueFrag.setData(bean.users, bean)
        findViewById<TextView>(R.id.tv_live_follow).visibility =
            if (bean.uid.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** The room's stream in the player; the same stream is not restarted on a refresh. */
    private fun play(url: String?) {
        if (url.isNullOrEmpty() || url == streamUrl) return
        streamUrl = url
        findViewById<View>(R.id.videoContainer).visibility = View.VISIBLE
        findViewById<StablePlayer>(R.id.videoPlayer).apply { setUp(url, false, "") }.startPlayLogic()
    }

    override fun showError(msg: String) {
        showToast(msg)
    }

    override fun showAnchorLiveDetail(resData: LiveDetailsData, isRefresh: Boolean) {
        if (resData.code == 200) {
            bindHeader(resData.data)
        } else {
            showToast(resData.msg)
        }
    }

    override fun showMatchDetail(resData: LiveDetailsData, iconType: String?, resultScore: String?) {
        bindHeader(resData.data)
    }

    override fun showLiveDetail(resData: LiveDetailsData) {
        bindHeader(resData.data)
    }

    override fun onFollowChanged(state: Int) {
        followState = state
        findViewById<TextView>(R.id.tv_live_follow).isSelected = state == 1
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        subscribedRoom?.let { RoomServer.getInstance().unsubscribeRoom(it) }
        RoomServer.getInstance().disconnectIfIdle()
        matchSocket?.reConnect(false)
        super.onDestroy()
    }
}

/**
 * Hides [shown] and shows [frag] in live_container (added the first time), telling each through
 * StatusListener and the shown one through SelectionListener; returns [frag], the one now shown.
 */
fun FragmentActivity.showTabFragment(shown: Fragment?, frag: Fragment?, position: Int): Fragment? {
    supportFragmentManager.beginTransaction().apply {
        shown?.let { hide(it); (it as? StatusListener)?.onStatusChanged(0) }
        if (frag != null) { if (frag.isAdded) show(frag) else add(R.id.live_container, frag) }
    }.commitNow()
    (frag as? SelectionListener)?.onSelected(position)
    (frag as? StatusListener)?.onStatusChanged(1)
    return frag
}

/** The match analysis page on the H5 host, which the analyst tab (TournamentFragment) shows for football and basketball. */
fun analysisUrl(type: String?, id: String?) = AppUrls.authToken.trimEnd('/') + "/analysis?type=$type&id=$id"
