/*
 * Response wrapper whose data is a VerifyTypeBean carrying a single captcha verify type string.
 */
package com.jalroLia.serveros.entity;

public class CaptchaVerifyData extends BaseResData {

    private VerifyTypeBean data;

    public VerifyTypeBean getData() {
        return data;
    }

    public void setData(VerifyTypeBean data) {
        this.data = data;
    }

    public static class VerifyTypeBean {

        /**
         * Kept as raw text; no check against a fixed set of values is made here.
         */
        private String captcha_verify_type;

        public String getCaptcha_verify_type() {
            return captcha_verify_type;
        }

        public void setCaptcha_verify_type(String captcha_verify_type) {
            this.captcha_verify_type = captcha_verify_type;
        }
    }
}
