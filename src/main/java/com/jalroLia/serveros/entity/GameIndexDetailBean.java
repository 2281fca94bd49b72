/*
 * Plain holder for one company's index row with accessors only. The row keeps init_ and now_ forms
 * of handicap, score and small_score beside plain handicap, score and small_score, all as strings,
 * so any comparison or arithmetic needs parsing first. It is used on its own in GameOddsData and
 * nested in OddsCompanyTitleBean, so changing a field affects both responses.
 */
package com.jalroLia.serveros.entity;

/**
 * One odds index row of a match, per company.
 */
public class GameIndexDetailBean {

    /**
     * An int, while BallOddSData and OddsCompanyTitleBean hold change_time as a string; code
     * moving values between them must convert.
     */
    private int change_time;
    private String company;
    /**
     * Kept as a string beside company and company_name, which are separate fields; nothing here
     * ties the three together.
     */
    private String company_id;
    private String company_name;
    /**
     * game_count and cover are ints that stay 0 when never set, so a 0 cannot be told apart from a
     * missing value.
     */
    private int game_count;
    private int cover;
    /**
     * handicap, score and small_score repeat under init_ and now_ prefixes; this class copies none
     * of them from another, so each must be set on its own.
     */
    private String handicap;
    private String init_handicap;
    private String init_score;
    private String init_small_score;
    private String now_handicap;
    private String now_score;
    private String now_small_score;
    private String score;
    private String small_score;
    private String title;
    private String type;

    public int getChange_time() {
        return change_time;
    }

    public void setChange_time(int change_time) {
        this.change_time = change_time;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public int getGame_count() {
        return game_count;
    }

    public void setGame_count(int game_count) {
        this.game_count = game_count;
    }

    public int getCover() {
        return cover;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }

    public String getHandicap() {
        return handicap;
    }

    public void setHandicap(String handicap) {
        this.handicap = handicap;
    }

    public String getInit_handicap() {
        return init_handicap;
    }

    public void setInit_handicap(String init_handicap) {
        this.init_handicap = init_handicap;
    }

    public String getInit_score() {
        return init_score;
    }

    public void setInit_score(String init_score) {
        this.init_score = init_score;
    }

    public String getInit_small_score() {
        return init_small_score;
    }

    public void setInit_small_score(String init_small_score) {
        this.init_small_score = init_small_score;
    }

    public String getNow_handicap() {
        return now_handicap;
    }

    public void setNow_handicap(String now_handicap) {
        this.now_handicap = now_handicap;
    }

    public String getNow_score() {
        return now_score;
    }

    public void setNow_score(String now_score) {
        this.now_score = now_score;
    }

    public String getNow_small_score() {
        return now_small_score;
    }

    public void setNow_small_score(String now_small_score) {
        this.now_small_score = now_small_score;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSmall_score() {
        return small_score;
    }

    public void setSmall_score(String small_score) {
        this.small_score = small_score;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
