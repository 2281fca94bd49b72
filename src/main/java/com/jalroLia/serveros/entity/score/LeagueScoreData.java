/*
 * Response wrapper for league-selection data. Its LeagueEntity keeps a hot list, the raw grouped
 * JSON object, and a flat leagueList that setList builds from that object. For each group key,
 * setList appends one header SelectionBase carrying the key, then the group's entries parsed from
 * the key's JSON text. Groups go in a fixed order, "#" first and then "A" to "Z", whatever order
 * the keys have in the object. leagueList starts empty and setList only appends to it, so the
 * result depends on whether setLeagueList is called before or after setList.
 */
package com.jalroLia.serveros.entity.score;

import com.alibaba.fastjson2.JSONObject;
import com.jalroLia.serveros.entity.BaseResData;

import common.json.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class LeagueScoreData extends BaseResData {

    private LeagueEntity data;

    public LeagueEntity getData() {
        return data;
    }

    public void setData(LeagueEntity data) {
        this.data = data;
    }

    /**
     * Holds the league lists. hot and list are stored as given, while leagueList is derived state
     * that setList fills.
     */
    public static class LeagueEntity {
        private List<SelectionBase> hot;
        /**
         * Starts as an empty list so setList can append without setup. setLeagueList replaces this
         * instance, and a later setList appends to the replacement.
         */
        private List<SelectionBase> leagueList = new ArrayList<>();
        /**
         * The grouped object as received, kept unchanged after setList has copied its groups into
         * leagueList.
         */
        private JSONObject list;

        /**
         * Returns the hot list as set; unlike leagueList, it is null until setHot runs.
         */
        public List<SelectionBase> getHot() {
            return hot;
        }

        public List<SelectionBase> getLeagueList() {
            return leagueList;
        }

        public JSONObject getList() {
            return list;
        }

        public void setHot(List<SelectionBase> hot) {
            this.hot = hot;
        }

        public void setLeagueList(List<SelectionBase> leagueList) {
            this.leagueList = leagueList;
        }

        /**
         * Stores the object, then flattens it into leagueList. Each call appends again, so calling
         * it twice with the same object lists every group twice. Keys other than "#" and the
         * single upper-case letters, such as "a" or "AB", are skipped.
         */
        public void setList(JSONObject list) {
            this.list = list;
            // Any exception stops the flattening at that point but keeps what was already
            // appended. For example, with groups "#", "A" and "B" where B's text fails to parse,
            // leagueList ends with the # header and items, the A header and items, and a B header
            // with no items, because each header is added before its parse runs.
            try {
                // A null object leaves leagueList untouched.
                if (list != null) {
                    if (list.containsKey("#")) {
                        // This header entry marks the start of the group in the flat list; its
                        // label is the key itself.
                        leagueList.add(new SelectionBase(true, "#"));
                        // getString gives the group's value as JSON text, which is parsed into
                        // SelectionBase entries appended right after the header, in the order the
                        // parser returns them.
                        leagueList.addAll(JsonUtil.parseArray(list.getString("#"), SelectionBase.class));
                    }

                    // Each letter block repeats the "#" pattern. The sequence of blocks, not the
                    // object's key order, sets the order of groups in leagueList.
                    if (list.containsKey("A")) {
                        leagueList.add(new SelectionBase(true, "A"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("A"), SelectionBase.class));
                    }
                    if (list.containsKey("B")) {
                        leagueList.add(new SelectionBase(true, "B"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("B"), SelectionBase.class));
                    }
                    if (list.containsKey("C")) {
                        leagueList.add(new SelectionBase(true, "C"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("C"), SelectionBase.class));
                    }
                    if (list.containsKey("D")) {
                        leagueList.add(new SelectionBase(true, "D"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("D"), SelectionBase.class));
                    }
                    if (list.containsKey("E")) {
                        leagueList.add(new SelectionBase(true, "E"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("E"), SelectionBase.class));
                    }
                    if (list.containsKey("F")) {
                        leagueList.add(new SelectionBase(true, "F"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("F"), SelectionBase.class));
                    }
                    if (list.containsKey("G")) {
                        leagueList.add(new SelectionBase(true, "G"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("G"), SelectionBase.class));
                    }
                    if (list.containsKey("H")) {
                        leagueList.add(new SelectionBase(true, "H"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("H"), SelectionBase.class));
                    }
                    if (list.containsKey("I")) {
                        leagueList.add(new SelectionBase(true, "I"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("I"), SelectionBase.class));
                    }
                    if (list.containsKey("J")) {
                        leagueList.add(new SelectionBase(true, "J"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("J"), SelectionBase.class));
                    }
                    if (list.containsKey("K")) {
                        leagueList.add(new SelectionBase(true, "K"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("K"), SelectionBase.class));
                    }
                    if (list.containsKey("L")) {
                        leagueList.add(new SelectionBase(true, "L"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("L"), SelectionBase.class));
                    }
                    if (list.containsKey("M")) {
                        leagueList.add(new SelectionBase(true, "M"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("M"), SelectionBase.class));
                    }
                    if (list.containsKey("N")) {
                        leagueList.add(new SelectionBase(true, "N"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("N"), SelectionBase.class));
                    }
                    if (list.containsKey("O")) {
                        leagueList.add(new SelectionBase(true, "O"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("O"), SelectionBase.class));
                    }
                    if (list.containsKey("P")) {
                        leagueList.add(new SelectionBase(true, "P"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("P"), SelectionBase.class));
                    }
                    if (list.containsKey("Q")) {
                        leagueList.add(new SelectionBase(true, "Q"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("Q"), SelectionBase.class));
                    }
                    if (list.containsKey("R")) {
                        leagueList.add(new SelectionBase(true, "R"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("R"), SelectionBase.class));
                    }
                    if (list.containsKey("S")) {
                        leagueList.add(new SelectionBase(true, "S"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("S"), SelectionBase.class));
                    }
                    if (list.containsKey("T")) {
                        leagueList.add(new SelectionBase(true, "T"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("T"), SelectionBase.class));
                    }
                    if (list.containsKey("U")) {
                        leagueList.add(new SelectionBase(true, "U"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("U"), SelectionBase.class));
                    }
                    if (list.containsKey("V")) {
                        leagueList.add(new SelectionBase(true, "V"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("V"), SelectionBase.class));
                    }
                    if (list.containsKey("W")) {
                        leagueList.add(new SelectionBase(true, "W"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("W"), SelectionBase.class));
                    }
                    if (list.containsKey("X")) {
                        leagueList.add(new SelectionBase(true, "X"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("X"), SelectionBase.class));
                    }
                    if (list.containsKey("Y")) {
                        leagueList.add(new SelectionBase(true, "Y"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("Y"), SelectionBase.class));
                    }
                    // Z is the last group checked, so nothing follows its entries in leagueList.
                    if (list.containsKey("Z")) {
                        leagueList.add(new SelectionBase(true, "Z"));
                        leagueList.addAll(JsonUtil.parseArray(list.getString("Z"), SelectionBase.class));
                    }
                }

            } catch (Exception ex) {
                // malformed groups are ignored
            }
        }
    }

}
