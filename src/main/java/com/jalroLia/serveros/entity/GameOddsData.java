package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * Response with the odds index of a match.
 */
public class GameOddsData extends BaseResData {

    private List<GameIndexDetailBean> data;

    public List<GameIndexDetailBean> getData() {
        return data;
    }

    public void setData(List<GameIndexDetailBean> data) {
        this.data = data;
    }

}
