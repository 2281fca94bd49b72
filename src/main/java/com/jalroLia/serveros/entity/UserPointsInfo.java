/*
 * Holds a user's point figures and two yes/no flags as a plain mutable bean, with one getter and
 * one setter per field and no logic linking them. Nothing is computed here: the level, percent and
 * points-to-next-level values are stored exactly as given and are never derived from user_points.
 */
package com.jalroLia.serveros.entity;

import java.io.Serializable;

public class UserPointsInfo implements Serializable {

    /**
     * Both flags start false and all eight int fields start 0 until a setter runs, so a value
     * never set looks the same as a real false or 0.
     */
    private boolean is_enter_room;
    private boolean is_check_login;
    private int user_point_to_next_level;
    private int send_msg_day;
    private int max_day_point;
    private int enter_room_day;
    private int user_points;
    /**
     * No setter checks range, so the percent can hold values outside 0 to 100, and any other count
     * can be negative.
     */
    private int user_point_level_percent;
    private int user_point_level;
    private int send_room_msg;

    public int getEnter_room_day() {
        return enter_room_day;
    }

    public int getMax_day_point() {
        return max_day_point;
    }

    public int getSend_msg_day() {
        return send_msg_day;
    }

    public int getSend_room_msg() {
        return send_room_msg;
    }

    public int getUser_point_level() {
        return user_point_level;
    }

    public int getUser_point_level_percent() {
        return user_point_level_percent;
    }

    public int getUser_point_to_next_level() {
        return user_point_to_next_level;
    }

    public int getUser_points() {
        return user_points;
    }

    /**
     * The boolean getters read isIs_..., because the "is" prefix is added to field names that
     * already begin with is_.
     */
    public boolean isIs_check_login() {
        return is_check_login;
    }

    public boolean isIs_enter_room() {
        return is_enter_room;
    }

    public void setEnter_room_day(int enter_room_day) {
        this.enter_room_day = enter_room_day;
    }

    public void setIs_check_login(boolean is_check_login) {
        this.is_check_login = is_check_login;
    }

    public void setIs_enter_room(boolean is_enter_room) {
        this.is_enter_room = is_enter_room;
    }

    public void setMax_day_point(int max_day_point) {
        this.max_day_point = max_day_point;
    }

    public void setSend_msg_day(int send_msg_day) {
        this.send_msg_day = send_msg_day;
    }

    public void setSend_room_msg(int send_room_msg) {
        this.send_room_msg = send_room_msg;
    }

    public void setUser_point_level(int user_point_level) {
        this.user_point_level = user_point_level;
    }

    public void setUser_point_level_percent(int user_point_level_percent) {
        this.user_point_level_percent = user_point_level_percent;
    }

    public void setUser_point_to_next_level(int user_point_to_next_level) {
        this.user_point_to_next_level = user_point_to_next_level;
    }

    public void setUser_points(int user_points) {
        this.user_points = user_points;
    }
}
