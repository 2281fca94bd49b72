package com.jalroLia.serveros.module.match

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.callback.ObjectCallback
import app.live.odds.getLiveTabTitles
import com.google.android.material.tabs.TabLayout
import com.jalroLia.serveros.core.SuperStatusActivity
import com.jalroLia.serveros.entity.live.LiveDetailsData
import com.jalroLia.serveros.net.OkClientHelper
import okhttp3.FormBody
import org.lorletix.cytrituu.R

/**
 * Match detail screen. Opened with "id" (tournament id as text), "type" ("1" football,
 * "2" basketball, or another tournament type) and optionally "state" (match state).
 */
class MatchActivity : SuperStatusActivity() {

    private var tournamentId: String? = null
    private var type: String? = null
    private var state: String? = null

    override fun getLayoutId(): Int = R.layout.activity_live

    override fun initData() {
        tournamentId = intent.extras?.get("id")?.toString()
        type = intent.extras?.get("type")?.toString()
        state = intent.extras?.get("state")?.toString()
    }

    override fun initViews() {
        val tabs = findViewById<TabLayout>(R.id.tabLayout)
        for (title in getLiveTabTitles()) {
            tabs.addTab(tabs.newTab().setText(title))
        }
        loadMatchDetail()
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    /**
     * Same request as the match room: get_match/{type}/detail/{state} with member_id = tournament
     * id. The parsed body arrives in onError (see ObjectCallback in OkClientHelper).
     */
    private fun loadMatchDetail() {
        OkClientHelper.post2(
            this,
            "get_match/${type}/detail/${state}",
            FormBody.Builder().add("member_id", tournamentId.toString()).build(),
            LiveDetailsData::class.java,
            object : ObjectCallback {
                override fun onSuccess(data: Any?) {}

                override fun onError(data: Any?) {
                    val res = data as LiveDetailsData
                    if (res.code == 200) bindHeader(res.data)
                }
            })
    }

    private fun bindHeader(bean: LiveDetailsData.LiveDetailsBean?) {
        if (bean == null) return
        findViewById<TextView>(R.id.tv_title).text = bean.league_name ?: ""
        findViewById<TextView>(R.id.tv_home_name).text = bean.home_name_zh ?: ""
        findViewById<TextView>(R.id.tv_away_name).text = bean.away_name_zh ?: ""
        findViewById<TextView>(R.id.tv_score).text =
            if (bean.state > 0) "${bean.home_score}:${bean.away_score}" else "VS"
        findViewById<TextView>(R.id.tv_nickname).visibility = View.GONE
    }
}
