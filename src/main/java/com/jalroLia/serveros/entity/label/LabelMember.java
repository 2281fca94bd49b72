/*
 * Plain mutable bean for one label member: four strings and an int type, each with a getter and
 * setter and no logic.
 */
package com.jalroLia.serveros.entity.label;

public class LabelMember {

    private String uid;
    private String avatar;
    private String show_name;
    private String gid;
    /**
     * type is a raw int with no checks and is 0 until set, while the string fields stay null until
     * set.
     */
    private int type;

    public String getAvatar() {
        return avatar;
    }

    public String getGid() {
        return gid;
    }

    public String getShow_name() {
        return show_name;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
