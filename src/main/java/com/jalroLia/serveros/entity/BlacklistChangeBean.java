/*
 * Holds one blacklist change notice: an action string plus four int fields, filled through
 * setters.
 */
package com.jalroLia.serveros.entity;

public class BlacklistChangeBean {

    private String action;
    /**
     * Int fields default to 0, so a value absent from the input can't be told apart from an
     * explicit 0.
     */
    private int unread_cleared;
    private int be_black;
    private int is_black;
    /**
     * uid is an int here, unlike the String uid of BlackListBean.
     */
    private int uid;

    public String getAction() {
        return action;
    }

    public int getBe_black() {
        return be_black;
    }

    public int getIs_black() {
        return is_black;
    }

    public int getUid() {
        return uid;
    }

    public int getUnread_cleared() {
        return unread_cleared;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBe_black(int be_black) {
        this.be_black = be_black;
    }

    public void setIs_black(int is_black) {
        this.is_black = is_black;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUnread_cleared(int unread_cleared) {
        this.unread_cleared = unread_cleared;
    }
}
