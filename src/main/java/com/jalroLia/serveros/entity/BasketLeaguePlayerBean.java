/*
 * Holds one basketball player's statistics line, read through fastjson2: counts such as score,
 * fouls, shots and hits sit in int fields, while location, photo, playtime, player and number are
 * strings. Getters and setters only copy fields, so the bean does no arithmetic, and any number
 * never set stays 0.
 */
package com.jalroLia.serveros.entity;

import com.alibaba.fastjson2.annotation.JSONField;

public class BasketLeaguePlayerBean {

    /**
     * id is a separate field from playerID; both are ints defaulting to 0.
     */
    private int id;
    private int score;
    private int cover;
    private int attack;
    private int misplay;
    private String location;
    private int threemin;
    private int rob;
    private int defend;
    private String photo;
    /**
     * Several counts come as a base field and a _hit field (shoot and shoot_hit, threemin and
     * threemin_hit, punishball and punishball_hit); no setter checks that a _hit value stays
     * within its partner. Dividing them as ints truncates, so 5 / 10 gives 0; cast to double
     * first, and guard the case where the base value is 0.
     */
    private int shoot;
    /**
     * tournament_id and team_type are ints; an unset value reads as 0, the same as a real 0.
     */
    private int tournament_id;
    private int team_type;
    /**
     * playtime is a string, not a count, so it needs parsing before summing across players.
     */
    private String playtime;
    private int helpattack;
    private String player;
    /**
     * fastjson2 maps the JSON key player_id onto this field; without the annotation the property
     * takes the playerID name from the getter, so a player_id key would not bind and the value
     * would stay 0.
     */
    @JSONField(name = "player_id")
    private int playerID;
    private int threemin_hit;
    /**
     * number is kept as a string, so comparing or sorting shirt numbers numerically needs parsing.
     */
    private String number;
    private int type;
    private int foul;
    private int punishball_hit;
    private int punishball;
    private int shoot_hit;

    public int getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public int getCover() {
        return cover;
    }

    public int getAttack() {
        return attack;
    }

    public int getMisplay() {
        return misplay;
    }

    public String getLocation() {
        return location;
    }

    public int getThreemin() {
        return threemin;
    }

    public int getRob() {
        return rob;
    }

    public int getDefend() {
        return defend;
    }

    public String getPhoto() {
        return photo;
    }

    public int getShoot() {
        return shoot;
    }

    public int getTournament_id() {
        return tournament_id;
    }

    public int getTeam_type() {
        return team_type;
    }

    public String getPlaytime() {
        return playtime;
    }

    public int getHelpattack() {
        return helpattack;
    }

    public String getPlayer() {
        return player;
    }

    public int getPlayerID() {
        return playerID;
    }

    public int getThreemin_hit() {
        return threemin_hit;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public int getFoul() {
        return foul;
    }

    public int getPunishball_hit() {
        return punishball_hit;
    }

    public int getPunishball() {
        return punishball;
    }

    public int getShoot_hit() {
        return shoot_hit;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }

    public void setMisplay(int misplay) {
        this.misplay = misplay;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setThreemin(int threemin) {
        this.threemin = threemin;
    }

    public void setRob(int rob) {
        this.rob = rob;
    }

    public void setDefend(int defend) {
        this.defend = defend;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setShoot(int shoot) {
        this.shoot = shoot;
    }

    public void setTournament_id(int tournament_id) {
        this.tournament_id = tournament_id;
    }

    public void setTeam_type(int team_type) {
        this.team_type = team_type;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public void setHelpattack(int helpattack) {
        this.helpattack = helpattack;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public void setPlayerID(int playerID) {
        this.playerID = playerID;
    }

    public void setThreemin_hit(int threemin_hit) {
        this.threemin_hit = threemin_hit;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFoul(int foul) {
        this.foul = foul;
    }

    public void setPunishball_hit(int punishball_hit) {
        this.punishball_hit = punishball_hit;
    }

    public void setPunishball(int punishball) {
        this.punishball = punishball;
    }

    public void setShoot_hit(int shoot_hit) {
        this.shoot_hit = shoot_hit;
    }
}
