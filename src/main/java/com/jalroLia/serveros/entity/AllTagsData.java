/*
 * Holds a response carrying a list of tag groups, where each TagsList pairs one key_type string
 * with its list of value strings; the outer class extends BaseResData and adds only this data
 * list.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

public class AllTagsData extends BaseResData {
    private List<TagsList> data;

    public List<TagsList> getData() {
        return data;
    }

    public void setData(List<TagsList> data) {
        this.data = data;
    }

    public static class TagsList {
        private String key_type;
        private List<String> value;

        public String getKey_type() {
            return key_type;
        }

        public List<String> getValue() {
            return value;
        }

        public void setKey_type(String key_type) {
            this.key_type = key_type;
        }

        public void setValue(List<String> value) {
            this.value = value;
        }
    }

}
