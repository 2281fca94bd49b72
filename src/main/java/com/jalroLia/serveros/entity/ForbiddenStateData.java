/*
 * Wraps one boolean forbidden flag in a nested bean under data, alongside BaseResData; data stays
 * null until set, and forbidden defaults to false.
 */
package com.jalroLia.serveros.entity;

public class ForbiddenStateData extends BaseResData {

    private ForbiddenStateBean data;

    public ForbiddenStateBean getData() {
        return data;
    }

    public void setData(ForbiddenStateBean data) {
        this.data = data;
    }

    public static class ForbiddenStateBean {

        private boolean forbidden;

        public boolean isForbidden() {
            return forbidden;
        }

        public void setForbidden(boolean forbidden) {
            this.forbidden = forbidden;
        }
    }

}
