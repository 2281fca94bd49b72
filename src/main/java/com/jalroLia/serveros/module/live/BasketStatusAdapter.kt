/*
 * Fills one row of a live basketball event list from one TLiveData item. It shows the event's
 * time, a "home-away" score and the content text. It also tints the row's BasketLightView
 * according to which side the event belongs to.
 */
package com.jalroLia.serveros.module.live

import android.annotation.SuppressLint
import android.graphics.Color
import androidx.fragment.app.FragmentActivity
import app.base.ViewIds
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import com.jalroLia.serveros.entity.FootBallLiveData
import com.jalroLia.serveros.widget.match.BasketLightView

class BasketStatusAdapter(mBase: FragmentActivity, layoutId:Int, data:ArrayList<FootBallLiveData.TLiveData>) : BaseItemAdapter<FootBallLiveData.TLiveData>(mBase, layoutId, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: FootBallLiveData.TLiveData) {
        helper.getTextView(ViewIds.tvLastTime).text = item.last_time
        helper.getTextView(ViewIds.tvScore).text = "${item.home_score}-${item.away_score}"
        helper.getTextView(ViewIds.tvContent).text = item.content
        (helper.getView(ViewIds.lightView) as BasketLightView).internalColor = (when(item.isHome){
            1 -> Color.parseColor("#6879E7")
            2 -> Color.parseColor("#FF6B56")
            else -> Color.parseColor("#D9D9D9")
        })
    }
}
