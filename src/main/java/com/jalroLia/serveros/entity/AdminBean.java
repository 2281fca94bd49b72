package com.jalroLia.serveros.entity;

/**
 * The current user's rights in a chat, handed to the message views.
 */
public class AdminBean {

    private boolean isAdmin;
    private boolean isOwner;

    public boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

}
