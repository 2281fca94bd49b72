/*
 * Wraps the reply of the odds-record call: the data field carries one OddsDetails, which holds two
 * lists, company and data, both of BallOddSData.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * Response of getoddsrecord: companies and their odds records.
 */
public class OddsDetailsData extends BaseResData {

    private OddsDetailsData.OddsDetails data;

    public OddsDetailsData.OddsDetails getData() {
        return data;
    }

    public void setData(OddsDetailsData.OddsDetails data) {
        this.data = data;
    }

    public static class OddsDetails {

        /**
         * The two lists share one element type, and the bean keeps no index or link between them.
         * Each list is returned by reference and reads null if it was never set.
         */
        private List<BallOddSData> company;
        private List<BallOddSData> data;

        public List<BallOddSData> getCompany() {
            return company;
        }

        public void setCompany(List<BallOddSData> company) {
            this.company = company;
        }

        public List<BallOddSData> getData() {
            return data;
        }

        public void setData(List<BallOddSData> data) {
            this.data = data;
        }

    }

}
