/*
 * Shows one match's live text commentary as a list, with a header of team names, logos and paired
 * home/away stats and a footer tip, for the match identified by tournamentId. initListener
 * inflates the header and footer views, initView wraps them and liveList in the adapter, and
 * loadData replaces footData and liveList from the server response. After that, EventBus pushes
 * patch footData counters in place, or add, edit and remove list entries, without a full reload.
 * footData is shared state: the adapter reads team names from it, and bindHeadStats copies all its
 * counters into the header.
 */
package com.jalroLia.serveros.module.live

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.event.ForegroundEvent
import app.event.LiveDataEvent
import app.event.MatchJsonInfo
import app.base.frag.AppConfig
import app.base.frag.LazyBaseFragment
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.live.odds.StatusListener

import com.jalroLia.serveros.entity.FootBallLiveData
import com.jalroLia.serveros.module.match.MatchActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.ball.FootBallRateView
import com.jalroLia.serveros.widget.ball.FootBallTypeView
import com.jalroLia.serveros.widget.ball.FootballLiveStatusView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.greenrobot.eventbus.EventBus

import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

/**
 * Implements StatusListener only to track the selected flag; all data arrives through loadData and
 * the three EventBus subscribers.
 */
class MatchFootStatusFrag : LazyBaseFragment(), StatusListener {

    //联赛ID
    var tournamentId: String? = null
    /**
     * Assigned in initView; onMessage and the push handlers call notifyDataSetChanged on it, so
     * they need initView to have run first.
     */
    private lateinit var adapter: BaseItemAdapter<FootBallLiveData.TLiveData>
    /**
     * Inflated in initListener; bindHeadStats and backToForeground check isInitialized because
     * pushes can arrive before inflation.
     */
    private lateinit var headView: View
    /**
     * Starts as an empty object in initView, is replaced wholesale on each successful load, and is
     * mutated field by field by onScoreChangeEvent; it is null only before initView.
     */
    private var footData: FootBallLiveData.FootDataBase? = null
    /**
     * True only when onStatusChanged receives 1; any other status clears it.
     */
    var selected = false
    /**
     * Inflating with the RecyclerView as parent but attachToRoot false gives the views proper
     * layout params without adding them; the adapter places them as header and footer.
     */
    override fun initListener() {
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =LinearLayoutManager(getContext())
        headView = LayoutInflater.from(getContext()).inflate(LayoutIds.footStatusHead, requireView().findViewById<RecyclerView>(ViewIds.recyclerView), false)
        footView = LayoutInflater.from(getContext()).inflate(LayoutIds.footStatusFoot, requireView().findViewById<RecyclerView>(ViewIds.recyclerView), false)
    }

    /**
     * The first id is only stored, because initView's own loadData picks it up. A different later
     * id clears the list and reloads; the same id is ignored. Example: null then "A" stores A; "A"
     * then "B" empties the list and fetches B.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onMessage(newId: String?) {
        if (tournamentId == null) {
            tournamentId = newId
        } else {
            if (tournamentId != newId) {
                liveList.clear()
                adapter.notifyDataSetChanged()
                tournamentId = newId
                loadData(0)
            }
        }
    }

    override fun getLayoutId(): Int = LayoutIds.fragMatchFootStatus


    /**
     * Passed to the adapter as the list footer; its tvFootStateTip is revealed alongside the
     * header tips.
     */
    private lateinit var footView: View
    override fun initData() {

    }

    /**
     * headView and footView must already be inflated, since the adapter constructor takes them.
     * footData is created before the adapter so that convert never sees it as null.
     */
    override fun initView() {
        // Paired with the unregister(this) call in onDestroy. The @Subscribe methods below run on the main
        // thread.
        EventBus.getDefault().register(this)
        footData = FootBallLiveData.FootDataBase()
        adapter = object : BaseItemAdapter<FootBallLiveData.TLiveData>(context, LayoutIds.itemFootTextLive, liveList, headView, footView) {
            override fun convert(helper: BaseViewHolder, item: FootBallLiveData.TLiveData) {
                // Kinds 1, 2, 3, 7, 8, 9, 11, 13 and 16 get the acting team's name appended: home
                // when isHome is 1, otherwise away, with *_name_zh preferred over *_team_zh. Kind
                // 1 also appends the score, so kind 1, isHome 1, scores 2 and 1 gives
                // text-Home（2-1）. Any other kind shows only its text, and null text becomes empty.
                helper.getTextView(ViewIds.tvLiveText).text = Html.fromHtml(String.format(resources.getString(StringIds.footballTextLiveModel), item.time
                    ?: "", (if (item.kind == 1 || item.kind == 2 || item.kind == 3 || item.kind == 16
                        || item.kind == 9 || item.kind == 11 || item.kind == 13 || item.kind == 7
                        || item.kind == 8)
                    item.text + "-" + (if (item.isHome == 1) footData?.home_name_zh
                        ?: footData?.home_team_zh else footData?.away_name_zh
                        ?: footData?.away_team_zh) + (if (item.kind == 1) "（${item.home_score}-${item.away_score}）" else "")
                else item.text) ?: ""
                ))
                //客队
                helper.getView(ViewIds.vTeamSide).visibility = View.GONE
                // The selected state marks away-side rows even though the marker is hidden on the
                // previous line.
                helper.getView(ViewIds.vTeamSide).isSelected = item.isHome == 0
                // Kind 17 reuses the kind 1 icon; kind 14 and any unlisted kind share the default
                // icon.
                helper.getImageView(ViewIds.ivKind).setImageResource(
                    when (item.kind) {
                        1 -> DrawableIds.icLiveKind1
                        2 -> DrawableIds.icLiveKind2
                        3 -> DrawableIds.icLiveKind3
                        7 -> DrawableIds.icLiveKind7
                        8 -> DrawableIds.icLiveKind8
                        9 -> DrawableIds.icLiveKind9
                        11 -> DrawableIds.icLiveKind11
                        13 -> DrawableIds.icLiveKind13
                        14 -> DrawableIds.icLiveKindDefault
                        15 -> DrawableIds.icLiveKind15
                        16 -> DrawableIds.icLiveKind16
                        17 -> DrawableIds.icLiveKind1
                        else -> DrawableIds.icLiveKindDefault
                    }
                )
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        //初始化
        loadData(0)
    }

    /**
     * The spinner is shown before the request, and both callbacks return the layout to content, so
     * a failed request never leaves it spinning.
     */
    fun loadData(callback: Int) {
        //防止activity已经被系统回收
        if (activity?.isDestroyed == true) {
            return
        }

        requireView().findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()

        OkClientHelper.get(
            activity, "get_football_text?tournament_id=$tournamentId&v=1", FootBallLiveData::class.java, object : ObjectCallback {
                // Only switches the layout to content; the response is bound in onSuccess below.
                override fun onError(isOk: Any?) {
                    // The previous list and header stay as they were, so a failed refresh keeps
                    // stale data visible.
                    view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(obj: Any?) {
                    val result = obj as FootBallLiveData
                    try {
                        //防止activity已经被系统回收
                        if (activity?.isDestroyed == true) {
                            return
                        }
                        // Set before the list is rebuilt so that rows rebound by
                        // notifyDataSetChanged read the new team names.
                        footData = result.data
                        // Cleared first so that a response without an even list leaves an empty
                        // list rather than the old one.
                        liveList.clear()
                        adapter.notifyDataSetChanged()
                        headView.findViewById<FootballLiveStatusView>(ViewIds.footballState).setData(result.data)
                        result.data?.even?.let {
                            liveList.addAll(it)
                            adapter.notifyDataSetChanged()
                        }
                        // Reads the footData assigned just above, so stats come from this
                        // response.
                        bindHeadStats()
                        headView.findViewById<TextView>(ViewIds.tvHomeName).text = result.data.home_name_zh
                                ?: result.data.home_team_zh
                        headView.findViewById<TextView>(ViewIds.tvAwayName).text = result.data.away_name_zh
                                ?: result.data.away_team_zh
                        Glide.with(AppConfig.appContext).load(result.data.home_logo)
                                .apply(RequestOptions().placeholder(DrawableIds.teamLogoDefault))
                                .into(headView.findViewById<ImageView>(ViewIds.ivHomeLogo))


                        Glide.with(AppConfig.appContext).load(result.data.away_logo)
                                .apply(RequestOptions().placeholder(DrawableIds.teamLogoDefault))
                                .into(headView.findViewById<ImageView>(ViewIds.ivAwayLogo))
                        // Tips are only ever made visible here and in onScoreChangeEvent, so once
                        // shown they stay visible for the life of these views.
                        if (result.data.state != 0) {
                            headView.findViewById<TextView>(ViewIds.tvStateTip).visibility = View.VISIBLE
                            headView.findViewById<ImageView>(ViewIds.ivStateIcon).visibility = View.VISIBLE
                            footView.findViewById<TextView>(ViewIds.tvFootStateTip).visibility = View.VISIBLE
                        }
                        if (result.data.state == -1) {
                            headView.findViewById<TextView>(ViewIds.tvEndTip).visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {

                    }
                    // Runs even when the try block threw, since the exception is swallowed; only
                    // the destroyed-activity return skips it.
                    view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                }
            }
        )
    }

    /**
     * Does nothing until both footData and headView exist. Each call rewrites every stat from
     * footData, which is why the push handler can call it after each single field change.
     */
    private fun bindHeadStats() {
        footData?.takeIf { ::headView.isInitialized }?.let { fd ->
            headView.findViewById<FootBallTypeView>(ViewIds.attackView).setCounts(fd.home_attack, fd.away_attack)
            headView.findViewById<FootBallTypeView>(ViewIds.dangerView).setCounts(fd.home_danger, fd.away_danger)
            headView.findViewById<FootBallTypeView>(ViewIds.ballControlView).setCounts(fd.home_ball_control, fd.away_ball_control)
            headView.findViewById<TextView>(ViewIds.tvHomeShootPositive).text = "${fd.home_shoot_positive}"
            headView.findViewById<TextView>(ViewIds.tvAwayShootPositive).text = "${fd.away_shoot_positive}"
            // The rate bar is fed the same two on-target counts shown as text above.
            headView.findViewById<FootBallRateView>(ViewIds.shootPositiveRate).setRate(fd.home_shoot_positive, fd.away_shoot_positive)
            headView.findViewById<TextView>(ViewIds.tvHomeDeflection).text = "${fd.home_deflection}"
            headView.findViewById<TextView>(ViewIds.tvAwayDeflection).text = "${fd.away_deflection}"
            // Deflection values come from the load or from onScoreChangeEvent, which derives them
            // as total shots minus shots on target.
            headView.findViewById<FootBallRateView>(ViewIds.deflectionRate).setRate(fd.home_deflection, fd.away_deflection)
            headView.findViewById<TextView>(ViewIds.tvHomeCorner).text = "${fd.home_corner}"
            headView.findViewById<TextView>(ViewIds.tvHomeRed).text = "${fd.home_red}"
            headView.findViewById<TextView>(ViewIds.tvHomeYellow).text = "${fd.home_yellow}"

            headView.findViewById<TextView>(ViewIds.tvAwayCorner).text = "${fd.away_corner}"
            headView.findViewById<TextView>(ViewIds.tvAwayRed).text = "${fd.away_red}"
            headView.findViewById<TextView>(ViewIds.tvAwayYellow).text = "${fd.away_yellow}"
        }
    }


    /**
     * The adapter holds this same instance, so it must be changed in place and never reassigned.
     * New pushed events go to index 0, which keeps the newest first.
     */
    private val liveList by lazy { ArrayList<FootBallLiveData.TLiveData>() }

    override fun onStatusChanged(status: Int) {
        selected = status == 1
    }


    /**
     * 处理收到的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backToForeground(msg: ForegroundEvent) {
        // Returning to the foreground triggers a full reload, but only while the fragment is
        // attached and its header exists.
        if (!::headView.isInitialized || !isAdded || activity == null) {
            return
        }
        loadData(0)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in initView; without it the bus would keep delivering to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 处理收到的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreChangeEvent(msg: MatchJsonInfo) {
        // Pushes for another tournament are dropped, but while tournamentId is still null every
        // push is accepted.
        if (msg.tournamentId != tournamentId && tournamentId != null) {
            return
        }
        //只处理与当前页面类型对应的推送
        if ((requireActivity() is LiveActivity && msg.isMatch) || (requireActivity() is MatchActivity && !msg.isMatch)) {
            return
        }
        // Each key is optional and updates only its own field. A non-integer value makes getInt
        // throw into the outer catch, which skips every key after it.
        val json = msg.json
        try {
            if (json.has("home_corner")) {
                footData?.home_corner = json.getInt("home_corner")

                bindHeadStats()
            }
            if (json.has("away_corner")) {
                footData?.away_corner = json.getInt("away_corner")

                bindHeadStats()
            }
            if (json.has("home_attack")) {
                footData?.home_attack = json.getInt("home_attack")

                bindHeadStats()
            }
            if (json.has("away_attack")) {
                footData?.away_attack = json.getInt("away_attack")

                bindHeadStats()
            }
            if (json.has("home_danger")) {
                footData?.home_danger = json.getInt("home_danger")
                bindHeadStats()
            }
            if (json.has("away_danger")) {
                footData?.away_danger = json.getInt("away_danger")
                bindHeadStats()
            }
            if (json.has("home_shoot_positive")) {
                footData?.home_shoot_positive = json.getInt("home_shoot_positive")
                bindHeadStats()
            }
            if (json.has("away_shoot_positive")) {
                footData?.away_shoot_positive = json.getInt("away_shoot_positive")
                bindHeadStats()
            }
            if (json.has("home_ball_control")) {
                footData?.home_ball_control = json.getInt("home_ball_control")
                bindHeadStats()
            }
            if (json.has("away_ball_control")) {
                footData?.away_ball_control = json.getInt("away_ball_control")
                bindHeadStats()
            }
            if (json.has("home_red")) {
                footData?.home_red = json.getInt("home_red")
                bindHeadStats()
            }
            if (json.has("away_red")) {
                footData?.away_red = json.getInt("away_red")
                bindHeadStats()
            }
            if (json.has("home_yellow")) {
                footData?.home_yellow = json.getInt("home_yellow")
                bindHeadStats()
            }
            if (json.has("away_yellow")) {
                footData?.away_yellow = json.getInt("away_yellow")
                bindHeadStats()
            }
            if (json.has("away_shoot")) {
                // Deflection is derived as total shots minus shots on target; away_shoot 7 with
                // away_shoot_positive 3 gives 4. It uses the on-target count already updated
                // earlier in this same message.
                footData?.away_deflection = json.getInt("away_shoot") - (footData?.away_shoot_positive
                        ?: 0)

                bindHeadStats()
            }
            if (json.has("home_shoot")) {
                footData?.home_deflection = json.getInt("home_shoot") - (footData?.home_shoot_positive
                        ?: 0)
                bindHeadStats()
            }
            if (json.has("on_time")) {
                try {
                    // Has its own catch so that a bad on_time value does not stop the state key
                    // below from being handled.
                    headView.findViewById<FootballLiveStatusView>(ViewIds.footballState).setProgressWidth(json.getInt("on_time"))
                } catch (e: Exception) {

                }
            }
            if (json.has("state")) {
                // -1 fills the progress bar and shows the end tip. 1 shows content and the state
                // tips. Any other state is ignored.
                val ninth: Int = json.getInt("state")
                when (ninth) {
                    -1 -> {
                        headView.findViewById<FootballLiveStatusView>(ViewIds.footballState).setProgressWidth(100)
                        headView.findViewById<TextView>(ViewIds.tvEndTip).visibility = View.VISIBLE
                    }

                    1 -> {
                        val multipleLayout = view?.findViewById<MultipleLayout>(ViewIds.multipleLayout)
                        // The view is null once the fragment's view is destroyed, and then nothing
                        // is shown.
                        if (multipleLayout != null) {
                            multipleLayout.showContent()
                            headView.findViewById<ImageView>(ViewIds.ivStateIcon).visibility = View.VISIBLE
                            headView.findViewById<TextView>(ViewIds.tvStateTip).visibility = View.VISIBLE
                            footView.findViewById<TextView>(ViewIds.tvFootStateTip).visibility = View.VISIBLE
                        }
                    }
                }
            }

        } catch (e: Exception) {

        }


    }


    /**
     * 处理文字加减
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun setTvTextEvent(msg: LiveDataEvent) {
        // Uses the same tournament and activity-type filtering as onScoreChangeEvent.
        if (msg.tournamentId != tournamentId && tournamentId != null) {
            return
        }

        if ((requireActivity() is LiveActivity && msg.isMatch) || (requireActivity() is MatchActivity && !msg.isMatch)) {
            return
        }

        val liveData = msg.data
        // A null type means a new event; the other two types identify an existing entry by
        // event_id.
        when (msg.type) {
            "text_live_del" -> {
                val mStringList = liveList
                // An event_id missing from the list is ignored; only the first match is removed.
                val tarIdx = mStringList.indexOfFirst { it.event_id == liveData.event_id }
                if (tarIdx < 0) return
                mStringList.removeAt(tarIdx)
                adapter.notifyDataSetChanged()
            }

            "text_live_update" -> {
                val mStringList = liveList
                // Fields are copied onto the existing object, so its position in the list is kept.
                val itemData = mStringList.firstOrNull { it.event_id == liveData.event_id } ?: return
                itemData.isHome = liveData.isHome
                itemData.kind = liveData.kind
                itemData.time = liveData.time
                itemData.player = liveData.player
                itemData.home_score = liveData.home_score
                itemData.away_score = liveData.away_score
                itemData.num = liveData.num
                itemData.text = liveData.text
                adapter.notifyDataSetChanged()
            }

            null -> {
                try {
                    // requireView throws when there is no view; the surrounding catch absorbs
                    // that.
                    if (requireView().findViewById<RecyclerView>(ViewIds.recyclerView) == null || !::adapter.isInitialized)
                        return

                    // Kinds 1, 2, 3 and 16 are also added to the status view's timeline, even when
                    // they are flagged for deletion below.
                    if (liveData.kind == 1 || liveData.kind == 2 || liveData.kind == 3 || liveData.kind == 16) {
                        headView.findViewById<FootballLiveStatusView>(ViewIds.footballState).addLiveEvent(liveData)
                    }
                    // Entries flagged with delete equal to 1 are never listed; all others are
                    // inserted at the top.
                    if (liveData.delete != 1) {
                        liveList.add(0, liveData)
                        adapter.notifyDataSetChanged()
                    }
                } catch (_: Exception) {
                }
            }
        }
    }
}
