/*
 * Wraps a response whose data field holds a list of ExtUserBean entries with a total count, on top
 * of whatever BaseResData carries.
 */
package com.jalroLia.serveros.entity.user;

import com.jalroLia.serveros.entity.BaseResData;

import java.util.List;

public class ForbiddenListData extends BaseResData {
      private ForbiddenBean data;

      public ForbiddenBean getData() {
            return data;
      }

      public void setData(ForbiddenBean data) {
            this.data = data;
      }

      public static class ForbiddenBean {
            private List<ExtUserBean> list;
            /**
             * total is stored as received and never computed from list, so it can differ from
             * list.size().
             */
            private int total;

            public List<ExtUserBean> getList() {
                  return list;
            }

            public int getTotal() {
                  return total;
            }

            public void setList(List<ExtUserBean> list) {
                  this.list = list;
            }

            public void setTotal(int total) {
                  this.total = total;
            }
      }
}
