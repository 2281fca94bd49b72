/*
 * Wraps a reply whose data is one TagBean, the same type that TagsData returns as a list.
 */
package com.jalroLia.serveros.entity;

/**
 * Response with one friend tag.
 */
public class SingleTagData extends BaseResData {

    private TagBean data;

    public TagBean getData() {
        return data;
    }

    public void setData(TagBean data) {
        this.data = data;
    }

}
