/*
 * Adds a data list of GroupDetailsBean entries to BaseResData; the field is null until setData
 * runs and then holds the given list.
 */
package com.jalroLia.serveros.entity.group;

import com.jalroLia.serveros.db.GroupDetailsBean;
import com.jalroLia.serveros.entity.BaseResData;

import java.util.List;

public class GroupListData extends BaseResData {
    private List<GroupDetailsBean> data;

    public List<GroupDetailsBean> getData() {
        return data;
    }

    public void setData(List<GroupDetailsBean> data) {
        this.data = data;
    }
}
