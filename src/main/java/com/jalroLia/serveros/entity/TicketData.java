package com.jalroLia.serveros.entity;

/**
 * Response with a captcha picture and its key.
 */
public class TicketData extends BaseResData {

    private TicketData.Ticket data;

    public TicketData.Ticket getData() {
        return data;
    }

    public void setData(TicketData.Ticket data) {
        this.data = data;
    }

    public static class Ticket {

        private String img;
        private String key;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

    }

}
