/*
 * Wraps a response whose payload is a Base64Bean holding two strings, img and key, with plain
 * accessors; it extends BaseResData and adds only that one field.
 */
package com.jalroLia.serveros.entity;

public class Base64ResultData extends BaseResData {
    private Base64Bean data;

    public Base64Bean getData() {
        return data;
    }

    public void setData(Base64Bean data) {
        this.data = data;
    }

    public static class Base64Bean {
        private String img;
        private String key;

        public String getImg() {
            return img;
        }

        public String getKey() {
            return key;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
