/*
 * Carries a response with address and notification settings: AtleastUrlData extends BaseResData
 * with one AtleastUrlBean. The bean pairs a latest and a permanent URL with their content text,
 * and a notification title and content with int fields for notify type, show_dialog and
 * show_times. Every member only stores or returns its field, so no call order matters and unset
 * fields read as null or 0.
 */
package com.jalroLia.serveros.entity;

public class AtleastUrlData extends BaseResData{
    private AtleastUrlBean data;

    public AtleastUrlBean getData() {
        return data;
    }

    public void setData(AtleastUrlBean data) {
        this.data = data;
    }

    public static class AtleastUrlBean {
        /**
         * Each URL has a matching _content string field; the two are set and read independently,
         * and no code keeps them in step.
         */
        private String latest_url;
        private String latest_url_content;
        private String notify_content;
        private String notify_title;
        /**
         * notify_type, show_dialog and show_times are ints, so a value that was never set cannot
         * be told apart from an explicit 0.
         */
        private int notify_type;
        private String permanent_url;
        private String permanent_url_content;
        private int show_dialog;
        private int show_times;

        public String getLatest_url() {
            return latest_url;
        }

        public String getLatest_url_content() {
            return latest_url_content;
        }

        public String getNotify_content() {
            return notify_content;
        }

        public String getNotify_title() {
            return notify_title;
        }

        public int getNotify_type() {
            return notify_type;
        }

        public String getPermanent_url() {
            return permanent_url;
        }

        public String getPermanent_url_content() {
            return permanent_url_content;
        }

        public int getShow_dialog() {
            return show_dialog;
        }

        public int getShow_times() {
            return show_times;
        }

        public void setLatest_url(String latest_url) {
            this.latest_url = latest_url;
        }

        public void setLatest_url_content(String latest_url_content) {
            this.latest_url_content = latest_url_content;
        }

        public void setNotify_content(String notify_content) {
            this.notify_content = notify_content;
        }

        public void setNotify_title(String notify_title) {
            this.notify_title = notify_title;
        }

        public void setNotify_type(int notify_type) {
            this.notify_type = notify_type;
        }

        public void setPermanent_url(String permanent_url) {
            this.permanent_url = permanent_url;
        }

        public void setPermanent_url_content(String permanent_url_content) {
            this.permanent_url_content = permanent_url_content;
        }

        public void setShow_dialog(int show_dialog) {
            this.show_dialog = show_dialog;
        }

        public void setShow_times(int show_times) {
            this.show_times = show_times;
        }
    }
}
