/*
 * Holds one player's league statistics as a mutable bean. It has thirteen int counters and three
 * Strings for the player's name and logos, plus whatever BaseTitleData adds. Every member is a
 * plain getter and setter pair with no checks, so values are stored exactly as given, negative
 * ones included.
 */
package com.jalroLia.serveros.entity.league;

import com.jalroLia.serveros.entity.BaseTitleData;

/**
 * Player statistics row.
 */
public class LeagueMemberData extends BaseTitleData {

    /**
     * Each int counter starts at 0 and stays 0 until its setter runs, so a counter that was never
     * set reads the same as a real zero.
     */
    private int assist;
    private int clearance;
    private int fouls;
    private int goals;
    private int interception;
    /**
     * Accessor names copy the field names with the underscores kept, as in getKey_pass and
     * setKey_pass, so renaming a field means renaming both of its accessors with it.
     */
    private int key_pass;
    private int offsides;
    private int pass_suc;
    /**
     * penalty_goals is stored apart from goals; nothing here adds one to the other or checks that
     * it is the smaller of the two.
     */
    private int penalty_goals;
    /**
     * The three String fields start as null, so readers of an unset row must allow for null rather
     * than an empty string.
     */
    private String player_logo;
    private String player_name;
    private int red;
    private int shots;
    /**
     * shots_target and shots are set independently; nothing keeps shots_target at or below shots.
     */
    private int shots_target;
    private String team_logo;
    /**
     * total_pass and pass_suc are likewise set separately, so any division by total_pass must
     * guard against it being 0.
     */
    private int total_pass;

    public int getAssist() {
        return assist;
    }

    public void setAssist(int assist) {
        this.assist = assist;
    }

    public int getClearance() {
        return clearance;
    }

    public void setClearance(int clearance) {
        this.clearance = clearance;
    }

    public int getFouls() {
        return fouls;
    }

    public void setFouls(int fouls) {
        this.fouls = fouls;
    }

    public int getGoals() {
        return goals;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }

    public int getInterception() {
        return interception;
    }

    public void setInterception(int interception) {
        this.interception = interception;
    }

    public int getKey_pass() {
        return key_pass;
    }

    public void setKey_pass(int key_pass) {
        this.key_pass = key_pass;
    }

    public int getOffsides() {
        return offsides;
    }

    public void setOffsides(int offsides) {
        this.offsides = offsides;
    }

    public int getPass_suc() {
        return pass_suc;
    }

    public void setPass_suc(int pass_suc) {
        this.pass_suc = pass_suc;
    }

    public int getPenalty_goals() {
        return penalty_goals;
    }

    public void setPenalty_goals(int penalty_goals) {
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

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getShots() {
        return shots;
    }

    public void setShots(int shots) {
        this.shots = shots;
    }

    public int getShots_target() {
        return shots_target;
    }

    public void setShots_target(int shots_target) {
        this.shots_target = shots_target;
    }

    public String getTeam_logo() {
        return team_logo;
    }

    public void setTeam_logo(String team_logo) {
        this.team_logo = team_logo;
    }

    public int getTotal_pass() {
        return total_pass;
    }

    public void setTotal_pass(int total_pass) {
        this.total_pass = total_pass;
    }

}
