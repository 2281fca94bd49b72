/*
 * Adds a data list of WorldCupBean to BaseResData; the list is null until setData stores one.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

public class WorldCupData extends BaseResData {
    private List<WorldCupBean> data;


    public List<WorldCupBean> getData() {
        return data;
    }

    public void setData(List<WorldCupBean> data) {
        this.data = data;
    }

}
