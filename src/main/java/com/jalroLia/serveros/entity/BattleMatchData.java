/*
 * Groups knockout pairings by round, with one BattleMatchBean list each for first round,
 * quarterfinals, semifinals and finals; the fields are independent, so any round never set stays
 * null rather than empty.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * 淘汰赛赛程
 */
public class BattleMatchData {
    private List<BattleMatchBean> finals;
    private List<BattleMatchBean> first_round;
    private List<BattleMatchBean> quarterfinals;
    private List<BattleMatchBean> semifinals;

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<BattleMatchBean> getFinals() {
        return finals;
    }

    public List<BattleMatchBean> getFirst_round() {
        return first_round;
    }

    public List<BattleMatchBean> getQuarterfinals() {
        return quarterfinals;
    }

    public List<BattleMatchBean> getSemifinals() {
        return semifinals;
    }

    public void setFinals(List<BattleMatchBean> finals) {
        this.finals = finals;
    }

    public void setFirst_round(List<BattleMatchBean> first_round) {
        this.first_round = first_round;
    }

    public void setQuarterfinals(List<BattleMatchBean> quarterfinals) {
        this.quarterfinals = quarterfinals;
    }

    public void setSemifinals(List<BattleMatchBean> semifinals) {
        this.semifinals = semifinals;
    }
}
