/*
 * Fetches league ranking data over HTTP and pushes the results into a RankingView. Each load
 * method issues one OkClientHelper.get on a ranking/v2 path and casts the parsed body to the class
 * it requested. On code 200 it hands the data to the matching show method. Other codes and
 * transport errors go to showError with a fixed tag per request: 0 seasons, 1 league data, 2
 * members, 3 remark, -997 basketball, -998 and -999 football. Calls are independent and keep no
 * state between them.
 */
package app.ranking

import android.app.Activity
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import com.jalroLia.serveros.entity.BattleMatchExterOutData
import com.jalroLia.serveros.entity.BattleMatchOutData
import com.jalroLia.serveros.entity.StringData
import com.jalroLia.serveros.entity.league.LeagueCateOutData
import com.jalroLia.serveros.entity.league.LeagueMemberOutData
import com.jalroLia.serveros.entity.league.LeagueSeason
import com.jalroLia.serveros.net.OkClientHelper

class RankingPresenter(
    private val context: Activity,
    private val view: RankingView
) {

    fun loadLeagueSeason(leagueType: Int, leagueId: Long) {
        OkClientHelper.get(
            context,
            "ranking/v2/get_league_season?league_id=$leagueId&type=$leagueType",
            LeagueSeason::class.java,
            object : ObjectCallback {
                // Transport or parse failures take their message from ResponseMessages and carry
                // tag 0.
                override fun onError(baseObject: Any?) {
                    view.showError(ResponseMessages.getMessage(baseObject), 0)
                }

                override fun onSuccess(baseObject: Any?) {
                    // Assumes the callback receives the LeagueSeason class passed above; any other
                    // type would throw ClassCastException.
                    val result = baseObject as LeagueSeason
                    if (result.code == 200) {
                        view.showSeasons(result.data)
                    } else {
                        view.showError(result.msg, 0)
                    }
                }

            }
        )
    }
    fun loadMemberData(leagueId: Long, season: String?, leagueType: Int) {
        // A null season is written into the query string as the literal text null.
        OkClientHelper.get(context, "ranking/v2/get_member_data?league_id=$leagueId&season=$season&type=$leagueType", LeagueMemberOutData::class.java, object : ObjectCallback {
            override fun onError(baseObject: Any?) {
                view.showError(ResponseMessages.getMessage(baseObject), 2)
            }
            override fun onSuccess(baseObject: Any?) {
                val result = baseObject as LeagueMemberOutData
                if (result.code == 200) {
                    view.showMembers(result.data)
                } else {
                    view.showError(result.msg, 2)
                }
            }
        })
    }

    /**
     * roundId is sent as round_id and roundName as current_round.
     */
    fun loadLeagueData(leagueType: Int, leagueId: Long, season: String?, roundId: String?, roundName: String?) {
        OkClientHelper.get(context, "ranking/v2/get_league_data?league_id=$leagueId&type=$leagueType&season=$season&round_id=$roundId&current_round=$roundName",
        LeagueCateOutData::class.java, object : ObjectCallback {
            override fun onError(baseObject: Any?) {
                view.showError(ResponseMessages.getMessage(baseObject), 1)
            }

            override fun onSuccess(baseObject: Any?) {
                val result = baseObject as LeagueCateOutData
                if (result.code == 200) {
                    view.showLeagueData(result.data)
                } else {
                    view.showError(result.msg, 1)
                }
            }
        })
    }

    /**
     * Both error paths use tag 3. A non-200 reply shows the server's msg field, not a
     * ResponseMessages text.
     */
    fun loadLeagueRemark(leagueId: Long, leagueType: Int) {
        OkClientHelper.get(context, "ranking/v2/get_league_remark?league_id=$leagueId&type=$leagueType",
            StringData::class.java, object : ObjectCallback {
                override fun onError(baseObject: Any?) {
                    view.showError(ResponseMessages.getMessage(baseObject), 3)
                }

                override fun onSuccess(baseObject: Any?) {
                    val result = baseObject as StringData
                    if (result.code == 200) {
                        view.showRemark(result.data)
                    } else {
                        view.showError(result.msg, 3)
                    }
                }

            })
    }

    /**
     * Loads basketball matches. Unlike the football loaders, a 200 reply with null data is
     * reported as an error instead of being passed on.
     */
    fun loadBattleMatch(leagueId: Long, season: String?) {
        OkClientHelper.get(context, "ranking/v2/basketball-battle-match?league_id=$leagueId&season=$season",
            BattleMatchOutData::class.java, object : ObjectCallback {
            override fun onError(baseObject: Any?) {
                view.showError(ResponseMessages.getMessage(baseObject), -997)
            }

            override fun onSuccess(baseObject: Any?) {
                val result = baseObject as BattleMatchOutData
                if (result.code == 200) {
                   if (result.data != null) {
                       view.showBattleMatch(result.data)
                   }else{
                       // Both failure paths send an empty message with tag -997, so any text shown
                       // comes from the view.
                       view.showError("", -997)
                   }
                } else {
                    view.showError("", -997)
                }
            }
        })
    }

    /**
     * Uses the same endpoint as loadFootballExternalMatch, told apart only by type=1 here and
     * type=2 there, and each parses into its own response class.
     */
    fun loadFootballMatch(leagueId: Long?, season: String?) {
        OkClientHelper.get(context, "ranking/v2/football-battle-match?league_id=$leagueId&type=1&season=$season",
            BattleMatchOutData::class.java, object : ObjectCallback {
                override fun onError(baseObject: Any?) {
                    view.showError(ResponseMessages.getMessage(baseObject), -998)
                }

                override fun onSuccess(baseObject: Any?) {
                    val result = baseObject as BattleMatchOutData
                    if (result.code == 200) {
                        // data may be null here; showBattleMatch receives it as it is.
                        view.showBattleMatch(result.data)
                    } else {
                        view.showError("", -998)
                    }
                }
            })
    }

    fun loadFootballExternalMatch(leagueId: Long?, season: String?) {
        OkClientHelper.get(context, "ranking/v2/football-battle-match?league_id=$leagueId&type=2&season=$season",
            BattleMatchExterOutData::class.java, object : ObjectCallback {
                override fun onError(baseObject: Any?) {
                    view.showError(ResponseMessages.getMessage(baseObject), -999)
                }

                override fun onSuccess(baseObject: Any?) {
                    val result = baseObject as BattleMatchExterOutData
                    if (result.code == 200) {
                        // Replies for type=2 go to showExternalBattleMatch instead of
                        // showBattleMatch.
                        view.showExternalBattleMatch(result.data)
                    } else {
                        view.showError("", -999)
                    }
                }
            })
    }
}
