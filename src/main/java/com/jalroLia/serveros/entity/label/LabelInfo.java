/*
 * Adds a LabelInfoData under data to BaseResData, pairing one LabelEntity with its LabelMember
 * list. LabelEntity carries the label's id, name and two int attributes, and names its key id
 * where LabelList uses label_id.
 */
package com.jalroLia.serveros.entity.label;

import com.jalroLia.serveros.entity.BaseResData;
import com.jalroLia.serveros.utils.DynamicMembersDeserializer;

import com.alibaba.fastjson2.annotation.JSONField;

import java.util.List;

public class LabelInfo extends BaseResData {

    private LabelInfoData data;

    public LabelInfoData getData() {
        return data;
    }

    public void setData(LabelInfoData data) {
        this.data = data;
    }

    public static class LabelInfoData {

        private LabelEntity label_info;
        /**
         * The JSONField annotation makes fastjson2 build this list through
         * DynamicMembersDeserializer instead of its default list handling, so that class decides
         * which shapes of incoming members data are accepted and how they become LabelMember
         * entries.
         */
        @JSONField(deserializeUsing = DynamicMembersDeserializer.class)
        private List<LabelMember> members;

        public LabelEntity getLabel_info() {
            return label_info;
        }

        public List<LabelMember> getMembers() {
            return members;
        }

        public void setLabel_info(LabelEntity label_info) {
            this.label_info = label_info;
        }

        public void setMembers(List<LabelMember> members) {
            this.members = members;
        }
    }
    /**
     * is_system and label_type are plain ints, not booleans or enums. No setter limits their
     * range, and both read 0 when never set.
     */
    public static class LabelEntity {
        private int id;
        private String label_name;
        private int is_system;
        private int label_type;

        public int getId() {
            return id;
        }

        public String getLabel_name() {
            return label_name;
        }

        public int getIs_system() {
            return is_system;
        }

        public int getLabel_type() {
            return label_type;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLabel_name(String label_name) {
            this.label_name = label_name;
        }

        public void setIs_system(int is_system) {
            this.is_system = is_system;
        }

        public void setLabel_type(int label_type) {
            this.label_type = label_type;
        }
    }
}
