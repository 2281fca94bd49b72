package com.jalroLia.serveros.entity;

/**
 * One extra HTTP header from the server configuration.
 */
public class HeaderBean {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
