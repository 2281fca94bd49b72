/*
 * Groups the state of one match record: paired home_ and away_ int counts for score, corner, red
 * and yellow, string fields match_id, match_type, on_time and explain, and an int state. Every
 * accessor reads or writes one field directly with no range checks, so negative or inconsistent
 * counts are stored as given.
 */
package com.jalroLia.serveros.entity.socket;

public class SocketScoreBean {
      /**
       * Each int count defaults to 0 until set, so an unfilled object reads as 0 for both sides.
       */
      private int away_corner;
      private int away_red;
      private int away_score;
      private int away_yellow;
      private String explain;
      private int home_corner;
      private int home_red;
      private int home_score;
      private int home_yellow;
      /**
       * match_id is a String, so comparing two records by it needs equals rather than ==.
       */
      private String match_id;
      private String match_type;
      /**
       * on_time stays a raw string; nothing here parses it into a number or a time.
       */
      private String on_time;
      /**
       * Unlike match_type, state is an int and defaults to 0.
       */
      private int state;

      public int getAway_corner() {
            return away_corner;
      }

      public int getAway_red() {
            return away_red;
      }

      public int getAway_score() {
            return away_score;
      }

      public int getAway_yellow() {
            return away_yellow;
      }

      public String getExplain() {
            return explain;
      }

      public int getHome_corner() {
            return home_corner;
      }

      public int getHome_red() {
            return home_red;
      }

      public int getHome_score() {
            return home_score;
      }

      public int getHome_yellow() {
            return home_yellow;
      }

      public String getMatch_id() {
            return match_id;
      }

      public String getMatch_type() {
            return match_type;
      }

      public String getOn_time() {
            return on_time;
      }

      public int getState() {
            return state;
      }

      public void setAway_corner(int away_corner) {
            this.away_corner = away_corner;
      }

      public void setAway_red(int away_red) {
            this.away_red = away_red;
      }

      public void setAway_score(int away_score) {
            this.away_score = away_score;
      }

      public void setAway_yellow(int away_yellow) {
            this.away_yellow = away_yellow;
      }

      public void setExplain(String explain) {
            this.explain = explain;
      }

      public void setHome_corner(int home_corner) {
            this.home_corner = home_corner;
      }

      public void setHome_red(int home_red) {
            this.home_red = home_red;
      }

      public void setHome_score(int home_score) {
            this.home_score = home_score;
      }

      public void setHome_yellow(int home_yellow) {
            this.home_yellow = home_yellow;
      }

      public void setMatch_id(String match_id) {
            this.match_id = match_id;
      }

      public void setMatch_type(String match_type) {
            this.match_type = match_type;
      }

      public void setOn_time(String on_time) {
            this.on_time = on_time;
      }

      public void setState(int state) {
            this.state = state;
      }
}
