package com.jalroLia.serveros.entity;

/**
 * Envelope of every API response: code (200 is success) and msg. Each response class adds its own
 * typed data.
 */
public class BaseResData {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
