/*
 * Models a basketball technical statistics reply: code and msg beside a DataDTO that splits
 * players into guest and home lists, each split again into reserve and firstround lists of
 * BasketLeaguePlayerBean. Unlike the response classes beside it, it declares its own code and msg
 * instead of extending BaseResData.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

public class BasketTechStatisticsData {

    private int code;
    private String msg;
    private DataDTO data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataDTO getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * Both sides stay null until set, and so may each inner list, so every level needs a null
     * check before iterating.
     */
    public static class DataDTO {

        private GuestplayerlistDTO guestplayerlist;
        private HomeplayerlistDTO homeplayerlist;

        public GuestplayerlistDTO getGuestplayerlist() {
        return guestplayerlist;
    }

        public HomeplayerlistDTO getHomeplayerlist() {
        return homeplayerlist;
    }

        public void setGuestplayerlist(GuestplayerlistDTO guestplayerlist) {
        this.guestplayerlist = guestplayerlist;
    }

        public void setHomeplayerlist(HomeplayerlistDTO homeplayerlist) {
        this.homeplayerlist = homeplayerlist;
    }

        /**
         * GuestplayerlistDTO and HomeplayerlistDTO have identical fields but are separate types,
         * so one cannot be passed where the other is expected; code meant for both sides has to
         * take the reserve and firstround lists themselves.
         */
        public static class GuestplayerlistDTO {
            private List<BasketLeaguePlayerBean> reserve;
            private List<BasketLeaguePlayerBean> firstround;

            public List<BasketLeaguePlayerBean> getReserve() {
            return reserve;
        }

            public List<BasketLeaguePlayerBean> getFirstround() {
            return firstround;
        }

            public void setReserve(List<BasketLeaguePlayerBean> reserve) {
            this.reserve = reserve;
        }

            public void setFirstround(List<BasketLeaguePlayerBean> firstround) {
            this.firstround = firstround;
        }

        }

        public static class HomeplayerlistDTO {
            private List<BasketLeaguePlayerBean> reserve;
            private List<BasketLeaguePlayerBean> firstround;

            public List<BasketLeaguePlayerBean> getReserve() {
            return reserve;
        }

            public List<BasketLeaguePlayerBean> getFirstround() {
            return firstround;
        }

            public void setReserve(List<BasketLeaguePlayerBean> reserve) {
            this.reserve = reserve;
        }

            public void setFirstround(List<BasketLeaguePlayerBean> firstround) {
            this.firstround = firstround;
        }

        }
    }
}
