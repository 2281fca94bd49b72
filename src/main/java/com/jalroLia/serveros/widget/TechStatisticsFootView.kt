/*
 * Shows two player sections, each as a pair of vertical lists: one pairs a PlayerListAdapter with
 * a BasketRankAdapter over the league player list, the other does the same over a second list.
 * Both adapters of a section are built on the same list instance, so setPlayers refills that list
 * in place and notifies both adapters. A null or empty input hides the section instead.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.LayoutIds
import app.base.ViewIds
import app.base.adapter.PlayerListAdapter
import f.o.a.basket.BasketRankAdapter
import com.jalroLia.serveros.entity.BasketLeaguePlayerBean

class TechStatisticsFootView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
  /**
   * Declared above init so they exist before the adapters are built with them; Kotlin runs
   * property initialisers and init blocks in source order.
   */
  private val leaguePlayers = ArrayList<BasketLeaguePlayerBean>()
  private val statPlayers = ArrayList<BasketLeaguePlayerBean>()
  private var playerAdapter: PlayerListAdapter? = null
  private var statAdapter: PlayerListAdapter? = null
  private var playerStatAdapter: BasketRankAdapter? = null
  private var statDetailAdapter: BasketRankAdapter? = null

  init {
    LayoutInflater.from(context).inflate(LayoutIds.techStatisticsFootView, this, true)
    // Each of the four lists gets its own vertical LinearLayoutManager; a RecyclerView lays out
    // nothing without one.
    findViewById<RecyclerView>(ViewIds.leaguePlayerList).layoutManager = LinearLayoutManager(context)
    findViewById<RecyclerView>(ViewIds.statPlayerList).layoutManager = LinearLayoutManager(context)
    findViewById<RecyclerView>(ViewIds.leagueRankList).layoutManager = LinearLayoutManager(context)
    findViewById<RecyclerView>(ViewIds.statRankList).layoutManager = LinearLayoutManager(context)
    if (playerAdapter == null) {
      playerAdapter = PlayerListAdapter(context, LayoutIds.playerListItem, leaguePlayers, true)
      findViewById<RecyclerView>(ViewIds.leaguePlayerList).adapter = playerAdapter
    }
    if (playerStatAdapter == null) {
      playerStatAdapter = BasketRankAdapter(context, LayoutIds.basketRankItem, leaguePlayers, true)
      findViewById<RecyclerView>(ViewIds.leagueRankList).adapter = playerStatAdapter
    }
    if (statAdapter == null) {
      statAdapter = PlayerListAdapter(context, LayoutIds.playerListItem, statPlayers, false)
      findViewById<RecyclerView>(ViewIds.statPlayerList).adapter = statAdapter
    }
    if (statDetailAdapter == null) {
      statDetailAdapter = BasketRankAdapter(context, LayoutIds.basketRankItem, statPlayers, false)
      findViewById<RecyclerView>(ViewIds.statRankList).adapter = statDetailAdapter
    }
  }

  fun setPlayers(players: List<BasketLeaguePlayerBean>?, statList: List<BasketLeaguePlayerBean>?) {
    // Null or empty input only hides the section; the previous rows stay in the list until a later
    // non-empty call replaces them via clear and addAll.
    if (players.isNullOrEmpty()) {
      findViewById<RelativeLayout>(ViewIds.leaguePlayersLayout).visibility = View.GONE
    } else {
      findViewById<RelativeLayout>(ViewIds.leaguePlayersLayout).visibility = View.VISIBLE
      // Cleared and refilled rather than reassigned, since the adapters were constructed with this
      // instance.
      leaguePlayers.clear()
      leaguePlayers.addAll(players)
      playerAdapter?.notifyDataSetChanged()
      playerStatAdapter?.notifyDataSetChanged()
    }
    if (statList.isNullOrEmpty()) {
      findViewById<RelativeLayout>(ViewIds.statPlayersLayout).visibility = View.GONE
    } else {
      findViewById<RelativeLayout>(ViewIds.statPlayersLayout).visibility = View.VISIBLE
      statPlayers.clear()
      statPlayers.addAll(statList)
      statAdapter?.notifyDataSetChanged()
      statDetailAdapter?.notifyDataSetChanged()
    }
  }
}
