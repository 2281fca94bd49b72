/*
 * Wraps a reply whose data is the list of TagBean itself, with no nested object in between. The
 * list reads null if it was never set.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * Response of tag/get: the friend tags.
 */
public class TagsData extends BaseResData {

    private List<TagBean> data;

    public List<TagBean> getData() {
        return data;
    }

    public void setData(List<TagBean> data) {
        this.data = data;
    }

}
