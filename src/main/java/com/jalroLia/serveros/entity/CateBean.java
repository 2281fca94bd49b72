/*
 * Wraps a single int; the no-argument constructor leaves it at 0, and the other sets it directly.
 */
package com.jalroLia.serveros.entity;

/**
 * League table category selector value.
 */
public class CateBean {

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public CateBean() {
    }

    public CateBean(int value) {
        this.value = value;
    }

}
