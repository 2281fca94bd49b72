/*
 * setMatchInfo() stores the ids sent when a row opens the details screen, setData() stores the
 * odds and fills the list, and a tab click changes oddsType and refills it. rows always mirrors
 * the stored list for oddsType and holds the same bean objects. That is why applyOddsEvent() edits
 * beans inside the stored odds and then only redraws the changed row.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.base.listener.OnOddIndexClickListener
import app.event.OddsEvent
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import com.jalroLia.serveros.entity.GameIndexDetailBean
import com.jalroLia.serveros.entity.OddsData
import com.jalroLia.serveros.module.live.OddDetailsActivity
import com.alibaba.fastjson2.JSON
import org.lorletix.cytrituu.R

/**
 * Football/basketball odds of a match (OddsFragment): tabs asia, eu and big/small (odds types 1,
 * 2, 3) over one row per company; a row opens OddDetailsActivity, socket odds patch the rows.
 */
class BallOddView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var sportType: String? = null
    private var tournamentId: String? = null
    private var oddsType = 1
    private var data: OddsData.OddsBean? = null
    /**
     * showRows() clears and refills this same list object rather than replacing it.
     */
    private val rows = ArrayList<GameIndexDetailBean>()
    private val adapter = object : BaseItemAdapter<GameIndexDetailBean>(context, R.layout.item_game_odd, rows) {
        override fun convert(holder: BaseViewHolder?, item: GameIndexDetailBean?) {
            // Falls back to the company field when company_name is null.
            holder?.getView<TextView>(R.id.tv_company_name)?.text = item?.company_name ?: item?.company
            holder?.getView<TextView>(R.id.tv_init_score)?.text = item?.init_score ?: ""
            holder?.getView<TextView>(R.id.tv_init_handicap)?.text = item?.init_handicap ?: ""
            holder?.getView<TextView>(R.id.tv_init_small_score)?.text = item?.init_small_score ?: ""
            holder?.getView<TextView>(R.id.tv_now_score)?.text = item?.now_score ?: ""
            holder?.getView<TextView>(R.id.tv_now_handicap)?.text = item?.now_handicap ?: ""
            holder?.getView<TextView>(R.id.tv_now_small_score)?.text = item?.now_small_score ?: ""
        }
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_ball_odd, this)
        findViewById<RecyclerView>(R.id.rv_odds).adapter = adapter
        findViewById<OddsTitleView>(R.id.odds_title_view).apply {
            setTitles(listOf("亚指", "欧指", "大小"))
            setOnOddIndexClickListener(object : OnOddIndexClickListener {
                override fun onOddIndexClick(index: Int) {
                    // Tab indexes start at 0 and odds types at 1, so the third tab gives type 3.
                    oddsType = index + 1
                    showRows()
                }
            })
        }
        adapter.setOnItemClickListener { _, position ->
            context.startActivity(
                Intent(context, OddDetailsActivity::class.java)
                    .putExtra("tournamentId", tournamentId)
                    .putExtra("companyId", rows[position].company_id?.toLongOrNull() ?: 0L)
                    .putExtra("oddsType", oddsType)
                    .putExtra("tournamentType", sportType)
            )
        }
    }

    fun setMatchInfo(sportType: String?, tournamentId: String?) {
        this.sportType = sportType
        this.tournamentId = tournamentId
    }

    fun setData(odds: OddsData?) {
        data = odds?.data
        showRows()
    }

    /**
     * Any type other than 1 or 2 reads the big/small list.
     */
    private fun oddsOf(type: Int): List<GameIndexDetailBean>? = when (type) {
        1 -> data?.asia
        2 -> data?.eu
        else -> data?.bs
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showRows() {
        rows.clear()
        // With no odds data, or no list for the type, rows stays empty.
        oddsOf(oddsType)?.let { rows.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    /**
     * The socket sends the company, the odds type ("1"/"asia", "2"/"eu", "3"/"bs") and the current
     * values as JSON; the matching company's now values take them.
     */
    fun applyOddsEvent(event: OddsEvent) {
        val odds = event.data ?: return
        // Unknown type strings fall to 3.
        val type = when (odds.type) {
            "1", "asia" -> 1
            "2", "eu" -> 2
            else -> 3
        }
        // A missing data string or a null parse result ends the update without changes.
        val live = JSON.parseObject(odds.data ?: return, GameIndexDetailBean::class.java) ?: return
        // The match is found in the stored list for the event's type, which may not be the tab on
        // screen.
        val row = oddsOf(type)?.firstOrNull { it.company_id == odds.company_id } ?: return
        // The payload's score, handicap and small_score win. If one is absent, the matching now_
        // field is used; if both are null, the row's value becomes null.
        row.now_score = live.score ?: live.now_score
        row.now_handicap = live.handicap ?: live.now_handicap
        row.now_small_score = live.small_score ?: live.now_small_score
        // The edited bean is also in rows, so only the tab on screen needs a redraw, at the
        // position indexOf finds.
        if (type == oddsType) adapter.notifyItemChanged(rows.indexOf(row))
    }
}
