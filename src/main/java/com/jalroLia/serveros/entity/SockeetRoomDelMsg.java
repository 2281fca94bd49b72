/*
 * Holds the mid and room_id strings of one chat-room message. RoomBean has the same two fields
 * under the same names.
 */
package com.jalroLia.serveros.entity;

/**
 * Chat-room "message deleted" payload.
 */
public class SockeetRoomDelMsg {

    private String mid;
    private String room_id;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

}
