/*
 * Plain holder with no logic: the five-argument constructor sets every field in one step, while
 * the empty constructor leaves the strings null and size at 0 for the setters to fill.
 */
package com.jalroLia.serveros.entity;

/**
 * A file picked for sending: name, type, JSON details (or duration), local path and size.
 */
public class FileBean {

    private String name;
    private String type;
    /**
     * Nothing here marks which of the two it holds, so readers must tell from type.
     */
    private String json;
    private String path;
    /**
     * A long, so values past the int range fit.
     */
    private long size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public FileBean() {
    }

    public FileBean(String name, String type, String json, String path, long size) {
        this.name = name;
        this.type = type;
        this.json = json;
        this.path = path;
        this.size = size;
    }

}
