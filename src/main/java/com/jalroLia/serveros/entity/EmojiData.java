/*
 * Simple emoji holder of a name, a suffix and an int resource, with three constructors for filling
 * some or all of them.
 */
package com.jalroLia.serveros.entity;

public class EmojiData {

    private String name;
    private String suffix;
    private int resource;


    public EmojiData() {
    }

    public String getName() {
        return name;
    }

    public int getResource() {
        return resource;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Leaves resource at 0, so getResource cannot tell this case from an explicit 0.
     */
    public EmojiData(String name, String suffix) {
        this.name = name;
        this.suffix = suffix;
    }

    public EmojiData(String name, String suffix, int resource) {
        this.name = name;
        this.suffix = suffix;
        this.resource = resource;
    }
}
