/*
 * Adds a GroupUserTableBean under data to BaseResData. The nested bean holds three member lists
 * and a total count.
 */
package com.jalroLia.serveros.entity.group;

import com.jalroLia.serveros.db.GroupUserTable;
import com.jalroLia.serveros.entity.BaseResData;
import com.jalroLia.serveros.entity.user.ExtUserBean;

import java.util.List;

public class GroupUserTableData extends BaseResData {

    private GroupUserTableBean data;

    public GroupUserTableBean getData() {
        return data;
    }

    public void setData(GroupUserTableBean data) {
        this.data = data;
    }

    /**
     * lists and manager hold GroupUserTable entries, but supervise holds ExtUserBean, so code
     * reading all three must handle two element types. total is stored as given and is never
     * checked against any list size. Each list stays null until its setter runs.
     */
    public static class GroupUserTableBean {
        private List<GroupUserTable> lists;
        private List<GroupUserTable> manager;
        private List<ExtUserBean> supervise;
        private int total;

        public List<GroupUserTable> getLists() {
            return lists;
        }

        public List<GroupUserTable> getManager() {
            return manager;
        }

        public List<ExtUserBean> getSupervise() {
            return supervise;
        }

        public int getTotal() {
            return total;
        }

        public void setLists(List<GroupUserTable> lists) {
            this.lists = lists;
        }

        public void setManager(List<GroupUserTable> manager) {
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
