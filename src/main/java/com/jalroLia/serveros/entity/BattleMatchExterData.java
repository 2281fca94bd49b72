/*
 * Pairs a title string with a single list of BattleMatchBean pairings, instead of the per-round
 * split in BattleMatchData.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * 淘汰赛赛程
 */
public class BattleMatchExterData {
    private String title;
    private List<BattleMatchBean> data;

    public List<BattleMatchBean> getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setData(List<BattleMatchBean> data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
