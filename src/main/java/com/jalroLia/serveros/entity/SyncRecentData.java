/*
 * Wraps the recent-chat sync reply: data is one SyncRecent whose partners list holds
 * RecentChatListTable rows from the db package.
 */
package com.jalroLia.serveros.entity;

import com.jalroLia.serveros.db.RecentChatListTable;
import java.util.List;

/**
 * Response of retrieve/chat/partners.
 */
public class SyncRecentData extends BaseResData {

    private SyncRecentData.SyncRecent data;

    public SyncRecentData.SyncRecent getData() {
        return data;
    }

    public void setData(SyncRecentData.SyncRecent data) {
        this.data = data;
    }

    public static class SyncRecent {

        /**
         * The list is stored and returned by reference without copying, and a list that was never
         * set reads as null rather than empty.
         */
        private List<RecentChatListTable> partners;

        public List<RecentChatListTable> getPartners() {
            return partners;
        }

        public void setPartners(List<RecentChatListTable> partners) {
            this.partners = partners;
        }

    }

}
