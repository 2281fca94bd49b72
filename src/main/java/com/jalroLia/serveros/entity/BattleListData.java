package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * Response with the matches of an esports tournament (TournamentFragment's battles and history tabs).
 */
public class BattleListData extends BaseResData {

    private List<BattleMatchBean.BattleInfoBean> data;

    public List<BattleMatchBean.BattleInfoBean> getData() {
        return data;
    }

    public void setData(List<BattleMatchBean.BattleInfoBean> data) {
        this.data = data;
    }
}
