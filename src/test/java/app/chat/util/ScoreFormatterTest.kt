/*
 * Checks ScoreFormatter.formatScore against match info built by info(). That helper fixes the team
 * ids h and a and the penalty scores 4 and 3, so each test varies only the period marker and the
 * current and old scores.
 */
package app.chat.util

import com.jalroLia.serveros.entity.BattleMatchBean
import org.junit.Assert.assertEquals
import org.junit.Test

class ScoreFormatterTest {

    private fun info(onTime: String, home: Int, away: Int, homeOld: String?, awayOld: String?) =
        BattleMatchBean.BattleInfoBean().apply {
            on_time = onTime
            home_score = home
            away_score = away
            home_score_old = homeOld
            away_score_old = awayOld
            home_team_id = "h"
            away_team_id = "a"
            home_score_dian = 4
            away_score_dian = 3
        }

    @Test
    fun extraTimeIsCurrentLessOldScore_awayFirstForTheAwayTeam() {
        // Extra time is the current score less the old one: home 1-1=0 and away 3-2=1. Team h
        // therefore reads 0-1, and team a, with its own score first, reads 1-0.
        val battle = info("加", 1, 3, "1", "2")
        assertEquals("加时 0-1", ScoreFormatter.formatScore(battle, "h"))
        assertEquals("加时 1-0", ScoreFormatter.formatScore(battle, "a"))
    }

    @Test
    fun penaltiesShowExtraTimeOnlyWithBothOldScores() {
        // Extra time is 2-1=1 and 1-1=0, followed by the fixed penalties 4-3. With homeOld null,
        // only the penalty part remains.
        assertEquals("加时 1-0  点球 4-3", ScoreFormatter.formatScore(info("点", 2, 1, "1", "1")))
        assertEquals("点球 4-3", ScoreFormatter.formatScore(info("点", 2, 1, null, "1")))
    }

    @Test
    fun badOldScoreOrNoInfoGivesEmpty() {
        assertEquals("", ScoreFormatter.formatScore(info("加", 2, 1, "x", "1")))
        assertEquals("", ScoreFormatter.formatScore(null))
        assertEquals("", ScoreFormatter.formatScore(info("", 2, 1, "1", "1")))
    }
}
