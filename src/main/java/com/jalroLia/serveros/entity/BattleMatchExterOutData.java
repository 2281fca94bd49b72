/*
 * Extends BaseResData with a single BattleMatchExterData payload, the titled pairing list.
 */
package com.jalroLia.serveros.entity;

public class BattleMatchExterOutData extends BaseResData{
    private BattleMatchExterData data;

    public BattleMatchExterData getData() {
        return data;
    }

    public void setData(BattleMatchExterData data) {
        this.data = data;
    }
}
