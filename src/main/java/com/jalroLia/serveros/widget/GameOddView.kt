/*
 * Shows a match's odds table. setData stores the full list and updateTitles builds the tabs from
 * it. applyFilter then copies the rows for the selected tab (oddType) into _list, which the
 * adapter renders. Tapping a tab refilters. Tapping a row, or switching tabs while the details
 * view is open, calls requestOdds, which sends the fetched details to OddCompanyDetailsView.
 * applyLiveScores patches stored rows in place. setQueryParams must run before any request, since
 * gameType and tournamentId build the query.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.lorletix.cytrituu.R
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.base.callback.ObjectCallback
import com.jalroLia.serveros.entity.GameIndexDetailBean
import com.jalroLia.serveros.entity.OddsCompanyDetailsData
import app.core.base.listener.OnOddIndexClickListener
import com.jalroLia.serveros.net.OkClientHelper
import com.alibaba.fastjson2.JSON

class GameOddView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MultipleLayout(context, attrs) {
    private var gameType: String? = null
    private var tournamentId: String? = null
    /**
     * Selected tab: 0 and 1 are the two match-wide titles and 2 upward are rounds, so oddType 3
     * means round 2.
     */
    private var oddType = 0
    private var companyName: String? = null
    private var dataList: List<GameIndexDetailBean>? = null
    /**
     * The adapter holds this same list, so it is refilled in place rather than replaced.
     */
    private val _list: MutableList<GameIndexDetailBean> by lazy { ArrayList() }
    private val adapter: OddAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.view_game_odd, this)
        adapter = OddAdapter(context, this, R.layout.item_game_odd, _list)
        findViewById<RecyclerView>(R.id.rv_odds).adapter = adapter
        findViewById<OddsTitleView>(R.id.odds_title_view).setOnOddIndexClickListener(object : OnOddIndexClickListener {
            override fun onOddIndexClick(index: Int) {
                oddType = index
                applyFilter()
                val visible = findViewById<OddCompanyDetailsView>(R.id.odd_company_details_view).visibility
                if (visible == View.VISIBLE) {
                    // Re-requests only when the details view is already visible. Tab to type: 0
                    // gives "0", 1 gives "-1", n≥2 gives n-1, e.g. tab 3 requests "2".
                    requestOdds(if (oddType == 0) "0" else if (oddType == 1) "-1" else (oddType - 1).toString())
                }
            }
        })
        adapter.setOnItemClickListener { _, position ->
            companyName = if (_list[position].company_name != null) {
                _list[position].company_name
            } else {
                _list[position].company
            }
            requestOdds(if (oddType == 0) "0" else if (oddType == 1) "-1" else (oddType - 1).toString())
        }
    }

    fun setQueryParams(gameType: String?, tournamentId: String?) {
        this.tournamentId = tournamentId
        this.gameType = gameType
    }
    @SuppressLint("NotifyDataSetChanged")
    fun applyFilter() {
        _list.clear()
        adapter.notifyDataSetChanged()
        // Tab 0 keeps game_count 0 with type "101", tab 1 game_count 0 with type "102", tab n≥2
        // game_count n-1 with type "1001". With dataList null the list stays empty and the empty
        // view shows.
        dataList?.let { data ->
            _list.addAll(data.filter {
                when (oddType) {
                    0 -> it.game_count == 0 && it.type == "101"
                    1 -> it.game_count == 0 && it.type == "102"
                    else -> it.game_count == oddType - 1 && it.type == "1001"
                }
            })
        }
        adapter.notifyDataSetChanged()
        if (_list.isEmpty()) {
            findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.empty_view).visibility = View.GONE
        }
    }

    fun applyLiveScores(score: String?) {
        try {
            if (dataList == null) return
            if (score == null) return
            // For each GameIndexDetailBean that p.m returns for the score string, the first stored
            // row with the same company_id and type, and a game_count equal to its cover, takes
            // the current values. _list holds the same instances, so a shown row is redrawn at its
            // index. A filtered-out row shows the new values at the next applyFilter.
            JSON.parseArray(score, GameIndexDetailBean::class.java).forEach { live ->
                dataList?.firstOrNull { item ->
                    item.company_id == live.company_id && item.type == live.type && live.cover == item.game_count
                }?.let { item ->
                    item.now_score = live.score
                    item.now_small_score = live.small_score
                    item.now_handicap = live.handicap
                    if (_list.contains(item)) {
                        adapter.notifyItemChanged(_list.indexOf(item))
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("GameOddView", "applyLiveScores failed", e)
        }
    }

    /**
     * 设置数据列表，并更新标题视图
     *
     * @param data 要设置的数据列表
     */
    fun setData(data: List<GameIndexDetailBean>?) {
        // A null list clears dataList but leaves the titles and shown rows as they were.
        dataList = data
        if (data == null) {
            return
        }
        // oddType is kept, so the previously selected tab's filter is applied to the new data.
        updateTitles()
        applyFilter()
    }

    /**
     * Counts distinct non-zero game_count values, not the largest one. Game counts 0,1,1,2,3 give
     * 3, so three round titles follow the two fixed ones.
     */
    fun updateTitles() {
        // 动态统计局数
        val maxGame = dataList?.map { it.game_count }?.filter { it != 0 }?.distinct()?.size ?: 0
        // 设置盘口标题
        findViewById<OddsTitleView>(R.id.odds_title_view).setTitles(
            (listOf<String?>("全局胜负", "全局让分") + buildRoundTitles(maxGame)).filterNotNull()
        )
    }

    /**
     * gameType "8", "9" and "10" each pick their own list. Anything else, null included, uses
     * csgo_odds_list. The view's context must be an Activity or the cast throws. The progress
     * state lasts until either callback calls showContent.
     */
    private fun requestOdds(type: String?) {
        showProgress()
        val queryUrl: String
        if ("8" == gameType) {
            queryUrl = "lol_odds_list"
        } else if ("9" == gameType) {
            queryUrl = "kog_odds_list"
        } else if ("10" == gameType) {
            queryUrl = "dota2_odds_list"
        } else {
            queryUrl = "csgo_odds_list"
        }
        OkClientHelper.get(
            context as Activity,
            "$queryUrl?tournament_id=${tournamentId}&type=${type}",
            OddsCompanyDetailsData::class.java,
            object : ObjectCallback {
                override fun onError(error: Any?) {
                    showContent()
                    Toast.makeText(context, "数据请求异常", Toast.LENGTH_SHORT).show()
                }

                // A code of 200 passes oddType minus 1 to the details view, so tab 0 gives -1 and
                // tab 3 gives 2. Any other code shows the response's msg.
                override fun onSuccess(data: Any?) {
                    val oddsData = data as OddsCompanyDetailsData
                    if (oddsData.code == 200) {
                        findViewById<OddCompanyDetailsView>(R.id.odd_company_details_view).showOddsDetails(
                            oddType - 1,
                            oddsData,
                            companyName
                        )
                    } else {
                        Toast.makeText(context, oddsData.msg, Toast.LENGTH_SHORT).show()
                    }
                    showContent()
                }
            })
    }

    /**
     * Indexes 0 to 8 get the numerals one to nine between "第" and "局". Index 9 onward gets an
     * empty numeral.
     */
    fun buildRoundTitles(count: Int): Array<String?> {
        val titles = arrayOfNulls<String>(count)
        for (i in 0 until count) {
            titles[i] = "第" + when (i) {
                0 -> "一"
                1 -> "二"
                2 -> "三"
                3 -> "四"
                4 -> "五"
                5 -> "六"
                6 -> "七"
                7 -> "八"
                8 -> "九"
                else -> ""
            } + "局"
        }
        return titles
    }

    /** 安全解析 String → Double */
    private fun toDoubleSafe(s: String?): Double =
        try {
            // A null input throws at !! and, like unparsable text, ends as 0.0, so a missing value
            // compares as zero in convert.
            s!!.toDouble()
        } catch (e: Exception) {
            0.0
        }

    private class OddAdapter(
        private val ctx: Context,
        private val oddView: GameOddView,
        layoutIdId: Int,
        list: MutableList<GameIndexDetailBean>
    ) : BaseItemAdapter<GameIndexDetailBean>(ctx, layoutIdId, list) {

        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder?, item: GameIndexDetailBean) {
            val nowScoreTv = holder?.getView<TextView>(R.id.tv_now_score)
            val nowBigAndSmallTv = holder?.getView<TextView>(R.id.tv_now_small_score)
            // Row index comes from the item view's tag, 0 when the tag is null. Even rows are
            // white and odd rows light grey.
            val position = holder?.itemView?.tag as Int? ?: 0
            holder?.itemView?.setBackgroundColor(
                if (position % 2 == 0) {
                    Color.WHITE
                } else {
                    Color.parseColor("#F3F3F5")
                }
            )
            // 设置公司名称
            holder?.getView<TextView>(R.id.tv_company_name)?.text = if (item.company_name != null) item.company_name else item.company
            // 设置初始赔率
            holder?.getView<TextView>(R.id.tv_init_score)?.text = item.init_score ?: ""
            // 设置初始大小值
            holder?.getView<TextView>(R.id.tv_init_small_score)?.text = item.init_small_score ?: ""
            // 设置当前赔率
            nowScoreTv?.text = item.now_score ?: ""
            // 设置大小球文本
            nowBigAndSmallTv?.text = item.now_small_score ?: ""
            // 按当前赔率大于、等于、小于初始赔率分别设置文字颜色
            val nowScore = oddView.toDoubleSafe(item.now_score)
            // With now "1.90" and init "1.85" the color is odds_up, and equal values get
            // odds_equal. A lower now value gets odds_down, and so does a missing one, since it
            // becomes 0.0.
            val initScore = oddView.toDoubleSafe(item.init_score)
            if (nowScore > initScore) {
                nowScoreTv?.setTextColor(ContextCompat.getColor(ctx, R.color.odds_up))
            } else if (nowScore == initScore) {
                nowScoreTv?.setTextColor(ContextCompat.getColor(ctx, R.color.odds_equal))
            } else {
                nowScoreTv?.setTextColor(ContextCompat.getColor(ctx, R.color.odds_down))
            }
            // 仅全局让分（oddType 为 1）显示盘口，其余清空
            if (oddView.oddType == 1) {
                // Handicap cells are filled only on tab 1 and blanked otherwise, because holders
                // are reused across rows.
                holder?.getView<TextView>(R.id.tv_init_handicap)?.text = item.init_handicap
                holder?.getView<TextView>(R.id.tv_now_handicap)?.text = item.now_handicap
            } else {
                holder?.getView<TextView>(R.id.tv_init_handicap)?.text = ""
                holder?.getView<TextView>(R.id.tv_now_handicap)?.text = ""
            }
            // 按当前大小值大于、等于、小于初始大小值分别设置文字颜色
            val nowSmall = oddView.toDoubleSafe(item.now_small_score)
            val initSmall = oddView.toDoubleSafe(item.init_small_score)
            if (nowSmall > initSmall) {
                nowBigAndSmallTv?.setTextColor(ContextCompat.getColor(ctx, R.color.odds_up))
            } else if (nowSmall == initSmall) {
                nowBigAndSmallTv?.setTextColor(ContextCompat.getColor(ctx, R.color.odds_equal))
            } else {
                nowBigAndSmallTv?.setTextColor(ContextCompat.getColor(ctx, R.color.odds_down))
            }
        }
    }
}
