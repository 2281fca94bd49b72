package com.jalroLia.serveros.entity.league;

import com.jalroLia.serveros.entity.BaseResData;
import java.util.List;

/**
 * Response with the player statistics of a league.
 */
public class LeagueMemberOutData extends BaseResData {

    private List<LeagueMemberData> data;

    public List<LeagueMemberData> getData() {
        return data;
    }

    public void setData(List<LeagueMemberData> data) {
        this.data = data;
    }

}
