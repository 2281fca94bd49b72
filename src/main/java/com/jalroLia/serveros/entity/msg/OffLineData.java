/*
 * A typed response body whose data member groups batches of events and messages. It holds three
 * lists of SocketEventBean (apply, read, revoke), four lists of MsgBean (msg, msg2, group_del_msg,
 * short_time_msg) and one PcLoginCacheData record. The nested classes have only accessors with no
 * logic. Any list stays null when its key is absent or its setter was never called, and setters
 * store the reference they receive, so code reading these lists must handle null before iterating.
 */
package com.jalroLia.serveros.entity.msg;

import com.jalroLia.serveros.entity.BaseResData;
import com.jalroLia.serveros.entity.socket.SocketEventBean;

import java.util.List;

public class OffLineData extends BaseResData {

    private OffLineBean data;

    public OffLineBean getData() {
        return data;
    }

    public void setData(OffLineBean data) {
        this.data = data;
    }

    /**
     * Event lists hold SocketEventBean and message lists hold MsgBean, so the two kinds are
     * handled by different code. A MsgBean inside these lists gets its JSON key remapping, such as
     * sender_id to from, during parsing.
     */
    public static class OffLineBean {

        private List<SocketEventBean> apply;
        private List<SocketEventBean> read;
        private List<SocketEventBean> revoke;
        private List<MsgBean> msg;
        private List<MsgBean> msg2;
        private List<MsgBean> group_del_msg;
        private List<MsgBean> short_time_msg;
        /**
         * A single object rather than a list. It is null when the response carries no pc_login
         * entry.
         */
        private PcLoginCacheData pc_login;


        public List<SocketEventBean> getApply() {
            return apply;
        }

        public List<MsgBean> getGroup_del_msg() {
            return group_del_msg;
        }

        public List<MsgBean> getMsg() {
            return msg;
        }

        public List<MsgBean> getMsg2() {
            return msg2;
        }

        public PcLoginCacheData getPc_login() {
            return pc_login;
        }

        public List<SocketEventBean> getRead() {
            return read;
        }

        public List<SocketEventBean> getRevoke() {
            return revoke;
        }

        public List<MsgBean> getShort_time_msg() {
            return short_time_msg;
        }

        public void setApply(List<SocketEventBean> apply) {
            this.apply = apply;
        }

        public void setGroup_del_msg(List<MsgBean> group_del_msg) {
            this.group_del_msg = group_del_msg;
        }

        public void setMsg(List<MsgBean> msg) {
            this.msg = msg;
        }

        public void setMsg2(List<MsgBean> msg2) {
            this.msg2 = msg2;
        }

        public void setPc_login(PcLoginCacheData pc_login) {
            this.pc_login = pc_login;
        }

        public void setRead(List<SocketEventBean> read) {
            this.read = read;
        }

        public void setRevoke(List<SocketEventBean> revoke) {
            this.revoke = revoke;
        }

        public void setShort_time_msg(List<MsgBean> short_time_msg) {
            this.short_time_msg = short_time_msg;
        }
    }

    /**
     * A small record with a uid, an int date and a string code. The shown code does no checks or
     * conversions, so the values reach callers exactly as they were parsed.
     */
    public static class PcLoginCacheData {
        private String uid;
        private int date;
        private String code;

        public String getCode() {
            return code;
        }

        public int getDate() {
            return date;
        }

        public String getUid() {
            return uid;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDate(int date) {
            this.date = date;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
