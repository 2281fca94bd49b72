/*
 * Wraps the app update reply: data is one Update holding version strings, a download url, release
 * text, an md5_sign and an int state. All values are stored as received; the bean compares no
 * versions and verifies no checksum.
 */
package com.jalroLia.serveros.entity;

/**
 * App update response.
 */
public class UpdateData extends BaseResData {

    private UpdateData.Update data;

    public UpdateData.Update getData() {
        return data;
    }

    public void setData(UpdateData.Update data) {
        this.data = data;
    }

    public static class Update {

        /**
         * ver and force_ver are strings, so comparing them with an installed version needs parsing
         * first. Plain string order puts "10" before "9", because the comparison stops at the
         * first differing character.
         */
        private String ver;
        private String url;
        private String content;
        private String force_ver;
        /**
         * md5_sign is kept as text, and nothing here computes a digest to compare it with.
         */
        private String md5_sign;
        /**
         * state is an int that reads 0 when unset, so a missing value cannot be told from an
         * explicit 0.
         */
        private int state;

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getForce_ver() {
            return force_ver;
        }

        public void setForce_ver(String force_ver) {
            this.force_ver = force_ver;
        }

        public String getMd5_sign() {
            return md5_sign;
        }

        public void setMd5_sign(String md5_sign) {
            this.md5_sign = md5_sign;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

    }

}
