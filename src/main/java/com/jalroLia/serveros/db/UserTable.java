/*
 * Plain data holder with accessors and no checks: any field may be null, and the class keeps no
 * link between name and originalName, so keeping them consistent is up to the code that writes
 * them.
 */
package com.jalroLia.serveros.db;

import androidx.annotation.Keep;

/**
 * Cached name, avatar and remark of one contact, by uid. originalName keeps the user's own name
 * while name may follow it.
 */
@Keep
public class UserTable {

    /**
     * Boxed Long so it can be null; the no-argument constructor leaves it and every string null.
     */
    private Long id;
    /**
     * A string key, matching the string uid that conversation keys such as "friend" + uid are
     * built from.
     */
    private String uid;
    private String name;
    private String originalName;
    private String avatar;
    private String remark;

    public UserTable(Long id, String uid, String name, String originalName, String avatar, String remark) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.originalName = originalName;
        this.avatar = avatar;
        this.remark = remark;
    }

    public UserTable() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
