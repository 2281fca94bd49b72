/*
 * Adds a CreateLabel under data to BaseResData, and its only value is an int label_id.
 */
package com.jalroLia.serveros.entity.label;

import com.jalroLia.serveros.entity.BaseResData;

public class CreateLabelData extends BaseResData {

    private CreateLabel data;

    public CreateLabel getData() {
        return data;
    }

    public void setData(CreateLabel data) {
        this.data = data;
    }

    /**
     * label_id defaults to 0 when never set, so a 0 here cannot be told apart from a missing
     * value.
     */
    public static class CreateLabel {
        private int label_id;

        public int getLabel_id() {
            return label_id;
        }

        public void setLabel_id(int label_id) {
            this.label_id = label_id;
        }
    }

}
