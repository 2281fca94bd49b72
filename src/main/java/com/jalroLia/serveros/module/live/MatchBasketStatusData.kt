package com.jalroLia.serveros.module.live

import com.jalroLia.serveros.entity.FootBallLiveData

/**
 * Each call returns a new empty list of live event items for status data.
 */
object MatchBasketStatusData : () -> ArrayList<FootBallLiveData.TLiveData> {
    override fun invoke(): ArrayList<FootBallLiveData.TLiveData> = ArrayList()
}
