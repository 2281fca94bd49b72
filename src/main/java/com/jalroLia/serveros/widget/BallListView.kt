/*
 * Shows one tab's matches as an expandable list of date groups, fetched from the network with a
 * type code chosen by tabIndex, plus a slide-away switch for choosing between all matches and a
 * filtered hot subset. Data moves from loadMatches into matchList, then filterMatches derives
 * hotList and twoDays, then refreshAdapterData copies the chosen list into mData, which the
 * adapter holds. applySocketScores edits the beans in twoDays in place; filter and flatMap keep
 * element references, so those are the same bean objects matchList holds. A single delayJob
 * schedules the switch tab's slide to the right, and the requesting flag keeps at most one fetch
 * in flight.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.AbsListView
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.core.score.adapter.ScoreAdapter
import com.jalroLia.serveros.entity.live.LiveListData
import com.jalroLia.serveros.entity.socket.SocketScoreBean
import com.jalroLia.serveros.module.live.procotol.SingletonLiveData
import com.jalroLia.serveros.net.OkClientHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The only constructor takes a tab index, so instances are created in code, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class BallListView(context: Context, private val tabIndex: Int) :
    BaseLayout(context) {
    private var showHot = false
    /**
     * Holds the one pending delayed slide; startDelayedTask cancels any earlier job before it sets
     * a new one.
     */
    private var delayJob: Job? = null
    /**
     * Set up only by filterMatches for tabs 0..2, so readers check isInitialized before using it.
     */
    lateinit var hotList: MutableList<LiveListData.LiveMatchEntity>
    /**
     * Set while a fetch is running; loadMatches returns at once while it is true, so repeated
     * refresh or retry taps are dropped.
     */
    private var requesting = false
    /**
     * Called only when tabIndex is 4, with the total number of match beans.
     */
    private var otherCountCallback: ((Int) -> Unit)? = null
    private var matchType: String = "99"
    /**
     * The adapter keeps this exact list, so refreshAdapterData changes it in place with clear and
     * addAll and never reassigns it.
     */
    private val mData: ArrayList<LiveListData.LiveMatchEntity> by lazy { ArrayList() }
    /**
     * Here it limits the slide animation to once per scroll gesture: the flag is taken on
     * touch-scroll or fling and set again when scrolling goes idle.
     */
    private val canLoadMore = AtomicBoolean(true)
    private var matchList: List<LiveListData.LiveMatchEntity>? = null
    private lateinit var adapter: ScoreAdapter
    /**
     * Lets startFirstAnimated schedule its slide only once per view.
     */
    private val firstAnimationPending = AtomicBoolean(true)

    companion object {
        // Kept in the companion, so every instance shares one value.
        private var refreshing = false

        private fun setRefreshing(value: Boolean) {
            refreshing = value
        }
    }

    init {
        // Picks the request path segment and the hot rule, e.g. tab 0 gives "99" and tab 5 falls
        // to "3".
        matchType = when (tabIndex) {
            0 -> "99"
            1 -> "1"
            2 -> "2"
            else -> "3"
        }
        // Only tabs with an index of 2 or less get the all/hot switch; the rest hide it.
        if (tabIndex <= 2) {
            updateTabSelection(false)
            findViewById<TextView>(ViewIds.tvHotTitle).setText(context.getString(if (tabIndex == 2) StringIds.hotTitleType2 else StringIds.hotTitle))
            findViewById<ImageView>(ViewIds.ivHotIcon).setBackgroundResource(if (tabIndex == 2) DrawableRes.hotIconType2 else DrawableRes.hotIcon)
            // Each tab click changes the list, then restarts the 2-second timer that slides the
            // switch away.
            findViewById<LinearLayout>(ViewIds.llAllTab).setOnClickListener {
                showHot = false
                updateTabSelection(false)
                refreshAdapterData()
                cancelAndRunTask {
                    slideToRightAnimated()
                }
            }
            findViewById<LinearLayout>(ViewIds.llHotTab).setOnClickListener {
                showHot = true
                updateTabSelection(true)
                refreshAdapterData()
                cancelAndRunTask {
                    slideToRightAnimated()
                }
            }
        } else {
            findViewById<RelativeLayout>(ViewIds.rlSwitchTab).visibility = GONE
        }
        // Tab 0 starts from shared cached data so rows can show before the fetch returns;
        // filterMatches does not touch the adapter, so it can run before the adapter exists.
        if (tabIndex == 0) {
            matchList = SingletonLiveData.instances.getList()
            filterMatches()
        }

        adapter = ScoreAdapter(context, mData)
        val expandableListView = findViewById<ExpandableListView>(ViewIds.elvMatch)
        expandableListView.setAdapter(adapter)
        // Doubling the scroll friction makes flings stop sooner.
        expandableListView.setFriction(ViewConfiguration.getScrollFriction() * 2f)
        expandableListView.isNestedScrollingEnabled = false
        expandableListView.setGroupIndicator(null)

        // Must run after the adapter is set, because refreshAdapterData reads adapter.groupCount.
        refreshAdapterData()
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener {
            loadMatches(matchType)
        }
        loadMatches(matchType)
        findViewById<MultipleLayout>(ViewIds.multipleLayout).getOffLineBtn(ViewIds.btnRetry)?.setOnClickListener {
            loadMatches(matchType)
        }

        expandableListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // Slides the switch tab away only when the folded tab is not already showing,
                    // and at most once per gesture.
                    if (canLoadMore.getAndSet(false) && findViewById<RelativeLayout>(ViewIds.rlFoldTab).visibility != VISIBLE) {
                        if (tabIndex <= 2) slideToRightAnimated()
                    }
                } else {
                    canLoadMore.set(true)
                }
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }
        })
        val relativeLayout = findViewById<RelativeLayout>(ViewIds.rlFoldTab)
        // Brings the switch tab back to the screen centre, then after 2 seconds slides it right
        // and folds it again.
        relativeLayout.setOnClickListener {
            findViewById<RelativeLayout>(ViewIds.rlSwitchTab).visibility = VISIBLE
            findViewById<RelativeLayout>(ViewIds.rlFoldTab).visibility = GONE
            val customLayout = findViewById<RelativeLayout>(ViewIds.rlSwitchTab)
            slideToCenterAnimated(customLayout) {
                startDelayedTask {
                    slideToRightAnimated()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return LayoutIds.viewBallList
    }

    /**
     * Uses hotList only when hot mode is on and hotList exists, else matchList; after copying, it
     * expands every group so children show without tapping. Any exception is swallowed, which can
     * leave the list stale.
     */
    fun refreshAdapterData() {
        try {
            val data = if (showHot && this::hotList.isInitialized) hotList else matchList
            mData.clear()
            if (data != null) {
                mData.addAll(data)
                for (group in 0 until adapter.groupCount) {
                    findViewById<ExpandableListView>(ViewIds.elvMatch).expandGroup(
                        group,
                        false
                    )
                }
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * The beans of the first two date groups, searched by applySocketScores.
     */
    private val twoDays: MutableList<LiveListData.LiveBean> by lazy { ArrayList() }

    /**
     * Adds one new entity per date, keeping the date and only the beans that pass the test; a date
     * with no match stays as an empty group, and a null list stays null.
     */
    private fun addHotEntries(
        list: List<LiveListData.LiveMatchEntity>,
        transform: (LiveListData.LiveBean) -> Boolean
    ) {
        list.forEach { entity ->
            hotList.add(
                LiveListData.LiveMatchEntity(
                    entity.date,
                    entity.list?.filter(transform)
                )
            )
        }
    }

    /**
     * Returns without change when matchList is null; for tab 4 it only reports a count.
     */
    fun filterMatches() {
        val list = matchList ?: return
        try {
            if (tabIndex in 0..2) {
                // Created once and cleared on each call, so hot groups never pile up across
                // reloads.
                if (!this::hotList.isInitialized) hotList = mutableListOf()
                hotList.clear()
                // "99" takes both rules, "1" only hot type-1 beans, "2" only type-2 beans with
                // league "1"; "3" matches no branch and leaves hotList empty.
                when (matchType) {
                    "99" -> {
                        addHotEntries(list) {
                            (it.tournament_type == "1" && it.is_hot == 1) || (it.tournament_type == "2" && it.league_id == "1")
                        }
                    }

                    "2" -> {
                        addHotEntries(list) {
                            it.tournament_type == "2" && it.league_id == "1"
                        }
                    }

                    "1" -> addHotEntries(list) {
                        it.tournament_type == "1" && it.is_hot == 1
                    }
                }
            }
            if (tabIndex in 0..2) {
                twoDays.clear()
                try {
                    // subList(0, 2) throws when there is only one date, and the fallback takes the
                    // first; with no dates the fallback also throws, the outer catch ends the
                    // call, and twoDays stays empty.
                    addTwoDays(list.subList(0, 2))
                } catch (e: Throwable) {
                    addTwoDays(list.subList(0, 1))
                }
            }
            if (tabIndex == 4) {
                var size = 0
                // For groups holding 3, null and 5 beans the count is 8.
                list.forEach {
                    size += it.list?.size ?: 0
                }
                otherCountCallback?.invoke(size)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Does nothing until init has built the adapter.
     */
    fun reloadCurrent() {
        if (this::adapter.isInitialized) loadMatches(matchType)
    }

    /**
     * Cancels the pending slide and starts a fresh 2-second wait.
     */
    private fun cancelAndRunTask(onComplete: () -> Unit) {
        delayJob?.cancel()
        delayJob = null
        startDelayedTask(onComplete)
    }

    /**
     * Skips dates whose list is null or empty and flattens the rest into one bean list.
     */
    private fun addTwoDays(subList: List<LiveListData.LiveMatchEntity>) {
        twoDays.addAll(subList.filter {
            it.list?.isNotEmpty() ?: false
        }.flatMap {
            (it.list ?: mutableListOf())
        })
    }

    /**
     * Only tabs 0..2 take updates, and only after a load has filled twoDays.
     */
    fun applySocketScores(updateArray: List<SocketScoreBean>) {
        if (tabIndex !in 0..2) return
        if (matchList == null) return
        if (updateArray.isEmpty()) return
        if (twoDays.isEmpty()) return
        try {
            updateArray.forEach { match ->
                twoDays.firstOrNull {
                    it.tournament_id == match.match_id && it.tournament_type == match.match_type
                }?.let { matched ->
                    if (match.away_score != 0) matched.away_score = match.away_score
                    if (match.home_score != 0) matched.home_score = match.home_score
                    if (!TextUtils.isEmpty(match.on_time)) matched.on_time = match.on_time
                    if (match.state != 0) matched.state = match.state
                    if (match.home_corner != 0) matched.home_corner = match.home_corner
                    if (match.home_red != 0) matched.home_red = match.home_red
                    if (match.away_red != 0) matched.away_red = match.away_red
                    if (match.home_yellow != 0) matched.home_yellow = match.home_yellow
                    if (match.away_yellow != 0) matched.away_yellow = match.away_yellow
                    if (match.away_corner != 0) matched.away_corner = match.away_corner
                    if (match.explain != null) matched.explain = match.explain
                }
                // Runs once per update, not once per batch.
                if (this::adapter.isInitialized) adapter.notifyDataSetChanged()
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * The context must be an Activity, or the cast throws before any request is made.
     */
    private fun loadMatches(type: String) {
        if (requesting) return
        requesting = true
        OkClientHelper.get(
            context as Activity, "get_match_lists/$type",
            LiveListData::class.java, object : ObjectCallback {
                override fun onError(obj: Any?) {
                    try {
                        setRefreshing(false)
                    } catch (e: Exception) {
                    }
                    requesting = false
                    stopRefreshing()
                    // The offline page appears only when nothing is shown; otherwise the old rows
                    // stay.
                    if (mData.isEmpty()) {
                        val layout = findViewById<MultipleLayout>(ViewIds.multipleLayout)
                        layout?.showOffline()
                    }
                    findViewById<View>(ViewIds.layoutContent)?.visibility = GONE
                }

                override fun onSuccess(obj: Any?) {
                    // Assumes the callback passes back the LiveListData class named in the
                    // request.
                    val data = obj as LiveListData
                    findViewById<View>(ViewIds.layoutContent)?.visibility = VISIBLE
                    matchList = data.data.match_list
                    // filterMatches must run before refreshAdapterData, so the hot list comes from
                    // the new data before one is chosen.
                    filterMatches()
                    refreshAdapterData()
                    requesting = false
                    stopRefreshing()
                    try {
                        val layout = findViewById<MultipleLayout>(ViewIds.multipleLayout)
                        layout?.showContent()
                    } catch (e: Throwable) {
                    }
                }
            })
    }

    /**
     * Positions at or past the group count are ignored.
     */
    fun setCurrent(position: Int) {
        try {
            if (position < adapter.groupCount) {
                findViewById<ExpandableListView>(ViewIds.elvMatch).expandGroup(
                    position,
                    false
                )
                scrollToGroup(position)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Works out the flat list index of a group: one row per earlier group plus its children if
     * that group is expanded. E.g. groups of 3 and 2 children, both expanded, put group 2 at
     * 1+3+1+2 = 7.
     */
    private fun scrollToGroup(groupPosition: Int) {
        var flatPosition = 0
        try {
            for (i in 0 until groupPosition) {
                flatPosition++ // group itself
                if (findViewById<ExpandableListView>(ViewIds.elvMatch).isGroupExpanded(i)) {
                    flatPosition += adapter.getChildrenCount(i)
                }
            }
            // 滚动到目标分组
            findViewById<ExpandableListView>(ViewIds.elvMatch).setSelection(flatPosition)
        } catch (e: Exception) {
        }
    }

    private fun updateTabSelection(isHot: Boolean) {
        if (isHot) {
            findViewById<LinearLayout>(ViewIds.llAllTab).isSelected = false
            findViewById<LinearLayout>(ViewIds.llHotTab).isSelected = true
        } else {
            findViewById<LinearLayout>(ViewIds.llAllTab).isSelected = true
            findViewById<LinearLayout>(ViewIds.llHotTab).isSelected = false
        }
        // The hot icon has a separate variant when matchType is "2".
        findViewById<ImageView>(ViewIds.ivTabIcon).setImageResource(
            if (isHot)
                (if (matchType == "2") DrawableIds.tabIconHotType2 else DrawableIds.tabIconHot)
            else DrawableIds.tabIconAll
        )
    }

    fun setOtherCountCallBack(callback: (Int) -> Unit) {
        otherCountCallback = callback
    }

    /**
     * Clears both the spinner and the shared refreshing flag.
     */
    fun stopRefreshing() {
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
        refreshing = false
    }

    /**
     * Posted so x and width are measured first. dx is half the screen width minus the view centre:
     * width 1080, x 900, view width 200 gives 540 − 1000 = −460.
     */
    private fun slideToCenterAnimated(
        customLayout: View,
        duration: Long = 200,
        onEnd: (() -> Unit)? = null
    ) {
        customLayout.post {
            val screenCenterX = customLayout.resources.displayMetrics.widthPixels / 2
            val viewCenterX = customLayout.x + customLayout.width / 2
            val dx = screenCenterX - viewCenterX
            customLayout.animate()
                .translationXBy(dx)
                .setDuration(duration)
                .withEndAction {
                    onEnd?.invoke()
                }
                .start()
        }
    }

    private fun slideToRightAnimated() {
        val customLayout = findViewById<RelativeLayout>(ViewIds.rlSwitchTab)
        // When the slide ends, the switch tab is hidden and the folded tab shown, which the scroll
        // listener and fold click both check.
        slideToRightAnimated(customLayout) {
            findViewById<RelativeLayout>(ViewIds.rlSwitchTab).visibility = GONE
            findViewById<RelativeLayout>(ViewIds.rlFoldTab).visibility = VISIBLE
        }
    }

    /**
     * Moves the view so the point width/3.5 from its left edge lands on the right edge of the
     * screen: width 1080, x 80, view width 700 gives dx = 1080 − 280 = 800, leaving 200 px on
     * screen.
     */
    private fun slideToRightAnimated(
        customLayout: View,
        duration: Long = 200,
        onEnd: (() -> Unit)? = null
    ) {
        customLayout.post {
            // Despite its name, this value is the full screen width.
            val screenCenterX = customLayout.resources.displayMetrics.widthPixels.toFloat()
            val viewCenterX = customLayout.x + (customLayout.width / 3.5).toFloat()
            val dx = screenCenterX - viewCenterX
            customLayout.animate()
                .translationXBy(dx)
                .setDuration(duration)
                .withEndAction {
                    onEnd?.invoke()
                }
                .start()
        }
    }

    /**
     * Runs on the main thread after 2000 ms; because earlier jobs are cancelled, only the latest
     * request fires.
     */
    private fun startDelayedTask(onComplete: () -> Unit) {
        delayJob?.cancel()
        delayJob = CoroutineScope(Dispatchers.Main).launch {
            delay(2000)
            onComplete()
            delayJob?.cancel()
            delayJob = null
        }
    }

    /**
     * For tabs 0..2, only the first call schedules the slide.
     */
    fun startFirstAnimated() {
        if (tabIndex <= 2 && firstAnimationPending.getAndSet(false)) {
            startDelayedTask {
                slideToRightAnimated()
            }
        }
    }
}
