/*
 * Loads one day's basketball scores and shows them in a filtered, sorted list. `entities` keeps
 * the last server list as it came, and `ballList` holds the filtered and ordered rows that the
 * adapter reads. Both hold the same row objects, so changes made through either one show in the
 * other. Date tabs set `currentDay` and reload from the server; the All and Hot buttons only
 * re-filter `entities`. The MatchListener callbacks patch scores, odds and flags in rows already
 * on screen. `initView` must create the lateinit adapter before any response or callback reaches
 * `refreshList`.
 */
package com.jalroLia.serveros.module.match

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.frag.LazyBaseFragment
import app.base.listener.MatchListener
import app.event.CountOperation
import app.login.checkLogin
import app.score.adapter.BallListAdapter
import app.score.adapter.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.score.BallEntity
import com.jalroLia.serveros.entity.score.BallScoreData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.mob.pushsdk.MobPush
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Basketball page of the Match tab (page 1 of MatchFragment), the twin of MatchFootballFrag: a
 * day's basketball matches from `basketball_score_list?day=`, filtered by the sub filter
 * (All / Hot / NBA / Diy from LeagueFilterAct type 1), live scores and odds from the sockets, and
 * the follow star (`set_match_follow`, genre 2).
 */
class MatchBasketBallFrag : LazyBaseFragment(), MatchListener {

    /**
     * Backing list of the adapter. It is cleared and refilled in place, so the adapter never needs
     * a new list.
     */
    private val ballList = ArrayList<BallEntity>()
    /**
     * Full last response of `reloadScores`, before filtering. It is null until the first success,
     * so `onRetry` and the finished-match re-sort do nothing before then.
     */
    private var entities: List<BallEntity>? = null
    private lateinit var adapter: BallListAdapter
    private var currentDay = ""
    private var delayJob: Job? = null
    /**
     * True only until the first `startFirstAnimation`, so the title folds away at most once per
     * fragment instance.
     */
    private val firstAnimPending = AtomicBoolean(true)
    /**
     * Views looked up by id, kept until `onDestroyView`, so a later view hierarchy never gets
     * views from an earlier one.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int = R.layout.activity_match_football_layout

    /**
     * Returns null, and caches nothing, while the fragment has no view and the id is not cached
     * yet.
     */
    private fun findCachedView(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    /**
     * `removeAllTabs` keeps repeat calls from `onEmpty` from adding the date tabs twice.
     */
    override fun initListener() {
        val tabs = findCachedView(R.id.top_tab_layout) as TabLayout
        tabs.removeAllTabs()
        // Index 3 is today, as on the football page.
        for (i in getDateList().indices) tabs.addTab(tabs.newTab().setText(getDateList()[i].date), i == 3)
        // With four or more dates, `currentDay` is the day of index 3. With fewer, it keeps its
        // previous value, which is "" on first use.
        if (getDateList().size > 3) currentDay = getDateList()[3].day
        setCachedText(currentDay)
        (findCachedView(R.id.tv_refresh) as TextView).text = getString(R.string.click_refresh)
        // Any filter other than All, including NBA and Diy, lights up the Hot button.
        updateTabSelection(getSubFilter() != FilterType.All)
    }

    /**
     * The adapter is created before `reloadScores` because its response calls `refreshList`, which
     * notifies the adapter.
     */
    override fun initView() {
        adapter = object : BallListAdapter(requireContext(), ballList) {
            override fun bindExtraInfo(holder: BaseViewHolder?, item: BallEntity?) {
                holder?.getView(R.id.ivFollow)?.apply {
                    isSelected = item?.is_follow == 1
                    setOnClickListener {
                        // The follow request is sent only when `checkLogin(true)` returns true.
                        if (context.checkLogin(true)) item?.let { toggleFollow(it) }
                    }
                }
            }
        }
        adapter.onItemClickListener = object : BallListAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // A position outside `ballList` is ignored instead of throwing.
                val item = ballList.getOrNull(position) ?: return
                // Type "2" makes MatchActivity show the basketball status tab. No state is passed,
                // so MatchActivity falls back to "0".
                AnkoInternals.internalStartActivity(
                    requireContext(), MatchActivity::class.java,
                    arrayOf("type" to "2", "id" to item.tournament_id.toString())
                )
            }
        }
        (findCachedView(R.id.mc_list) as RecyclerView).adapter = adapter
        reloadScores()
    }

    /**
     * All and Hot change only the local filter. `onRetry` then re-filters the cached `entities`
     * without a new request.
     */
    override fun initData() {
        (findCachedView(R.id.all_layout) as LinearLayout).setOnClickListener {
            setSubFilter(FilterType.All)
            updateTabSelection(false)
            onRetry()
        }
        (findCachedView(R.id.hot_layout) as LinearLayout).setOnClickListener {
            setSubFilter(FilterType.Hot)
            updateTabSelection(true)
            onRetry()
        }
        (findCachedView(R.id.adm_swiperefresh) as SwipeRefreshLayout).setOnRefreshListener { reloadScores() }
        (findCachedView(R.id.top_tab_layout) as TabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab counts as index 3. An index with no date leaves `currentDay`
                // unchanged, and the old day is loaded again.
                getDateList().getOrNull(tab?.position ?: 3)?.let { currentDay = it.day }
                setCachedText(currentDay)
                reloadScores()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        (findCachedView(R.id.simple_title_layout) as RelativeLayout).setOnClickListener {
            findCachedView(R.id.top_title_layout)?.visibility = View.VISIBLE
            it.visibility = View.GONE
            // The expanded title folds back 2 s after it is opened.
            startDelayedTask { slideToRightTab() }
        }
    }

    /** Called by MatchFragment when this page is shown: the filter title folds away once. */
    fun startFirstAnimation() {
        // `getAndSet` returns true only on the first call, so later calls schedule nothing.
        if (firstAnimPending.getAndSet(false)) startDelayedTask { slideToRightTab() }
    }

    /**
     * Cancels any pending action first, so only the latest one runs, 2000 ms later on the main
     * thread.
     */
    private fun startDelayedTask(action: () -> Unit) {
        delayJob?.cancel()
        delayJob = CoroutineScope(Dispatchers.Main).launch {
            delay(2000)
            action()
        }
    }

    private fun slideToRightTab() {
        // The delayed action can run after the view is gone; without a view there is nothing to
        // hide.
        if (view == null) return
        findCachedView(R.id.top_title_layout)?.visibility = View.GONE
        findCachedView(R.id.simple_title_layout)?.visibility = View.VISIBLE
    }

    private fun updateTabSelection(hot: Boolean) {
        (findCachedView(R.id.all_layout) as LinearLayout).isSelected = !hot
        (findCachedView(R.id.hot_layout) as LinearLayout).isSelected = hot
        (findCachedView(R.id.top_filter_iv) as ImageView).setImageResource(
            if (hot) R.mipmap.drop_down_red_icon else R.mipmap.drop_down_white_icon
        )
    }

    /**
     * Fetches the list for `currentDay`. For example, selecting tab 0 sets `currentDay` to
     * `getDateList()[0].day` before this call.
     */
    private fun reloadScores() {
        (findCachedView(R.id.abb_mutipleLayout) as MultipleLayout?)?.showProgress()
        OkClientHelper.get(
            requireActivity(),
            "basketball_score_list?day=$currentDay",
            BallScoreData::class.java,
            object : ObjectCallback {
                override fun onSuccess(resBean: Any?) {
                    // Responses that arrive after the view is destroyed are dropped.
                    if (view == null) return
                    (findCachedView(R.id.adm_swiperefresh) as SwipeRefreshLayout).isRefreshing = false
                    val data = (resBean as BallScoreData).data
                    if (data != null) {
                        // Rows of this page are basketball rows for BallListAdapter.
                        data.forEach { it.type = 2 }
                        refreshList(data)
                    }
                    (findCachedView(R.id.abb_mutipleLayout) as MultipleLayout?)?.showContent()
                }

                // On failure the spinner and progress view are cleared, and the list keeps its
                // previous rows.
                override fun onError(resBean: Any?) {
                    (findCachedView(R.id.adm_swiperefresh) as SwipeRefreshLayout?)?.isRefreshing = false
                    (findCachedView(R.id.abb_mutipleLayout) as MultipleLayout?)?.showContent()
                }
            })
    }

    /** Running matches first, then not started, then finished; each by match time. */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshList(list: List<BallEntity>) {
        // Stored before filtering, so a later filter change can re-filter the full list.
        entities = list
        // Hot keeps level-1 rows, NBA matches the league name exactly, and Diy keeps leagues whose
        // id is in `getDiyBasketList()`.
        val f = when (getSubFilter()) {
            FilterType.Hot -> list.filter { it.level == 1 }
            FilterType.NBA -> list.filter { it.league_name_zh == "NBA" }
            FilterType.Diy -> list.filter { getDiyBasketList().contains(it.league_id) }
            else -> list
        }
        ballList.clear()
        // Order example: A(state 0, t 100), B(-1, 50), C(1, 200), D(3, 150) become D, C, A, B,
        // because the running rows come first, each block sorted by time.
        ballList.addAll(f.filter { it.state > 0 }.sortedBy { it.match_time_int })
        ballList.addAll(f.filter { it.state == 0 }.sortedBy { it.match_time_int })
        ballList.addAll(f.filter { it.state < 0 }.sortedBy { it.match_time_int })
        adapter.notifyDataSetChanged()
        // The empty layout shows when the filter leaves no rows, even if the server returned some.
        findCachedView(R.id.pre_empty_layout)?.visibility = if (ballList.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun toggleFollow(item: BallEntity) {
        // While `isDetailFlag()` is true, a toast is shown and no request is sent.
        if (isDetailFlag()) {
            Toast.makeText(context, "无效操作", Toast.LENGTH_SHORT).show()
            return
        }
        // The id and follow state are captured at click time, so the response handler uses the
        // values the request was built from.
        val id = item.tournament_id
        val isFollow = item.is_follow
        (findCachedView(R.id.abb_mutipleLayout) as MultipleLayout?)?.showProgress()
        OkClientHelper.post(
            context as Activity, "set_match_follow",
            FormBody.Builder().add("tournament_id", id.toString()).add("genre", "2")
                .add("is_follow", if (isFollow == 1) "0" else "1").build(),
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onSuccess(resBean: Any?) {
                    val res = resBean as BaseResData
                    (findCachedView(R.id.abb_mutipleLayout) as MultipleLayout?)?.showContent()
                    if (res.code == 200) {
                        // The push tag `p_2_<id>` is added when following and removed when
                        // unfollowing, matching genre 2.
                        if (isFollow == 0) MobPush.addTags(arrayOf("p_2_$id")) else MobPush.deleteTags(arrayOf("p_2_$id"))
                        updateFollowState(id, if (isFollow == 0) 1 else 0)
                        // Posts a count change of 1, add or reduce, for others listening on
                        // EventBus.
                        EventBus.getDefault().post(
                            CountOperation(1, if (isFollow == 0) CountOperation.getAdd() else CountOperation.getReduce())
                        )
                    } else {
                        // On a non-200 code the server message is shown, and the row keeps its
                        // state.
                        Toast.makeText(context, res.msg, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(resBean: Any?) {
                    (findCachedView(R.id.abb_mutipleLayout) as MultipleLayout?)?.showContent()
                }
            })
    }

    /**
     * Only the first row with this id is changed. Because `entities` holds the same objects, the
     * change survives a re-filter. An id not in the list does nothing.
     */
    private fun updateFollowState(id: Long, isFollow: Int) {
        ballList.firstOrNull { it.tournament_id == id }?.let {
            it.is_follow = isFollow
            notifyItemSafely(ballList.indexOf(it))
        }
    }

    /**
     * `indexOf` gives -1 for a missing row, and this check skips it.
     */
    private fun notifyItemSafely(position: Int) {
        if (position >= 0 && position < ballList.size) adapter.notifyItemChanged(position)
    }

    /** Basketball live scores: only matches in the list of today's tab are updated. */
    override fun onDataRefreshed(json: JSONArray) {
        try {
            // Live scores apply only while the today tab (index 3) is selected. A row without
            // `tournament_id` throws, and the catch ends the rest of the batch.
            if ((findCachedView(R.id.top_tab_layout) as TabLayout).selectedTabPosition != 3) return
            for (i in 0 until json.length()) {
                val o = json.getJSONObject(i)
                // Ids not in the current filtered list are skipped.
                val e = ballList.firstOrNull { it.tournament_id == o.getLong("tournament_id") } ?: continue
                if (o.has("surplus_time")) e.surplus_time = o.getString("surplus_time")
                if (o.has("home_score")) e.home_score = o.getInt("home_score")
                if (o.has("away_score")) e.away_score = o.getInt("away_score")
                if (o.has("home_one_score")) e.home_one_score = o.getInt("home_one_score")
                if (o.has("away_one_score")) e.away_one_score = o.getInt("away_one_score")
                if (o.has("home_two_score")) e.home_two_score = o.getInt("home_two_score")
                if (o.has("away_two_score")) e.away_two_score = o.getInt("away_two_score")
                if (o.has("home_three_score")) e.home_three_score = o.getInt("home_three_score")
                if (o.has("away_three_score")) e.away_three_score = o.getInt("away_three_score")
                if (o.has("home_four_score")) e.home_four_score = o.getInt("home_four_score")
                if (o.has("away_four_score")) e.away_four_score = o.getInt("away_four_score")
                if (o.has("remark")) e.remark = o.getString("remark")
                // If the state goes from 0 or more to below 0, the whole list is re-filtered and
                // re-sorted from `entities`, which already holds the new state. The per-row notify
                // is skipped because `notifyDataSetChanged` covers it. A change such as 0 to 1
                // does not reorder the list.
                if (o.has("state")) {
                    val old = e.state
                    e.state = o.getInt("state")
                    // A finished match moves to the finished block.
                    if (old >= 0 && e.state < 0) {
                        entities?.let { refreshList(it) }
                        continue
                    }
                }
                notifyItemSafely(ballList.indexOf(e))
            }
        } catch (e: Exception) {
        }
    }

    /** Basketball odds. */
    override fun onDataAppended(json: JSONArray) {
        // Only rows whose push carries `odds` are rebound.
        try {
            for (i in 0 until json.length()) {
                val o = json.getJSONObject(i)
                val e = ballList.firstOrNull { it.tournament_id == o.getLong("tournament_id") } ?: continue
                if (o.has("odds")) {
                    e.odds = o.getString("odds")
                    notifyItemSafely(ballList.indexOf(e))
                }
            }
        } catch (e: Exception) {
        }
    }

    /** TV/anchor flag of a match ("is_zb"). */
    override fun onEventReported(json: JSONObject, type: String) {
        try {
            val e = ballList.firstOrNull { it.tournament_id == json.getLong("id") } ?: return
            // Once a row's `is_zb` is 1, later pushes never change it.
            if (e.is_zb != 1 && json.has("is_zb")) {
                e.is_zb = json.getInt("is_zb")
                notifyItemSafely(ballList.indexOf(e))
            }
        } catch (e: Exception) {
        }
    }

    override fun onPlayProgress(currentPos: Long, duration: Int, index: Int) {
        // With `duration` 2, `currentPos` is used as a tournament id and `index` as the new follow
        // value.
        if (duration == 2) updateFollowState(currentPos, index)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onLoginChanged(isLogin: Boolean) {
        if (isLogin) {
            if (view != null) reloadScores()
        } else {
            entities?.forEach { it.is_follow = 0 }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Rebinds every row without changing any data.
     */
    override fun refresh() {
        if (ballList.isNotEmpty()) adapter.notifyItemRangeChanged(0, ballList.size)
    }

    /**
     * Does nothing before the first successful load.
     */
    override fun onRetry() {
        entities?.let { refreshList(it) }
    }

    /**
     * Rebuilds the date tabs, which resets `currentDay` to the today tab, then reloads.
     */
    override fun onEmpty() {
        if (view == null) return
        initListener()
        reloadScores()
    }

    /**
     * Clearing the cache makes the next lookups use the new view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }
}
