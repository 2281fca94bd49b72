/*
 * Holds display flags for a list item, whether it is a title and whether it is centered, both
 * false by default, plus a comments size kept as a string.
 */
package com.jalroLia.serveros.entity;

public class BaseTitleData {
    private boolean isTitle=false;
    private boolean isCenter=false;
    private String commentsSize;

    public String getCommentsSize() {
        return commentsSize;
    }

    public boolean isCenter() {
        return isCenter;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setCenter(boolean center) {
        isCenter = center;
    }

    public void setCommentsSize(String commentsSize) {
        this.commentsSize = commentsSize;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    /**
     * Sets only isTitle; isCenter stays false and commentsSize stays null.
     */
    public BaseTitleData(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public BaseTitleData() {
    }
}
