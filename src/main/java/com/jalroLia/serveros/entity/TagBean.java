/*
 * Holds one friend tag: its id and title, an int count, the list of ExtUserBean members and a
 * selection flag. The accessors are plain and keep no link between the fields.
 */
package com.jalroLia.serveros.entity;

import com.jalroLia.serveros.entity.user.ExtUserBean;
import java.util.List;

/**
 * A friend tag with its users.
 */
public class TagBean {

    private String id;
    private String title;
    /**
     * count is stored apart from users and is not updated when the list changes. For example, a
     * tag given count 3 and a two-user list returns 3 from getCount and 2 from the list's size.
     */
    private int count;
    private List<ExtUserBean> users;
    /**
     * isSelected defaults to false and is read through getIsSelected. It changes only through its
     * own setter.
     */
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ExtUserBean> getUsers() {
        return users;
    }

    public void setUsers(List<ExtUserBean> users) {
        this.users = users;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
