/*
 * Three string fields with plain accessors. Every value, ids included, is kept as text, and none
 * is parsed or checked.
 */
package com.jalroLia.serveros.entity;

/**
 * Live room of a user in search results.
 */
public class SearchUserLiveBean {

    /**
     * tournament_id is a String here, while LeagueData.TournamentEntity keeps its tournament_id as
     * a long, so comparing the two needs a conversion.
     */
    private String tournament_id;
    private String tournament_type;
    private String url;

    public String getTournament_id() {
        return tournament_id;
    }

    public void setTournament_id(String tournament_id) {
        this.tournament_id = tournament_id;
    }

    public String getTournament_type() {
        return tournament_type;
    }

    public void setTournament_type(String tournament_type) {
        this.tournament_type = tournament_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
