/*
 * Wraps one page of followed users: data is one UserAttention holding the TVUser list and two
 * ints, count and next.
 */
package com.jalroLia.serveros.entity;

import com.jalroLia.serveros.entity.live.TVUser;
import java.util.List;

/**
 * A page of followed users.
 */
public class UserAttentionData extends BaseResData {

    private UserAttentionData.UserAttention data;

    public UserAttentionData.UserAttention getData() {
        return data;
    }

    public void setData(UserAttentionData.UserAttention data) {
        this.data = data;
    }

    public static class UserAttention {

        private List<TVUser> list;
        /**
         * count and next read 0 when unset, so an absent value cannot be told from an explicit 0.
         * count is stored apart from list and is never compared with its size.
         */
        private int count;
        private int next;

        public List<TVUser> getList() {
            return list;
        }

        public void setList(List<TVUser> list) {
            this.list = list;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getNext() {
            return next;
        }

        public void setNext(int next) {
            this.next = next;
        }

    }

}
