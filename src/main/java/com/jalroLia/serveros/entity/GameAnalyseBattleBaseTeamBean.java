package com.jalroLia.serveros.entity;

/**
 * One side (home or away) of GameAnalyseBattleBaseBean. No code reads its fields yet, so it
 * declares none.
 */
public class GameAnalyseBattleBaseTeamBean {
}
