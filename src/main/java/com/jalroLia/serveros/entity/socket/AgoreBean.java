/*
 * Holds several token strings, an int time and a user list; the list is derived from the raw users
 * string by setUsers and stays null until setUsers runs.
 */
package com.jalroLia.serveros.entity.socket;

import com.alibaba.fastjson2.JSON;

import java.util.ArrayList;
import java.util.List;

public class AgoreBean {

      private String token;
      private String uid_token;
      private String user_token;
      private int time;
      private String users;
      private List<String> user;

      public int getTime() {
            return time;
      }

      public String getToken() {
            return token;
      }

      public String getUid_token() {
            return uid_token;
      }

      public List<String> getUser() {
            return user;
      }

      public String getUser_token() {
            return user_token;
      }

      public String getUsers() {
            return users;
      }

      public void setTime(int time) {
            this.time = time;
      }

      public void setToken(String token) {
            this.token = token;
      }

      public void setUid_token(String uid_token) {
            this.uid_token = uid_token;
      }

      public void setUser_token(String user_token) {
            this.user_token = user_token;
      }

      /**
       * Strips every double quote, wraps the text in brackets when it has no '[', and parses the
       * result as a string array. For example, "u1","u2" becomes the text [u1,u2] before parsing.
       * Any exception, including the NullPointerException from a null users, leaves user as a new
       * empty list while users keeps the raw value.
       */
      public void setUsers(String users) {
            this.users = users;
            try {
                  if (users.contains("[")) {
                        user = JSON.parseArray(users.replace("\"", ""), String.class);
                  } else {
                        user = JSON.parseArray("[" + users.replace("\"", "") + "]", String.class);
                  }
            } catch (Exception e) {
                  user = new ArrayList<>();
            }
      }
}
