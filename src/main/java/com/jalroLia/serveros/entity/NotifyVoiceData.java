/*
 * Plain push payload with accessors only; usersList stays null when absent, and time is a long,
 * unlike the int times of LiveInfoBean.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * Incoming voice call push payload.
 */
public class NotifyVoiceData {

    private String channel;
    private long time;
    private String uid_token;
    /**
     * The getter returns the held list itself, so changes a caller makes to it show in this
     * object.
     */
    private List<String> usersList;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUid_token() {
        return uid_token;
    }

    public void setUid_token(String uid_token) {
        this.uid_token = uid_token;
    }

    public List<String> getUsersList() {
        return usersList;
    }

    public void setUsersList(List<String> usersList) {
        this.usersList = usersList;
    }

}
