/*
 * Carries a channel name, an event name and its data as one string, plus a cancel flag; every
 * field is read and written through plain accessors with no checks.
 */
package com.jalroLia.serveros.entity.socket;

public class SocketData {
      private String channel;
      private String event;
      private String data;
      /**
       * Starts false, and only setCancel changes it.
       */
      private boolean isCancel = false;

      public String getChannel() {
            return channel;
      }

      public String getData() {
            return data;
      }

      public String getEvent() {
            return event;
      }

      public boolean isCancel() {
            return isCancel;
      }

      public void setCancel(boolean cancel) {
            isCancel = cancel;
      }

      public void setChannel(String channel) {
            this.channel = channel;
      }

      public void setData(String data) {
            this.data = data;
      }

      public void setEvent(String event) {
            this.event = event;
      }
}
