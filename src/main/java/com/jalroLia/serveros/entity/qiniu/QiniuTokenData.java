/*
 * Response wrapper for upload credentials: its data is a TokenData holding upload tokens and URLs
 * in abroad, domestic and plain forms, plus a content type, ids and a country_type number. The
 * classes only store values through plain getters and setters. Nothing here selects between the
 * abroad and domestic pairs or checks that a token is present.
 */
package com.jalroLia.serveros.entity.qiniu;

import com.jalroLia.serveros.entity.BaseResData;

public class QiniuTokenData extends BaseResData {


    /**
     * abroad_token : <UPLOAD_TOKEN>
     * abroad_url :
     * contentType : image/jpeg
     * domestic_token : <UPLOAD_TOKEN>
     * domestic_url :
     * mid :
     * remark :
     * resourceUrl :
     * token : <UPLOAD_TOKEN>
     * type :
     * uid :
     * url :
     * verify :
     */

    private TokenData data;

    public TokenData getData() {
        return data;
    }

    public void setData(TokenData data) {
        this.data = data;
    }

    /**
     * Nested payload whose fields stay at their defaults until a setter runs: null for each string
     * and 1 for country_type.
     */
    public static class TokenData {
        /**
         * The abroad and domestic fields come as token and URL pairs, stored side by side with the
         * plain token and url fields; which pair to use is not decided here.
         */
        private String abroad_token;
        private String abroad_url;
        private String contentType;
        /**
         * Defaults to 1 rather than 0, so an instance built without a call to setCountry_type
         * reports 1.
         */
        private int country_type = 1;
        private String domestic_token;
        private String domestic_url;
        private String mid;
        private String remark;
        /**
         * resourceUrl and url are separate fields with separate setters, so one can be set while
         * the other stays null.
         */
        private String resourceUrl;
        /**
         * Plain token kept apart from the two regional tokens; setting one never changes the
         * others.
         */
        private String token;
        private String type;
        private String uid;
        private String url;
        private String verify;

        public String getAbroad_token() {
            return abroad_token;
        }

        public String getAbroad_url() {
            return abroad_url;
        }

        public String getContentType() {
            return contentType;
        }

        public int getCountry_type() {
            return country_type;
        }

        public String getDomestic_token() {
            return domestic_token;
        }

        public String getDomestic_url() {
            return domestic_url;
        }

        public String getMid() {
            return mid;
        }

        public String getRemark() {
            return remark;
        }

        public String getResourceUrl() {
            return resourceUrl;
        }

        public String getToken() {
            return token;
        }

        public String getType() {
            return type;
        }

        public String getUid() {
            return uid;
        }

        public String getUrl() {
            return url;
        }

        public String getVerify() {
            return verify;
        }

        public void setAbroad_token(String abroad_token) {
            this.abroad_token = abroad_token;
        }

        public void setAbroad_url(String abroad_url) {
            this.abroad_url = abroad_url;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setCountry_type(int country_type) {
            this.country_type = country_type;
        }

        public void setDomestic_token(String domestic_token) {
            this.domestic_token = domestic_token;
        }

        public void setDomestic_url(String domestic_url) {
            this.domestic_url = domestic_url;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setResourceUrl(String resourceUrl) {
            this.resourceUrl = resourceUrl;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVerify(String verify) {
            this.verify = verify;
        }
    }
}
