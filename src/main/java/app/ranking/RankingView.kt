/*
 * RankingPresenter reports through these methods, one per kind of response. In showError, the code
 * says which request failed: 0 seasons, 1 league data, 2 members, 3 remark, -997 to -999 matches.
 */
package app.ranking

import com.jalroLia.serveros.entity.BattleMatchData
import com.jalroLia.serveros.entity.BattleMatchExterData
import com.jalroLia.serveros.entity.league.LeagueData
import com.jalroLia.serveros.entity.league.LeagueMemberData
import com.jalroLia.serveros.entity.league.LeagueSeasonData

interface RankingView {
    fun showError(msg: String?, code: Int)
    fun showRemark(data: String?)
    fun showLeagueData(data: LeagueData?)
    fun showBattleMatch(data: BattleMatchData?)
    fun showExternalBattleMatch(data: BattleMatchExterData?)
    fun showSeasons(data: List<LeagueSeasonData>?)
    fun showMembers(data: List<LeagueMemberData>?)
}
