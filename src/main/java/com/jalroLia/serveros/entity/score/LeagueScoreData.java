package com.jalroLia.serveros.entity.score;

import com.alibaba.fastjson2.JSONObject;
import com.jalroLia.serveros.entity.BaseResData;

import common.json.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Response wrapper whose data is a LeagueEntity.
 */
public class LeagueScoreData extends BaseResData {

    private LeagueEntity data;

    public LeagueEntity getData() {
        return data;
    }

    public void setData(LeagueEntity data) {
        this.data = data;
    }

    /**
     * hot is taken as given. leagueList is built from the grouped object passed to setList.
     */
    public static class LeagueEntity {
        private List<SelectionBase> hot;
        /**
         * Created up front so setList can append to it. If setLeagueList runs after setList, it
         * replaces the list setList built.
         */
        private List<SelectionBase> leagueList = new ArrayList<>();
        private JSONObject list;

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
         * Keeps the raw object, then for each key "#", "A" to "Z" in that fixed order adds a
         * header item followed by that key's parsed entries. The output order comes from this
         * sequence, not from the key order in the object. For input {"B":[x],"A":[y,z]} the result
         * is [header A, y, z, header B, x]. Keys outside these 27 are ignored. Nothing is cleared
         * first, so a second call appends a second set of groups. A null list adds nothing.
         */
        public void setList(JSONObject list) {
            this.list = list;
            // The first exception stops the remaining keys, and everything added before it stays.
            // A parse failure in "C" leaves groups #, A and B, plus a "C" header with no entries.
            try {
                if (list != null) {
                    // "#" is checked before the letters, so its group comes first.
                    if (list.c("#")) {
                        leagueList.add(new SelectionBase(true, "#"));
                        // The header is added before its entries are parsed, so a failed parse
                        // still leaves that header in the list.
                        leagueList.addAll(JsonUtil.parseArray(list.t("#"), SelectionBase.class));
                    }

                    if (list.c("A")) {
                        leagueList.add(new SelectionBase(true, "A"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("A"), SelectionBase.class));
                    }
                    if (list.c("B")) {
                        leagueList.add(new SelectionBase(true, "B"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("B"), SelectionBase.class));
                    }
                    if (list.c("C")) {
                        leagueList.add(new SelectionBase(true, "C"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("C"), SelectionBase.class));
                    }
                    if (list.c("D")) {
                        leagueList.add(new SelectionBase(true, "D"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("D"), SelectionBase.class));
                    }
                    if (list.c("E")) {
                        leagueList.add(new SelectionBase(true, "E"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("E"), SelectionBase.class));
                    }
                    if (list.c("F")) {
                        leagueList.add(new SelectionBase(true, "F"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("F"), SelectionBase.class));
                    }
                    if (list.c("G")) {
                        leagueList.add(new SelectionBase(true, "G"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("G"), SelectionBase.class));
                    }
                    if (list.c("H")) {
                        leagueList.add(new SelectionBase(true, "H"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("H"), SelectionBase.class));
                    }
                    if (list.c("I")) {
                        leagueList.add(new SelectionBase(true, "I"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("I"), SelectionBase.class));
                    }
                    if (list.c("J")) {
                        leagueList.add(new SelectionBase(true, "J"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("J"), SelectionBase.class));
                    }
                    if (list.c("K")) {
                        leagueList.add(new SelectionBase(true, "K"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("K"), SelectionBase.class));
                    }
                    if (list.c("L")) {
                        leagueList.add(new SelectionBase(true, "L"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("L"), SelectionBase.class));
                    }
                    if (list.c("M")) {
                        leagueList.add(new SelectionBase(true, "M"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("M"), SelectionBase.class));
                    }
                    if (list.c("N")) {
                        leagueList.add(new SelectionBase(true, "N"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("N"), SelectionBase.class));
                    }
                    if (list.c("O")) {
                        leagueList.add(new SelectionBase(true, "O"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("O"), SelectionBase.class));
                    }
                    if (list.c("P")) {
                        leagueList.add(new SelectionBase(true, "P"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("P"), SelectionBase.class));
                    }
                    if (list.c("Q")) {
                        leagueList.add(new SelectionBase(true, "Q"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("Q"), SelectionBase.class));
                    }
                    if (list.c("R")) {
                        leagueList.add(new SelectionBase(true, "R"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("R"), SelectionBase.class));
                    }
                    if (list.c("S")) {
                        leagueList.add(new SelectionBase(true, "S"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("S"), SelectionBase.class));
                    }
                    if (list.c("T")) {
                        leagueList.add(new SelectionBase(true, "T"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("T"), SelectionBase.class));
                    }
                    if (list.c("U")) {
                        leagueList.add(new SelectionBase(true, "U"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("U"), SelectionBase.class));
                    }
                    if (list.c("V")) {
                        leagueList.add(new SelectionBase(true, "V"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("V"), SelectionBase.class));
                    }
                    if (list.c("W")) {
                        leagueList.add(new SelectionBase(true, "W"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("W"), SelectionBase.class));
                    }
                    if (list.c("X")) {
                        leagueList.add(new SelectionBase(true, "X"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("X"), SelectionBase.class));
                    }
                    if (list.c("Y")) {
                        leagueList.add(new SelectionBase(true, "Y"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("Y"), SelectionBase.class));
                    }
                    if (list.c("Z")) {
                        leagueList.add(new SelectionBase(true, "Z"));
                        leagueList.addAll(JsonUtil.parseArray(list.t("Z"), SelectionBase.class));
                    }
                }

            } catch (Exception ex) {
                // malformed groups are ignored
            }
        }
    }

}
