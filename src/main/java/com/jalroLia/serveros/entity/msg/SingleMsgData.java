/*
 * Response wrapper extending BaseResData whose data payload is a single MsgBean, null until
 * setData runs.
 */
package com.jalroLia.serveros.entity.msg;

import com.jalroLia.serveros.entity.BaseResData;

public class SingleMsgData extends BaseResData {

    private MsgBean data;

    public MsgBean getData() {
        return data;
    }

    public void setData(MsgBean data) {
        this.data = data;
    }


}
