/*
 * Response wrapper whose data is a list of CollectionMsgBean records; the list stays null until
 * setData is called.
 */
package com.jalroLia.serveros.entity;

import com.jalroLia.serveros.db.CollectionMsgBean;

import java.util.List;

public class CollectionData extends BaseResData {
    private List<CollectionMsgBean> data;

    public CollectionData() {
    }

    public List<CollectionMsgBean> getData() {
        return data;
    }

    public void setData(List<CollectionMsgBean> data) {
        this.data = data;
    }
}
