/*
 * Wraps a list of MsgBean as data beside the BaseResData fields; the list is null until setData
 * stores it.
 */
package com.jalroLia.serveros.entity.msg;

import com.jalroLia.serveros.entity.BaseResData;
import java.util.List;

/**
 * Response of retrieve/chat/message.
 */
public class SyncMsgData extends BaseResData {

    private List<MsgBean> data;

    public List<MsgBean> getData() {
        return data;
    }

    public void setData(List<MsgBean> data) {
        this.data = data;
    }

}
