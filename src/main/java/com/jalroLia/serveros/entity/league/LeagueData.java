/*
 * Holds a league's ranking payload: an int cate, the is_rank flag, and two lists, stand of
 * LeagueEntity rows and match of TournamentEntity rows. Nothing ties the flag to the lists; both
 * are independent fields, so a reader should check is_rank and still guard the chosen list against
 * null. LeagueEntity extends BaseTitleData and adds one team's table row, while TournamentEntity
 * holds one match with both sides' names, logos and scores. Every member is a plain accessor, and
 * no value is derived from another.
 */
package com.jalroLia.serveros.entity.league;

import java.util.List;

/**
 * Ranking payload of a league: standings (stand) when is_rank is 1, else the matches.
 */
public class LeagueData {

    /**
     * cate is stored as received, and no member here reads it.
     */
    private int cate;
    /**
     * An int, not a boolean. An unset value reads as 0, so a missing flag cannot be told from an
     * explicit 0.
     */
    private int is_rank;
    /**
     * Both lists are held and returned by reference, and either one may be null whatever is_rank
     * says, since this class fills neither.
     */
    private List<LeagueData.LeagueEntity> stand;
    private List<LeagueData.TournamentEntity> match;

    public int getCate() {
        return cate;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public int getIs_rank() {
        return is_rank;
    }

    public void setIs_rank(int is_rank) {
        this.is_rank = is_rank;
    }

    public List<LeagueData.LeagueEntity> getStand() {
        return stand;
    }

    public void setStand(List<LeagueData.LeagueEntity> stand) {
        this.stand = stand;
    }

    public List<LeagueData.TournamentEntity> getMatch() {
        return match;
    }

    public void setMatch(List<LeagueData.TournamentEntity> match) {
        this.match = match;
    }

    /**
     * All of the row's own fields are ints or strings with no checks, so any int reads 0 and any
     * string reads null when it was never set.
     */
    public static class LeagueEntity extends com.jalroLia.serveros.entity.BaseTitleData {

        /**
         * Several name fields (alliance_name, group_name, league_group_name, grade_league_name and
         * round_name) are kept side by side. The bean prefers none of them, so the caller chooses
         * which one to show.
         */
        private String alliance_name;
        /**
         * color and grade_color stay plain strings and are never parsed into color values here.
         */
        private String color;
        /**
         * The counts are independent ints, and nothing checks that win_count + draw_count +
         * lose_count equals total_count. A row set to 10 total with 6 wins, 2 draws and 2 losses
         * is held exactly as set, and so is a row whose parts do not add up.
         */
        private int draw_count;
        /**
         * get_score and lose_score are stored separately. The class derives no difference or ratio
         * from them, so the reader must compute any such value.
         */
        private int get_score;
        private String grade_color;
        private String grade_league_name;
        private String group_name;
        /**
         * integral is stored as given and is not computed from the win, draw or loss counts.
         */
        private int integral;
        private int is_promoted;
        private String league_group_name;
        private int lose_count;
        private int lose_score;
        /**
         * ranking is taken as given, and the stand list is never sorted by it, so list order and
         * ranking can disagree.
         */
        private int ranking;
        private String round_name;
        private int state;
        private String team_logo;
        private String team_name;
        private int total_count;
        private int win_count;
        /**
         * win_rate is a String, not a number, and is never recomputed from win_count and
         * total_count. For 6 wins in 10 games, this field holds whatever text was set, not a
         * derived 0.6.
         */
        private String win_rate;

        public String getAlliance_name() {
            return alliance_name;
        }

        public void setAlliance_name(String alliance_name) {
            this.alliance_name = alliance_name;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getDraw_count() {
            return draw_count;
        }

        public void setDraw_count(int draw_count) {
            this.draw_count = draw_count;
        }

        public int getGet_score() {
            return get_score;
        }

        public void setGet_score(int get_score) {
            this.get_score = get_score;
        }

        public String getGrade_color() {
            return grade_color;
        }

        public void setGrade_color(String grade_color) {
            this.grade_color = grade_color;
        }

        public String getGrade_league_name() {
            return grade_league_name;
        }

        public void setGrade_league_name(String grade_league_name) {
            this.grade_league_name = grade_league_name;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public int getIntegral() {
            return integral;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }

        public int getIs_promoted() {
            return is_promoted;
        }

        public void setIs_promoted(int is_promoted) {
            this.is_promoted = is_promoted;
        }

        public String getLeague_group_name() {
            return league_group_name;
        }

        public void setLeague_group_name(String league_group_name) {
            this.league_group_name = league_group_name;
        }

        public int getLose_count() {
            return lose_count;
        }

        public void setLose_count(int lose_count) {
            this.lose_count = lose_count;
        }

        public int getLose_score() {
            return lose_score;
        }

        public void setLose_score(int lose_score) {
            this.lose_score = lose_score;
        }

        public int getRanking() {
            return ranking;
        }

        public void setRanking(int ranking) {
            this.ranking = ranking;
        }

        public String getRound_name() {
            return round_name;
        }

        public void setRound_name(String round_name) {
            this.round_name = round_name;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getTeam_logo() {
            return team_logo;
        }

        public void setTeam_logo(String team_logo) {
            this.team_logo = team_logo;
        }

        public String getTeam_name() {
            return team_name;
        }

        public void setTeam_name(String team_name) {
            this.team_name = team_name;
        }

        public int getTotal_count() {
            return total_count;
        }

        public void setTotal_count(int total_count) {
            this.total_count = total_count;
        }

        public int getWin_count() {
            return win_count;
        }

        public void setWin_count(int win_count) {
            this.win_count = win_count;
        }

        public String getWin_rate() {
            return win_rate;
        }

        public void setWin_rate(String win_rate) {
            this.win_rate = win_rate;
        }

    }

    /**
     * One match of the league. Each side has the same set of fields (a logo, three name strings, a
     * score and a score_up), and no field links a match to LeagueEntity rows.
     */
    public static class TournamentEntity {

        /**
         * A long, so ids above the int range fit. SearchUserLiveBean and SocketOddsData keep
         * tournament_id as a String, so matching against them needs a conversion.
         */
        private long tournament_id;
        private String home_logo;
        /**
         * Each side's three name fields are independent strings with no fallback when one is null,
         * so the caller decides which to show.
         */
        private String home_name_zh;
        private String home_name_zht;
        private String home_name_sb;
        /**
         * home_score and home_score_up are separate ints that nothing relates. Both read 0 when
         * unset, so a match without a score cannot be told from a 0 by these fields alone.
         */
        private int home_score;
        private int home_score_up;
        private String away_logo;
        private String away_name_zh;
        private String away_name_zht;
        private String away_name_sb;
        private int away_score;
        private int away_score_up;
        /**
         * match_time_int is an int while on_time is a String. The two are stored apart, and
         * neither is derived from the other.
         */
        private int match_time_int;
        private String on_time;
        /**
         * state is an int taken as given that reads 0 when unset. This class gives its values no
         * meaning.
         */
        private int state;

        public long getTournament_id() {
            return tournament_id;
        }

        public void setTournament_id(long tournament_id) {
            this.tournament_id = tournament_id;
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

        public String getHome_name_zht() {
            return home_name_zht;
        }

        public void setHome_name_zht(String home_name_zht) {
            this.home_name_zht = home_name_zht;
        }

        public String getHome_name_sb() {
            return home_name_sb;
        }

        public void setHome_name_sb(String home_name_sb) {
            this.home_name_sb = home_name_sb;
        }

        public int getHome_score() {
            return home_score;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public int getHome_score_up() {
            return home_score_up;
        }

        public void setHome_score_up(int home_score_up) {
            this.home_score_up = home_score_up;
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

        public String getAway_name_zht() {
            return away_name_zht;
        }

        public void setAway_name_zht(String away_name_zht) {
            this.away_name_zht = away_name_zht;
        }

        public String getAway_name_sb() {
            return away_name_sb;
        }

        public void setAway_name_sb(String away_name_sb) {
            this.away_name_sb = away_name_sb;
        }

        public int getAway_score() {
            return away_score;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        public int getAway_score_up() {
            return away_score_up;
        }

        public void setAway_score_up(int away_score_up) {
            this.away_score_up = away_score_up;
        }

        public int getMatch_time_int() {
            return match_time_int;
        }

        public void setMatch_time_int(int match_time_int) {
            this.match_time_int = match_time_int;
        }

        public String getOn_time() {
            return on_time;
        }

        public void setOn_time(String on_time) {
            this.on_time = on_time;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

    }

}
