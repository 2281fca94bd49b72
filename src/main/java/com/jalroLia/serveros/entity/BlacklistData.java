/*
 * Adds the typed list to the code and msg envelope of BaseResData; data is null until set, not an
 * empty list.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * Response of blacklist/lists: the blacklisted users.
 */
public class BlacklistData extends BaseResData {

    private List<BlackListBean> data;

    public List<BlackListBean> getData() {
        return data;
    }

    public void setData(List<BlackListBean> data) {
        this.data = data;
    }

}
