/*
 * Flattens a contact response grouped under letter keys into one list of ExtUserBean.
 * FriendArraysData only wraps a FriendsLetterData. Calling FriendsLetterData.setData keeps the raw
 * JSONObject and then parses the array stored under each key "A" through "Z" and "#", appending
 * them to list in that fixed order. Unlike FootBallLiveData and ForbiddenStateData, the outer
 * class does not extend BaseResData.
 */
package com.jalroLia.serveros.entity;

import com.alibaba.fastjson2.JSONObject;
import com.jalroLia.serveros.entity.user.ExtUserBean;

import com.alibaba.fastjson2.JSON;

import java.util.ArrayList;
import java.util.List;

public class FriendArraysData {

    /**
     * Null until setData runs, so getData() must be checked before reading the list.
     */
    private FriendsLetterData data;

    public FriendsLetterData getData() {
        return data;
    }

    public void setData(FriendsLetterData data) {
        this.data = data;
    }

    public static class FriendsLetterData {

        /**
         * The raw JSONObject as passed to setData, kept as the same reference next to the parsed
         * list.
         */
        private JSONObject data;

        /**
         * Starts as an empty ArrayList, so getList does not return null unless setList(null) was
         * called; setData only appends to it and never clears it.
         */
        private List<ExtUserBean> list = new ArrayList<>();

        public JSONObject getData() {
            return data;
        }

        /**
         * Returns the live list, so callers that modify it change this object's contents.
         */
        public List<ExtUserBean> getList() {
            return list;
        }

        /**
         * The list is filled in the fixed order A to Z then "#", not in the order the keys appear
         * in data; any other key, such as a lowercase "a", is skipped. Each call appends to what
         * earlier calls left, so setting the same data twice puts every user in the list twice.
         */
        public void setData(JSONObject data) {
            this.data = data;
            // With null data the reference is stored as null and the list is left exactly as it
            // was.
            if(data!=null){
                // One try covers all 27 keys: if parsing fails at, say, "C", the users from "A"
                // and "B" stay in the list, nothing from "C" onward is added, and the exception is
                // discarded without any signal to the caller.
                try {
                    if(data.containsKey("A")){
                        // getString turns the group back into JSON text, which parseArray then
                        // reads as an array of ExtUserBean before it is appended.
                        list.addAll(JSON.parseArray(data.getString("A"), ExtUserBean.class));
                    }
                    if(data.containsKey("B")){
                        list.addAll(JSON.parseArray(data.getString("B"), ExtUserBean.class));
                    }
                    if(data.containsKey("C")){
                        list.addAll(JSON.parseArray(data.getString("C"), ExtUserBean.class));
                    }
                    if(data.containsKey("D")){
                        list.addAll(JSON.parseArray(data.getString("D"), ExtUserBean.class));
                    }
                    if(data.containsKey("E")){
                        list.addAll(JSON.parseArray(data.getString("E"), ExtUserBean.class));
                    }
                    if(data.containsKey("F")){
                        list.addAll(JSON.parseArray(data.getString("F"), ExtUserBean.class));
                    }
                    if(data.containsKey("G")){
                        list.addAll(JSON.parseArray(data.getString("G"), ExtUserBean.class));
                    }
                    if(data.containsKey("H")){
                        list.addAll(JSON.parseArray(data.getString("H"), ExtUserBean.class));
                    }
                    if(data.containsKey("I")){
                        list.addAll(JSON.parseArray(data.getString("I"), ExtUserBean.class));
                    }
                    if(data.containsKey("J")){
                        list.addAll(JSON.parseArray(data.getString("J"), ExtUserBean.class));
                    }
                    if(data.containsKey("K")){
                        list.addAll(JSON.parseArray(data.getString("K"), ExtUserBean.class));
                    }
                    if(data.containsKey("L")){
                        list.addAll(JSON.parseArray(data.getString("L"), ExtUserBean.class));
                    }
                    if(data.containsKey("M")){
                        list.addAll(JSON.parseArray(data.getString("M"), ExtUserBean.class));
                    }
                    if(data.containsKey("N")){
                        list.addAll(JSON.parseArray(data.getString("N"), ExtUserBean.class));
                    }
                    if(data.containsKey("O")){
                        list.addAll(JSON.parseArray(data.getString("O"), ExtUserBean.class));
                    }
                    if(data.containsKey("P")){
                        list.addAll(JSON.parseArray(data.getString("P"), ExtUserBean.class));
                    }
                    if(data.containsKey("Q")){
                        list.addAll(JSON.parseArray(data.getString("Q"), ExtUserBean.class));
                    }
                    if(data.containsKey("R")){
                        list.addAll(JSON.parseArray(data.getString("R"), ExtUserBean.class));
                    }
                    if(data.containsKey("S")){
                        list.addAll(JSON.parseArray(data.getString("S"), ExtUserBean.class));
                    }
                    if(data.containsKey("T")){
                        list.addAll(JSON.parseArray(data.getString("T"), ExtUserBean.class));
                    }
                    if(data.containsKey("U")){
                        list.addAll(JSON.parseArray(data.getString("U"), ExtUserBean.class));
                    }
                    if(data.containsKey("V")){
                        list.addAll(JSON.parseArray(data.getString("V"), ExtUserBean.class));
                    }
                    if(data.containsKey("W")){
                        list.addAll(JSON.parseArray(data.getString("W"), ExtUserBean.class));
                    }
                    if(data.containsKey("X")){
                        list.addAll(JSON.parseArray(data.getString("X"), ExtUserBean.class));
                    }
                    if(data.containsKey("Y")){
                        list.addAll(JSON.parseArray(data.getString("Y"), ExtUserBean.class));
                    }
                    if(data.containsKey("Z")){
                        list.addAll(JSON.parseArray(data.getString("Z"), ExtUserBean.class));
                    }
                    // "#" is handled last, so its users always follow the Z group in the list.
                    if(data.containsKey("#")){
                        list.addAll(JSON.parseArray(data.getString("#"), ExtUserBean.class));
                    }
                }catch (Exception ignored){

                }
            }
        }

        /**
         * Replaces the list outright; a later setData appends to this new list, and with null its
         * appends throw inside the try and are dropped, leaving list null.
         */
        public void setList(List<ExtUserBean> list) {
            this.list = list;
        }
    }
}
