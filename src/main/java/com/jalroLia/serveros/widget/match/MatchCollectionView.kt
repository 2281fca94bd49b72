/*
 * Shows the user's followed matches in a two-tab RecyclerView, where currentTab 1 is football and
 * 2 is basketball. It fetches each tab's list over HTTP, lets the user unfollow rows, and applies
 * live updates from the MatchListener callbacks to rows already shown. reloadList clears ballList,
 * fetches the list for currentTab, and sorts it into running, not-started and finished groups. It
 * also sets per-tab counts, which feed the badge and a CountOperation event. Live callbacks change
 * entities in place and post per-row notifies, and a change to finished state -1 re-sorts the
 * whole list. A tab-switcher panel slides off to the right after two idle seconds or on a list
 * touch, and slides back when its collapsed handle is tapped.
 */
package com.jalroLia.serveros.widget.match

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.frag.AppConfig
import app.score.adapter.BallListAdapter
import app.score.adapter.BaseViewHolder
import app.event.CountOperation
import app.event.FollowInfo
import app.base.listener.MatchListener
import app.login.checkLogin
import app.chat.util.ChatMsgUtils

import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.score.BallEntity
import com.jalroLia.serveros.entity.score.BallScoreData
import com.jalroLia.serveros.module.match.MatchActivity
import com.jalroLia.serveros.module.match.isDetailFlag
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray
import org.json.JSONObject

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 收藏赛事控件
 */
class MatchCollectionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), MatchListener {

    /**
     * Set true by the first successful reloadList so the basketball count is fetched once, not on
     * every reload.
     */
    private var loaded = false
    /**
     * Bumped by every reloadList; each response compares the value it captured, so only the newest
     * request may fill the list.
     */
    private var loadGeneration = 0
    /**
     * The single pending slide-out job; startDelayedTask cancels any earlier one, so at most one
     * is scheduled at a time.
     */
    private var delayedTask: Job? = null
    /**
     * Holds 1 or 2 and is sent as the genre query parameter. It is also stamped on every loaded
     * entity as its type.
     */
    private var currentTab = 1 // 默认足球
    /**
     * The adapter holds this same list, so every add, remove or clear here must be followed by an
     * adapter notify with matching positions.
     */
    private val ballList: MutableList<BallEntity> by lazy { ArrayList() } // 足球篮球的赛事列表
    private var secondTabCount = 0 // 篮球赛事数量
    /**
     * Both counts are set from ballList.size after a load and by getBasketCount. removeEntry and
     * onPlayProgress move them by one.
     */
    private var firstTabCount = 0 // 足球赛事数量
    /**
     * Starts true; an ACTION_DOWN consumes it and ACTION_UP restores it, so one gesture triggers
     * at most one slide-out.
     */
    private val touchReady = AtomicBoolean(true)
    /**
     * Assigned in init before reloadList or any listener can run, so later uses never see it
     * uninitialised.
     */
    private lateinit var adapter: BallAdapter

    init {
        // Inflating with this as root attaches the layout's children to this view, which is why
        // the findViewById calls below resolve.
        LayoutInflater.from(context).inflate(LayoutIds.viewMatchCollection, this)
        findViewById<FrameLayout>(ViewIds.flExtraContainer).visibility = View.GONE
        // The adapter is built over ballList itself, so the in-place clear and addAll calls
        // elsewhere change what it shows.
        adapter = BallAdapter(context, ballList)
        findViewById<TextView>(ViewIds.tvExtraTitle).visibility = View.GONE
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        findViewById<ImageView>(ViewIds.ivToggle).setImageResource(DrawableRes.toggleIcon)
        findViewById<ImageView>(ViewIds.ivToggle).setOnClickListener {
            findViewById<ImageView>(ViewIds.ivToggle).isSelected = !it.isSelected
        }
        // 后设置的监听会替换上面的监听
        findViewById<ImageView>(ViewIds.ivToggle).setOnClickListener {
            findViewById<ImageView>(ViewIds.ivToggle).isSelected = !it.isSelected
            // The toggle's selected state picks the tab: the first tap selects it and loads tab 2,
            // and the next tap goes back to tab 1.
            currentTab = if (findViewById<ImageView>(ViewIds.ivToggle).isSelected) 2 else 1
            reloadList()
        }
        // Starts with the first tab highlighted to match the default currentTab of 1.
        updateTabSelection(false)
        findViewById<ImageView>(ViewIds.ivFirstTab).setBackgroundResource(DrawableRes.firstTabIcon)
        findViewById<TextView>(ViewIds.tvFirstTab).text = context.getString(StringIds.firstTabTitle)
        findViewById<ImageView>(ViewIds.ivSecondTab).setBackgroundResource(DrawableRes.secondTabIcon)
        findViewById<TextView>(ViewIds.tvSecondTab).text = context.getString(StringIds.secondTabTitle)
        // 赛事类型切换
        findViewById<LinearLayout>(ViewIds.llFirstTab).setOnClickListener {
            // Setting currentTab before reloadList matters, because reloadList reads it to build
            // the genre query.
            currentTab = 1
            updateTabSelection(false)
            reloadList()
            // The inner lambda is invoked at once, so this runs slideTabToRight two seconds after
            // the last tab tap. Each tap restarts the countdown.
            restartDelayedTaskWith { { slideTabToRight() }() }
        }
        findViewById<LinearLayout>(ViewIds.llSecondTab).setOnClickListener {
            currentTab = 2
            updateTabSelection(true)
            reloadList()
            restartDelayedTaskWith { { slideTabToRight() }() }
        }

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener {
            reloadList()
        }
        // The list is fetched at construction only when context.checkLogin() returns true.
        // Otherwise it stays empty until a tab tap, refresh or clearOrReload(true).
        if (context.checkLogin()) reloadList() // 加载收藏赛事列表
        // 收藏赛事触摸监听
        findViewById<RecyclerView>(ViewIds.recyclerView).addOnItemTouchListener(object :
            RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(
                rv: RecyclerView, e: MotionEvent
            ): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Acts only on the first DOWN of a gesture, and only while the collapsed
                        // handle is hidden, meaning the switcher is still out.
                        if (touchReady.getAndSet(false)) if (findViewById<RelativeLayout>(ViewIds.rlCollapsedTab).visibility != View.VISIBLE) {
                            slideTabToRight()
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        touchReady.set(true)
                    }
                }
                // Returning false never takes the gesture, so the list still scrolls and rows
                // still get their clicks.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(
                disallowIntercept: Boolean
            ) {
            }
        })
        // Schedules the first slide-out two seconds after the view is built.
        startDelayedTask { slideTabToRight() }
        findViewById<RelativeLayout>(ViewIds.rlCollapsedTab).setOnClickListener {
            // Tapping the handle swaps it for the full switcher, centres the switcher, and then
            // arms a new two-second slide-out.
            findViewById<RelativeLayout>(ViewIds.rlSwitchTab).visibility = View.VISIBLE
            findViewById<RelativeLayout>(ViewIds.rlCollapsedTab).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.rlSwitchTab).slideToCenterAnimated {
                startDelayedTask {
                    slideTabToRight()
                }
            }
        }
    }

    /**
     * Cancels any pending job, then launches a new one on the main thread that waits 2000 ms and
     * runs onComplete. A job cancelled during its delay never runs onComplete.
     */
    fun startDelayedTask(onComplete: () -> Unit) {
        delayedTask?.cancel()
        delayedTask = CoroutineScope(Dispatchers.Main).launch {
            delay(2000) // 2秒后执行
            onComplete()
            delayedTask?.cancel()
            // Clears the reference so a finished job is no longer treated as pending.
            delayedTask = null
        }
    }

    /**
     * Does the same as startDelayedTask, with an extra null assignment before it.
     */
    fun restartDelayedTaskWith(onComplete: () -> Unit) {
        delayedTask?.cancel()
        delayedTask = null
        startDelayedTask(onComplete)
    }

    /**
     * An inner class, so row clicks can reach toggleFollow and the other members of the enclosing
     * view.
     */
    inner class BallAdapter(
        private val matchContext: Context, list: List<BallEntity>
    ) : BallListAdapter(matchContext, list) {
        override fun bindExtraInfo(
            helper: BaseViewHolder?, entity: BallEntity?
        ) {
            // Listeners are set again on each bind, so every click handler captures the entity
            // bound to that row at that moment.
            helper!!.getView(ViewIds.ivFollow).setOnClickListener {
                onFollowClicked(
                    entity, it
                )
            }
            helper.itemView.setOnClickListener {
                openMatchDetail(
                    matchContext, entity, it
                )
            }
        }

        // 点击收藏
        private fun onFollowClicked(entity: BallEntity?, view: View) {
            // type was stamped with the tab during loading, so the genre sent is the tab the row
            // came from.
            toggleFollow(entity!!.tournament_id, entity.type)
        }

        // 进入赛事详情
        private fun openMatchDetail(
            context: Context, entity: BallEntity?, view: View
        ) {
            try {
                // Both extras are passed as strings; with a null entity they become the text
                // "null".
                val pairs = arrayOf(
                    "type" to entity?.type.toString(),
                    "id" to "${entity?.tournament_id}"
                )
                // Anko builds an Intent carrying the pairs as extras and starts MatchActivity. Any
                // exception is caught and ignored, leaving the list as it is.
                AnkoInternals.internalStartActivity(
                    context,
                    MatchActivity::class.java,
                    pairs
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     ************************************* 收藏操作 **************************************
     */
    /**
     * 收藏操作
     */
    fun toggleFollow(tournamentId: Long, genre: Int) {
        // When isDetailFlag() returns true, shows a toast and sends no request.
        if (isDetailFlag()) {
            Toast.makeText(
                context, "无效操作", Toast.LENGTH_SHORT
            ).show()
            return
        }
        // 防止频繁点击
        if (ChatMsgUtils.urlList.contains("p_1_$tournamentId")) {
            Toast.makeText(
                context, "操作太频繁,请稍后重试", Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Captured so the callbacks act for the tab the request was sent from, even if the user
        // switches tabs before the reply.
        val requestTab = currentTab
        // Only tab 1 adds a key, so the repeat-tap check above can only block football rows. For
        // example, tournament 42 gives the key "p_1_42".
        if (requestTab == 1) ChatMsgUtils.urlList.add("p_1_$tournamentId")
        findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showProgress()
        // is_follow is always "0", so this call only unfollows; on success the row is removed.
        val formBody = FormBody.Builder().add(
            "tournament_id", tournamentId.toString()
        ).add("genre", genre.toString()).add(
            "is_follow", "0"
        ).build()
        // The cast needs the view to be inflated with an Activity context; otherwise it throws
        // before any request is sent.
        OkClientHelper.post(
            context as Activity,
            "set_match_follow",
            formBody,
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onError(obj: Any?) {
                    // On failure, releases the repeat-tap key and hides the progress, with no
                    // toast; the row stays.
                    if (requestTab == 1) ChatMsgUtils.urlList.remove("p_1_$tournamentId")
                    findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                }

                override fun onSuccess(obj: Any?) {
                    val data = obj as BaseResData
                    findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                    if (data.code == 200) {
                        // requestTab is the tab shown when the request was sent. The push tag
                        // deleted here uses the same "p_1_" key as the throttle
                        // list.
                        if (requestTab == 1) {
                            ChatMsgUtils.urlList.remove("p_1_$tournamentId")
                            MobPush.deleteTags(
                                arrayOf("p_1_$tournamentId")
                            )
                        }
                        // Removes the row from whatever tab is shown now. If the user has switched
                        // tabs and the id is absent, removeEntry changes nothing.
                        removeEntry(tournamentId)
                        // Posts a FollowInfo carrying the id, the request tab and 0 to EventBus
                        // subscribers.
                        EventBus.getDefault().post(
                            FollowInfo(
                                tournamentId, requestTab, 0, "attention"
                            )
                        )
                    } else {
                        // A non-200 code releases the key and shows the server's message, leaving
                        // the row in place.
                        if (requestTab == 1) {
                            ChatMsgUtils.urlList.remove("p_1_$tournamentId")
                        }
                        Toast.makeText(
                            context, data.msg, Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    /**
     ************************************* 数据加载 **************************************
     */
    @SuppressLint("NotifyDataSetChanged")
    fun reloadList() {
        // 切换赛事后清除原有的数据源,重新加载新的类型数据
        ballList.clear()
        // Empties the list at once, so the old tab's rows vanish while the new request is pending.
        adapter.notifyDataSetChanged()
        // For example, two quick tab taps make generations 3 and 4. When response 3 arrives, 3 !=
        // 4, so it is ignored.
        val generation = ++loadGeneration
        val mMultipleLayout = findViewById<MultipleLayout>(ViewIds.multipleLayout)
        mMultipleLayout.showProgress()
        OkClientHelper.get(
            context as Activity,
            "get_match_follow_list?genre=$currentTab",
            BallScoreData::class.java,
            object : ObjectCallback {
                // Errors skip the generation check and just stop both loading indicators; the list
                // stays empty.
                override fun onError(obj: Any?) {
                    findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
                    mMultipleLayout.showContent()
                }

                override fun onSuccess(obj: Any?) {
                    // A stale response returns before touching anything, leaving the progress and
                    // refresh indicators to the newer request.
                    if (generation != loadGeneration) return
                    val data = obj as BallScoreData
                    // The basketball count is fetched only once, after the first successful load.
                    // clearOrReload(false) clears loaded so the next load fetches it again.
                    if (!loaded) {
                        loaded = true
                        getBasketCount() // 获取篮球赛事数量
                    }
                    if (data.code == 200) {
                        // Null or empty data shows the empty view and leaves the list empty.
                        if (!data.data.isNullOrEmpty()) {
                            val list = sortBallList(data.data)
                            val start = ballList.size
                            // The also block stamps the incoming items, not ballList. Every tab
                            // change here calls reloadList, so currentTab still equals the
                            // requested genre once stale replies are dropped.
                            ballList.also {
                                list.forEach { item ->
                                    item.type = currentTab
                                }
                            }.addAll(list)
                            // The new rows are inserted after any rows already in the list.
                            adapter.notifyItemRangeInserted(start, list.size)
                            // Shows the empty view if the list is still empty after the insert,
                            // otherwise hides it.
                            findViewById<View>(ViewIds.emptyView).visibility =
                                if (ballList.isEmpty()) View.VISIBLE else View.GONE
                        } else {
                            findViewById<View>(ViewIds.emptyView).visibility = View.VISIBLE
                        }
                    } else {
                        // Uses the application context for the toast, so it does not depend on
                        // this view's Activity.
                        Toast.makeText(
                            AppConfig.appContext, data.msg, Toast.LENGTH_SHORT
                        ).show()
                    }
                    // 修改总数量
                    if (currentTab == 1) {
                        // Also runs after a non-200 reply. The list was cleared at the start, so
                        // the count becomes 0 and the badge hides.
                        firstTabCount = ballList.size
                    } else {
                        secondTabCount = ballList.size
                    }
                    // Refreshes the badge and the total event once the count for this tab is
                    // known.
                    updateCountBadge()
                    findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
                    mMultipleLayout.showContent()
                }
            })
    }

    /**
     * right=true highlights the second tab; false highlights the first. The indicator image
     * follows the same flag.
     */
    fun updateTabSelection(right: Boolean) {
        if (right) {
            findViewById<LinearLayout>(ViewIds.llFirstTab).isSelected = false
            findViewById<LinearLayout>(ViewIds.llSecondTab).isSelected = true
        } else {
            findViewById<LinearLayout>(ViewIds.llFirstTab).isSelected = true
            findViewById<LinearLayout>(ViewIds.llSecondTab).isSelected = false
        }
        findViewById<ImageView>(ViewIds.ivTabIndicator).setImageResource(if (right) DrawableIds.tabIndicatorSecond else DrawableIds.tabIndicatorFirst)
    }

    //显示收藏总数
    private fun updateCountBadge() {
        // The badge shows only the current tab's count. For example, firstTabCount 3 on tab 1
        // shows "3", and 0 hides it.
        if (currentTab == 1) {//足球
            findViewById<TextView>(ViewIds.tvCountBadge).visibility =
                if (firstTabCount > 0) View.VISIBLE else View.GONE
            findViewById<TextView>(ViewIds.tvCountBadge).text = firstTabCount.toString()
        } else {
            findViewById<TextView>(ViewIds.tvCountBadge).visibility =
                if (secondTabCount > 0) View.VISIBLE else View.GONE
            findViewById<TextView>(ViewIds.tvCountBadge).text = secondTabCount.toString()
        }
        // Posts the sum of both tab counts together with CountOperation.getTotal() on every badge
        // update.
        EventBus.getDefault().post(
            CountOperation(
                firstTabCount + secondTabCount, CountOperation.getTotal()
            )
        )
    }

    /**
     * Requests the genre 2 list only to count its entries, and errors are ignored. When tab 2 is
     * shown, this and reloadList both set secondTabCount, and the later reply wins.
     */
    private fun getBasketCount() {
        OkClientHelper.get(
            context as Activity, "get_match_follow_list?genre=2",
            BallScoreData::class.java, object : ObjectCallback {
                override fun onSuccess(obj: Any?) {
                    val data = obj as BallScoreData
                    if (data.code == 200) {
                        // A null data list counts as 0. The badge below is refreshed even when the
                        // code is not 200.
                        secondTabCount = data.data?.size ?: 0
                    }
                    updateCountBadge()
                }

                override fun onError(obj: Any?) {}
            })
    }

    /**
     * Handles football live updates: it does nothing unless tab 1 is shown and the list has rows.
     * Each object names a tournament_id, and ids not in the list are skipped. Every field present
     * is copied into the entity and marks the row for a redraw.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onDataLoaded(json: JSONArray) {
        try {
            if (currentTab == 1 && ballList.isNotEmpty()) {
                for (i in 0 until json.length()) {
                    val jsonObject = json.getJSONObject(i)
                    // getLong throws if the key is missing; the outer catch then drops this and
                    // all later objects in the array.
                    val tournamentId = jsonObject.getLong("tournament_id")
                    // 只更新已存在的实体
                    val entity = ballList.firstOrNull { it.tournament_id == tournamentId } ?: continue
                    var shouldNotify = false
                    if (jsonObject.has("home_red")) {
                        entity.home_red = jsonObject.getInt("home_red")
                        shouldNotify = true
                    }
                    if (jsonObject.has("home_yellow")) {
                        entity.home_yellow =
                            jsonObject.getInt("home_yellow")
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_yellow")) {
                        entity.away_yellow =
                            jsonObject.getInt("away_yellow")
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_red")) {
                        entity.away_red = jsonObject.getInt("away_red")
                        shouldNotify = true
                    }
                    if (jsonObject.has("home_corner")) {
                        entity.home_corner =
                            jsonObject.getInt("home_corner")
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_corner")) {
                        entity.away_corner =
                            jsonObject.getInt("away_corner")
                        shouldNotify = true
                    }
                    if (jsonObject.has("home_score_up")) {
                        entity.home_score_up =
                            jsonObject.getInt("home_score_up")
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_score_up")) {
                        entity.away_score_up =
                            jsonObject.getInt("away_score_up")
                        shouldNotify = true
                    }
                    if (jsonObject.has("home_score")) {
                        // A goal stamps ballEnterTime and schedules a second redraw ten seconds
                        // later. If both scores arrive, two delayed redraws are queued.
                        entity.home_score = jsonObject.getInt("home_score")
                        entity.ballEnterTime = System.currentTimeMillis()
                        scheduleNotify(entity)
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_score")) {
                        entity.ballEnterTime = System.currentTimeMillis()
                        entity.away_score = jsonObject.getInt("away_score")
                        scheduleNotify(entity)
                        shouldNotify = true
                    }
                    if (jsonObject.has("explain")) {
                        val explain = jsonObject.getString("explain")
                        // An empty explain leaves the previous text in place.
                        if (!explain.isNullOrEmpty()) {
                            entity.explain = explain
                            shouldNotify = true
                        }
                    }
                    //赛事结束后处理
                    if (jsonObject.has("state")) {
                        // Handles a change from not finished (state >= 0) to finished (< 0). For
                        // example, state 2 to -1 posts a full re-sort, which moves the row into
                        // the finished group. State -2 has no re-sort, and the row redraw is
                        // suppressed for this update.
                        if (entity.state >= 0 && jsonObject.getInt("state") < 0) {
                            entity.state = jsonObject.getInt("state")
                            if (entity.state == -1) {
                                post { resortAndNotifyLater() }
                            }
                            shouldNotify = false
                        }
                        // Runs even without a change of state, so the stored state always follows
                        // the latest value received.
                        entity.state = jsonObject.getInt("state")
                    } else {
                        // With no state key the row is always redrawn. With a state key but no
                        // finish change, the flag stays as the earlier fields set it.
                        shouldNotify = true
                    }
                    // The notify is posted to the UI thread and looks up the row's index when it
                    // runs, so a re-sort in between still finds the right position.
                    if (shouldNotify) post { notifyStateChanged(entity) }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * For the shown tab, action 0 removes the row and 1 reloads the list. For the other tab, only
     * its count changes: for example, on tab 1, action 1 for tab 2 adds one to secondTabCount.
     */
    override fun onPlayProgress(id: Long, tab: Int, action: Int) {
        // 只有当前选中的赛事Tab才需要更新
        when (currentTab == tab) {
            true -> {
                when (action) {
                    0 -> {
                        removeEntry(id)
                    }
                    1 -> {
                        reloadList()
                    }
                }
            }
            false -> {
                // 其他Tab的收藏，只更新计数
                if (currentTab == 1) {
                    // Any action other than 1, not only 0, lowers the count here.
                    if (action == 1) secondTabCount++ else secondTabCount--
                } else {
                    if (action == 1) firstTabCount++ else firstTabCount--
                }
                updateCountBadge()
            }
        }
    }

    /**
     * Finds the row by id and takes its index before removing it, so notifyItemRemoved gets the
     * right position. If the id is missing, nothing changes, including the counts.
     */
    private fun removeEntry(tournamentId: Long) {
        try {
            val entity = ballList.firstOrNull { it.tournament_id == tournamentId } ?: return
            val index = ballList.indexOf(entity)
            ballList.remove(entity)
            adapter.notifyItemRemoved(index)
            // Shows the empty view once the last row goes; the list is not reloaded.
            if (ballList.isEmpty()) findViewById<View>(ViewIds.emptyView).visibility = View.VISIBLE
            // 更新总计数
            if (currentTab == 1) firstTabCount-- else secondTabCount--
            updateCountBadge()
        } catch (_: Exception) {
        }
    }

    override fun setLoading(loading: Boolean) {
        // super<MatchListener> picks the interface's default body, since this class has two
        // supertypes.
        super<MatchListener>.setLoading(loading)
    }

    override fun onEmpty() {
        super<MatchListener>.onEmpty()
    }

    /**
     * Redraws every row from the current entities without fetching anything.
     */
    override fun refresh() {
        try {
            if (ballList.isNotEmpty()) adapter.notifyItemRangeChanged(
                0, ballList.size
            )
        } catch (_: Exception) {
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun clearOrReload(reload: Boolean) {
        // The false branch clears the rows and the loaded flag without fetching and leaves the
        // counts and badge as they are. The true branch does a full reload.
        if (!reload) {
            loaded = false // 重新加载篮球赛事数量
            ballList.clear()
            adapter.notifyDataSetChanged()
        } else {
            reloadList()
        }
    }

    /**
     * Acts only when currentPlayType matches the tab as text, such as "1". Rows whose is_zb is
     * already 1 are never updated again.
     */
    override fun onEventReported(
        json: JSONObject, currentPlayType: String
    ) {
        try {
            if (ballList.isEmpty() || currentPlayType != currentTab.toString()) return
            val id = json.getLong("id")
            val entity = ballList.firstOrNull { it.tournament_id == id }
            if (entity != null && entity.is_zb != 1) {
                if (json.has("is_zb")) {
                    entity.is_zb = json.getInt("is_zb")
                    notifyItemChangedAt(ballList.indexOf(entity))
                }
            }
        } catch (_: Exception) {
        }
    }

    override fun onFrgHidden() {
        super<MatchListener>.onFrgHidden()
    }

    /**
     * Page changes need no action in this view.
     */
    override fun onPageChanged(position: Int) {
    }

    /**
     * Basketball odds updates apply only while tab 2 is shown. Each matched row gets its new odds
     * text and a posted redraw.
     */
    override fun onDataAppended(json: JSONArray) {
        try {
            if (currentTab == 2 && ballList.isNotEmpty()) {
                for (i in 0 until json.length()) {
                    val jsonObject = json.getJSONObject(i)
                    val tournamentId = jsonObject.getLong("tournament_id")
                    val entity = ballList.firstOrNull { it.tournament_id == tournamentId } ?: continue
                    if (jsonObject.has("odds")) {
                        entity.odds = jsonObject.getString("odds")
                        post { notifyOddsChanged(entity) }
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Football on_time updates apply only on tab 1. Objects without on_time are skipped before any
     * lookup.
     */
    override fun onExtraLoaded(json: JSONArray) {
        if (currentTab == 1 && ballList.isNotEmpty()) {
            for (i in 0 until json.length()) {
                val jsonObject = json.getJSONObject(i)
                val tournamentId = jsonObject.getLong("tournament_id")
                if (!jsonObject.has("on_time")) continue
                val entity = ballList.firstOrNull { it.tournament_id == tournamentId }
                if (entity != null) {
                    entity.on_time = jsonObject.getString("on_time")
                    post { notifyOnTimeChanged(entity) }
                }
            }
        }
    }

    /**
     * Basketball live updates cover the total score, the quarter scores, overtime scores, time
     * left and remark, for ids already listed. The finish handling matches onDataLoaded but calls
     * resortAndNotify.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onDataRefreshed(json: JSONArray) {
        try {
            if (currentTab == 2 && ballList.isNotEmpty()) {
                for (i in 0 until json.length()) {
                    val jsonObject = json.getJSONObject(i)
                    val tournamentId = jsonObject.getLong("tournament_id")
                    // 只更新已存在的篮球实体
                    val e = ballList.firstOrNull { it.tournament_id == tournamentId } ?: continue
                    var shouldNotify = false
                    if (jsonObject.has("surplus_time")) {
                        e.surplus_time = jsonObject.getString("surplus_time")
                        shouldNotify = true
                    }
                    if (jsonObject.has("home_score")) {
                        e.home_score = jsonObject.getInt("home_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_score")) {
                        e.away_score = jsonObject.getInt("away_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("home_one_score")) {
                        e.home_one_score = jsonObject.getInt("home_one_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_one_score")) {
                        e.away_one_score = jsonObject.getInt("away_one_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("home_two_score")) {
                        e.home_two_score = jsonObject.getInt("home_two_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_two_score")) {
                        e.away_two_score = jsonObject.getInt("away_two_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("home_three_score")) {
                        e.home_three_score =
                            jsonObject.getInt("home_three_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("home_four_score")) {
                        e.home_four_score =
                            jsonObject.getInt("home_four_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_four_score")) {
                        e.away_four_score =
                            jsonObject.getInt("away_four_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_three_score")) {
                        e.away_three_score =
                            jsonObject.getInt("away_three_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("home_overtime_one_score")) {
                        e.home_overtime_one_score =
                            jsonObject.getInt("home_overtime_one_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_overtime_one_score")) {
                        e.away_overtime_one_score =
                            jsonObject.getInt("away_overtime_one_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("home_overtime_two_score")) {
                        e.home_overtime_two_score =
                            jsonObject.getInt("home_overtime_two_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_overtime_two_score")) {
                        e.away_overtime_two_score =
                            jsonObject.getInt("away_overtime_two_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("home_overtime_three_score")) {
                        e.home_overtime_three_score =
                            jsonObject.getInt("home_overtime_three_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("away_overtime_three_score")) {
                        e.away_overtime_three_score =
                            jsonObject.getInt("away_overtime_three_score")
                        shouldNotify = true
                    }
                    if (jsonObject.has("remark")) {
                        e.remark = jsonObject.getString("remark")
                        shouldNotify = true
                    }
                    //赛事结束后处理
                    if (jsonObject.has("state")) {
                        // For example, state 1 to -1 re-sorts the list; any change to a negative
                        // state suppresses this row's redraw.
                        if (e.state >= 0 && jsonObject.getInt("state") < 0) {
                            e.state = jsonObject.getInt("state")
                            if (e.state == -1) {
                                post { resortAndNotify() }
                            }
                            shouldNotify = false
                        }
                        e.state = jsonObject.getInt("state")
                    } else {
                        shouldNotify = true
                    }
                    // As in onDataLoaded, the index is looked up only when the posted redraw runs.
                    if (shouldNotify) post { notifyEntryAfterState(e) }
                }
            }
        } catch (_: Exception) {
        }
    }


    // 进球后10秒再刷新一次该条目
    fun scheduleNotify(entity: BallEntity) {
        // The entity is held for ten seconds; if it has been removed by then, indexOf gives -1 and
        // the redraw is skipped.
        postDelayed({ notifyEntryTimeout(entity) }, 10_000L)
    }

    fun notifyItemChangedAt(index: Int) {
        // Ignores indexes outside the list, including the -1 that indexOf returns for entities no
        // longer present.
        if (index >= 0 && index < ballList.size) adapter.notifyItemChanged(index)
    }

    private fun notifyEntryAfterState(entity: BallEntity) {
        // The index is computed when this runs, not when the update arrived, so re-sorts and
        // removals in between are taken into account.
        val index = ballList.indexOf(entity)
        notifyItemChangedAt(index)
    }

    private fun notifyOddsChanged(entity: BallEntity) {
        val index = ballList.indexOf(entity)
        notifyItemChangedAt(index)
    }

    private fun notifyEntryTimeout(entity: BallEntity) {
        val idx = ballList.indexOf(entity)
        notifyItemChangedAt(idx)
    }

    private fun notifyStateChanged(entity: BallEntity) {
        val idx = ballList.indexOf(entity)
        notifyItemChangedAt(idx)
    }

    private fun notifyOnTimeChanged(entity: BallEntity) {
        val idx = ballList.indexOf(entity)
        notifyItemChangedAt(idx)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun resortAndNotify() {
        // 重新排序并刷新列表
        val currentList = ArrayList(ballList)
        // Sorts a copy, then refills ballList in place so the adapter's reference stays valid. A
        // full notify is needed because any row may have moved.
        val sorted = sortBallList(currentList)
        ballList.clear()
        ballList.addAll(sorted)
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun resortAndNotifyLater() {
        // 重新排序并刷新列表
        val currentList = ArrayList(ballList)
        // Same steps as resortAndNotify; called from the football update path.
        val sorted = sortBallList(currentList)
        ballList.clear()
        ballList.addAll(sorted)
        adapter.notifyDataSetChanged()
    }

    // 排序：进行中、未开始、已结束，各组按比赛时间升序
    private fun sortBallList(list: List<BallEntity>): List<BallEntity> {
        // Groups by the sign of state and sorts each group by match_time_int ascending. For
        // example, states 0, 3 and -1 come out in the order 3, 0, -1. sortedWith is stable, so
        // ties keep their input order.
        val running = list.filter { it.state > 0 }.sortedWith(Comparator { v1, v2 -> compareRunning(v1, v2) })
        val notStarted = list.filter { it.state == 0 }.sortedWith(Comparator { v1, v2 -> compareNotStarted(v1, v2) })
        val finished = list.filter { it.state < 0 }.sortedWith(Comparator { v1, v2 -> compareFinished(v1, v2) })

        return running + notStarted + finished
    }

    /**
     * The result is negative when the first match's time value is smaller, so earlier matches come
     * first.
     */
    private fun compareRunning(first: BallEntity, second: BallEntity): Int = first.match_time_int - second.match_time_int

    private fun compareNotStarted(first: BallEntity, second: BallEntity): Int = first.match_time_int - second.match_time_int

    private fun compareFinished(first: BallEntity, second: BallEntity): Int = first.match_time_int - second.match_time_int

    /**
     * When the slide ends, the switcher is hidden and the collapsed handle is shown in its place.
     */
    private fun slideTabToRight() {
        // 执行向右滑动动画
        findViewById<RelativeLayout>(ViewIds.rlSwitchTab).slideToRightAnimated {
            findViewById<RelativeLayout>(ViewIds.rlSwitchTab).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.rlCollapsedTab).visibility = View.VISIBLE
        }
    }

    // 封装左移居中动画
    fun View.slideToCenterAnimated(
        duration: Long = 200, // 可调整动画时长
        onAnimationEnd: (() -> Unit)? = null
    ) {
        // 在 post 中计算位移并执行动画
        post {
            val screenWidth = resources.displayMetrics.widthPixels
            val screenCenter = screenWidth / 2
            val viewCenter = width / 2 // 用自身宽度计算中心

            // The shift moves the view's centre to half the screen width, assuming the parent
            // starts at the screen's left edge, since x is in parent coordinates. For example,
            // screen 1080, width 400, x 900 gives 540 - 200 - 900 = -560.
            val moveDistance = screenCenter - viewCenter - x

            animate()
                .translationXBy(moveDistance)
                .setDuration(duration)
                .withEndAction { onAnimationEnd?.invoke() }
                .start()
        }
    }

    fun View.slideToRightAnimated(
        duration: Long = 200, // 可调整动画时长
        onAnimationEnd: (() -> Unit)? = null
    ) {
        // 在 post 中计算位移并执行动画
        post {
            val screenWidth = resources.displayMetrics.widthPixels
            // Moves the left edge to the screen width minus width / 3.5. For example, screen 1080
            // and width 420 give a target of 960, so from x 340 the shift is 620.
            val moveDistance = screenWidth - (width / 3.5).toFloat() - x // 移动到右侧一定距离
            animate()
                .translationXBy(moveDistance)
                .setDuration(duration)
                .withEndAction { onAnimationEnd?.invoke() }
                .start()
        }
    }

}
