/*
 * Holds the fields of one event as plain strings and ints with matching accessors, and does no
 * parsing or validation of its own. It can be filled field by field through the no-argument
 * constructor and setters, or seeded with five values through the second constructor.
 */
package com.jalroLia.serveros.entity.socket;

import androidx.annotation.Keep;

@Keep
public class SocketEventBean {
      private String client_type;
      private String code;
      private String content;
      private String from;//来自

      private String gid;//群组Id
      private String groupname;
      private String id;
      /**
       * Kept as an int, so an absent value reads as 0.
       */
      private int is_disturb;//是否免打扰
      private String key;

      /**
       * Like is_disturb, an unset state reads as 0.
       */
      private int state;
      private String room_id;
      private String socket_id;//socketId
      private String to_id;

      private String type;

      private String uid;//用户id

      /**
       * Boxed Long, so unlike the int fields it can be null when no value has been given.
       */
      private Long _id;

      private String avatar;//头像
      private String mid;
      /**
       * Leaves every field at its default: null for the strings and _id, and 0 for the ints.
       */
      public SocketEventBean() {

      }

      /**
       * Sets only _id, uid, id, type and mid, and every other field keeps its default. For
       * example, is_disturb stays 0 and avatar stays null.
       */
      public SocketEventBean(Long _id, String uid, String id,String type,String mid) {
            this._id = _id;
            this.uid = uid;
            this.id = id;
            this.type = type;
            this.mid = mid;
      }

      public String getAvatar() {
            return avatar;
      }

      public String getClient_type() {
            return client_type;
      }

      public String getCode() {
            return code;
      }

      public String getContent() {
            return content;
      }

      public String getFrom() {
            return from;
      }

      public String getGid() {
            return gid;
      }

      public String getGroupname() {
            return groupname;
      }

      public String getId() {
            return id;
      }

      /**
       * Returns the stored int unchanged; no range is enforced, so any int passed to setIs_disturb
       * comes back as given.
       */
      public int getIs_disturb() {
            return is_disturb;
      }

      public String getKey() {
            return key;
      }

      public String getMid() {
            return mid;
      }

      public String getRoom_id() {
            return room_id;
      }

      public String getSocket_id() {
            return socket_id;
      }

      public int getState() {
            return state;
      }

      public String getTo_id() {
            return to_id;
      }

      public String getType() {
            return type;
      }

      public String getUid() {
            return uid;
      }

      public Long get_id() {
            return _id;
      }

      public void setAvatar(String avatar) {
            this.avatar = avatar;
      }

      public void setClient_type(String client_type) {
            this.client_type = client_type;
      }

      public void setCode(String code) {
            this.code = code;
      }

      public void setContent(String content) {
            this.content = content;
      }

      public void setFrom(String from) {
            this.from = from;
      }

      public void setGid(String gid) {
            this.gid = gid;
      }

      public void setGroupname(String groupname) {
            this.groupname = groupname;
      }

      public void setId(String id) {
            this.id = id;
      }

      public void setIs_disturb(int is_disturb) {
            this.is_disturb = is_disturb;
      }

      public void setKey(String key) {
            this.key = key;
      }

      public void setMid(String mid) {
            this.mid = mid;
      }

      public void setRoom_id(String room_id) {
            this.room_id = room_id;
      }

      public void setSocket_id(String socket_id) {
            this.socket_id = socket_id;
      }

      public void setState(int state) {
            this.state = state;
      }

      public void setTo_id(String to_id) {
            this.to_id = to_id;
      }

      public void setType(String type) {
            this.type = type;
      }

      public void setUid(String uid) {
            this.uid = uid;
      }

      public void set_id(Long _id) {
            this._id = _id;
      }

}
