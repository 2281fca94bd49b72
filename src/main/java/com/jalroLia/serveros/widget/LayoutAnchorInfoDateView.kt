/*
 * Shows a list of live entries under a fixed header, or an empty layout when there are none, and
 * turns a tap on an entry into navigation. updateData records the tournament id and type that are
 * currently open and refills the list that the adapter shares; setMemberId supplies the member id
 * put into the launched player. Tapping an entry of the current tournament only finishes
 * AnchorInfoActivity. Any other entry closes an open LiveActivity, starts a new one with the
 * entry's id, state and type and a player built from it, then finishes AnchorInfoActivity.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.jalroLia.serveros.entity.LiveInfoBean as LiveDetailsBean
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.module.live.LiveActivity

import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.AppForegroundTracker
import app.util.TimeFormatUtils

import f.r.a.e_2

import org.jetbrains.anko.startActivity

class LayoutAnchorInfoDateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseLayout(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int {
        return LayoutIds.layoutAnchorInfoDate
    }
    /**
     * This one list instance is given to the adapter in init, so updateData must clear and refill
     * it rather than replace it.
     */
    private val dataLazy by lazy {
        ArrayList<LiveDetailsBean>()
    }
    private var tournamentId: String? = null
    private var tournamentType: String? = null
    private var memberId: String? = null
    private val adapter: LiveDetailsAdapter

    init {
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(context)
        adapter = LiveDetailsAdapter(context, LayoutIds.itemAnchorInfoDate, dataLazy, LayoutInflater.from(context).inflate(LayoutIds.layoutAnchorInfoDateHead, findViewById<RecyclerView>(ViewIds.recyclerView), false))
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        adapter.setOnItemClickListener { view, position ->
            val liveBean = dataLazy[position]
            // Both id and type must equal the values from the last updateData; before any
            // updateData both are null, so an entry with null id and null type also counts as
            // current.
            if (tournamentId == liveBean.tournament_id && tournamentType == liveBean.tournament_type) {
                AppForegroundTracker.getInstance().finishActivityByName("AnchorInfoActivity")
            }else{
                // 跳转到LiveActivity
                // 判断悬浮窗是否打开
                if (e_2.f("float_window_video") != null) {
                    e_2.d("float_window_video")
                }
                // 判断当前视频窗口是否开启了
                LiveActivity.getInstance()?.closeActivity()
                
                // The player carries only the member id from setMemberId and the entry's stream
                // url.
                val player = TVUser()
                player.member_id = memberId // ID
                player.url = liveBean.url
                
                context.startActivity<LiveActivity>(
                    "id" to liveBean.tournament_id,
                    "data" to player, 
                    "state" to liveBean.state, 
                    "type" to liveBean.tournament_type)
                // The current screen is finished in both branches, after the new activity is
                // started here.
                AppForegroundTracker.getInstance().finishActivityByName("AnchorInfoActivity")
            }
        }
    }
    
    fun updateData(tournamentId: String?, tournamentType: String?, liveStatistics: List<LiveDetailsBean>?) {
        
        this.tournamentId = tournamentId
        this.tournamentType = tournamentType
        
        // If liveStatistics is null, the list is emptied without a notify, but the empty branch
        // below hides the RecyclerView anyway.
        dataLazy.clear()
        liveStatistics?.let {
            dataLazy.addAll(it)
            adapter.notifyDataSetChanged()
        }
        
        // After each call, exactly one of the list and the empty layout is visible.
        if (dataLazy.isEmpty()){
            findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.emptyLayout).visibility = View.VISIBLE
        }else{
            findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.emptyLayout).visibility = View.GONE
        }
    }

    fun setMemberId(memberId: String?) {
        this.memberId = memberId
    }

    class LiveDetailsAdapter(context: Context, viewId: Int, list: ArrayList<LiveDetailsBean>, headerView: View): BaseItemAdapter<LiveDetailsBean>(context, viewId, list, headerView) {

        private val gContext: Context = context
        override fun convert(helper: BaseViewHolder, item: LiveDetailsBean) {
            // Newlines and hyphens are replaced across the whole text, league name included; for
            // example "08-15" becomes "08/15", and a line break becomes a space.
            helper.getTextView(ViewIds.timeLeagueText)?.text = "${
                TimeFormatUtils.formatDateTimeBreak(item.start_time_int)}  ${item.league_name_zh}".replace("\n", " ").replace("-", "/")
            // Tournament type "1" selects its own placeholder, used both while loading and on
            // error, and every other type, null included, gets the default one; the away logo
            // below follows the same rule.
            Glide.with(gContext).load(item.home_logo).apply(RequestOptions().placeholder(if (item.tournament_type == "1") DrawableIds.logoPlaceholderTypeOne else DrawableIds.logoPlaceholder)
                .error(if (item.tournament_type == "1") DrawableIds.logoPlaceholderTypeOne else DrawableIds.logoPlaceholder))
                .into(helper.getImageView(ViewIds.homeLogo))
            helper.getTextView(ViewIds.homeTeamName).text =item.home_team_zh
            Glide.with(gContext).load(item.away_logo).apply(RequestOptions().placeholder(if (item.tournament_type == "1") DrawableIds.logoPlaceholderTypeOne else DrawableIds.logoPlaceholder)
                .error(if (item.tournament_type == "1") DrawableIds.logoPlaceholderTypeOne else DrawableIds.logoPlaceholder))
                .into(helper.getImageView(ViewIds.awayLogo))
            helper.getTextView(ViewIds.awayTeamName).text = item.away_team_zh
        }
    }

}
