/*
 * Models a match-list response: data holds a LiveList, which pairs match_list, a list of
 * LiveMatchEntity groups, with date_list, an ArrayList of LiveTimeData. Each LiveMatchEntity holds
 * a date String, a week String and the LiveBean rows under it. Each LiveBean carries one match's
 * ids, names, state and counts, plus a TVUser list. All members are plain accessors with no
 * checks, and lists are stored as passed, never copied, staying null until set.
 */
package com.jalroLia.serveros.entity.live;

import com.jalroLia.serveros.entity.BaseResData;
import java.util.ArrayList;
import java.util.List;

/**
 * Match list response (get_match_lists).
 */
public class LiveListData extends BaseResData {

    private LiveListData.LiveList data;

    public LiveListData.LiveList getData() {
        return data;
    }

    public void setData(LiveListData.LiveList data) {
        this.data = data;
    }

    public static class LiveList {

        private List<LiveListData.LiveMatchEntity> match_list;
        /**
         * date_list is typed ArrayList rather than List, so setDate_list accepts only an
         * ArrayList, unlike setMatch_list.
         */
        private ArrayList<LiveTimeData> date_list;

        public List<LiveListData.LiveMatchEntity> getMatch_list() {
            return match_list;
        }

        public void setMatch_list(List<LiveListData.LiveMatchEntity> match_list) {
            this.match_list = match_list;
        }

        public ArrayList<LiveTimeData> getDate_list() {
            return date_list;
        }

        public void setDate_list(ArrayList<LiveTimeData> date_list) {
            this.date_list = date_list;
        }

    }

    /**
     * LiveMatchEntity can be built empty and filled by its setters, or built directly with a date
     * and its rows.
     */
    public static class LiveMatchEntity {

        public LiveMatchEntity() {
        }

        /**
         * Sets only date and list; week stays null until setWeek, so code that builds groups this
         * way must set week itself if anything reads it.
         */
        public LiveMatchEntity(String date, List<LiveListData.LiveBean> list) {
            this.date = date;
            this.list = list;
        }

        private String date;
        private String week;
        private List<LiveListData.LiveBean> list;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public List<LiveListData.LiveBean> getList() {
            return list;
        }

        public void setList(List<LiveListData.LiveBean> list) {
            this.list = list;
        }

    }

    /**
     * The ids tournament_id, tournament_type and league_id are Strings, so they must be compared
     * with equals, not ==.
     */
    public static class LiveBean {

        private String tournament_id;
        private String tournament_type;
        private String league_id;
        private String league_name_zh;
        private String home_team_zh;
        private String away_team_zh;
        /**
         * is_hot and state are ints that read 0 when they were never set.
         */
        private int is_hot;
        private int state;
        /**
         * on_time is kept as a String; nothing here parses it or checks its format.
         */
        private String on_time;
        private String explain;
        /**
         * The home and away scores, reds, yellows and corners are eight independent ints with no
         * range check; any left unset reads as 0.
         */
        private int home_score;
        private int away_score;
        private int home_red;
        private int away_red;
        private int home_yellow;
        private int away_yellow;
        private int home_corner;
        private int away_corner;
        /**
         * users is null until setUsers, so a caller that iterates it must allow for that.
         */
        private List<TVUser> users;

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

        public String getLeague_id() {
            return league_id;
        }

        public void setLeague_id(String league_id) {
            this.league_id = league_id;
        }

        public String getLeague_name_zh() {
            return league_name_zh;
        }

        public void setLeague_name_zh(String league_name_zh) {
            this.league_name_zh = league_name_zh;
        }

        public String getHome_team_zh() {
            return home_team_zh;
        }

        public void setHome_team_zh(String home_team_zh) {
            this.home_team_zh = home_team_zh;
        }

        public String getAway_team_zh() {
            return away_team_zh;
        }

        public void setAway_team_zh(String away_team_zh) {
            this.away_team_zh = away_team_zh;
        }

        public int getIs_hot() {
            return is_hot;
        }

        public void setIs_hot(int is_hot) {
            this.is_hot = is_hot;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getOn_time() {
            return on_time;
        }

        public void setOn_time(String on_time) {
            this.on_time = on_time;
        }

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public int getHome_score() {
            return home_score;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public int getAway_score() {
            return away_score;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        public int getHome_red() {
            return home_red;
        }

        public void setHome_red(int home_red) {
            this.home_red = home_red;
        }

        public int getAway_red() {
            return away_red;
        }

        public void setAway_red(int away_red) {
            this.away_red = away_red;
        }

        public int getHome_yellow() {
            return home_yellow;
        }

        public void setHome_yellow(int home_yellow) {
            this.home_yellow = home_yellow;
        }

        public int getAway_yellow() {
            return away_yellow;
        }

        public void setAway_yellow(int away_yellow) {
            this.away_yellow = away_yellow;
        }

        public int getHome_corner() {
            return home_corner;
        }

        public void setHome_corner(int home_corner) {
            this.home_corner = home_corner;
        }

        public int getAway_corner() {
            return away_corner;
        }

        public void setAway_corner(int away_corner) {
            this.away_corner = away_corner;
        }

        public List<TVUser> getUsers() {
            return users;
        }

        public void setUsers(List<TVUser> users) {
            this.users = users;
        }

    }

}
