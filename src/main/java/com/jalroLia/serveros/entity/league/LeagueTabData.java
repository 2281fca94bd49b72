/*
 * Carries a list of SelectionBase rows as its data, beside the BaseResData fields; getData returns
 * the stored reference, or null if it was never set.
 */
package com.jalroLia.serveros.entity.league;

import com.jalroLia.serveros.entity.BaseResData;
import com.jalroLia.serveros.entity.score.SelectionBase;
import java.util.List;

/**
 * Response of ranking/v2/get_league.
 */
public class LeagueTabData extends BaseResData {

    private List<SelectionBase> data;

    public List<SelectionBase> getData() {
        return data;
    }

    public void setData(List<SelectionBase> data) {
        this.data = data;
    }

}
