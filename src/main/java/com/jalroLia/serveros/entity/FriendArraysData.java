package com.jalroLia.serveros.entity;

import com.alibaba.fastjson2.JSONObject;
import com.jalroLia.serveros.entity.user.ExtUserBean;

import f.b.a.p;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the other response classes shown, this one does not extend BaseResData.
 */
public class FriendArraysData {

    private FriendsLetterData data;

    public FriendsLetterData getData() {
        return data;
    }

    public void setData(FriendsLetterData data) {
        this.data = data;
    }

    public static class FriendsLetterData {

        private JSONObject data;

        /**
         * Starts as an empty ArrayList, so getList returns null only after setList(null).
         */
        private List<ExtUserBean> list = new ArrayList<>();

        public JSONObject getData() {
            return data;
        }

        public List<ExtUserBean> getList() {
            return list;
        }

        /**
         * Stores data first, then appends entries for the keys "A" to "Z" and then "#", in that
         * fixed order. A null data leaves list unchanged. The list is not cleared, so a second
         * call adds to what is already there.
         */
        public void setData(JSONObject data) {
            this.data = data;
            if(data!=null){
                // Any exception ends the loop over the remaining keys. Entries appended before it
                // stay in list, and data keeps the object that was passed in.
                try {
                    if(data.c("A")){
                        list.addAll(p.m(data.t("A"), ExtUserBean.class));
                    }
                    if(data.c("B")){
                        list.addAll(p.m(data.t("B"), ExtUserBean.class));
                    }
                    if(data.c("C")){
                        list.addAll(p.m(data.t("C"), ExtUserBean.class));
                    }
                    if(data.c("D")){
                        list.addAll(p.m(data.t("D"), ExtUserBean.class));
                    }
                    if(data.c("E")){
                        list.addAll(p.m(data.t("E"), ExtUserBean.class));
                    }
                    if(data.c("F")){
                        list.addAll(p.m(data.t("F"), ExtUserBean.class));
                    }
                    if(data.c("G")){
                        list.addAll(p.m(data.t("G"), ExtUserBean.class));
                    }
                    if(data.c("H")){
                        list.addAll(p.m(data.t("H"), ExtUserBean.class));
                    }
                    if(data.c("I")){
                        list.addAll(p.m(data.t("I"), ExtUserBean.class));
                    }
                    if(data.c("J")){
                        list.addAll(p.m(data.t("J"), ExtUserBean.class));
                    }
                    if(data.c("K")){
                        list.addAll(p.m(data.t("K"), ExtUserBean.class));
                    }
                    if(data.c("L")){
                        list.addAll(p.m(data.t("L"), ExtUserBean.class));
                    }
                    if(data.c("M")){
                        list.addAll(p.m(data.t("M"), ExtUserBean.class));
                    }
                    if(data.c("N")){
                        list.addAll(p.m(data.t("N"), ExtUserBean.class));
                    }
                    if(data.c("O")){
                        list.addAll(p.m(data.t("O"), ExtUserBean.class));
                    }
                    if(data.c("P")){
                        list.addAll(p.m(data.t("P"), ExtUserBean.class));
                    }
                    if(data.c("Q")){
                        list.addAll(p.m(data.t("Q"), ExtUserBean.class));
                    }
                    if(data.c("R")){
                        list.addAll(p.m(data.t("R"), ExtUserBean.class));
                    }
                    if(data.c("S")){
                        list.addAll(p.m(data.t("S"), ExtUserBean.class));
                    }
                    if(data.c("T")){
                        list.addAll(p.m(data.t("T"), ExtUserBean.class));
                    }
                    if(data.c("U")){
                        list.addAll(p.m(data.t("U"), ExtUserBean.class));
                    }
                    if(data.c("V")){
                        list.addAll(p.m(data.t("V"), ExtUserBean.class));
                    }
                    if(data.c("W")){
                        list.addAll(p.m(data.t("W"), ExtUserBean.class));
                    }
                    if(data.c("X")){
                        list.addAll(p.m(data.t("X"), ExtUserBean.class));
                    }
                    if(data.c("Y")){
                        list.addAll(p.m(data.t("Y"), ExtUserBean.class));
                    }
                    if(data.c("Z")){
                        list.addAll(p.m(data.t("Z"), ExtUserBean.class));
                    }
                    // Checked last, so its entries always follow the lettered ones.
                    if(data.c("#")){
                        list.addAll(p.m(data.t("#"), ExtUserBean.class));
                    }
                }catch (Exception ignored){

                }
            }
        }

        /**
         * Replaces the list outright, and a later setData appends into this new one. With null
         * here, that append throws, and the catch in setData absorbs the exception.
         */
        public void setList(List<ExtUserBean> list) {
            this.list = list;
        }
    }
}
