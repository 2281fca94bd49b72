/*
 * Wraps the reply to a sent message: data holds a SendMsg whose only field is the String mid, read
 * as getData().getMid(), and either step may be null.
 */
package com.jalroLia.serveros.entity.live;

import com.jalroLia.serveros.entity.BaseResData;

/**
 * Response of sending a chat-room message.
 */
public class SendMsgData extends BaseResData {

    private SendMsgData.SendMsg data;

    public SendMsgData.SendMsg getData() {
        return data;
    }

    public void setData(SendMsgData.SendMsg data) {
        this.data = data;
    }

    public static class SendMsg {

        private String mid;

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

    }

}
