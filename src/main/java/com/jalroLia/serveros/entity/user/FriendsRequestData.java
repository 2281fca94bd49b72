/*
 * Wraps a response whose data field is a list of ExtUserBean entries, adding nothing beyond
 * BaseResData and that list.
 */
package com.jalroLia.serveros.entity.user;

import com.jalroLia.serveros.entity.BaseResData;

import java.util.List;

public class FriendsRequestData extends BaseResData {
      private List<ExtUserBean> data;

      public List<ExtUserBean> getData() {
            return data;
      }

      public void setData(List<ExtUserBean> data) {
            this.data = data;
      }
}
