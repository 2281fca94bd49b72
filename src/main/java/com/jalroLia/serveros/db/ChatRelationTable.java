/*
 * Holds one conversation's local settings as plain fields with accessors and no logic: isTop and
 * isDisturb are int flags rather than booleans, and topTime is a long kept beside the pin flag.
 */
package com.jalroLia.serveros.db;

import androidx.annotation.Keep;

/**
 * Local settings of one conversation (pinned, muted, pin time), one row per conversation key
 * such as "friend" + uid or "group" + gid.
 */
@Keep
public class ChatRelationTable {

    /**
     * Boxed Long, so unlike the other numeric fields it can be null; the no-argument constructor
     * leaves it null while isTop, isDisturb and topTime start at 0.
     */
    private Long id;
    private String from;
    private int isTop;
    private int isDisturb;
    private long topTime;

    public ChatRelationTable(Long id, String from, int isTop, int isDisturb, long topTime) {
        this.id = id;
        this.from = from;
        this.isTop = isTop;
        this.isDisturb = isDisturb;
        this.topTime = topTime;
    }

    public ChatRelationTable() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getIsDisturb() {
        return isDisturb;
    }

    public void setIsDisturb(int isDisturb) {
        this.isDisturb = isDisturb;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }
}
