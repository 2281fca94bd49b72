/*
 * Plain mutable bean holding seven values, five strings and two ints, with a getter and setter for
 * each and no checks or logic between them.
 */
package com.jalroLia.serveros.entity;

public class WorldCupBean {
    /**
     * The string fields stay null and the int fields stay 0 until set, and every setter accepts
     * null or any int unchanged.
     */
    private String bg_img;
    private String client_type;
    private int global_show;
    private String host;
    private int id;
    private String uri;
    private String xc_host;

    public String getBg_img() {
        return bg_img;
    }

    public String getClient_type() {
        return client_type;
    }

    public int getGlobal_show() {
        return global_show;
    }

    public String getHost() {
        return host;
    }

    public int getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getXc_host() {
        return xc_host;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public void setGlobal_show(int global_show) {
        this.global_show = global_show;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setXc_host(String xc_host) {
        this.xc_host = xc_host;
    }
}
