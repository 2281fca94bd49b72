/*
 * Adds an AllGroupBean under data to BaseResData. The nested bean keeps ExtUserBean entries under
 * three separate names beside a total count.
 */
package com.jalroLia.serveros.entity.group;

import com.jalroLia.serveros.entity.BaseResData;
import com.jalroLia.serveros.entity.user.ExtUserBean;

import java.util.List;

public class AllGroupUserData extends BaseResData {
    private AllGroupBean data;

    public AllGroupBean getData() {
        return data;
    }

    public void setData(AllGroupBean data) {
        this.data = data;
    }

    /**
     * total is its own field and is never computed from the sizes of lists, manager or supervise,
     * so it can differ from them. Each list stays null until its setter runs, and each setter
     * stores the reference it is given.
     */
    public static class AllGroupBean {
        private List<ExtUserBean> lists;
        private List<ExtUserBean> manager;
        private List<ExtUserBean> supervise;
        private int total;

        public List<ExtUserBean> getLists() {
            return lists;
        }

        public List<ExtUserBean> getManager() {
            return manager;
        }

        public List<ExtUserBean> getSupervise() {
            return supervise;
        }

        public int getTotal() {
            return total;
        }

        public void setLists(List<ExtUserBean> lists) {
            this.lists = lists;
        }

        public void setManager(List<ExtUserBean> manager) {
            this.manager = manager;
        }

        public void setSupervise(List<ExtUserBean> supervise) {
            this.supervise = supervise;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }


}
