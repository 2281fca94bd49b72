package com.jalroLia.serveros.entity;

/**
 * How the login must be verified.
 */
public class LoginVerifyWayMeta {

    private String captcha_type;

    public String getCaptcha_type() {
        return captcha_type;
    }

    public void setCaptcha_type(String captcha_type) {
        this.captcha_type = captcha_type;
    }

}
