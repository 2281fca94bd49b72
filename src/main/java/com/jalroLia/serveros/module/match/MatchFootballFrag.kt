/*
 * Shows one day's football matches, fetched from "football_score_list" for the selected date tab.
 * The list is narrowed by the Hot, All or Diy main filter. Rows are then grouped into positive,
 * zero and negative states, each group ordered by match_time_int. reloadScores fetches the data,
 * refreshList rebuilds ballList from the full entities list, and the adapter draws each row
 * through bindItem. MatchListener callbacks patch the matching entity in place and rebind only its
 * row, with onDataLoaded and onEventReported acting only while date tab 3 is selected. A 2-second
 * coroutine timer, or the first touch on the list, slides the full title bar aside and shows the
 * compact one.
 */
package com.jalroLia.serveros.module.match

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.lorletix.cytrituu.R
import app.base.frag.LazyBaseFragment
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.base.callback.ObjectCallback
import app.event.CountOperation
import app.event.ForegroundEvent
import app.main.core.store.FollowCache
import app.base.listener.MatchListener
import app.login.checkLogin
import app.util.MatchStateText
import app.util.TimeFormatUtils
import com.google.android.material.tabs.TabLayout
import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.score.BallEntity
import com.jalroLia.serveros.entity.score.BallScoreData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.ExpendTextView
import com.jalroLia.serveros.widget.MultipleLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.textColor
import org.jetbrains.anko.internals.AnkoInternals
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements MatchListener so the host can push live score, event, login and follow changes into
 * this list.
 */
class MatchFootballFrag : LazyBaseFragment() , MatchListener {


    /**
     * Built in initView; every later method that touches the adapter relies on initView having run
     * first.
     */
    lateinit var adapter : BaseItemAdapter<BallEntity>;
    /**
     * The visible, filtered and sorted rows, handed to the adapter by reference, so an index here
     * is an adapter position; refreshList clears and refills it.
     */
    private  val ballList: ArrayList<BallEntity> by lazy {
        ArrayList<BallEntity>()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_match_football_layout
    }

    /**
     * Full unfiltered list from the last load. Live updates search it, and onRetry re-filters it.
     * Kotlin's filter keeps the same element objects, so an entity changed here is found in
     * ballList by indexOf, or gives -1 when it is filtered out.
     */
    private var entities: List<BallEntity>? = null

    /**
     * Builds the date tabs and marks the Hot option as selected before any filter tap.
     */
    override fun initListener() {
        setupTabs()
        updateTabSelection(black = true)

        val tabTvRefresh = findCachedView(R.id.tv_refresh) as TextView
        tabTvRefresh.text = getString(R.string.click_refresh)
    }

    /**
     * Day key of the selected date tab, sent as the day query parameter; it stays empty if
     * setupTabs finds fewer than four dates.
     */
    private var currentDay: String = ""
    private var isLeftTab = true
    private var isUserVisible = true
    /**
     * The one pending delayed slide; starting a new task cancels the old one, so at most one is
     * waiting.
     */
    private var delayJob: Job? = null
    /**
     * Lets one touch gesture trigger at most one slide: cleared on ACTION_DOWN, set again on
     * ACTION_UP.
     */
    private val canClickItem = AtomicBoolean(true)
    /**
     * getAndSet(false) returns true only on the first call, so the opening slide is scheduled once
     * per fragment instance.
     */
    private val firstAnimPending = AtomicBoolean(true)

    fun startFirstAnimation() {

        if (firstAnimPending.getAndSet(false)) startDelayedTask {
            slideToRightTab()
        }
    }

    /**
     * Animates the full title bar toward the right edge, and only when the animation ends hides it
     * and shows the compact title; a tap on the compact title reverses this.
     */
    private fun slideToRightTab() {
        postSlideRight(findCachedView(R.id.top_title_layout) as RelativeLayout) {
            (findCachedView(R.id.top_title_layout) as RelativeLayout).visibility =
                View.GONE
            (findCachedView(R.id.simple_title_layout) as RelativeLayout).visibility =
                View.VISIBLE
        }
    }

    /**
     * Runs on the main dispatcher in a scope not bound to the lifecycle, so onDestroyView must
     * cancel it; the action runs 2000 ms after the last call.
     */
    private fun startDelayedTask(action: () -> Unit) {
        delayJob?.cancel()
        delayJob = CoroutineScope(Dispatchers.Main).launch {
            delay(2000)
            action()
            delayJob?.cancel()
            delayJob = null
        }
    }

    /**
     * Used by the filter taps so the 2-second collapse countdown starts again from each tap.
     */
    private fun restartDelayedTask(action: () -> Unit) {
        delayJob?.cancel()
        delayJob = null
        startDelayedTask(action)
    }

    /**
     * Registers for EventBus, which onDestroy undoes, builds the adapter over ballList, attaches
     * it to mc_list and starts the first load.
     */
    override fun initView() {
        var me = this
        EventBus.getDefault().register(me)

        adapter = object : BaseItemAdapter<BallEntity>(
            me.context,
            R.layout.item_match_football_list_layout,
            ballList
        ) {

            // Each bind sets a new click listener on the follow star, so it always acts on the
            // item bound to that row now.
            override fun convert(holder: BaseViewHolder?, item: BallEntity?) {

                bindItem(context, holder, item)

                holder?.getView(R.id.acm_collect)?.apply {
                    setOnClickListener {
                        // The follow toggle goes ahead only when checkLogin(true) returns true.
                        if (context.checkLogin(true))
                            item?.apply {
                                // Passes the current follow flag; toggleFollow sends the opposite
                                // value to the server.
                                me.toggleFollow(tournament_id, is_follow, state)
                            }
                    }
                }
            }
        }
        var recyclerView = findCachedView(R.id.mc_list) as RecyclerView
        recyclerView.adapter = adapter

        (findCachedView(R.id.mh_date)as ImageView).isSelected=false;
        reloadScores();

    }




    /**
     * Fills one row from a BallEntity. A null item is tolerated: most fields fall back to null or
     * 0 through safe calls.
     */
    @SuppressLint("SetTextI18n")
    private fun bindItem(adapterContext: Context, holder: BaseViewHolder?, item: BallEntity?) {

        holder?.apply {
            getTextView(R.id.item_league_name)?.let {
                it.text = item?.getLeagueName(getLanguage())
                // A missing or malformed color string makes parseColor throw, so the league name
                // falls back to league_default.
                val leagueColor = try {
                    Color.parseColor(item?.color)
                } catch (e: Exception) {
                    ContextCompat.getColor(adapterContext, R.color.league_default)
                }
                it.textColor = leagueColor
            }
            getView(R.id.football_score_cor_layout)?.let {
                // Highlights the score for 10 seconds after a goal. For example, with
                // ballEnterTime = t the row is selected until t + 10000 ms; scheduleDelayedRefresh
                // rebinds the row after that time so the highlight clears.
                it.isSelected = (item?.ballEnterTime ?: 0) + (10 * 1000) > System.currentTimeMillis()
            }
            getTextView(R.id.tv_home_name)?.text =
                item?.getHomeName(getLanguage())
            getTextView(R.id.tv_away_name)?.text =
                item?.getAwayName(getLanguage())
            getView(R.id.acm_collect)?.let {
                it.isSelected = item?.is_follow == 1
            }
            getTextView(R.id.match_start_date)?.text =
                TimeFormatUtils.formatHourMinute(item?.match_time_int ?: 0)
            getTextView(R.id.tv_sc_state)?.apply {
                // For states 1 and 3 the minute text from on_time is shown, with "46" in its place
                // when on_time equals the literal compared here; other states use MatchStateText.
                val str = if (item?.state == 1 || item?.state == 3) {
                    if (item?.on_time == "中场"){
                        "46"
                    }else {
                        item?.on_time.toString()
                    }
                } else {
                    MatchStateText.stateName(item?.state ?: 0)
                }
                text = str
            }
            getTextView(R.id.on_live_tv_tag)?.apply {
                // The live tag shows only for states 1 and 3, matching the states that show a
                // running minute.
                visibility = if (item?.state == 1 || item?.state == 3) View.VISIBLE else View.GONE
            }
            getTextView(R.id.tv_sc_state)?.apply {

                setTextColor(
                    ContextCompat.getColor(
                        adapterContext,
                        when (item?.state) {
                            // States 2, -14, -13 and -12 get the highlight color, 0 and -11 the
                            // muted color, and every other state the normal color.
                            2,-14,-13,-12 -> {
                                R.color.state_highlight
                            }

                            0,-11 -> {
                                R.color.state_muted
                            }

                            else -> {
                                R.color.state_normal
                            }
                        }

                    )
                )


            }
            getTextView(R.id.tv_sc)?.apply {
                this.textColor = ContextCompat.getColor(
                        adapterContext,
                        when (item?.state) {
                            // The score color uses its own mapping: 0 and -10 to -14 are muted, 2
                            // is highlighted, -1 is normal, and all others, such as 1 or 3, use
                            // score_normal.
                            0,-10,-11,-12,-13,-14 -> {
                                R.color.state_muted
                            }
                            2 -> {
                                R.color.state_highlight
                            }
                            -1 -> {
                                R.color.state_normal
                            }
                            else -> {
                                R.color.score_normal
                            }
                        }
                    )

            }
            // The score shows for a non-zero state of at least -1. For example, state 2 with 1 and
            // 0 gives "1:0", while state 0 or -10 gives "VS".
            getTextView(R.id.tv_sc)?.text = if (item?.state != 0 && (item?.state ?: 0) >= -1) {
                "${item?.home_score}:${item?.away_score}"
            } else {
                "VS"
            }
            // Only a known state of 0 gets the regular typeface; every other state, and a null
            // item, gets bold.
            getTextView(R.id.tv_sc_state)?.typeface =
                if (item != null && item.state == 0)
                    Typeface.DEFAULT
                else
                    Typeface.DEFAULT_BOLD
            getTextView(R.id.tv_odds_state)?.text =
                if (item == null) {
                    ""
                } else {
                    item.odds ?: ""

                }
            getTextView(R.id.tv_half_sc)?.text =
                "(${item?.home_score_up}:${item?.away_score_up})"

            // Corner counts show only when isCornerEnabled returns true, so a full rebind through
            // refresh picks up a change to it.
            getTextView(R.id.tv_yc)?.visibility = if (isCornerEnabled()) View.VISIBLE else View.GONE
            getTextView(R.id.tv_yc)?.text =
                "${item?.home_corner}-${item?.away_corner}"
            getView(R.id.tv_sc_type)?.visibility =
                if (item != null && item.is_zb == 1) View.VISIBLE else View.GONE
            // Each card badge shows only when cards are enabled and that count is above zero; a
            // count of 0 hides it even when its text is set below.
            getView(R.id.match_item_home_red)?.visibility =
                if (isCardEnabled() && (item?.home_red ?: 0) > 0) View.VISIBLE else View.GONE
            getView(R.id.match_item_home_yellow)?.visibility =
                if (isCardEnabled() && (item?.home_yellow ?: 0) > 0) View.VISIBLE else View.GONE
            getView(R.id.match_item_away_yellow)?.visibility =
                if (isCardEnabled() && (item?.away_yellow ?: 0) > 0) View.VISIBLE else View.GONE
            getView(R.id.match_item_away_red)?.visibility =
                if (isCardEnabled() && (item?.away_red ?: 0) > 0) View.VISIBLE else View.GONE
            getTextView(R.id.match_item_home_red)?.text = item?.home_red?.toString()
            getTextView(R.id.match_item_home_yellow)?.text = item?.home_yellow?.toString()
            getTextView(R.id.match_item_away_yellow)?.text = item?.away_yellow?.toString()
            getTextView(R.id.match_item_away_red)?.text = item?.away_red?.toString()
            // A null or empty explain hides the expandable text row.
            getView(R.id.explain_text)?.visibility =
                if (item?.explain.isNullOrEmpty()) View.GONE else View.VISIBLE
            (getView(R.id.explain_text) as ExpendTextView?)?.setTvShowText(item?.explain)
        }

    }

   /**
    * The key "p_1_<id>" serves both as the pending-request marker in FollowCache and as the
    * MobPush tag. The request is set_match_follow with genre 1.
    */
   private fun toggleFollow(id: Long, isFollow: Int, state: Int) {
       // isDetailFlag returning true blocks every follow change here with a toast.
       if (isDetailFlag()) {
           Toast.makeText(context, "无效操作", Toast.LENGTH_SHORT).show()
           return
       }
       // A second tap while a request for the same match is still pending is refused.
       if (FollowCache.pendingKeys().contains("p_1_${id}")) {
           Toast.makeText(context, "操作太频繁,请稍后重试", Toast.LENGTH_SHORT).show()
           return
       }
       // Marked before the request is sent; an error or a non-200 response removes the mark so the
       // user can try again.
       FollowCache.pendingKeys().add("p_1_${id}")
       (findCachedView(R.id.abb_mutipleLayout) as MultipleLayout?)?.showProgress()
       // The progress view shown here is replaced by content in both onSuccess and onError.
       OkClientHelper.post(
           context as Activity,
           "set_match_follow",
           FormBody.Builder()
               .add("tournament_id", id.toString())
               .add("genre", "1")
               .add("is_follow", if (isFollow == 1) "0" else "1")
               .build(),
           BaseResData::class.java,
           object : ObjectCallback {
               override fun onSuccess(resBean: Any?) {
                   val baseResBean = resBean as BaseResData
                   (findCachedView(R.id.abb_mutipleLayout) as MultipleLayout?)?.showContent()
                   if (baseResBean.code == 200) {
                       if (isFollow == 0) {
                           if (state >= 0) {
                               // Following a match with state 0 or above subscribes to its push
                               // tag.
                               MobPush.addTags(arrayOf("p_1_${id}"))
                           } else {
                               // On success, the key leaves the pending set at once only when
                               // following a match whose state is negative; otherwise it leaves
                               // after FollowCache's short hold.
                               FollowCache.pendingKeys().remove("p_1_${id}")
                           }
                       } else {
                           // Unfollowing removes the push tag whatever the state.
                           MobPush.deleteTags(arrayOf("p_1_${id}"))
                       }
                       // After server success, flips the local flag and posts a CountOperation
                       // with add or reduce so follow counts elsewhere can change.
                       updateFollowState(id, if (isFollow == 0) 1 else 0)
                       EventBus.getDefault()
                           .post(
                               CountOperation(
                                   1, if (isFollow == 0)
                                       CountOperation.getAdd()
                                   else
                                       CountOperation.getReduce()
                               )
                           )
                   } else {
                       // A non-200 code clears the pending mark and shows the server's msg.
                       FollowCache.pendingKeys().remove("p_1_${id}")
                       Toast.makeText(context, baseResBean.msg, Toast.LENGTH_SHORT).show()

                   }

               }

               override fun onError(resBean: Any?) {
                   FollowCache.pendingKeys().remove("p_1_${id}")
                   (findCachedView(R.id.abb_mutipleLayout) as MultipleLayout?)?.showContent()
               }


           })


    }

    /**
     * Looks only in ballList, so a match hidden by the current filter keeps its old flag in memory
     * until the next load; any exception is swallowed.
     */
    private fun updateFollowState(k: Long, isFollow: Int) {
        try {
            ballList.firstOrNull { it.tournament_id == k }
                ?.let {
                    it.is_follow = isFollow
                    notifyItemSafely(ballList.indexOf(it))
                }
        } catch (e: Exception) {

        }


    }

    /**
     * Uses lifecycleScope, so the wait ends with the fragment lifecycle. indexOf is taken after
     * the delay, so it finds the row's current position, or -1, which notifyItemSafely ignores.
     */
    fun scheduleDelayedRefresh(e: BallEntity) {
        // Rebind once the 10-second goal highlight has expired
        lifecycleScope.launch {
            delay(10000)
            notifyItemSafely(ballList.indexOf(e))
        }
    }

    /**
     * Skips positions outside ballList, such as the -1 from indexOf on a match that is filtered
     * out.
     */
    private fun notifyItemSafely(position: Int) {
        if (position >= 0 && position < ballList.size) {
            adapter.notifyItemChanged(position)
        }
    }

    override fun setLoading(loading: Boolean) {
        isUserVisible = loading
    }

    /**
     * Each pushed object is matched to an entity by tournament_id, and only the fields present in
     * it are written. needRefresh is cleared on a match and set again by any field that was
     * applied. An unknown id is skipped.
     */
    override fun onDataLoaded(json: JSONArray) {
        try {
            // Live updates apply only to the tab selected by default (index 3)
            if ((findCachedView(R.id.top_tab_layout) as TabLayout).selectedTabPosition == 3) {
                var needRefresh = true
                for (i in 0 until json.length()) {
                    val jsonObj = json.getJSONObject(i)
                    val tournamentId = jsonObj.getLong("tournament_id")
                    entities
                        ?.firstOrNull { it.tournament_id == tournamentId }
                        ?.let { e ->
                            needRefresh = false;
                            if (jsonObj.has("home_red")) {
                                needRefresh = true;

                                e.home_red = jsonObj.getInt("home_red")
                                // ballInTeam is set to 0 for home-side changes and to 1 for
                                // away-side ones.
                                e.ballInTeam = 0
                            }

                            if (jsonObj.has("home_yellow")) {
                                needRefresh = true;

                                e.home_yellow = jsonObj.getInt("home_yellow")
                            }


                            if (jsonObj.has("away_yellow")) {
                                needRefresh = true;

                                e.away_yellow = jsonObj.getInt("away_yellow")
                            }
                            if (jsonObj.has("away_red")) {
                                e.away_red = jsonObj.getInt("away_red")
                                e.ballInTeam = 1
                                needRefresh = true;
                            }
                            if (jsonObj.has("home_corner")) {
                                needRefresh = true;

                                e.home_corner = jsonObj.getInt("home_corner")
                            }

                            if (jsonObj.has("away_corner")) {
                                needRefresh = true;

                                e.away_corner = jsonObj.getInt("away_corner")
                            }
                            if (jsonObj.has("home_score_up")) {
                                needRefresh = true;

                                e.home_score_up = jsonObj.getInt("home_score_up")
                            }
                            if (jsonObj.has("away_score_up")) {
                                needRefresh = true;

                                e.away_score_up = jsonObj.getInt("away_score_up")

                            }
                            if (jsonObj.has("home_score")) {
                                e.home_score = jsonObj.getInt("home_score")
                                // The goal time starts the 10-second highlight that bindItem
                                // reads; scheduleIfZero with the literal 0 always schedules the
                                // rebind that ends it.
                                e.ballEnterTime = System.currentTimeMillis()
                                e.ballInTeam = 0
                                scheduleIfZero(0, e)
                                needRefresh = true;

                            }
                            if (jsonObj.has("away_score")) {
                                e.ballEnterTime = System.currentTimeMillis()
                                e.away_score = jsonObj.getInt("away_score")
                                e.ballInTeam = 1
                                scheduleIfZero(0, e)
                                needRefresh = true;

                            }
                            if (jsonObj.has("explain")) {
                                val explain = jsonObj.getString("explain")
                                if (!explain.isNullOrEmpty()) {
                                    needRefresh = true;

                                    e.explain = explain
                                }
                            }
                            // Once the state key is present, the new state is written first so
                            // that refreshList re-sorts this match by it. A move between the
                            // positive, zero and negative groups rebuilds the whole list, because
                            // each group is listed separately. needRefresh is then cleared, since
                            // the rebuild already rebinds every row.
                            if (jsonObj.has("state")) {
                                // For example, state 1 to -1 changes sign and rebuilds the list,
                                // while 1 to 3 keeps the sign and rebinds only this row.
                                if (Integer.signum(e.state) != Integer.signum(jsonObj.getInt("state"))) {
                                    e.state = jsonObj.getInt("state");
                                    entities?.let { refreshList(it) }
                                    needRefresh = false;
                                } else {
                                    needRefresh = true;
                                }

                                // Written in both branches; for a sign change it was already set
                                // before the rebuild.
                                e.state = jsonObj.getInt("state")
                            } else {
                                needRefresh = true;
                            }
                            // A row is rebound only when a field changed and no full rebuild has
                            // already redrawn it.
                            if (needRefresh)
                                notifyItemSafely(ballList.indexOf(e))

                        }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Applies only while tab 3 is selected. Once is_zb is 1 for a match, later reports for it are
     * ignored, so the flag only moves to 1 through this path.
     */
    override fun onEventReported(json: JSONObject, op: String) {
        try {
            if ((findCachedView(R.id.top_tab_layout) as TabLayout).selectedTabPosition == 3) {
                val tournamentId = json.getLong("id")
                entities
                    ?.firstOrNull { it.tournament_id == tournamentId }
                    ?.let { e ->

                        if (e.is_zb == 1) return
                        if (json.has("is_zb")) {
                            e.is_zb = json.getInt("is_zb");
                            notifyItemSafely(ballList.indexOf(e))
                        }

                    }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * On login, reloads so the server's follow flags appear. On logout, clears every loaded follow
     * flag and rebinds the visible range.
     */
    override fun onLoginChanged(isLogin: Boolean) {
        if (isLogin) {
            if (view != null) {
                reloadScores()
            }
        } else {
            entities?.forEach {
                it.is_follow = 0
                adapter.notifyItemRangeChanged(0, ballList.size)
            }
        }
    }

    /**
     * Only genre 1 changes from elsewhere are mirrored into the visible rows.
     */
    override fun onPlayProgress(id: Long, genre: Int, isFollow: Int) {
        if (genre == 1) {
            updateFollowState(id, isFollow)
        }
    }

    override fun onPageChanged(position: Int) {
        isLeftTab = position == 0
    }

    /**
     * Updates only on_time, with no tab check. Objects without on_time are skipped, and nothing
     * happens before the first load sets entities.
     */
    override fun onExtraLoaded(json: JSONArray) {
        for (i in 0 until json.length()) {
            val jsonObj = json.getJSONObject(i)
            val tournamentId = jsonObj.getLong("tournament_id")
            if (!jsonObj.has("on_time")) continue
            val list = entities ?: continue
            list.firstOrNull { it.tournament_id == tournamentId }
                ?.let {
                    it.on_time = jsonObj.getString("on_time")
                    notifyItemSafely(ballList.indexOf(it))
                }
        }
    }

    /**
     * Rebinds every row without a network call, so bindItem re-evaluates the settings flags and
     * the 10-second highlight; an empty list is skipped.
     */
    override fun refresh() {
        try {
            if (ballList.isNotEmpty()) {
                adapter.notifyItemRangeChanged(0, ballList.size)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Re-applies the current filter to the loaded data without fetching again.
     */
    override fun onRetry() {
        entities?.let { refreshList(it) }
    }

    /**
     * Schedules the rebind only when the given score is 0.
     */
    private fun scheduleIfZero(score: Int, e: BallEntity) {
        if (score == 0) {
            scheduleDelayedRefresh(e)
        }
    }

    /**
     * Clears the tabs first so repeated calls, as from onEmpty, do not add duplicates, then adds
     * one tab per date with index 3 selected. With fewer than four dates, the index error is
     * caught and currentDay stays as it was.
     */
    private fun setupTabs() {
        (findCachedView(R.id.top_tab_layout) as TabLayout).removeAllTabs()
        for (i in getDateList().indices)
            (findCachedView(R.id.top_tab_layout) as TabLayout).addTab(
                (findCachedView(R.id.top_tab_layout) as TabLayout).run { newTab().setText(getDateList()[i].date) },
                i == 3
            )

        if (getDateList().isNotEmpty()) {
            try {
                currentDay = getDateList()[3].day
                setSearchKeyword(currentDay)
            } catch (e: Exception) {

            }
        }


    }

    /**
     * Wires the filter taps, row clicks, pull-to-refresh, tab changes and list touches, then
     * starts the first collapse timer.
     */
    override fun initData() {
        val me = this

        (findCachedView(R.id.all_layout)as LinearLayout).setOnClickListener {
            // Changing the filter only re-filters the loaded entities through onRetry, and the
            // collapse timer restarts.
            setMainFilter(FilterType.All)
            updateTabSelection(black = false)
            me.onRetry()
            me.restartDelayedTask { slideToRightTab() }
        }
        (findCachedView(R.id.hot_layout) as LinearLayout).setOnClickListener {
            setMainFilter(FilterType.Hot)
            updateTabSelection(black = true)
            me.onRetry()
            me.restartDelayedTask { slideToRightTab() }
        }
        // Opens MatchActivity with type "1" and the tapped row's tournament_id; i indexes
        // ballList, which the adapter shows.
        adapter.setOnItemClickListener { view, i ->
            AnkoInternals.internalStartActivity(
                me.requireContext(),
                MatchActivity::class.java,
                arrayOf("type" to "1", "id" to ballList[i].tournament_id.toString())
            )
        }
        (findCachedView(R.id.adm_swiperefresh)as SwipeRefreshLayout).setOnRefreshListener { me.reloadScores() }
        (findCachedView(R.id.top_tab_layout) as TabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Takes the day from the tab position, or from index 3 when the tab is null, resets
            // the filter to Hot and reloads from the server.
            override fun onTabSelected(tab: TabLayout.Tab?) {

                if (getDateList().isNotEmpty()) {
                    try { me.currentDay = getDateList()[tab?.position ?: 3].day
                    setSearchKeyword(me.currentDay)}
                    catch (e:Exception){

                    }
                    (findCachedView(R.id.mh_date)as ImageView).isSelected=false;
                    setMainFilter(FilterType.Hot)
                    me.updateTabSelection(true)
                    me.reloadScores()
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        (findCachedView(R.id.mc_list) as RecyclerView).addOnItemTouchListener(object :
            RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            // Returns false so the list still gets every touch. The first ACTION_DOWN of a gesture
            // slides the title away unless the compact title is already visible.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> if (canClickItem.getAndSet(false) && (findCachedView(R.id.simple_title_layout) as RelativeLayout).visibility != View.VISIBLE)
                        slideToRightTab()

                    MotionEvent.ACTION_UP -> canClickItem.set(true)
                }
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })

        (findCachedView(R.id.simple_title_layout) as RelativeLayout).setOnClickListener {
            (findCachedView(R.id.top_title_layout) as RelativeLayout).visibility = View.VISIBLE
            (findCachedView(R.id.simple_title_layout) as RelativeLayout).visibility = View.GONE
            // Once the bar is back in the center, the 2-second collapse countdown starts again.
            postSlideCenter(findCachedView(R.id.top_title_layout) as RelativeLayout) {
                startDelayedTask {
                    slideToRightTab()
                }
            }
        }
        startFirstAnimation()
    }

    private fun postSlideCenter(view: View, duration: Long = 200, action: (() -> Unit)? = null) {
        view.post { slideToCenterAnimated(view, duration, action) }
    }

    /**
     * Moves the view so that it ends up centered. For example, with a screen width of 1080, a view
     * width of 400 and view.x 900, the target x is 540 - 200 = 340, so dx is -560.
     */
    private fun slideToCenterAnimated(view: View, duration: Long = 200, action: (() -> Unit)? = null) {
        val screenWidth = view.resources.displayMetrics.widthPixels
        val dx = (screenWidth / 2 - view.width / 2).toFloat() - view.x
        view.animate()
            .translationXBy(dx)
            .setDuration(duration)
            .withEndAction { action?.invoke() }
            .start()
    }

    private fun postSlideRight(view: View, duration: Long = 200, action: (() -> Unit)? = null) {
        view.post { slideToRightAnimated(view, duration, action) }
    }

    /**
     * Leaves only a sliver of the view on screen. For example, with a screen width of 1080 and a
     * view width of 350, the target x is 1080 - 100 = 980, so dx is 980 - view.x.
     */
    private fun slideToRightAnimated(view: View, duration: Long = 200, action: (() -> Unit)? = null) {
        val screenWidth = view.resources.displayMetrics.widthPixels
        val dx =
            (screenWidth.toFloat() - (view.width / 3.5).toFloat()) - view.x
        view.animate()
            .translationXBy(dx)
            .setDuration(duration)
            .withEndAction { action?.invoke() }
            .start()
    }
    /**
     * Caches views by id for the current view hierarchy. A failed lookup is not stored, so it is
     * tried again next time. The cache must be cleared when the view is destroyed, or it would
     * return views from the old layout.
     */
    var viewCache87 = mutableMapOf<Int, View>()
    fun findCachedView(resId:Int): View? {
        var viewcache = viewCache87[resId]
        if (viewcache==null){
            viewcache = view?.findViewById(resId)
            if (viewcache!=null){
                viewCache87[resId] = viewcache
            }
        }

        return viewcache
    }

    fun clearViewCache(){
        viewCache87.clear()
    }

    /**
     * true selects Hot and shows the red drop-down icon; false selects All and shows the white
     * icon.
     */
    private fun updateTabSelection(black: Boolean) {
        if (black) {
            (findCachedView(R.id.all_layout)as LinearLayout).isSelected = false;
            (findCachedView(R.id.hot_layout) as LinearLayout).isSelected = true
        } else {
            (findCachedView(R.id.all_layout)as LinearLayout).isSelected =  true;
            (findCachedView(R.id.hot_layout) as LinearLayout).isSelected = false
        }

        (findCachedView(R.id.top_filter_iv) as ImageView).setImageResource(
            if (black)
                R.mipmap.drop_down_red_icon
            else
                R.mipmap.drop_down_white_icon
        )

    }

    /**
     * Fetches the list for currentDay. The success path returns early if the view is gone; null
     * data keeps the current list, while non-null data resets entities and rebuilds. On error,
     * refresh and progress end and top_btn_1 is hidden.
     */
    private fun reloadScores() {
        (findCachedView(R.id.abb_mutipleLayout) as MultipleLayout?)?.showProgress()
        OkClientHelper.get(
            context as Activity,
            "football_score_list?day=" + currentDay,
            BallScoreData::class.java,
            object : ObjectCallback {
                override fun onSuccess(resBean: Any?) {

                    if (view == null) return
                    findCachedView(R.id.top_btn_1)?.visibility = View.VISIBLE;

                    (findCachedView(R.id.adm_swiperefresh)as SwipeRefreshLayout).isRefreshing = false;
                    var baseResData = resBean as BallScoreData;
                    var data = baseResData.data;
                    if (data != null) {
                        entities = null;
                        refreshList(data);


                    }
                    (findCachedView(R.id.abb_mutipleLayout) as MultipleLayout?)?.showContent()

                }

                override fun onError(resBean: Any?) {
                    (findCachedView(R.id.adm_swiperefresh) as SwipeRefreshLayout?)?.isRefreshing = false;
                    (findCachedView(R.id.abb_mutipleLayout) as MultipleLayout?)?.showContent()
                    findCachedView(R.id.top_btn_1)?.visibility = View.GONE;
                }

            })
    }

    /**
     * Synchronized so rebuilds do not interleave. The adapter is told about the cleared list
     * before it is refilled. Hot keeps level 1, Diy keeps the league ids from getDiyFootList, and
     * any other filter keeps everything.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Synchronized
    private fun refreshList(list: List<BallEntity>) {

        val me = this@MatchFootballFrag
        me.ballList.clear();
        adapter.notifyDataSetChanged();
        me.entities = list;
        var f = if (getMainFilter() == FilterType.Hot)
            list.filter { it.level == 1 }


        else if (getMainFilter() == FilterType.Diy) {
            var matchIds = getDiyFootList()
            list.filter {
                matchIds.contains(it.league_id)
            }

        } else
            list.filter { true }
        // For example, state 1 at 8:00, state 2 at 11:00, state 0 at 9:00 and state -1 at 10:00
        // are ordered 1, 2, 0, -1: the positive group first, each group ascending by
        // match_time_int.
        me.ballList.addAll(f.filter {
            it.state > 0
        }.sortedWith { a, b ->
            a.match_time_int - b.match_time_int
        })

        me.ballList.addAll(f.filter {
            it.state == 0
        }.sortedWith { a, b ->
            a.match_time_int - b.match_time_int
        })
        me.ballList.addAll(f.filter {
            it.state < 0
        }.sortedWith { a, b ->
            a.match_time_int - b.match_time_int
        })

        adapter.notifyDataSetChanged();
        // The empty placeholder is toggled only while the view exists, since the lookup would fail
        // otherwise.
        if (view != null){
            if (me.ballList.isEmpty()){
                me.findCachedView(R.id.pre_empty_layout)!!.visibility = View.VISIBLE
            } else {
                me.findCachedView(R.id.pre_empty_layout)!!.visibility = View.GONE
            }
        }

    }
    /**
     * Rebuilds the date tabs, which resets currentDay from tab index 3, and reloads.
     */
    override fun onEmpty() {
        super.onEmpty()
        setupTabs()
        reloadScores();
    }

    /**
     * Cancels the delayed slide because its scope is not tied to the lifecycle, then drops the
     * cached views that belong to the destroyed layout.
     */
    override fun onDestroyView() {
        delayJob?.cancel()
        delayJob = null
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Set by ForegroundEvent and consumed by the next onResume, so the reload happens once the
     * fragment is resumed.
     */
    var needsRefresh = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backToForeground(e: ForegroundEvent) {
        needsRefresh = true;
    }

    override fun onResume() {
        super.onResume()


        if (needsRefresh) {
            reloadScores();
            needsRefresh = false;
        }
    }

    /**
     * Matches the EventBus registration done in initView.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
