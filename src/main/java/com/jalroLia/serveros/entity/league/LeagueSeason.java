/*
 * Wraps a list of LeagueSeasonData beside the inherited BaseResData fields; data is null until
 * setData, which stores the given list itself.
 */
package com.jalroLia.serveros.entity.league;

import com.jalroLia.serveros.entity.BaseResData;
import java.util.List;

/**
 * Response with the seasons of a league.
 */
public class LeagueSeason extends BaseResData {

    private List<LeagueSeasonData> data;

    public List<LeagueSeasonData> getData() {
        return data;
    }

    public void setData(List<LeagueSeasonData> data) {
        this.data = data;
    }

}
