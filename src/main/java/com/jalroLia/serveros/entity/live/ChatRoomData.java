/*
 * Nests a ChatRoom under data, so the RoomBean messages are reached as getData().getData(), and
 * either level may be null when it was never set.
 */
package com.jalroLia.serveros.entity.live;

import com.jalroLia.serveros.entity.BaseResData;
import com.jalroLia.serveros.entity.RoomBean;
import java.util.List;

/**
 * Response with chat-room history and the rights of the current user.
 */
public class ChatRoomData extends BaseResData {

    private ChatRoomData.ChatRoom data;

    public ChatRoomData.ChatRoom getData() {
        return data;
    }

    public void setData(ChatRoomData.ChatRoom data) {
        this.data = data;
    }

    /**
     * ChatRoom keeps two int fields and a RoomBean list; the ints read 0 when they were never set.
     */
    public static class ChatRoom {

        private int is_ban;
        private int is_del;
        /**
         * setData keeps the caller's list itself, so later changes to that list show through
         * getData.
         */
        private List<RoomBean> data;

        public int getIs_ban() {
            return is_ban;
        }

        public void setIs_ban(int is_ban) {
            this.is_ban = is_ban;
        }

        public int getIs_del() {
            return is_del;
        }

        public void setIs_del(int is_del) {
            this.is_del = is_del;
        }

        public List<RoomBean> getData() {
            return data;
        }

        public void setData(List<RoomBean> data) {
            this.data = data;
        }

    }

}
