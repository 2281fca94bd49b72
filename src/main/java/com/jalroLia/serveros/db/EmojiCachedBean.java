package com.jalroLia.serveros.db;

import androidx.annotation.Keep;

/**
 * One sticker the user added, keyed by its server id. A row named "add" is the grid's add tile
 * and is never stored; isSelected is screen state only.
 */
@Keep
public class EmojiCachedBean {

    private int id;
    private String name;
    private String image_url;
    private int width;
    private int height;
    private boolean isSelected;

    public EmojiCachedBean(int id, String name, String image_url, int width, int height) {
        this.id = id;
        this.name = name;
        this.image_url = image_url;
        this.width = width;
        this.height = height;
    }

    public EmojiCachedBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
