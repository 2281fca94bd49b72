/*
 * League entry used in the selection lists. It extends DirectionBean with league ids, short names,
 * weighting and hot flags, a level and a local checked flag. The two-argument constructor builds
 * group header markers, such as the ones LeagueScoreData inserts before each lettered group.
 * Ordinary entries use the no-argument constructor and are filled through setters.
 */
package com.jalroLia.serveros.entity.score;

import com.jalroLia.serveros.core.adapter.DirectionBean;

public class SelectionBase extends DirectionBean {
    private String big_short;
    private String en_short;
    private String gb_short;
    private int is_hot;
    /**
     * The league id is a long, while the other numeric fields are ints.
     */
    private long league_id;
    private int league_status;
    // 联赛层级 1 国内联赛 0国际联赛
    private int level;
    private int num;
    /**
     * sort is held as a String, not a number.
     */
    private String sort;
    private int type;
    private int weight;

    private boolean isCheckBox;//是否选中

    public String getBig_short() {
        return big_short;
    }

    public String getEn_short() {
        return en_short;
    }

    public String getGb_short() {
        return gb_short;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public long getLeague_id() {
        return league_id;
    }

    public int getLeague_status() {
        return league_status;
    }

    public int getLevel() {
        return level;
    }

    public int getNum() {
        return num;
    }

    public String getSort() {
        return sort;
    }

    public int getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isCheckBox() {
        return isCheckBox;
    }

    public void setBig_short(String big_short) {
        this.big_short = big_short;
    }

    public void setCheckBox(boolean checkBox) {
        isCheckBox = checkBox;
    }

    public void setEn_short(String en_short) {
        this.en_short = en_short;
    }

    public void setGb_short(String gb_short) {
        this.gb_short = gb_short;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public void setLeague_id(long league_id) {
        this.league_id = league_id;
    }

    public void setLeague_status(int league_status) {
        this.league_status = league_status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Builds a header marker by passing both values to DirectionBean; every league field stays at
     * its default of null, 0 or false.
     */
    public SelectionBase(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /**
     * Builds an ordinary entry, leaving header state to DirectionBean's no-argument constructor;
     * fields are filled afterwards through setters.
     */
    public SelectionBase() {
    }

}
