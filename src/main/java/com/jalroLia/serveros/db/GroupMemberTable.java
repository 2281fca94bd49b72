/*
 * Mutable holder for one group member: a Long id, a gidUid string, the member's uid and gid,
 * avatar, nickname, and two remark strings, exposed through a getter and setter for each field.
 */
package com.jalroLia.serveros.db;

import androidx.annotation.Keep;

@Keep
public class GroupMemberTable {

    /**
     * Boxed, so null is allowed and may mean no id has been assigned yet.
     */
    private Long id;
    private String gidUid;
    private String avatar;
    private String nickname;
    private String uid;
    private String user_remark;
    private String remark;
    private String gid;

    /**
     * Copies each argument into the field of the same name without checking it, so null values are
     * kept as they are.
     */
    public GroupMemberTable(Long id, String gidUid, String avatar, String nickname, String uid,
                            String user_remark, String remark, String gid) {
        this.id = id;
        this.gidUid = gidUid;
        this.avatar = avatar;
        this.nickname = nickname;
        this.uid = uid;
        this.user_remark = user_remark;
        this.remark = remark;
        this.gid = gid;
    }

    public Long getId() {
        return id;
    }

    /**
     * Leaves every field null.
     */
    public GroupMemberTable() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGidUid() {
        return gidUid;
    }

    public void setGidUid(String gidUid) {
        this.gidUid = gidUid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}
