/*
 * Describes one live room's details inside a BaseResData response: data holds a LiveDetailsBean
 * and is null until set. The bean is a flat set of getter and setter pairs over Strings, ints and
 * a TVUser list, with no checks or derived values, so each value reads back exactly as it was set.
 * The home and away sides each use the same six fields: a logo, two name Strings, a score, a red
 * count and a yellow count.
 */
package com.jalroLia.serveros.entity.live;

import com.jalroLia.serveros.entity.BaseResData;

import java.util.List;

/**
 * Response with the details of a live room or match.
 */
public class LiveDetailsData extends BaseResData {

    private LiveDetailsData.LiveDetailsBean data;

    public LiveDetailsData.LiveDetailsBean getData() {
        return data;
    }

    public void setData(LiveDetailsData.LiveDetailsBean data) {
        this.data = data;
    }

    public static class LiveDetailsBean {

        /**
         * uid and uid_authorized are separate Strings, set beside the ints is_friend and
         * is_friend_authorized; no member ties one of these values to another.
         */
        private String uid;
        private String uid_authorized;
        private String nickname;
        private String member_id;
        private int is_friend;
        private int is_friend_authorized;
        /**
         * is_authorized is a String while the other is_ fields are ints, so it must be compared as
         * text, not as a number.
         */
        private String is_authorized;
        /**
         * Int fields that were never set, such as is_live, read as 0, which cannot be told apart
         * from a 0 that was set.
         */
        private int is_live;
        private String room_notice_new;
        /**
         * state is an int and type is a String; neither is checked against any set of values here.
         */
        private int state;
        private String type;
        private String url;
        /**
         * league_name and league_name_zh are independent: setting one leaves the other as it was,
         * which is null if it was never set.
         */
        private String league_name;
        private String league_name_zh;
        private String home_logo;
        /**
         * home_name_zh and home_team_zh are two separate fields, and the away side has the same
         * pair; filling one does not fill the other.
         */
        private String home_name_zh;
        private String home_team_zh;
        /**
         * Scores and card counts are ints with no range check, so a negative value passes through
         * as given and a missing one reads as 0.
         */
        private int home_score;
        private int home_red;
        private int home_yellow;
        private String away_logo;
        private String away_name_zh;
        private String away_team_zh;
        private int away_score;
        private int away_red;
        private int away_yellow;
        /**
         * room_id and yx_room_id are both Strings held apart; nothing here copies one into the
         * other.
         */
        private String room_id;
        private String yx_room_id;
        private int is_follow;
        /**
         * users stays null until setUsers, which keeps the passed list itself rather than a copy.
         */
        private List<TVUser> users;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUid_authorized() {
            return uid_authorized;
        }

        public void setUid_authorized(String uid_authorized) {
            this.uid_authorized = uid_authorized;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getMember_id() {
            return member_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public int getIs_friend() {
            return is_friend;
        }

        public void setIs_friend(int is_friend) {
            this.is_friend = is_friend;
        }

        public int getIs_friend_authorized() {
            return is_friend_authorized;
        }

        public void setIs_friend_authorized(int is_friend_authorized) {
            this.is_friend_authorized = is_friend_authorized;
        }

        public String getIs_authorized() {
            return is_authorized;
        }

        public void setIs_authorized(String is_authorized) {
            this.is_authorized = is_authorized;
        }

        public int getIs_live() {
            return is_live;
        }

        public void setIs_live(int is_live) {
            this.is_live = is_live;
        }

        public String getRoom_notice_new() {
            return room_notice_new;
        }

        public void setRoom_notice_new(String room_notice_new) {
            this.room_notice_new = room_notice_new;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLeague_name_zh() {
            return league_name_zh;
        }

        public void setLeague_name_zh(String league_name_zh) {
            this.league_name_zh = league_name_zh;
        }

        public String getLeague_name() {
            return league_name;
        }

        public void setLeague_name(String league_name) {
            this.league_name = league_name;
        }

        public String getHome_logo() {
            return home_logo;
        }

        public void setHome_logo(String home_logo) {
            this.home_logo = home_logo;
        }

        public String getHome_name_zh() {
            return home_name_zh;
        }

        public void setHome_name_zh(String home_name_zh) {
            this.home_name_zh = home_name_zh;
        }

        public String getHome_team_zh() {
            return home_team_zh;
        }

        public void setHome_team_zh(String home_team_zh) {
            this.home_team_zh = home_team_zh;
        }

        public int getHome_score() {
            return home_score;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public int getHome_red() {
            return home_red;
        }

        public void setHome_red(int home_red) {
            this.home_red = home_red;
        }

        public int getHome_yellow() {
            return home_yellow;
        }

        public void setHome_yellow(int home_yellow) {
            this.home_yellow = home_yellow;
        }

        public String getAway_logo() {
            return away_logo;
        }

        public void setAway_logo(String away_logo) {
            this.away_logo = away_logo;
        }

        public String getAway_name_zh() {
            return away_name_zh;
        }

        public void setAway_name_zh(String away_name_zh) {
            this.away_name_zh = away_name_zh;
        }

        public String getAway_team_zh() {
            return away_team_zh;
        }

        public void setAway_team_zh(String away_team_zh) {
            this.away_team_zh = away_team_zh;
        }

        public int getAway_score() {
            return away_score;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        public int getAway_red() {
            return away_red;
        }

        public void setAway_red(int away_red) {
            this.away_red = away_red;
        }

        public int getAway_yellow() {
            return away_yellow;
        }

        public void setAway_yellow(int away_yellow) {
            this.away_yellow = away_yellow;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getYx_room_id() {
            return yx_room_id;
        }

        public void setYx_room_id(String yx_room_id) {
            this.yx_room_id = yx_room_id;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }

        /**
         * Returns the stored list itself, so changes made through it alter this bean's users.
         */
        public List<TVUser> getUsers() {
            return users;
        }

        public void setUsers(List<TVUser> users) {
            this.users = users;
        }

    }

}
