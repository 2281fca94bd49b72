/*
 * Wraps a reply whose data is a PcConfig holding one int setting, auto_login.
 */
package com.jalroLia.serveros.entity;

/**
 * Response with the PC login settings.
 */
public class PcConfigData extends BaseResData {

    private PcConfigData.PcConfig data;

    public PcConfigData.PcConfig getData() {
        return data;
    }

    public void setData(PcConfigData.PcConfig data) {
        this.data = data;
    }

    public static class PcConfig {

        /**
         * Held as an int rather than a boolean. A value that was never set reads as 0, the same as
         * an explicit 0.
         */
        private int auto_login;

        public int getAuto_login() {
            return auto_login;
        }

        public void setAuto_login(int auto_login) {
            this.auto_login = auto_login;
        }

    }

}
