/*
 * Models an anchor response: AnchorData extends BaseResData with one AnchorEntity, which pairs an
 * AnchorBean profile (detail) with a schedule list of LiveInfoBean entries. AnchorBean keeps
 * profile text, counters and flags behind plain getters and setters, and its own live list uses
 * the same element type as the schedule. No method does more than read or write its field, so
 * nothing depends on call order, and any field never set stays null or 0.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

public class AnchorData extends BaseResData {
    private AnchorEntity data;

    public AnchorEntity getData() {
        return data;
    }

    public void setData(AnchorEntity data) {
        this.data = data;
    }

    /**
     * Neither field has a default, so getDetail and getSchedule return null until their setters
     * run.
     */
    public static class AnchorEntity {
        private AnchorBean detail;
        private List<LiveInfoBean> schedule;

        public AnchorBean getDetail() {
            return detail;
        }

        public List<LiveInfoBean> getSchedule() {
            return schedule;
        }

        public void setDetail(AnchorBean detail) {
            this.detail = detail;
        }

        public void setSchedule(List<LiveInfoBean> schedule) {
            this.schedule = schedule;
        }
    }

    public static class AnchorBean {
        private String face;
        /**
         * fans_count and viewer are strings rather than numbers, so any arithmetic or numeric
         * sorting on them needs parsing first; as text, "10" sorts before "9".
         */
        private String fans_count;
        /**
         * is_follow and is_friend are int flags, not booleans; an unset value reads as 0, the same
         * as an explicit 0.
         */
        private int is_follow;
        private int is_friend;
        /**
         * Same LiveInfoBean type as the schedule list in AnchorEntity, so both lists can share
         * handling code.
         */
        private List<LiveInfoBean> live;
        private String member_id;
        private String nickname;
        /**
         * num is an int defaulting to 0, unlike the string counters declared beside it.
         */
        private int num;
        private String sign;
        private String uid;
        private String username;
        private String viewer;

        public String getFace() {
            return face;
        }

        public String getFans_count() {
            return fans_count;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public int getIs_friend() {
            return is_friend;
        }

        public List<LiveInfoBean> getLive() {
            return live;
        }

        public String getMember_id() {
            return member_id;
        }

        public String getNickname() {
            return nickname;
        }

        public int getNum() {
            return num;
        }

        public String getSign() {
            return sign;
        }

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getViewer() {
            return viewer;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public void setFans_count(String fans_count) {
            this.fans_count = fans_count;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }

        public void setIs_friend(int is_friend) {
            this.is_friend = is_friend;
        }

        public void setLive(List<LiveInfoBean> live) {
            this.live = live;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setViewer(String viewer) {
            this.viewer = viewer;
        }
    }
}
