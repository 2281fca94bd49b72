/*
 * Hosts the match screen: a pager of three child fragments with a hand-built tab bar. It fans live
 * socket data and app-wide events out to those children. initListener builds matchChild and
 * applies stored display preferences. initView attaches a pager adapter that reads matchChild only
 * when the pager queries it, and creates three sockets that report back through the LiveListView
 * methods; their results are posted through mainHandler before reaching a child. EventBus
 * subscriptions registered in initView handle login, follow counts, foreground and network events,
 * and are unregistered in onDestroy. The follow badge is driven by attentionCount, set from a
 * network tally or from CountOperation events.
 */
package com.jalroLia.serveros.module.match

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.base.ColorRes
import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.event.CountOperation
import app.event.EmptyBackupEvent
import app.event.FollowInfo
import app.event.ForegroundEvent
import app.event.LoginSuccessEvent
import app.base.frag.LazyBaseFragment
import app.live.socket.BaseWebSocket
import app.login.checkLogin
import app.webview.socket.BasketballLiveSocket
import app.webview.socket.FootballListSocket
import app.webview.socket.FootballLiveSocket
import app.webview.socket.LiveListView
import app.util.callback.IntCallback
import app.base.listener.MatchListener
import app.util.CommonUtils
import app.util.PrefsUtil
import com.jalroLia.serveros.entity.score.BallEntity
import com.jalroLia.serveros.entity.score.BallScoreData
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.TypeFragment
import com.jalroLia.serveros.module.leagueData.LeagueDataFrag
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.SmartViewPager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray
import org.json.JSONObject

class MatchFragment : LazyBaseFragment(), IntCallback, LiveListView {

    /**
     * Children in pager order: 0 football, 1 basketball, 2 league data. Other code casts indices 0
     * and 1 to MatchListener and to their concrete classes, so reordering breaks those casts. It
     * is lateinit and set in initListener, hence the isInitialized checks in callbacks.
     */
    private lateinit var matchChild: Array<Fragment>

    /**
     * True only when onSelected receives index 6; it gates loading on the football child and the
     * day-change check in onResume.
     */
    var isVisibleTab = false

    private var footRefresher: BaseWebSocket? = null

    private var basketRefresher: BaseWebSocket? = null

    private var otherRefresher: BaseWebSocket? = null

    /**
     * Socket callbacks are posted through this handler to the main looper; onDestroy clears
     * everything still queued.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Badge count: CountOperation never takes it below zero, and requestCollectionCount or a total
     * event replaces it outright.
     */
    private var attentionCount = 0

    override fun getLayoutId(): Int {
        return LayoutIds.fragmentMatch
    }

    override fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // With three pages, a limit of 2 keeps every child alive whichever page is current.
        requireView().findViewById<SmartViewPager>(ViewIds.matchViewPager)
            .offscreenPageLimit = 2
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible child is resumed. getItem
        // returns the stored instances, so the fragments shown are the same objects this class
        // casts and calls.
        requireView().findViewById<SmartViewPager>(ViewIds.matchViewPager).adapter =
            object : FragmentPagerAdapter(
                childFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                override fun getCount(): Int {
                    return matchChild.size
                }

                override fun getItem(index: Int): Fragment {
                    return matchChild[index]
                }
            }
        // Each socket gets this fragment as its LiveListView, so its data arrives in
        // onFootballLive, onOdds and the other overrides below.
        footRefresher = FootballLiveSocket(requireContext(), this)
        otherRefresher = BasketballLiveSocket(requireContext(), this)
        basketRefresher = FootballListSocket(requireContext(), this)
        // The follow count is fetched only when checkLogin passes; otherwise the badge waits for a
        // login event.
        if (requireActivity().checkLogin(false)) {
            requestCollectionCount()
        }
    }

    override fun initListener() {
        // Marks the football tab selected to match page 0, because ViewPager does not fire
        // onPageSelected for the initial page.
        requireView().findViewById<FrameLayout>(ViewIds.footballTab).isSelected = true
        refreshDateList()
        // These instances are the ones the pager adapter hands out and every routing method below
        // casts by index.
        matchChild =
            arrayOf(MatchFootballFrag(), MatchBasketBallFrag(), LeagueDataFrag())
        // Each stored preference falls back to its default when absent; for example, a missing
        // "match_rank_enable" applies false.
        setLanguage(
            PrefsUtil.getInt(requireContext(), "match_language", 0)
        )
        setCardEnabled(
            PrefsUtil.getBoolean(requireContext(), "match_card_enable", true)
        )
        setCornerEnabled(
            PrefsUtil.getBoolean(requireContext(), "match_corner_enable", true)
        )
        setRankEnabled(
            PrefsUtil.getBoolean(requireContext(), "match_rank_enable", false)
        )
        setAlertAttention(
            PrefsUtil.getBoolean(requireContext(), "match_alert_attention", false)
        )
        setBasketHomeAway(
            PrefsUtil.getBoolean(requireContext(), "match_basket_home_away", true)
        )
    }

    override fun initData() {
        requireView().findViewById<SmartViewPager>(ViewIds.matchViewPager)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(i: Int) {
                    // The filter and setting buttons are hidden only on the data page (index 2).
                    requireView().findViewById<ImageView>(ViewIds.leagueFilterButton).visibility =
                        if (i == 2) View.GONE else View.VISIBLE
                    requireView().findViewById<ImageView>(ViewIds.ballSettingButton).visibility =
                        if (i == 2) View.GONE else View.VISIBLE
                    // The child notified is looked up by the pager's currentItem, not by i, and is
                    // cast to MatchListener before onPageChanged receives the new index.
                    if (this@MatchFragment::matchChild.isInitialized && matchChild.isNotEmpty()) {
                        (matchChild[requireView().findViewById<SmartViewPager>(ViewIds.matchViewPager)
                            .currentItem] as MatchListener).onPageChanged(i)
                    }
                    // All three tabs are reset to unselected, the normal colour and a hidden
                    // indicator before one is highlighted, so exactly one tab ends up marked.
                    requireView().findViewById<FrameLayout>(ViewIds.footballTab).isSelected =
                        false
                    requireView().findViewById<FrameLayout>(ViewIds.basketballTab).isSelected =
                        false
                    requireView().findViewById<RelativeLayout>(ViewIds.dataTab).isSelected =
                        false
                    requireView().findViewById<TextView>(ViewIds.footballTabText)
                        .setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.tabTextNormal))
                    requireView().findViewById<View>(ViewIds.footballTabIndicator).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(ViewIds.basketballTabText)
                        .setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.tabTextNormal))
                    requireView().findViewById<View>(ViewIds.basketballTabIndicator).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(ViewIds.dataTabText)
                        .setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.tabTextNormal))
                    requireView().findViewById<View>(ViewIds.dataTabIndicator).visibility =
                        View.GONE
                    // Pages 0 and 1 also start their child's first animation. Any other index,
                    // including 2, highlights the data tab.
                    when (i) {
                        0 -> {
                            requireView().findViewById<FrameLayout>(ViewIds.footballTab).isSelected =
                                true
                            requireView().findViewById<TextView>(ViewIds.footballTabText)
                                .setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.tabTextSelected))
                            requireView().findViewById<View>(ViewIds.footballTabIndicator).visibility =
                                View.VISIBLE
                            (matchChild[0] as MatchFootballFrag).startFirstAnimation()
                        }

                        1 -> {
                            requireView().findViewById<FrameLayout>(ViewIds.basketballTab).isSelected =
                                true
                            requireView().findViewById<TextView>(ViewIds.basketballTabText)
                                .setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.tabTextSelected))
                            requireView().findViewById<View>(ViewIds.basketballTabIndicator).visibility =
                                View.VISIBLE
                            (matchChild[1] as MatchBasketBallFrag).startFirstAnimation()
                        }

                        else -> {
                            requireView().findViewById<RelativeLayout>(ViewIds.dataTab).isSelected =
                                true
                            requireView().findViewById<TextView>(ViewIds.dataTabText)
                                .setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.tabTextSelected))
                            requireView().findViewById<View>(ViewIds.dataTabIndicator).visibility =
                                View.VISIBLE
                        }
                    }
                }
            })
        // Passes the current page as "type"; request code 242 is handled in onActivityResult.
        requireView().findViewById<ImageView>(ViewIds.leagueFilterButton).setOnClickListener {
            val params = arrayOf(
                "type" to requireView().findViewById<SmartViewPager>(ViewIds.matchViewPager).currentItem
            )
            startActivityForResult(
                AnkoInternals.createIntent(requireActivity(), LeagueFilterAct::class.java, params),
                242
            )
        }
        // Request code 243 is handled in onActivityResult by refreshing every child.
        requireView().findViewById<ImageView>(ViewIds.ballSettingButton).setOnClickListener {
            val params = arrayOf(
                "type" to requireView().findViewById<SmartViewPager>(ViewIds.matchViewPager).currentItem
            )
            startActivityForResult(
                AnkoInternals.createIntent(requireActivity(), BallSettingAct::class.java, params),
                243
            )
        }
        // Tab clicks jump without animation and are ignored when the tab is already selected.
        requireView().findViewById<FrameLayout>(ViewIds.footballTab).setOnClickListener {
            if (!it.isSelected) {
                requireView().findViewById<SmartViewPager>(ViewIds.matchViewPager).setCurrentItem(
                    0,
                    false
                )
            }
        }
        requireView().findViewById<FrameLayout>(ViewIds.basketballTab).setOnClickListener {
            if (!it.isSelected) {
                requireView().findViewById<SmartViewPager>(ViewIds.matchViewPager).setCurrentItem(
                    1,
                    false
                )
            }
        }
        requireView().findViewById<RelativeLayout>(ViewIds.dataTab).setOnClickListener {
            if (!it.isSelected) {
                requireView().findViewById<SmartViewPager>(ViewIds.matchViewPager).setCurrentItem(
                    2,
                    false
                )
            }
        }
        // The cast requires the hosting activity to be MainActivity.
        requireView().findViewById<TextView>(ViewIds.leagueDataButton).setOnClickListener {
            (requireActivity() as MainActivity).switchToType(TypeFragment.LeagueData)
        }
        requireView().findViewById<ImageView>(ViewIds.collectionButton).setOnClickListener {
            if (requireContext().checkLogin(true)) {
                AnkoInternals.internalStartActivity(
                    requireActivity(),
                    MatchCollectionActivity::class.java,
                    emptyArray<Pair<String, Any?>>()
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginSuccessEvent) {
        // On logout while the data page is showing, the pager returns to page 0 using the default
        // smooth scroll.
        if (!event.isLogin && requireView().findViewById<SmartViewPager>(ViewIds.matchViewPager)
                .currentItem == 2
        ) {
            requireView().findViewById<SmartViewPager>(ViewIds.matchViewPager).setCurrentItem(
                0
            )
        }
        // Logout hides the badge; login refetches the count from the network.
        if (!event.isLogin) {
            requireView().findViewById<TextView>(ViewIds.collectionCountText).visibility =
                View.GONE
        } else {
            requestCollectionCount()
        }
        // The last child (league data) does not depend on the login state
        for (i in matchChild.indices) {
            // With three children, only indices 0 and 1 pass this check.
            if (i < matchChild.size - 1) {
                (matchChild[i] as MatchListener).onLoginChanged(
                    event.isLogin
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun attentionEvent(event: CountOperation) {
        // Add increments and reduce decrements, stopping at zero; total replaces the count with
        // event.count. Any other type leaves the count as is but still redraws the badge.
        if (event.operateType == CountOperation.getAdd()) {
            attentionCount++
        } else if (event.operateType == CountOperation.getReduce()) {
            if (attentionCount > 0) {
                attentionCount--
            }
        } else if (event.operateType == CountOperation.getTotal()) {
            attentionCount = event.count
        }
        // The badge shows only for positive counts; above 99 the text is capped, so 150 displays
        // "99+" and 99 displays "99".
        requireView().findViewById<TextView>(ViewIds.collectionCountText).visibility =
            if (attentionCount > 0) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(ViewIds.collectionCountText).text =
            if (attentionCount > 99) "99+" else attentionCount.toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backToForeground(event: ForegroundEvent) {
        // Each socket that exists is sent a heartbeat when the app returns to the foreground.
        footRefresher?.heartbeat()
        otherRefresher?.heartbeat()
        basketRefresher?.heartbeat()
    }

    override fun onSelected(index: Int) {
        // The flag is pushed straight to the football child's setLoading.
        isVisibleTab = index == 6
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            (matchChild[0] as MatchListener).setLoading(isVisibleTab)
        }
    }

    /**
     * Socket callbacks are routed by fixed index: live and on-time data go to child 0, odds and
     * basketball live data go to child 1.
     */
    override fun onFootballLive(data: JSONArray) {
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            mainHandler.post {
                (matchChild[0] as MatchListener).onDataLoaded(data)
            }
        }
    }

    override fun onFootballOnTime(data: JSONArray) {
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            mainHandler.post {
                (matchChild[0] as MatchListener).onExtraLoaded(data)
            }
        }
    }

    override fun onOdds(data: JSONArray) {
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            mainHandler.post {
                (matchChild[1] as MatchListener).onDataAppended(data)
            }
        }
    }

    override fun onBasketballLive(data: JSONArray) {
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            mainHandler.post {
                (matchChild[1] as MatchListener).onDataRefreshed(data)
            }
        }
    }

    override fun onTvChannels(data: JSONObject, tag: String) {
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            mainHandler.post {
                // Tag "1" goes to the football child; any other tag goes to the basketball child.
                if (tag == "1") {
                    (matchChild[0] as MatchListener).onEventReported(data, tag)
                } else {
                    (matchChild[1] as MatchListener).onEventReported(data, tag)
                }
            }
        }
    }

    /**
     * Uses the same visibility and "99+" rules as attentionEvent; requestCollectionCount calls it.
     */
    private fun updateBadge(extra: Int) {
        requireView().findViewById<TextView>(ViewIds.collectionCountText).visibility =
            if (extra > 0) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(ViewIds.collectionCountText).text =
            if (extra > 99) "99+" else extra.toString()
    }

    // Counts the followed football and basketball matches and shows the total on the badge
    private fun requestCollectionCount() {
        // Runs on the IO dispatcher inside lifecycleScope, so the work is cancelled when the
        // fragment's lifecycle is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            var footCount = 0
            var basketCount = 0
            // The genre=1 and genre=2 requests run as sibling coroutines, and each callback writes
            // only its own counter.
            val footJob = launch {
                OkClientHelper.getSync(
                    this@MatchFragment.context as Activity,
                    "get_match_follow_list?genre=1",
                    BallScoreData::class.java,
                    object : ObjectCallback {
                        // An error leaves that genre's count at 0, so the total covers only the
                        // successful request.
                        override fun onError(result: Any?) {}

                        override fun onSuccess(result: Any?) {
                            val data = result as BallScoreData
                            if (data.code == 200) {
                                val filtered = ArrayList<BallEntity>()
                                for (item in data.data) {
                                    // Keeps items whose state is -1, 0 or positive and drops
                                    // states below -1; for example, -2 is excluded and -1 is kept.
                                    if (!(item.state <= 0 && item.state != 0 && item.state != -1)
                                    ) {
                                        filtered.add(item)
                                    }
                                }
                                // Only a response with code 200 replaces footCount.
                                footCount = filtered.size
                            }
                        }
                    })
            }
            val basketJob = launch {
                OkClientHelper.getSync(
                    this@MatchFragment.context as Activity,
                    "get_match_follow_list?genre=2",
                    BallScoreData::class.java,
                    object : ObjectCallback {
                        override fun onError(result: Any?) {}

                        override fun onSuccess(result: Any?) {
                            val data = result as BallScoreData
                            if (data.code == 200) {
                                val filtered = ArrayList<BallEntity>()
                                for (item in data.data) {
                                    if (!(item.state <= 0 && item.state != 0 && item.state != -1)
                                    ) {
                                        filtered.add(item)
                                    }
                                }
                                // Only a response with code 200 replaces basketCount.
                                basketCount = filtered.size
                            }
                        }
                    })
            }
            // Both jobs are joined before summing, so the total includes whatever each callback
            // stored, e.g. 3 football plus 2 basketball gives 5.
            footJob.join()
            basketJob.join()
            withContext(Dispatchers.Main) {
                // attentionCount is always updated. The badge is redrawn only while the fragment
                // is added, not detached, has an activity and is resumed.
                attentionCount = footCount + basketCount
                if (this@MatchFragment.isAdded && !this@MatchFragment.isDetached && this@MatchFragment.activity != null && this@MatchFragment.isResumed) {
                    updateBadge(attentionCount)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAttentionEvent(batchEvent: FollowInfo) {
        if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
            // A type 1 event reaches the football child unless its tag is "foot". A type 2 event
            // reaches the basketball child unless its tag is "basket". So a type 1 event tagged
            // "foot" reaches neither child.
            if (batchEvent.tag != "foot" && batchEvent.type == 1) {
                (matchChild[0] as MatchListener).onPlayProgress(
                    batchEvent.id,
                    batchEvent.type,
                    batchEvent.isFollow
                )
            }
            if (batchEvent.tag != "basket" && batchEvent.type == 2) {
                (matchChild[1] as MatchListener).onPlayProgress(
                    batchEvent.id,
                    batchEvent.type,
                    batchEvent.isFollow
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(netEvent: EmptyBackupEvent) {
        // Heartbeats are sent only when CommonUtils reports a usable network.
        if (CommonUtils.isNetworkAvailable(requireContext())) {
            footRefresher?.heartbeat()
            otherRefresher?.heartbeat()
            basketRefresher?.heartbeat()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each socket gets reConnect(false), the handler's queued posts are dropped so no data
        // reaches the children after destroy, and the EventBus registration from initView is
        // undone.
        footRefresher?.reConnect(false)
        otherRefresher?.reConnect(false)
        basketRefresher?.reConnect(false)
        mainHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    public override fun onResume() {
        super.onResume()
        // Runs only when the tab is visible and the date list is non-empty. It compares the entry
        // at index 3 (so the list must hold at least four entries) with today's day from
        // buildScoreDate. On a mismatch it rebuilds the list and empties both ball children.
        if (isVisibleTab && getDateList().isNotEmpty() &&
            getDateList()[3].day != buildScoreDate(System.currentTimeMillis(), true).day
        ) {
            refreshDateList()
            if (::matchChild.isInitialized) {
                (matchChild[0] as MatchListener).onEmpty()
                (matchChild[1] as MatchListener).onEmpty()
            }
        }
        // setFlag is true between onResume and onPause and false otherwise.
        setFlag(true)
    }

    override fun onPause() {
        super.onPause()
        setFlag(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                242 -> if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
                    // Non-null data with "type" 0, or with no "type" extra, retries the football
                    // child. Null data or any other type retries the basketball child.
                    if (data != null && data.getIntExtra("type", 0) == 0) {
                        (matchChild[0] as MatchListener).onRetry()
                    } else {
                        (matchChild[1] as MatchListener).onRetry()
                    }
                }

                243 -> if (::matchChild.isInitialized && matchChild.isNotEmpty()) {
                    // Every child, including the league data page, is cast to MatchListener and
                    // refreshed.
                    for (child in matchChild) {
                        (child as MatchListener).refresh()
                    }
                }
            }
        }
    }
}
