package com.jalroLia.serveros.entity;

/**
 * Response with the details of a news item.
 */
public class NewSDetailsData extends BaseResData {

    private NewsBean data;

    public NewsBean getData() {
        return data;
    }

    public void setData(NewsBean data) {
        this.data = data;
    }

}
