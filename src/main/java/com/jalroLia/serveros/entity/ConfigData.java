/*
 * Response wrapper for a settings payload: ConfigBean holds four int values, a domain_replace flag
 * and two domain strings, all set through setters with no validation.
 */
package com.jalroLia.serveros.entity;

public class ConfigData extends BaseResData {

    private ConfigBean data;

    public static class ConfigBean {

        /**
         * Primitive fields default to false and 0, so a value absent from the input reads as false
         * or 0 rather than unset; no unit is applied to message_file_size here.
         */
        private boolean domain_replace;
        private int forward_chat_count;
        private int forward_message_count;
        private int group_member_limit;
        private int message_file_size;
        /**
         * new_domain and original_domain are kept as given; this class does no replacing itself,
         * whatever domain_replace holds.
         */
        private String new_domain;
        private String original_domain;

        public int getForward_chat_count() {
            return forward_chat_count;
        }

        public int getForward_message_count() {
            return forward_message_count;
        }

        public int getGroup_member_limit() {
            return group_member_limit;
        }

        public int getMessage_file_size() {
            return message_file_size;
        }

        public String getNew_domain() {
            return new_domain;
        }

        public String getOriginal_domain() {
            return original_domain;
        }

        /**
         * The boolean getter uses the is prefix, so introspection sees the property domain_replace
         * through isDomain_replace rather than a get method.
         */
        public boolean isDomain_replace() {
            return domain_replace;
        }

        public void setDomain_replace(boolean domain_replace) {
            this.domain_replace = domain_replace;
        }

        public void setForward_chat_count(int forward_chat_count) {
            this.forward_chat_count = forward_chat_count;
        }

        public void setForward_message_count(int forward_message_count) {
            this.forward_message_count = forward_message_count;
        }

        public void setGroup_member_limit(int group_member_limit) {
            this.group_member_limit = group_member_limit;
        }

        public void setMessage_file_size(int message_file_size) {
            this.message_file_size = message_file_size;
        }

        public void setNew_domain(String new_domain) {
            this.new_domain = new_domain;
        }

        public void setOriginal_domain(String original_domain) {
            this.original_domain = original_domain;
        }
    }

    public ConfigBean getData() {
        return data;
    }

    public void setData(ConfigBean data) {
        this.data = data;
    }
}
