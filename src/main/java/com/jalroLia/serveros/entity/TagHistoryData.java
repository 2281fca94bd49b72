/*
 * Wraps the tag message history reply: data is one TagHistory whose list holds TagHistoryBean
 * records. Each record keeps its content and content_type, a creation time, a remark, a tag_id, a
 * user count and the user names as one string. Both nested classes are static and hold only plain
 * accessors.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * Response of tag/get_message_history_list.
 */
public class TagHistoryData extends BaseResData {

    private TagHistoryData.TagHistory data;

    public TagHistoryData.TagHistory getData() {
        return data;
    }

    public void setData(TagHistoryData.TagHistory data) {
        this.data = data;
    }

    public static class TagHistory {

        /**
         * The list is returned by reference and reads null rather than empty when it was never
         * set.
         */
        private List<TagHistoryData.TagHistoryBean> list;

        public List<TagHistoryData.TagHistoryBean> getList() {
            return list;
        }

        public void setList(List<TagHistoryData.TagHistoryBean> list) {
            this.list = list;
        }

    }

    public static class TagHistoryBean {

        private String id;
        private String content;
        private String content_type;
        /**
         * created_at is a long, so values beyond the int range fit. The bean converts nothing and
         * leaves the unit and format of the value to the reader.
         */
        private long created_at;
        private String remark;
        /**
         * tag_id is a String, the same type as the id field of TagBean.
         */
        private String tag_id;
        /**
         * user_count is stored apart from usernames. Nothing here splits usernames or checks that
         * the count agrees with the number of names; both are taken exactly as set.
         */
        private int user_count;
        /**
         * usernames is a single string rather than a list, so any separator between names is kept
         * exactly as it was set.
         */
        private String usernames;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent_type() {
            return content_type;
        }

        public void setContent_type(String content_type) {
            this.content_type = content_type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getTag_id() {
            return tag_id;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public int getUser_count() {
            return user_count;
        }

        public void setUser_count(int user_count) {
            this.user_count = user_count;
        }

        public String getUsernames() {
            return usernames;
        }

        public void setUsernames(String usernames) {
            this.usernames = usernames;
        }

    }

}
