/*
 * Wraps a reply whose data is a Ticket holding a single ticket string.
 */
package com.jalroLia.serveros.entity;

/**
 * Response of captcha_ticket: the ticket a passed captcha earns.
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

        /**
         * The ticket is stored exactly as given and reads null until it is set. The bean neither
         * checks it nor tracks its age.
         */
        private String ticket;

        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

    }

}
