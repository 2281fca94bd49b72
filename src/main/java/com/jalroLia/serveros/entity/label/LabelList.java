/*
 * Holds one label with its members as a mutable bean. _id is a nullable Long and stays null unless
 * a constructor or set_id supplies it. The nested LabelEntityConvert implements greenDAO's
 * PropertyConverter and turns the members list into JSON text and back with fastjson2.
 */
package com.jalroLia.serveros.entity.label;

import com.alibaba.fastjson2.JSON;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class LabelList {

    private Long _id;
    private int label_id;
    private String label_name;
    private int is_system;
    private int label_type;

    private List<LabelMember> members;

    /**
     * unreadCount and sort are set only through their setters; no constructor here takes them, so
     * they start at 0.
     */
    private int unreadCount;
    private int sort;

    public int getIs_system() {
        return this.is_system;
    }

    public int getLabel_id() {
        return this.label_id;
    }

    public String getLabel_name() {
        return this.label_name;
    }

    public int getLabel_type() {
        return this.label_type;
    }

    public List<LabelMember> getMembers() {
        return this.members;
    }

    public int getSort() {
        return this.sort;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public Long get_id() {
        return this._id;
    }

    public void setIs_system(int is_system) {
        this.is_system = is_system;
    }

    public void setLabel_id(int label_id) {
        this.label_id = label_id;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public void setLabel_type(int label_type) {
        this.label_type = label_type;
    }

    public void setMembers(List<LabelMember> members) {
        this.members = members;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    /**
     * Leaves _id and members null and the other int fields 0.
     */
    public LabelList(int label_id, String label_name) {
        this.label_id = label_id;
        this.label_name = label_name;
    }

    /** Stores the member list as a JSON string column. */
    public static class LabelEntityConvert implements PropertyConverter<List<LabelMember>, String> {
        @Override
        public List<LabelMember> convertToEntityProperty(String databaseValue) {
            return JSON.parseArray(databaseValue, LabelMember.class);
        }

        @Override
        public String convertToDatabaseValue(List<LabelMember> entityProperty) {
            return JSON.toJSONString(entityProperty);
        }
    }

    /**
     * Sets every field except unreadCount and sort, which stay 0.
     */
    public LabelList(Long _id, int label_id, String label_name, int is_system, int label_type, List<LabelMember> members) {
        this._id = _id;
        this.label_id = label_id;
        this.label_name = label_name;
        this.is_system = is_system;
        this.label_type = label_type;
        this.members = members;
    }

    /**
     * Leaves every reference field null and every int 0, for code that fills the object through
     * setters.
     */
    public LabelList() {
    }


}
