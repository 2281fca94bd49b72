/*
 * Mutable holder for one user in a group or contact list. It carries identity and display data
 * (uid, nickname, avatar, remarks) together with list helpers such as letter, sortLetters,
 * searchTag, name and remarks. The full constructor sets only eleven fields. state, from_channel,
 * user, logout_timestamp, searchTag and sortLetters must be filled through their setters.
 */
package com.jalroLia.serveros.db;

import androidx.annotation.Keep;

import com.jalroLia.serveros.entity.user.ExtUserBean;

@Keep
public class GroupUserTable {

    private Long id;
    private String gidUid;
    private String avatar;
    private String nickname;
    private String uid;
    private String state;
    //是否是线下群成员
    private String from_channel;
    private String user_remark;
    private String remark;
    /**
     * Held by reference and set only through setUser; the constructors leave it null.
     */
    private ExtUserBean user;
    private String key;
    private String letter;
    /**
     * Stays 0 unless setLogout_timestamp is called, because no constructor sets it.
     */
    private int logout_timestamp;
    /*搜索联系人时排除若已是群内成员，则加搜索标识*/
    private String searchTag;
    /**
     * Independent of letter. The constructor sets letter but not this field, so it stays null
     * until setSortLetters is called.
     */
    private String sortLetters;
    //通讯录列表姓名
    private String name;
    //通讯录列表备注
    private String remarks;

    /**
     * The parameter order does not follow the field order: key comes before gidUid, and avatar
     * after remark. Positional callers must match this order exactly, because a swapped string
     * argument still compiles.
     */
    public GroupUserTable(Long id, String key, String gidUid, String nickname, String user_remark, String remark, String avatar, String uid, String letter, String name, String remarks) {
        this.id = id;
        this.key = key;
        this.gidUid = gidUid;
        this.nickname = nickname;
        this.user_remark = user_remark;
        this.remark = remark;
        this.avatar = avatar;
        this.uid = uid;
        this.letter = letter;
        this.name = name;
        this.remarks = remarks;
    }

    /**
     * Leaves all fields null, with logout_timestamp at 0.
     */
    public GroupUserTable() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public String getSearchTag() {
        return searchTag;
    }

    public void setSearchTag(String searchTag) {
        this.searchTag = searchTag;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getLogout_timestamp() {
        return logout_timestamp;
    }

    public void setLogout_timestamp(int logout_timestamp) {
        this.logout_timestamp = logout_timestamp;
    }

    public ExtUserBean getUser() {
        return user;
    }

    public void setUser(ExtUserBean user) {
        this.user = user;
    }

    public String getSortLetters() {
        return this.sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFrom_channel() {
        return from_channel;
    }

    public void setFrom_channel(String from_channel) {
        this.from_channel = from_channel;
    }
}
