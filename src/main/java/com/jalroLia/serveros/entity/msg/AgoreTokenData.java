/*
 * A typed response body whose data member is a nested AgoreTokenBean holding two token strings,
 * user_token and uid_token. The other parts of the response come from BaseResData. Both tokens
 * stay null until they are parsed or set.
 */
package com.jalroLia.serveros.entity.msg;

import com.jalroLia.serveros.entity.BaseResData;

public class AgoreTokenData extends BaseResData {

    private AgoreTokenBean data;

    public AgoreTokenBean getData() {
        return data;
    }

    public void setData(AgoreTokenBean data) {
        this.data = data;
    }

    public static class AgoreTokenBean {

        private String user_token;
        private String uid_token;


        public String getUid_token() {
            return uid_token;
        }

        public String getUser_token() {
            return user_token;
        }

        public void setUid_token(String uid_token) {
            this.uid_token = uid_token;
        }

        public void setUser_token(String user_token) {
            this.user_token = user_token;
        }
    }
}
