/*
 * Wraps the odds part of a reply: the data field holds one OddsBean, whose three lists group
 * GameIndexDetailBean entries under asia, bs and eu. Callers read getData() and then take the list
 * for the market they want.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * Response with the asian, big/small and european odds of a match.
 */
public class OddsData extends BaseResData {

    /**
     * Stays null until setData is called, so callers must check it before reaching the lists.
     */
    private OddsData.OddsBean data;

    public OddsData.OddsBean getData() {
        return data;
    }

    public void setData(OddsData.OddsBean data) {
        this.data = data;
    }

    public static class OddsBean {

        /**
         * Each list is stored and returned as the same reference, with no copy or sort. A list
         * that was never set reads as null, not empty.
         */
        private List<GameIndexDetailBean> asia;
        private List<GameIndexDetailBean> bs;
        private List<GameIndexDetailBean> eu;

        public List<GameIndexDetailBean> getAsia() {
            return asia;
        }

        public void setAsia(List<GameIndexDetailBean> asia) {
            this.asia = asia;
        }

        public List<GameIndexDetailBean> getBs() {
            return bs;
        }

        public void setBs(List<GameIndexDetailBean> bs) {
            this.bs = bs;
        }

        public List<GameIndexDetailBean> getEu() {
            return eu;
        }

        public void setEu(List<GameIndexDetailBean> eu) {
            this.eu = eu;
        }

    }

}
