/*
 * Nests the payload in ClearTime, so the kept time is read as getData().getTime(); getData() is
 * null until set, so callers check it first.
 */
package com.jalroLia.serveros.entity;

/**
 * Response of get_clear_time: how long chat history is kept.
 */
public class ClearChatData extends BaseResData {

    private ClearChatData.ClearTime data;

    public ClearChatData.ClearTime getData() {
        return data;
    }

    public void setData(ClearChatData.ClearTime data) {
        this.data = data;
    }

    public static class ClearTime {

        private long time;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

    }

}
