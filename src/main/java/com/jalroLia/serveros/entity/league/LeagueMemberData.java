package com.jalroLia.serveros.entity.league;

import com.jalroLia.serveros.entity.BaseTitleData;

/**
 * Player statistics row.
 */
public class LeagueMemberData extends BaseTitleData {

    private String assist;
    private String clearance;
    private String fouls;
    private String goals;
    private String interception;
    private String key_pass;
    private String offsides;
    private String pass_suc;
    private String penalty_goals;
    private String player_logo;
    private String player_name;
    private String red;
    private String shots;
    private String shots_target;
    private String team_logo;
    private String total_pass;

    public String getAssist() {
        return assist;
    }

    public void setAssist(String assist) {
        this.assist = assist;
    }

    public String getClearance() {
        return clearance;
    }

    public void setClearance(String clearance) {
        this.clearance = clearance;
    }

    public String getFouls() {
        return fouls;
    }

    public void setFouls(String fouls) {
        this.fouls = fouls;
    }

    public String getGoals() {
        return goals;
    }

    public void setGoals(String goals) {
        this.goals = goals;
    }

    public String getInterception() {
        return interception;
    }

    public void setInterception(String interception) {
        this.interception = interception;
    }

    public String getKey_pass() {
        return key_pass;
    }

    public void setKey_pass(String key_pass) {
        this.key_pass = key_pass;
    }

    public String getOffsides() {
        return offsides;
    }

    public void setOffsides(String offsides) {
        this.offsides = offsides;
    }

    public String getPass_suc() {
        return pass_suc;
    }

    public void setPass_suc(String pass_suc) {
        this.pass_suc = pass_suc;
    }

    public String getPenalty_goals() {
        return penalty_goals;
    }

    public void setPenalty_goals(String penalty_goals) {
        this.penalty_goals = penalty_goals;
    }

    public String getPlayer_logo() {
        return player_logo;
    }

    public void setPlayer_logo(String player_logo) {
        this.player_logo = player_logo;
    }

    public String getPlayer_name() {
        return player_name;
    }

    public void setPlayer_name(String player_name) {
        this.player_name = player_name;
    }

    public String getRed() {
        return red;
    }

    public void setRed(String red) {
        this.red = red;
    }

    public String getShots() {
        return shots;
    }

    public void setShots(String shots) {
        this.shots = shots;
    }

    public String getShots_target() {
        return shots_target;
    }

    public void setShots_target(String shots_target) {
        this.shots_target = shots_target;
    }

    public String getTeam_logo() {
        return team_logo;
    }

    public void setTeam_logo(String team_logo) {
        this.team_logo = team_logo;
    }

    public String getTotal_pass() {
        return total_pass;
    }

    public void setTotal_pass(String total_pass) {
        this.total_pass = total_pass;
    }

}
