/*
 * Pairs two GameAnalyseBattleBaseTeamBean values, one for the away side and one for the home side;
 * each stays null until its setter runs.
 */
package com.jalroLia.serveros.entity;

public class GameAnalyseBattleBaseBean {

    private GameAnalyseBattleBaseTeamBean away;
    private GameAnalyseBattleBaseTeamBean home;

    public GameAnalyseBattleBaseTeamBean getAway() {
        return away;
    }

    public GameAnalyseBattleBaseTeamBean getHome() {
        return home;
    }

    public void setAway(GameAnalyseBattleBaseTeamBean away) {
        this.away = away;
    }

    public void setHome(GameAnalyseBattleBaseTeamBean home) {
        this.home = home;
    }
}
