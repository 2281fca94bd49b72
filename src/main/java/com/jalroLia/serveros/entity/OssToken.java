/*
 * Carries one set of temporary storage credentials as four plain strings (key id, key secret,
 * security token and expiration), each with a plain getter and setter.
 */
package com.jalroLia.serveros.entity;

/**
 * Temporary OSS (STS) credentials carried by AliTokenData; keep them out of logs.
 */
public class OssToken {
    /**
     * Field names start upper-case while setter parameters start lower-case, so the bare name on
     * the left of each setter refers to the field and no this. is needed.
     */
    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;
    /**
     * Expiration is kept as raw text and is never parsed or compared here, so the bean itself
     * never treats the token as expired.
     */
    private String Expiration;

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        AccessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        AccessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        SecurityToken = securityToken;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
    }
}
