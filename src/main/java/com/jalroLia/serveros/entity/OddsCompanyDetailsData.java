/*
 * Adds a company list to the code and msg envelope of BaseResData, under the name company rather
 * than the data used by the sibling responses. Each OddsCompanyTitleBean carries string summary
 * fields and its own list of GameIndexDetailBean rows, giving two levels: companies, then rows per
 * company. Both lists are null until set.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * Response with the odds of one company.
 */
public class OddsCompanyDetailsData extends BaseResData {

    /**
     * Read through getCompany(), not getData(), unlike the other responses in this package.
     */
    private List<OddsCompanyDetailsData.OddsCompanyTitleBean> company;

    public List<OddsCompanyDetailsData.OddsCompanyTitleBean> getCompany() {
        return company;
    }

    public void setCompany(List<OddsCompanyDetailsData.OddsCompanyTitleBean> company) {
        this.company = company;
    }

    public static class OddsCompanyTitleBean {

        private String company_id;
        /**
         * A string here but an int in the nested GameIndexDetailBean rows, so the two cannot be
         * compared without converting.
         */
        private String change_time;
        /**
         * handicap, score, small_score and title repeat field names found in each
         * GameIndexDetailBean row; nothing here fills them from the rows.
         */
        private String handicap;
        private String score;
        private String small_score;
        private String title;
        /** Index rows of this company. */
        private List<GameIndexDetailBean> data;

        public List<GameIndexDetailBean> getData() {
            return data;
        }

        public void setData(List<GameIndexDetailBean> data) {
            this.data = data;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }

        public String getChange_time() {
            return change_time;
        }

        public void setChange_time(String change_time) {
            this.change_time = change_time;
        }

        public String getHandicap() {
            return handicap;
        }

        public void setHandicap(String handicap) {
            this.handicap = handicap;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getSmall_score() {
            return small_score;
        }

        public void setSmall_score(String small_score) {
            this.small_score = small_score;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

}
