/*
 * Wraps the search reply: data is one SearchAllBallEntity with three result lists. ball and
 * match_list both hold LiveInfoBean, while anchor_list holds TVUser from the live package, so each
 * section must read its own list.
 */
package com.jalroLia.serveros.entity;

import com.jalroLia.serveros.entity.live.TVUser;
import java.util.List;

/**
 * Search response: live rooms (ball), matches and anchors.
 */
public class SearchAllBallData extends BaseResData {

    private SearchAllBallData.SearchAllBallEntity data;

    public SearchAllBallData.SearchAllBallEntity getData() {
        return data;
    }

    public void setData(SearchAllBallData.SearchAllBallEntity data) {
        this.data = data;
    }

    public static class SearchAllBallEntity {

        /**
         * ball and match_list share the LiveInfoBean type, so only the list an item came from
         * tells the two kinds of result apart. Each list is returned by reference and reads null
         * if never set.
         */
        private List<LiveInfoBean> ball;
        private List<LiveInfoBean> match_list;
        private List<TVUser> anchor_list;

        public List<LiveInfoBean> getBall() {
            return ball;
        }

        public void setBall(List<LiveInfoBean> ball) {
            this.ball = ball;
        }

        public List<LiveInfoBean> getMatch_list() {
            return match_list;
        }

        public void setMatch_list(List<LiveInfoBean> match_list) {
            this.match_list = match_list;
        }

        public List<TVUser> getAnchor_list() {
            return anchor_list;
        }

        public void setAnchor_list(List<TVUser> anchor_list) {
            this.anchor_list = anchor_list;
        }

    }

}
