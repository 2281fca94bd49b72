/*
 * Nests a Nickname object inside Limits; both start with non-null, permissive defaults, so
 * getNickname().getCanModify() on a fresh instance returns true without a null check.
 */
package com.jalroLia.serveros.entity;

/**
 * The server's limits object of a user.
 */
public class Limits {
      /**
       * Created eagerly so getNickname() is not null on a new instance; setNickname(null) undoes
       * that.
       */
      private Nickname nickname = new Nickname();

      public Nickname getNickname() {
            return nickname;
      }

      public void setNickname(Nickname nickname) {
            this.nickname = nickname;
      }

      /**
       * Whether the nickname may be changed now, and how long until it may be when it may not.
       */
      public static class Nickname {
            /**
             * Defaults to true, so an instance never given a value allows the change; the other
             * fields start at 0 and null.
             */
            private boolean canModify = true;
            private long remainingSeconds;
            private int remainingDays;
            /**
             * Kept as ready text beside the numeric seconds and days; nothing here computes one
             * from the others.
             */
            private String remainingText;

            public boolean getCanModify() {
                  return canModify;
            }

            public void setCanModify(boolean canModify) {
                  this.canModify = canModify;
            }

            public long getRemainingSeconds() {
                  return remainingSeconds;
            }

            public void setRemainingSeconds(long remainingSeconds) {
                  this.remainingSeconds = remainingSeconds;
            }

            public int getRemainingDays() {
                  return remainingDays;
            }

            public void setRemainingDays(int remainingDays) {
                  this.remainingDays = remainingDays;
            }

            public String getRemainingText() {
                  return remainingText;
            }

            public void setRemainingText(String remainingText) {
                  this.remainingText = remainingText;
            }
      }
}
