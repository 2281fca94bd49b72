/*
 * Wraps a reply whose data is a Ws holding one string, t.
 */
package com.jalroLia.serveros.entity;

/**
 * Response with the chat-room socket ticket.
 */
public class WsData extends BaseResData {

    private WsData.Ws data;

    public WsData.Ws getData() {
        return data;
    }

    public void setData(WsData.Ws data) {
        this.data = data;
    }

    public static class Ws {

        /**
         * Stored exactly as given and null until setT is called.
         */
        private String t;

        public String getT() {
            return t;
        }

        public void setT(String t) {
            this.t = t;
        }

    }

}
