/*
 * Wraps a reply whose data is a single CollectionMsgBean from the db package. It is stored and
 * returned by reference and is null until setData is called.
 */
package com.jalroLia.serveros.entity;

import com.jalroLia.serveros.db.CollectionMsgBean;

/**
 * Response with one saved message.
 */
public class SignleCollectionData extends BaseResData {

    private CollectionMsgBean data;

    public CollectionMsgBean getData() {
        return data;
    }

    public void setData(CollectionMsgBean data) {
        this.data = data;
    }

}
