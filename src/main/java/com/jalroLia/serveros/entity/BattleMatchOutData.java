/*
 * Extends BaseResData with a single BattleMatchData payload holding pairings grouped by round.
 */
package com.jalroLia.serveros.entity;

public class BattleMatchOutData extends BaseResData{

    private BattleMatchData data;

    public BattleMatchData getData() {
        return data;
    }

    public void setData(BattleMatchData data) {
        this.data = data;
    }
}
