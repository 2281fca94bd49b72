package com.jalroLia.serveros.entity;

/**
 * Response whose data is a text.
 */
public class StringData extends BaseResData {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
