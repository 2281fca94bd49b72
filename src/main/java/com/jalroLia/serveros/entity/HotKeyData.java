/*
 * Adds a list of plain strings to the code and msg envelope; the list is null until set.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * Response with the search hot keywords.
 */
public class HotKeyData extends BaseResData {

    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

}
