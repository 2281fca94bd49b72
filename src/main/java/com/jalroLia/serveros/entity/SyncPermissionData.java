/*
 * Wraps the history-sync permission reply: data is one SyncPermission holding an allow flag and a
 * list of SyncDayOption. Each option pairs a day string with a content string. Both nested classes
 * are static and hold only plain accessors.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * Response of the history-sync permission call.
 */
public class SyncPermissionData extends BaseResData {

    private SyncPermissionData.SyncPermission data;

    public SyncPermissionData.SyncPermission getData() {
        return data;
    }

    public void setData(SyncPermissionData.SyncPermission data) {
        this.data = data;
    }

    public static class SyncPermission {

        /**
         * isAllow is a primitive boolean, so a value that was never set reads as false. Its getter
         * is named getIsAllow rather than isAllow.
         */
        private boolean isAllow;
        /**
         * The options list is held and returned by reference and reads null, not empty, if it was
         * never set.
         */
        private List<SyncPermissionData.SyncDayOption> day_options;

        public boolean getIsAllow() {
            return isAllow;
        }

        public void setIsAllow(boolean isAllow) {
            this.isAllow = isAllow;
        }

        public List<SyncPermissionData.SyncDayOption> getDay_options() {
            return day_options;
        }

        public void setDay_options(List<SyncPermissionData.SyncDayOption> day_options) {
            this.day_options = day_options;
        }

    }

    public static class SyncDayOption {

        /**
         * day is stored as text and is not parsed or range-checked here. Both option fields read
         * null until set.
         */
        private String day;
        private String content;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }

}
