package com.jalroLia.serveros.entity.league;

import com.jalroLia.serveros.entity.BaseResData;

/**
 * Response with the ranking data of a league.
 */
public class LeagueCateOutData extends BaseResData {

    private LeagueData data;

    public LeagueData getData() {
        return data;
    }

    public void setData(LeagueData data) {
        this.data = data;
    }

}
