/*
 * Wraps a reply whose data is a QrData holding one qr_url string.
 */
package com.jalroLia.serveros.entity;

/**
 * Response with a QR code url.
 */
public class SingleData extends BaseResData {

    private SingleData.QrData data;

    public SingleData.QrData getData() {
        return data;
    }

    public void setData(SingleData.QrData data) {
        this.data = data;
    }

    public static class QrData {

        /**
         * The url is kept exactly as given, with no validation, and reads null until it is set.
         */
        private String qr_url;

        public String getQr_url() {
            return qr_url;
        }

        public void setQr_url(String qr_url) {
            this.qr_url = qr_url;
        }

    }

}
