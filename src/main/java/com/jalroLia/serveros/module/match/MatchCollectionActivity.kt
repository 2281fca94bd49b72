/*
 * Keeps three socket connections open for a match collection screen and forwards their
 * LiveListView callbacks to mMatchListView, but only when that view is a MatchCollectionView. Each
 * socket type maps to one view method: football live to onDataLoaded, on-time to onExtraLoaded,
 * odds to onDataAppended, basketball live to onDataRefreshed and TV channels to onEventReported.
 * The sockets are created in initData, and EventBus registration happens in initViews. Foreground
 * events, and network events while a connection is available, send a heartbeat on every socket.
 * onDestroy passes false to reConnect on each socket and unregisters from EventBus.
 */
package com.jalroLia.serveros.module.match

import android.view.View
import org.lorletix.cytrituu.R
import app.event.EmptyBackupEvent
import app.event.ForegroundEvent
import app.event.LoginSuccessEvent
import app.webview.socket.BasketballLiveSocket
import app.webview.socket.FootballListSocket
import app.webview.socket.FootballLiveSocket
import app.webview.socket.LiveListView
import app.live.socket.BaseWebSocket
import app.util.CommonUtils
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.widget.match.MatchCollectionView
import kotlinx.android.synthetic.main.activity_match_collection_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class MatchCollectionActivity : BaseEmptyActivity(), LiveListView {


    override fun getLayoutId(): Int = R.layout.activity_match_collection_layout

    override fun initData() {
        // Each socket receives this activity both as its context and as the LiveListView that gets
        // its callbacks.
        livePresenter = FootballLiveSocket(this, this)
        finishedPresenter = BasketballLiveSocket(this, this)
        upcomingPresenter = FootballListSocket(this, this)
    }

    override fun initListeners() {

        back_view.setOnClickListener { onBackClick(it) }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun onBackClick(v: View) {
        finish()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backToForeground(event: ForegroundEvent) {
        livePresenter?.heartbeat()
        finishedPresenter?.heartbeat()
        upcomingPresenter?.heartbeat()
    }

    /**
     * If mMatchListView is not a MatchCollectionView, the incoming data is dropped silently.
     */
    override fun onFootballLive(json: JSONArray) {
        (mMatchListView as? MatchCollectionView)?.onDataLoaded(json)
    }

    override fun onFootballOnTime(json: JSONArray) {
        (mMatchListView as? MatchCollectionView)?.onExtraLoaded(json)
    }

    override fun onOdds(json: JSONArray) {
        (mMatchListView as? MatchCollectionView)?.onDataAppended(json)
    }

    override fun onBasketballLive(json: JSONArray) {
        (mMatchListView as? MatchCollectionView)?.onDataRefreshed(json)
    }

    override fun onTvChannels(json: JSONObject, type: String) {
        (mMatchListView as? MatchCollectionView)?.onEventReported(json, type)
    }

    /**
     * Passes the login state from the event on to the list view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginSuccessEvent) {
        (mMatchListView as? MatchCollectionView)?.onLoginChanged(event.isLogin)
    }
    /**
     * These fields stay null until initData runs, which is why every call on them is null-safe.
     */
    private var livePresenter: BaseWebSocket? = null
    private var finishedPresenter: BaseWebSocket? = null
    private var upcomingPresenter: BaseWebSocket? = null

    override fun onDestroy() {
        super.onDestroy()
        // Each socket gets reConnect(false) after super.onDestroy, followed by unregistering from
        // EventBus.
        livePresenter?.reConnect(false)
        finishedPresenter?.reConnect(false)
        upcomingPresenter?.reConnect(false)
        EventBus.getDefault().unregister(this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(event: EmptyBackupEvent) {
        // Heartbeats go out only when CommonUtils reports an available network.
        if (CommonUtils.isNetworkAvailable(this)) {
            livePresenter?.heartbeat()
            finishedPresenter?.heartbeat()
            upcomingPresenter?.heartbeat()
        }
    }
}
