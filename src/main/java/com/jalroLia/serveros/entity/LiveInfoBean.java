/*
 * Plain card holder with accessors only and no logic, shared by several list screens, so one
 * instance may have only some fields filled and the rest left null or 0. The home and away sides
 * each have a logo, a name_zh, a team_zh and a score, and nothing here picks between name_zh and
 * team_zh. Times are ints rather than longs, and ad_type, jump_type, is_follow, state and
 * video_type are ints with no named constants in this class.
 */
package com.jalroLia.serveros.entity;

/**
 * A live-room or match card (home, replay, search and anchor lists).
 */
public class LiveInfoBean {

    /**
     * An unset value reads 0, the same as an explicit 0, so 0 cannot signal a missing field.
     */
    private int ad_type;
    /**
     * Home and away are stored as parallel fields rather than as a nested side object, so a field
     * added for one side needs its twin on the other to keep the pairs matched.
     */
    private String away_logo;
    private String away_name_zh;
    /**
     * Scores are ints while most other values are strings, so a card with no score reads 0, not
     * null.
     */
    private int away_score;
    private String away_team_zh;
    private String color;
    private String cover;
    private String face;
    private String home_logo;
    private String home_name_zh;
    private int home_score;
    private String home_team_zh;
    /**
     * id, member_id and tournament_id are strings, so they are compared with equals, not ==.
     */
    private String id;
    /**
     * An int, not a boolean; its accessors sit near the end of the class rather than in field
     * order.
     */
    private int is_follow;
    private int jump_type;
    /**
     * league_name and league_name_zh are separate fields with no fallback between them.
     */
    private String league_name;
    private String league_name_zh;
    /**
     * match_time_int and start_time_int are ints, unlike the long times in other types, so a value
     * above Integer.MAX_VALUE, such as a current time in milliseconds, cannot be held.
     */
    private int match_time_int;
    private String member_id;
    /**
     * nickname and username are both kept; nothing here falls back from one to the other when one
     * is null.
     */
    private String nickname;
    private int start_time_int;
    private int state;
    private String title;
    private String tournament_id;
    private String tournament_type;
    private String type;
    /**
     * url and video_url are separate fields; nothing here decides which one a card uses.
     */
    private String url;
    private String username;
    private int video_type;
    private String video_url;
    /**
     * A string, so it cannot be summed or sorted numerically without parsing first.
     */
    private String viewer;

    public int getAd_type() {
        return ad_type;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public String getAway_logo() {
        return away_logo;
    }

    public void setAway_logo(String away_logo) {
        this.away_logo = away_logo;
    }

    public String getAway_name_zh() {
        return away_name_zh;
    }

    public void setAway_name_zh(String away_name_zh) {
        this.away_name_zh = away_name_zh;
    }

    public int getAway_score() {
        return away_score;
    }

    public void setAway_score(int away_score) {
        this.away_score = away_score;
    }

    public String getAway_team_zh() {
        return away_team_zh;
    }

    public void setAway_team_zh(String away_team_zh) {
        this.away_team_zh = away_team_zh;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getHome_logo() {
        return home_logo;
    }

    public void setHome_logo(String home_logo) {
        this.home_logo = home_logo;
    }

    public String getHome_name_zh() {
        return home_name_zh;
    }

    public void setHome_name_zh(String home_name_zh) {
        this.home_name_zh = home_name_zh;
    }

    public int getHome_score() {
        return home_score;
    }

    public void setHome_score(int home_score) {
        this.home_score = home_score;
    }

    public String getHome_team_zh() {
        return home_team_zh;
    }

    public void setHome_team_zh(String home_team_zh) {
        this.home_team_zh = home_team_zh;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public String getLeague_name() {
        return league_name;
    }

    public void setLeague_name(String league_name) {
        this.league_name = league_name;
    }

    public String getLeague_name_zh() {
        return league_name_zh;
    }

    public void setLeague_name_zh(String league_name_zh) {
        this.league_name_zh = league_name_zh;
    }

    public int getMatch_time_int() {
        return match_time_int;
    }

    public void setMatch_time_int(int match_time_int) {
        this.match_time_int = match_time_int;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getStart_time_int() {
        return start_time_int;
    }

    public void setStart_time_int(int start_time_int) {
        this.start_time_int = start_time_int;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getVideo_type() {
        return video_type;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getViewer() {
        return viewer;
    }

    public void setViewer(String viewer) {
        this.viewer = viewer;
    }

}
