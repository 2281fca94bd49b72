/*
 * Carries group details on top of BaseResData. GroupInfoBean holds a GroupDetailsBean, member and
 * supervisor lists, an owner flag and notice text. The notice arrives as a string, and setNotices
 * stores it and also tries to parse it into noticeBean with fastjson2, so noticeBean usually
 * follows notices instead of being set alone.
 */
package com.jalroLia.serveros.entity.group;

import android.text.TextUtils;

import com.jalroLia.serveros.db.GroupDetailsBean;
import com.jalroLia.serveros.entity.BaseResData;
import com.jalroLia.serveros.entity.msg.MsgBean;
import com.jalroLia.serveros.entity.user.ExtUserBean;

import com.alibaba.fastjson2.JSON;

import java.util.List;

public class GroupInfoData extends BaseResData {
    private GroupInfoBean data;

    public GroupInfoBean getData() {
        return data;
    }

    public void setData(GroupInfoBean data) {
        this.data = data;
    }

    public static class GroupInfoBean {
        private GroupDetailsBean group;
        private boolean is_owner;
        private String manager_uid;
        private List<ExtUserBean> members;
        /**
         * Filled either directly by setNoticeBean or as a side effect of setNotices. setNotices
         * replaces it only when parsing succeeds, so the order of the two calls decides which
         * value remains.
         */
        private MsgBean noticeBean;
        private String notices;
        private List<String> supervise_uid;
        private int total;

        public GroupDetailsBean getGroup() {
            return group;
        }

        public String getManager_uid() {
            return manager_uid;
        }

        public List<ExtUserBean> getMembers() {
            return members;
        }

        public MsgBean getNoticeBean() {
            return noticeBean;
        }

        public String getNotices() {
            return notices;
        }

        public List<String> getSupervise_uid() {
            return supervise_uid;
        }

        public int getTotal() {
            return total;
        }

        public boolean isIs_owner() {
            return is_owner;
        }

        public void setGroup(GroupDetailsBean group) {
            this.group = group;
        }

        public void setIs_owner(boolean is_owner) {
            this.is_owner = is_owner;
        }

        public void setManager_uid(String manager_uid) {
            this.manager_uid = manager_uid;
        }

        public void setMembers(List<ExtUserBean> members) {
            this.members = members;
        }

        public void setNoticeBean(MsgBean noticeBean) {
            this.noticeBean = noticeBean;
        }

        /**
         * The raw text is always kept, even when it cannot be parsed. Parsing is skipped for null,
         * for empty text and for the literal "[]", so notices "[]" leaves noticeBean as it was. A
         * non-empty object string is parsed into a new MsgBean.
         */
        public void setNotices(String notices) {
            this.notices = notices;
            try {
                // The catch covers any Exception, so a parse error never reaches the caller of the
                // setter.
                if (!TextUtils.isEmpty(notices) && !"[]".equals(notices))
                    noticeBean = JSON.parseObject(notices, MsgBean.class);
            }catch (Exception e){
                // malformed notice JSON leaves noticeBean unchanged
            }
        }

        public void setSupervise_uid(List<String> supervise_uid) {
            this.supervise_uid = supervise_uid;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

}
