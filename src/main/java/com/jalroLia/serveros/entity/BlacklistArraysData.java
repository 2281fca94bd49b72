/*
 * Turns a letter-grouped blacklist response into one flat list. BlacklistLetterData keeps the raw
 * JSON object, whose keys are group letters and whose values are arrays of entries, plus an
 * optional key order. getList rebuilds the flat list from these on each call and tags each parsed
 * entry with the letter it came from.
 */
package com.jalroLia.serveros.entity;

import com.alibaba.fastjson2.JSONObject;

import common.json.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public class BlacklistArraysData extends BaseResData {

    private BlacklistLetterData data;

    public static class BlacklistLetterData {

        private List<String> data_key;
        private com.alibaba.fastjson2.JSONObject data;
        /**
         * The same list instance is cleared and refilled by each getList call, so a list handed
         * out earlier changes with it, and one passed to setList is overwritten on the next read.
         */
        private List<BlackListBean> list = new ArrayList<>();

        public com.alibaba.fastjson2.JSONObject getData() {
            return data;
        }

        public List<String> getData_key() {
            return data_key;
        }

        // Rebuilt from the letter-grouped data on every call
        public List<BlackListBean> getList() {
            buildList();
            return list;
        }

        public void setData(JSONObject data) {
            this.data = data;
        }

        public void setData_key(List<String> data_key) {
            this.data_key = data_key;
        }

        public void setList(List<BlackListBean> list) {
            this.list = list;
        }

        /**
         * When data_key names keys present in data, their order wins: data_key [B, A, B, Z] with
         * data holding A and B gives keys B, A, B, then B, A after deduplication. An exception
         * stops the rebuild quietly and keeps the entries added so far.
         */
        private void buildList() {
            list.clear();
            if (data == null) {
                return;
            }
            try {
                List<String> keys = new ArrayList<>();
                if (data_key != null) {
                    for (String key : data_key) {
                        if (key != null && data.containsKey(key)) {
                            keys.add(key);
                        }
                    }
                }
                // Fallback when data_key is null, empty or matches nothing: every key of data,
                // sorted so that {b, #, A} becomes A, b, #.
                if (keys.isEmpty()) {
                    keys.addAll(data.keySet());
                    // Letters alphabetically, ignoring case; "#" goes last
                    Collections.sort(keys, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            if ("#".equals(o1)) {
                                return "#".equals(o2) ? 0 : 1;
                            }
                            if ("#".equals(o2)) {
                                return -1;
                            }
                            return o1.compareToIgnoreCase(o2);
                        }
                    });
                }
                // LinkedHashSet drops repeated keys while keeping first-seen order, so no group is
                // added twice.
                for (String key : new LinkedHashSet<>(keys)) {
                    // getString yields the key's value as text for parsing; a key with no value or
                    // a null parse result is skipped rather than ending the loop.
                    String arrayText = data.getString(key);
                    if (arrayText == null) {
                        continue;
                    }
                    List<BlackListBean> entries = JsonUtil.parseArray(arrayText, BlackListBean.class);
                    if (entries == null) {
                        continue;
                    }
                    for (BlackListBean entry : entries) {
                        if (entry == null) {
                            continue;
                        }
                        entry.setLetter(key);
                        list.add(entry);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public BlacklistLetterData getData() {
        return data;
    }

    public void setData(BlacklistLetterData data) {
        this.data = data;
    }
}
