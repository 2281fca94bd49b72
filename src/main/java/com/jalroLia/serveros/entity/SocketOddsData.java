/*
 * Holds one pushed odds update as four strings: the tournament and company it belongs to, a type,
 * and its payload in data.
 */
package com.jalroLia.serveros.entity;

/**
 * Odds update pushed over the match socket.
 */
public class SocketOddsData {

    private String tournament_id;
    private String company_id;
    private String type;
    /**
     * data stays a raw string that the bean never parses, so any structure inside it must be
     * decoded by the reader. It reads null until set.
     */
    private String data;

    public String getTournament_id() {
        return tournament_id;
    }

    public void setTournament_id(String tournament_id) {
        this.tournament_id = tournament_id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
