/*
 * Describes one knockout pairing between a home and an away team: ids, names, logos, rankings, a
 * wins count for each side, a group name, a match type and next team, plus the individual games as
 * BattleInfoBean entries. BattleInfoBean repeats the team ids, names and logos per game and adds
 * scores, times, state, league and tournament ids. The isAttach flag stands apart from the team
 * and game fields. Every member only stores or returns a field, so there is no call order and
 * unset values read as null, 0 or false.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * 淘汰赛赛程
 */
public class BattleMatchBean {

    /**
     * group_name and match_type are strings the bean never parses or checks.
     */
    private String group_name;
    private String away_team_id;
    private String away_name_zh;
    private String away_logo;
    /**
     * Rankings are strings, so sorting them as text puts "10" before "9"; parse them first for
     * numeric order.
     */
    private String home_team_ranking;
    private String next_team;
    /**
     * home_team_wins and away_team_wins are stored ints, separate from the match list; nothing
     * recomputes them from the game scores, so they can disagree with a count taken over getMatch.
     */
    private int home_team_wins;
    private String away_team_ranking;
    private String home_team_id;
    private String home_name_zh;
    private String home_logo;
    private int away_team_wins;
    private String match_type;
    /**
     * Holds the games of this pairing; stays null until set, and keeps whatever order the setter
     * received.
     */
    private List<BattleInfoBean> match;

    /**
     * Defaults to false; its accessors are isAttach and setAttach, which under JavaBean naming
     * describe a property called attach rather than isAttach.
     */
    private boolean isAttach;

    public String getAway_logo() {
        return away_logo;
    }

    public String getAway_name_zh() {
        return away_name_zh;
    }

    public String getAway_team_id() {
        return away_team_id;
    }

    public String getAway_team_ranking() {
        return away_team_ranking;
    }

    public int getAway_team_wins() {
        return away_team_wins;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getHome_logo() {
        return home_logo;
    }

    public String getHome_name_zh() {
        return home_name_zh;
    }

    public String getHome_team_id() {
        return home_team_id;
    }

    public String getHome_team_ranking() {
        return home_team_ranking;
    }

    public int getHome_team_wins() {
        return home_team_wins;
    }

    public List<BattleInfoBean> getMatch() {
        return match;
    }

    public String getMatch_type() {
        return match_type;
    }

    public String getNext_team() {
        return next_team;
    }

    public boolean isAttach() {
        return isAttach;
    }

    public void setAttach(boolean isAttach) {
        this.isAttach = isAttach;
    }

    public void setAway_logo(String away_logo) {
        this.away_logo = away_logo;
    }

    public void setAway_name_zh(String away_name_zh) {
        this.away_name_zh = away_name_zh;
    }

    public void setAway_team_id(String away_team_id) {
        this.away_team_id = away_team_id;
    }

    public void setAway_team_ranking(String away_team_ranking) {
        this.away_team_ranking = away_team_ranking;
    }

    public void setAway_team_wins(int away_team_wins) {
        this.away_team_wins = away_team_wins;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setHome_logo(String home_logo) {
        this.home_logo = home_logo;
    }

    public void setHome_name_zh(String home_name_zh) {
        this.home_name_zh = home_name_zh;
    }

    public void setHome_team_id(String home_team_id) {
        this.home_team_id = home_team_id;
    }

    public void setHome_team_ranking(String home_team_ranking) {
        this.home_team_ranking = home_team_ranking;
    }

    public void setHome_team_wins(int home_team_wins) {
        this.home_team_wins = home_team_wins;
    }

    public void setMatch(List<BattleInfoBean> match) {
        this.match = match;
    }

    public void setMatch_type(String match_type) {
        this.match_type = match_type;
    }

    public void setNext_team(String next_team) {
        this.next_team = next_team;
    }

    /**
     * One game inside a pairing, carrying its own copy of team ids, names and logos, so a game
     * holds enough to be shown without its parent BattleMatchBean.
     */
    public static class BattleInfoBean {
        /**
         * state is an int defaulting to 0, so an unset state cannot be told apart from a state of
         * 0.
         */
        private int state;
        private String away_team_id;
        /**
         * Scores come in three forms: int home_score and away_score, int home_score_dian and
         * away_score_dian, and string home_score_old and away_score_old; the bean keeps all three
         * side by side and never relates or converts them.
         */
        private int away_score;
        private int home_score;
        private int away_score_dian;
        /**
         * match_time_int and start_time_int are ints while on_time is a string; the bean does no
         * conversion between them.
         */
        private int match_time_int;
        private String explain2;
        private String away_score_old;
        private String home_team_id;
        private String home_score_old;
        private String league_id;
        /**
         * tournament_id is a long while league_id and the team ids are strings, so comparing ids
         * of different kinds needs an explicit conversion.
         */
        private long tournament_id;
        private int home_score_dian;
        private String typeName;// 赛制

        private String away_name_zh;
        private String away_logo;
        private String home_name_zh;
        private String home_logo;
        /**
         * next_team also exists on the parent pairing; the two are set separately and nothing
         * keeps them equal.
         */
        private String next_team;

        private int start_time_int;//开始时间
        private String league_name_zh;
        private String on_time;

        public String getAway_logo() {
            return away_logo;
        }

        public String getAway_name_zh() {
            return away_name_zh;
        }

        public int getAway_score() {
            return away_score;
        }

        public int getAway_score_dian() {
            return away_score_dian;
        }

        public String getAway_score_old() {
            return away_score_old;
        }

        public String getAway_team_id() {
            return away_team_id;
        }

        public String getExplain2() {
            return explain2;
        }

        public String getHome_logo() {
            return home_logo;
        }

        public String getHome_name_zh() {
            return home_name_zh;
        }

        public int getHome_score() {
            return home_score;
        }

        public int getHome_score_dian() {
            return home_score_dian;
        }

        public String getHome_score_old() {
            return home_score_old;
        }

        public String getHome_team_id() {
            return home_team_id;
        }

        public String getLeague_id() {
            return league_id;
        }

        public String getLeague_name_zh() {
            return league_name_zh;
        }

        public int getMatch_time_int() {
            return match_time_int;
        }

        public String getNext_team() {
            return next_team;
        }

        public String getOn_time() {
            return on_time;
        }

        public int getStart_time_int() {
            return start_time_int;
        }

        public int getState() {
            return state;
        }

        public long getTournament_id() {
            return tournament_id;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setAway_logo(String away_logo) {
            this.away_logo = away_logo;
        }

        public void setAway_name_zh(String away_name_zh) {
            this.away_name_zh = away_name_zh;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        public void setAway_score_dian(int away_score_dian) {
            this.away_score_dian = away_score_dian;
        }

        public void setAway_score_old(String away_score_old) {
            this.away_score_old = away_score_old;
        }

        public void setAway_team_id(String away_team_id) {
            this.away_team_id = away_team_id;
        }

        public void setExplain2(String explain2) {
            this.explain2 = explain2;
        }

        public void setHome_logo(String home_logo) {
            this.home_logo = home_logo;
        }

        public void setHome_name_zh(String home_name_zh) {
            this.home_name_zh = home_name_zh;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public void setHome_score_dian(int home_score_dian) {
            this.home_score_dian = home_score_dian;
        }

        public void setHome_score_old(String home_score_old) {
            this.home_score_old = home_score_old;
        }

        public void setHome_team_id(String home_team_id) {
            this.home_team_id = home_team_id;
        }

        public void setLeague_id(String league_id) {
            this.league_id = league_id;
        }

        public void setLeague_name_zh(String league_name_zh) {
            this.league_name_zh = league_name_zh;
        }

        public void setMatch_time_int(int match_time_int) {
            this.match_time_int = match_time_int;
        }

        public void setNext_team(String next_team) {
            this.next_team = next_team;
        }

        public void setOn_time(String on_time) {
            this.on_time = on_time;
        }

        public void setStart_time_int(int start_time_int) {
            this.start_time_int = start_time_int;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTournament_id(long tournament_id) {
            this.tournament_id = tournament_id;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
    }
}
