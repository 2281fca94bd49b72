/*
 * Wraps the home recommendation reply: data is one RecommendHotLive holding three lists
 * (recommend, banner and hot_matches), so all three home sections share the LiveInfoBean item
 * type. Callers read getData() and then the list for each section.
 */
package com.jalroLia.serveros.entity;

import java.util.List;

/**
 * Home recommendation response.
 */
public class RecommendHotLiveData extends BaseResData {

    private RecommendHotLiveData.RecommendHotLive data;

    public RecommendHotLiveData.RecommendHotLive getData() {
        return data;
    }

    public void setData(RecommendHotLiveData.RecommendHotLive data) {
        this.data = data;
    }

    public static class RecommendHotLive {

        /**
         * All three lists are stored and returned by reference without copying. A list that was
         * never set reads as null rather than empty, so each needs its own null check.
         */
        private List<LiveInfoBean> recommend;
        private List<LiveInfoBean> banner;
        private List<LiveInfoBean> hot_matches;

        public List<LiveInfoBean> getRecommend() {
            return recommend;
        }

        public void setRecommend(List<LiveInfoBean> recommend) {
            this.recommend = recommend;
        }

        public List<LiveInfoBean> getBanner() {
            return banner;
        }

        public void setBanner(List<LiveInfoBean> banner) {
            this.banner = banner;
        }

        public List<LiveInfoBean> getHot_matches() {
            return hot_matches;
        }

        public void setHot_matches(List<LiveInfoBean> hot_matches) {
            this.hot_matches = hot_matches;
        }

    }

}
