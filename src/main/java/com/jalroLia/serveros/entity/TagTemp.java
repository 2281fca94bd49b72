package com.jalroLia.serveros.entity;

/**
 * A tag of a user as the server lists it.
 */
public class TagTemp {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
