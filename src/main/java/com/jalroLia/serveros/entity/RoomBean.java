/*
 * Holds one chat-room message as flat text fields plus a single int type. The values are read and
 * written through plain getters and setters, with no checks, defaults or conversion.
 */
package com.jalroLia.serveros.entity;

/**
 * One chat-room message.
 */
public class RoomBean {

    /**
     * Every string field defaults to null until its setter runs, so any of them may be missing on
     * a message.
     */
    private String content;
    private String content_type;
    private String ext;
    /**
     * SockeetRoomDelMsg carries the same pair of fields, mid and room_id, under the same names.
     */
    private String mid;
    private String nickname;
    private String perm;
    private String room_id;
    private String uid;
    /**
     * ban_uid is a separate field from uid, and the bean never sets either one from the other.
     */
    private String ban_uid;
    /**
     * type is the only primitive field, so an unset type reads as 0. It is kept apart from
     * content_type, which is a String, and neither is derived from the other.
     */
    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPerm() {
        return perm;
    }

    public void setPerm(String perm) {
        this.perm = perm;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public String getBan_uid() {
        return ban_uid;
    }

    public void setBan_uid(String ban_uid) {
        this.ban_uid = ban_uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
