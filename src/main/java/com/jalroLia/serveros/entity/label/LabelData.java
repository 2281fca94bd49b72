/*
 * Adds a LabelAllList under data to BaseResData, which keeps LabelList entries in two lists,
 * no_use_list and use_list.
 */
package com.jalroLia.serveros.entity.label;

import com.jalroLia.serveros.entity.BaseResData;

import java.util.List;

public class LabelData extends BaseResData {


    private  LabelAllList data;

    public LabelAllList getData() {
        return data;
    }

    public void setData(LabelAllList data) {
        this.data = data;
    }

    /**
     * The two lists are separate references, and nothing checks that a label appears in only one
     * of them. Each list stays null until its setter runs.
     */
    public static class LabelAllList{



        private List<LabelList> no_use_list;
        private List<LabelList> use_list;

        public List<LabelList> getNo_use_list() {
            return no_use_list;
        }

        public List<LabelList> getUse_list() {
            return use_list;
        }

        public void setNo_use_list(List<LabelList> no_use_list) {
            this.no_use_list = no_use_list;
        }

        public void setUse_list(List<LabelList> use_list) {
            this.use_list = use_list;
        }
    }


}
