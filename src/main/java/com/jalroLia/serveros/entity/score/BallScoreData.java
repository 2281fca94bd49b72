/*
 * Response wrapper extending BaseResData whose data is a list of BallEntity items, null until
 * setData runs.
 */
package com.jalroLia.serveros.entity.score;

import com.jalroLia.serveros.entity.BaseResData;

import java.util.List;

public class BallScoreData extends BaseResData {

    private List<BallEntity> data;

    public List<BallEntity> getData() {
        return data;
    }

    public void setData(List<BallEntity> data) {
        this.data = data;
    }


}
