/*
 * Holds one parsed live-match response. The outer class adds a single FootDataBase under data on
 * top of whatever BaseResData carries. FootDataBase keeps paired away_ and home_ statistics,
 * names, logos, per-period scores and two lists of TLiveData entries. All three types are plain
 * beans filled and read through setters and getters whose underscore names line up with the
 * incoming keys; TLiveData.isHome is the one field bound to a differently spelled key, by
 * annotation. The only logic is in the four name getters for the _sb and _zht names, which fall
 * back to away_name_zh or home_name_zh when their own value is null or empty.
 */
package com.jalroLia.serveros.entity;

import android.text.TextUtils;

import com.alibaba.fastjson2.annotation.JSONField;

import java.util.List;

/**
 * 足球直播实体类
 */
public class FootBallLiveData extends BaseResData {

    /**
     * Stays null until setData runs, so a response without this part gives getData() == null and
     * callers must check before reading any match field.
     */
    private FootDataBase data;

    public FootDataBase getData() {
        return data;
    }

    public void setData(FootDataBase data) {
        this.data = data;
    }

    //足球实体类
    public static class FootDataBase {

        /**
         * Every int counter in this bean starts at Java's default 0 and keeps it when never set,
         * so a 0 cannot be told apart from a value the response left out; String and List fields
         * start at null instead.
         */
        private int away_attack;
        private int away_score;
        /**
         * Read through getAway_name_sb, which substitutes away_name_zh when this is null or empty,
         * so callers of the getter never see an empty value here unless away_name_zh is empty too.
         */
        private String away_name_sb;
        private String away_logo;
        /**
         * Same fallback rule as away_name_sb: getAway_name_zht returns away_name_zh whenever this
         * field is null or "".
         */
        private String away_name_zht;
        private int away_ball_control;
        private String away_team_zh;
        private int away_shoot_positive;
        private String away_name_zh;
        private int away_danger;
        /**
         * Stored exactly as set; nothing in this class adds up the per-period fields into it, so
         * it can differ from the sum of away_one_score through the overtime scores if the values
         * set disagree.
         */
        private int away_total_score;
        private int away_yellow;
        private int away_corner;
        private int away_hit_rate;
        private int away_team_id;
        /**
         * Kept as text rather than a number like the other counters, and nothing here parses it.
         */
        private String away_sec_num;
        private int away_deflection;
        private int away_red;
        private int home_red;
        private int away_foul;
        /**
         * Shares the element type TLiveData with even; null when never set, and the getter hands
         * back this same list object rather than a copy.
         */
        private List<TLiveData> tlive;
        /**
         * A long, while the team and league ids are int; TLiveData.tournament_id is also long, so
         * the two can be compared without conversion.
         */
        private long tournament_id;
        private int home_attack;
        private int home_score;
        private int home_yellow;
        private String home_name_sb;
        private String home_logo;
        private String home_name_zht;
        private String home_team_zh;
        private int home_ball_control;
        private int home_shoot_positive;
        private String home_name_zh;
        private int home_total_score;
        private int home_danger;
        private int home_deflection;
        private String home_sec_num;
        private int home_corner;
        private int home_hit_rate;
        private int home_team_id;
        private int home_foul;
        /**
         * Second list of TLiveData entries alongside tlive; the two are independent fields and
         * nothing here merges, sorts or deduplicates them.
         */
        private List<TLiveData> even;
        /**
         * An int code stored as given; this class attaches no meaning to its values and never
         * checks a range.
         */
        private int state;
        private int league_id;
        /**
         * Kept as a plain String; no time parsing or formatting happens in this bean.
         */
        private String on_time;
        private int away_one_score, away_two_score, away_three_score, away_four_score;   //单节得分,第一节,第二节,第三节,第四节
        private int away_overtime_one_score, away_overtime_two_score, away_overtime_three_score;                                      //加时1-3
        private int away_two_points;                                                  //两分球命中
        private int away_threemin_hit;                                                //三分球命中
        private int away_punishball_hit;                                              //罚球命中

        /**
         * The home fields mirror the away fields one for one, so adding a statistic for one side
         * means adding the matching field, getter and setter for the other.
         */
        private int home_one_score, home_two_score, home_three_score, home_four_score;   //单节得分,第一节,第二节,第三节,第四节
        private int home_overtime_one_score, home_overtime_two_score, home_overtime_three_score;                                      //加时1-3
        private int home_two_points;                                                  //两分球命中
        private int home_threemin_hit;                                                //三分球命中
        private int home_punishball_hit;                                              //罚球命中

        public String getOn_time() {
            return on_time;
        }

        public void setOn_time(String on_time) {
            this.on_time = on_time;
        }

        public int getLeague_id() {
            return league_id;
        }

        public void setLeague_id(int league_id) {
            this.league_id = league_id;
        }

        public int getAway_attack() {
            return away_attack;
        }

        public void setAway_attack(int away_attack) {
            this.away_attack = away_attack;
        }

        public int getAway_score() {
            return away_score;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so with away_name_sb = "" and
         * away_name_zh = "Alpha" this returns "Alpha"; if both are empty the result is whatever
         * away_name_zh holds, which may itself be null.
         */
        public String getAway_name_sb() {
            if(TextUtils.isEmpty(away_name_sb))return getAway_name_zh();
            return away_name_sb;
        }

        /**
         * Setting null or "" does not make the getter return empty: it reverts to returning
         * away_name_zh.
         */
        public void setAway_name_sb(String away_name_sb) {
            this.away_name_sb = away_name_sb;
        }

        public String getAway_logo() {
            return away_logo;
        }

        public void setAway_logo(String away_logo) {
            this.away_logo = away_logo;
        }

        /**
         * Works like getAway_name_sb: with away_name_zht = null and away_name_zh = "Alpha" it
         * returns "Alpha", otherwise the stored value unchanged.
         */
        public String getAway_name_zht() {
            if(TextUtils.isEmpty(away_name_zht))return getAway_name_zh();
            return away_name_zht;
        }

        /**
         * Null or "" here makes getAway_name_zht fall back to away_name_zh instead of returning
         * empty.
         */
        public void setAway_name_zht(String away_name_zht) {
            this.away_name_zht = away_name_zht;
        }

        public int getAway_ball_control() {
            return away_ball_control;
        }

        public void setAway_ball_control(int away_ball_control) {
            this.away_ball_control = away_ball_control;
        }

        public String getAway_team_zh() {
            return away_team_zh;
        }

        public void setAway_team_zh(String away_team_zh) {
            this.away_team_zh = away_team_zh;
        }

        public int getAway_shoot_positive() {
            return away_shoot_positive;
        }

        public void setAway_shoot_positive(int away_shoot_positive) {
            this.away_shoot_positive = away_shoot_positive;
        }

        /**
         * Also the fallback source for getAway_name_sb and getAway_name_zht, so a change to what
         * this returns changes those two getters whenever their own fields are empty.
         */
        public String getAway_name_zh() {
            return away_name_zh;
        }

        /**
         * Besides its own field, this changes what getAway_name_sb and getAway_name_zht return
         * while their fields are null or "".
         */
        public void setAway_name_zh(String away_name_zh) {
            this.away_name_zh = away_name_zh;
        }

        public int getAway_danger() {
            return away_danger;
        }

        public void setAway_danger(int away_danger) {
            this.away_danger = away_danger;
        }

        /**
         * Returns the stored total only; it is not derived from away_score or the per-period
         * scores.
         */
        public int getAway_total_score() {
            return away_total_score;
        }

        public void setAway_total_score(int away_total_score) {
            this.away_total_score = away_total_score;
        }

        public int getAway_yellow() {
            return away_yellow;
        }

        public void setAway_yellow(int away_yellow) {
            this.away_yellow = away_yellow;
        }

        public int getAway_corner() {
            return away_corner;
        }

        public void setAway_corner(int away_corner) {
            this.away_corner = away_corner;
        }

        public int getAway_hit_rate() {
            return away_hit_rate;
        }

        public void setAway_hit_rate(int away_hit_rate) {
            this.away_hit_rate = away_hit_rate;
        }

        public int getAway_team_id() {
            return away_team_id;
        }

        public void setAway_team_id(int away_team_id) {
            this.away_team_id = away_team_id;
        }

        public String getAway_sec_num() {
            return away_sec_num;
        }

        public void setAway_sec_num(String away_sec_num) {
            this.away_sec_num = away_sec_num;
        }

        public int getAway_deflection() {
            return away_deflection;
        }

        public void setAway_deflection(int away_deflection) {
            this.away_deflection = away_deflection;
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

        public int getAway_foul() {
            return away_foul;
        }

        public void setAway_foul(int away_foul) {
            this.away_foul = away_foul;
        }

        /**
         * Returns the stored list itself, so adding or removing items through it changes this
         * bean's state; null if setTlive never ran.
         */
        public List<TLiveData> getTlive() {
            return tlive;
        }

        /**
         * Keeps the caller's list reference as is, so later edits the caller makes to that list
         * show up through getTlive.
         */
        public void setTlive(List<TLiveData> tlive) {
            this.tlive = tlive;
        }

        public long getTournament_id() {
            return tournament_id;
        }

        public void setTournament_id(long tournament_id) {
            this.tournament_id = tournament_id;
        }

        public int getHome_attack() {
            return home_attack;
        }

        public void setHome_attack(int home_attack) {
            this.home_attack = home_attack;
        }

        public int getHome_score() {
            return home_score;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public int getHome_yellow() {
            return home_yellow;
        }

        public void setHome_yellow(int home_yellow) {
            this.home_yellow = home_yellow;
        }

        /**
         * Falls back to home_name_zh when home_name_sb is null or ""; for example home_name_sb =
         * null and home_name_zh = "Beta" gives "Beta".
         */
        public String getHome_name_sb() {
            if(TextUtils.isEmpty(home_name_sb))return getHome_name_zh();
            return home_name_sb;
        }

        /**
         * Storing null or "" makes getHome_name_sb return home_name_zh rather than an empty name.
         */
        public void setHome_name_sb(String home_name_sb) {
            this.home_name_sb = home_name_sb;
        }

        public String getHome_logo() {
            return home_logo;
        }

        public void setHome_logo(String home_logo) {
            this.home_logo = home_logo;
        }

        /**
         * Same rule as getHome_name_sb: an empty or null home_name_zht yields home_name_zh,
         * otherwise the stored value.
         */
        public String getHome_name_zht() {
            if(TextUtils.isEmpty(home_name_zht))return getHome_name_zh();
            return home_name_zht;
        }

        /**
         * Null or "" here makes getHome_name_zht fall back to home_name_zh.
         */
        public void setHome_name_zht(String home_name_zht) {
            this.home_name_zht = home_name_zht;
        }

        public String getHome_team_zh() {
            return home_team_zh;
        }

        public void setHome_team_zh(String home_team_zh) {
            this.home_team_zh = home_team_zh;
        }

        public int getHome_ball_control() {
            return home_ball_control;
        }

        public void setHome_ball_control(int home_ball_control) {
            this.home_ball_control = home_ball_control;
        }

        public int getHome_shoot_positive() {
            return home_shoot_positive;
        }

        public void setHome_shoot_positive(int home_shoot_positive) {
            this.home_shoot_positive = home_shoot_positive;
        }

        /**
         * Also read by getHome_name_sb and getHome_name_zht as their fallback, so its value
         * reaches callers of those getters whenever their own fields are empty.
         */
        public String getHome_name_zh() {
            return home_name_zh;
        }

        /**
         * Changes the result of getHome_name_sb and getHome_name_zht too, while their fields are
         * null or "".
         */
        public void setHome_name_zh(String home_name_zh) {
            this.home_name_zh = home_name_zh;
        }

        /**
         * Returned as stored; no sum over home_score or the per-period fields is computed here.
         */
        public int getHome_total_score() {
            return home_total_score;
        }

        public void setHome_total_score(int home_total_score) {
            this.home_total_score = home_total_score;
        }

        public int getHome_danger() {
            return home_danger;
        }

        public void setHome_danger(int home_danger) {
            this.home_danger = home_danger;
        }

        public int getHome_deflection() {
            return home_deflection;
        }

        public void setHome_deflection(int home_deflection) {
            this.home_deflection = home_deflection;
        }

        public String getHome_sec_num() {
            return home_sec_num;
        }

        public void setHome_sec_num(String home_sec_num) {
            this.home_sec_num = home_sec_num;
        }

        public int getHome_corner() {
            return home_corner;
        }

        public void setHome_corner(int home_corner) {
            this.home_corner = home_corner;
        }

        public int getHome_hit_rate() {
            return home_hit_rate;
        }

        public void setHome_hit_rate(int home_hit_rate) {
            this.home_hit_rate = home_hit_rate;
        }

        public int getHome_team_id() {
            return home_team_id;
        }

        public void setHome_team_id(int home_team_id) {
            this.home_team_id = home_team_id;
        }

        public int getHome_foul() {
            return home_foul;
        }

        public void setHome_foul(int home_foul) {
            this.home_foul = home_foul;
        }

        /**
         * Returns the same list object that was set, or null if none was; edits through it change
         * this bean.
         */
        public List<TLiveData> getEven() {
            return even;
        }

        /**
         * Stores the reference without copying, so the caller and this bean share one list.
         */
        public void setEven(List<TLiveData> even) {
            this.even = even;
        }

        /**
         * Plain int code with no meaning attached in this class; 0 when never set.
         */
        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * The per-period scores have four regular slots and three overtime slots per side; any
         * period beyond these has no field here.
         */
        public int getAway_one_score() {
            return away_one_score;
        }

        public void setAway_one_score(int away_one_score) {
            this.away_one_score = away_one_score;
        }

        public int getAway_two_score() {
            return away_two_score;
        }

        public void setAway_two_score(int away_two_score) {
            this.away_two_score = away_two_score;
        }

        public int getAway_three_score() {
            return away_three_score;
        }

        public void setAway_three_score(int away_three_score) {
            this.away_three_score = away_three_score;
        }

        public int getAway_four_score() {
            return away_four_score;
        }

        public void setAway_four_score(int away_four_score) {
            this.away_four_score = away_four_score;
        }

        /**
         * Overtime slots stay 0 when never set, the same value a scoreless overtime would give.
         */
        public int getAway_overtime_one_score() {
            return away_overtime_one_score;
        }

        public void setAway_overtime_one_score(int away_overtime_one_score) {
            this.away_overtime_one_score = away_overtime_one_score;
        }

        public int getAway_overtime_two_score() {
            return away_overtime_two_score;
        }

        public void setAway_overtime_two_score(int away_overtime_two_score) {
            this.away_overtime_two_score = away_overtime_two_score;
        }

        public int getAway_overtime_three_score() {
            return away_overtime_three_score;
        }

        public void setAway_overtime_three_score(int away_overtime_three_score) {
            this.away_overtime_three_score = away_overtime_three_score;
        }

        public int getAway_two_points() {
            return away_two_points;
        }

        public void setAway_two_points(int away_two_points) {
            this.away_two_points = away_two_points;
        }

        public int getAway_threemin_hit() {
            return away_threemin_hit;
        }

        public void setAway_threemin_hit(int away_threemin_hit) {
            this.away_threemin_hit = away_threemin_hit;
        }

        public int getAway_punishball_hit() {
            return away_punishball_hit;
        }

        public void setAway_punishball_hit(int away_punishball_hit) {
            this.away_punishball_hit = away_punishball_hit;
        }

        public int getHome_one_score() {
            return home_one_score;
        }

        public void setHome_one_score(int home_one_score) {
            this.home_one_score = home_one_score;
        }

        public int getHome_two_score() {
            return home_two_score;
        }

        public void setHome_two_score(int home_two_score) {
            this.home_two_score = home_two_score;
        }

        public int getHome_three_score() {
            return home_three_score;
        }

        public void setHome_three_score(int home_three_score) {
            this.home_three_score = home_three_score;
        }

        public int getHome_four_score() {
            return home_four_score;
        }

        public void setHome_four_score(int home_four_score) {
            this.home_four_score = home_four_score;
        }

        public int getHome_overtime_one_score() {
            return home_overtime_one_score;
        }

        public void setHome_overtime_one_score(int home_overtime_one_score) {
            this.home_overtime_one_score = home_overtime_one_score;
        }

        public int getHome_overtime_two_score() {
            return home_overtime_two_score;
        }

        public void setHome_overtime_two_score(int home_overtime_two_score) {
            this.home_overtime_two_score = home_overtime_two_score;
        }

        public int getHome_overtime_three_score() {
            return home_overtime_three_score;
        }

        public void setHome_overtime_three_score(int home_overtime_three_score) {
            this.home_overtime_three_score = home_overtime_three_score;
        }

        public int getHome_two_points() {
            return home_two_points;
        }

        public void setHome_two_points(int home_two_points) {
            this.home_two_points = home_two_points;
        }

        public int getHome_threemin_hit() {
            return home_threemin_hit;
        }

        public void setHome_threemin_hit(int home_threemin_hit) {
            this.home_threemin_hit = home_threemin_hit;
        }

        public int getHome_punishball_hit() {
            return home_punishball_hit;
        }

        public void setHome_punishball_hit(int home_punishball_hit) {
            this.home_punishball_hit = home_punishball_hit;
        }
    }

    /**
     * One entry of the tlive or even lists, filled through its setters like the outer bean; it
     * carries its own score pair, code fields, text fields and ordering value, none of which is
     * checked against FootDataBase.
     */
    public static class TLiveData {
        private int id;
        private int event_id;
        /**
         * This score pair belongs to the entry alone; nothing keeps it in step with
         * FootDataBase.home_score and away_score.
         */
        private int home_score;
        private int away_score;
        /**
         * Int code stored as given; no meaning or range is enforced here.
         */
        private int kind;
        private int state;
        /**
         * Separate from state: setting one never touches the other.
         */
        private int status;
        private String content;
        /**
         * Both content and text are free strings kept side by side; neither is derived from the
         * other.
         */
        private String text;
        private int num;
        private String time;
        /**
         * A float ordering value; nothing in these classes sorts by it, so the lists keep whatever
         * order they were set with.
         */
        private float sort;
        /**
         * An int like FootDataBase.home_team_id and away_team_id, so it can be compared with those
         * ids directly.
         */
        private int text_team_id;
        private long tournament_id;
        private String created_at;
        /**
         * Timestamps here stay as Strings; no date parsing happens in this class.
         */
        private String last_time;

        /**
         * The annotation binds the incoming key is_home to this field, whose Java name is spelled
         * differently from that key.
         */
        @JSONField(name = "is_home")
        private int isHome;

        /**
         * Int flag stored as given; nothing in this bean filters entries by it.
         */
        private int delete;
        private String player;

        public int getAway_score() {
            return away_score;
        }

        public void setAway_score(int away_score) {
            this.away_score = away_score;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getEvent_id() {
            return event_id;
        }

        public void setEvent_id(int event_id) {
            this.event_id = event_id;
        }

        public int getHome_score() {
            return home_score;
        }

        public void setHome_score(int home_score) {
            this.home_score = home_score;
        }

        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public float getSort() {
            return sort;
        }

        public void setSort(float sort) {
            this.sort = sort;
        }

        public int getText_team_id() {
            return text_team_id;
        }

        public void setText_team_id(int text_team_id) {
            this.text_team_id = text_team_id;
        }

        public long getTournament_id() {
            return tournament_id;
        }

        public void setTournament_id(long tournament_id) {
            this.tournament_id = tournament_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getLast_time() {
            return last_time;
        }

        public void setLast_time(String last_time) {
            this.last_time = last_time;
        }

        /**
         * An int rather than a boolean, so any test for a home-side entry is up to the caller
         * comparing this value.
         */
        public int getIsHome() {
            return isHome;
        }

        public void setIsHome(int isHome) {
            this.isHome = isHome;
        }

        public int getDelete() {
            return delete;
        }

        public void setDelete(int delete) {
            this.delete = delete;
        }

        public String getPlayer() {
            return player;
        }

        public void setPlayer(String player) {
            this.player = player;
        }
    }
}
