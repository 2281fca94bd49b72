/*
 * Plain holder for one blacklisted user: a no-argument constructor plus setters for field-by-field
 * filling, and a six-argument constructor for the core fields. Its letter field is filled in by
 * BlacklistArraysData with the group key each entry was read under.
 */
package com.jalroLia.serveros.entity;

public class BlackListBean {

    /**
     * Boxed Long, so an unset id stays null, while is_friend and created_at are primitives that
     * default to false and 0.
     */
    private Long id;
    private String uid;
    private String nickname;
    private String avatar;
    private String remark;
    private boolean is_friend;
    private String letter;
    private String from_channel;
    private String sign;
    private int created_at;

    public BlackListBean() {
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCreated_at() {
        return created_at;
    }

    public String getFrom_channel() {
        return from_channel;
    }

    public Long getId() {
        return id;
    }

    /**
     * getIs_friend and isIs_friend both read is_friend, so either accessor name returns the same
     * value.
     */
    public boolean getIs_friend() {
        return is_friend;
    }

    public String getLetter() {
        return letter;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemark() {
        return remark;
    }

    public String getSign() {
        return sign;
    }

    public String getUid() {
        return uid;
    }

    public boolean isIs_friend() {
        return is_friend;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public void setFrom_channel(String from_channel) {
        this.from_channel = from_channel;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Leaves letter, from_channel, sign and created_at at null or 0; set them through the setters
     * if they are needed.
     */
    public BlackListBean(Long id, String uid, String nickname, String avatar, String remark, boolean is_friend) {
        this.id = id;
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.remark = remark;
        this.is_friend = is_friend;
    }
}
