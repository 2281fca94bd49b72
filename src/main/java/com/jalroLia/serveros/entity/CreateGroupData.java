/*
 * Response wrapper carrying one GroupDetailsBean as its data, null until setData is called.
 */
package com.jalroLia.serveros.entity;

import com.jalroLia.serveros.db.GroupDetailsBean;

public class CreateGroupData extends BaseResData{
    private GroupDetailsBean data;

    public CreateGroupData() {
    }
    public GroupDetailsBean getData() {
        return data;
    }

    public void setData(GroupDetailsBean data) {
        this.data = data;
    }
}
