/*
 * Shows one league bracket panel in one of two modes that share the same item views. bindMatchData
 * fills the knockout layout: it resets item states, binds semifinal, quarterfinal, first-round and
 * final matches into fixed slots, and sets each container's visibility from which rounds are
 * non-empty. First-round slots are matched to quarterfinals by reading team ids back from the
 * quarterfinal views, so the binding order inside bindMatchData matters. bindExterData instead
 * shows the group layout with eight entries from one list. It returns any failure as a Result
 * instead of throwing it.
 */
package com.jalroLia.serveros.widget.leagueData

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import com.jalroLia.serveros.entity.BattleMatchBean
import com.jalroLia.serveros.entity.BattleMatchData
import com.jalroLia.serveros.entity.BattleMatchExterData
import com.jalroLia.serveros.widget.AgainstCenterView
import com.jalroLia.serveros.widget.AgainstTeamView

import app.base.LayoutIds
import app.base.ViewIds

/**
 * JvmOverloads generates the one- and two-argument constructors, so the view can be created both
 * from code and from XML.
 */
class LeagueGroupAgainstView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : ConstraintLayout(context, attr) {
    /**
     * Inflates the layout and attaches it to this view. Every findViewById below searches the
     * children of that inflated layout. This runs once per instance, before any bind call.
     */
    init {
        LayoutInflater.from(context)
            .inflate(LayoutIds.view_league_group_against, this)
    }

    /**
     * Returns the first match whose isAttach flag is false. It returns null when the list is null,
     * empty, or holds only attached matches. It serves as the fallback filler when the match at a
     * slot's own index is already attached.
     */
    fun findFirstUnattached(list: List<BattleMatchBean>?): BattleMatchBean? {
        return list?.find { !it.isAttach }
    }

    /**
     * Finds the match a team played in, checking both the home and the away side. A null id
     * returns null at once, so it cannot match entries whose ids are themselves null. When the
     * team appears in several matches, the first in list order wins: teamId 7 with [A (3 vs 7), B
     * (7 vs 9)] returns A.
     */
    fun findMatchByTeamId(
        teamId: String?,
        list: List<BattleMatchBean>
    ): BattleMatchBean? {
        if (teamId == null) return null
        return list.find { it.home_team_id == teamId || it.away_team_id == teamId }
    }

    /**
     * Resets per-slot display flags before a rebind. Score-hidden flags on the upper item views go
     * back to false, and sequence markers on the lower item views are turned off. Only the direct
     * children of each container are visited, and children of other types are skipped.
     */
    fun clearItemStates() {
        findViewById<ConstraintLayout>(ViewIds.constraintStep1).children.forEach { view ->
            when(view) {
                is LeagueAgainstItemViewTop -> {
                    view.setScoreHidden(false)
                }
            }
        }

        findViewById<ConstraintLayout>(ViewIds.constraintStep2).children.forEach { view ->
            when(view) {
                is LeagueAgainstItemViewTop -> {
                    view.setScoreHidden(false)
                }
            }
        }

        // The upper semifinal slot is reset directly by its id rather than through a container
        // walk.
        findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTopStep3).setScoreHidden(false)

        // The lower half mirrors the upper one. Step 6 and step 5 hold the lower first-round and
        // quarterfinal slots, and their sequence markers are hidden.
        findViewById<ConstraintLayout>(ViewIds.constraintStep6).children.forEach { view ->
            when(view) {
                is LeagueAgainstItemViewBottom -> {
                    view.setSequenceVisible(false)
                }
            }
        }
        findViewById<ConstraintLayout>(ViewIds.constraintStep5).children.forEach { view ->
            when(view) {
                is LeagueAgainstItemViewBottom -> {
                    view.setSequenceVisible(false)
                }
            }
        }

        findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep4).setSequenceVisible(false)
    }

    /**
     * Binds the knockout rounds. number is passed unchanged to every item view, while
     * predictionSwitchState goes only to the four quarterfinal slots. Each match is read by index
     * inside try/catch, so a list that is too short or empty binds that slot with null instead of
     * throwing.
     */
    fun bindMatchData(number: Int, data: BattleMatchData?, predictionSwitchState: Long) {
        // Switching to knockout mode hides the group header first. clearItemStates runs before the
        // null check, so leftover flags are reset even when there is nothing to bind.
        findViewById<ConstraintLayout>(ViewIds.constraintGroup).visibility = GONE
        clearItemStates()
        // With null data the method stops here. The group container is hidden, the other
        // containers keep their visibility, and every slot keeps what it was last bound with.
        if (data == null) return
        // Steps 2 to 5 start visible. The blocks below hide them again depending on which rounds
        // are empty, and later blocks can override earlier ones.
        findViewById<ConstraintLayout>(ViewIds.constraintKnockout).visibility = VISIBLE
        findViewById<ConstraintLayout>(ViewIds.constraintStep5).visibility = VISIBLE
        findViewById<ConstraintLayout>(ViewIds.constraintStep3).visibility = VISIBLE
        findViewById<ConstraintLayout>(ViewIds.constraintStep2).visibility = VISIBLE
        findViewById<ConstraintLayout>(ViewIds.constraintStep4).visibility = VISIBLE

        // Without a first round, both outer columns (steps 1 and 6) are hidden and none of their
        // slots is rebound.
        if (data.first_round.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(ViewIds.constraintStep1).visibility = GONE
            findViewById<ConstraintLayout>(ViewIds.constraintStep6).visibility = GONE
        } else {
            findViewById<ConstraintLayout>(ViewIds.constraintStep1).visibility = VISIBLE
            findViewById<ConstraintLayout>(ViewIds.constraintStep6).visibility = VISIBLE

            // With a first round but no quarterfinals, there are no later-round team ids to align
            // with. The first-round matches therefore fill the slots in list order: indexes 0 to 3
            // go to the upper slots and 4 to 7 to the lower ones. A list of 5 matches leaves the
            // last three lower slots bound with null.
            if (data.quarterfinals.isNullOrEmpty()) {
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTop1).bind(
                    number,
                    try {
                        data.first_round[0]
                    } catch (e: Exception) {
                        null
                    },
                    rankingShown = true
                )
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTop2).bind(
                    number,
                    try {
                        data.first_round[1]
                    } catch (e: Exception) {
                        null
                    },
                    rankingShown = true
                )
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTop3).bind(
                    number,
                    try {
                        data.first_round[2]
                    } catch (e: Exception) {
                        null
                    },
                    rankingShown = true
                )
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTop4).bind(
                    number,
                    try {
                        data.first_round[3]
                    } catch (e: Exception) {
                        null
                    },
                    rankingShown = true
                )

                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep6_1).bindData(
                    number, try {
                        data.first_round[4]
                    } catch (e: Exception) {
                        null
                    },
                    showSort = true
                )
                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep6_2).bindData(
                    number,
                    try {
                        data.first_round[5]
                    } catch (e: Exception) {
                        null
                    },
                    showSort = true
                )
                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep6_3).bindData(
                    number,
                    try {
                        data.first_round[6]
                    } catch (e: Exception) {
                        null
                    },
                    showSort = true
                )
                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep6_4).bindData(
                    number,
                    try {
                        data.first_round[7]
                    } catch (e: Exception) {
                        null
                    },
                    showSort = true
                )
            }
        }

        // Without semifinals, the quarterfinals are placed in list order: indexes 0 and 1 in the
        // upper pair, 2 and 3 in the lower pair. Both semifinal slots are then cleared by binding
        // null.
        if (data.semifinals.isNullOrEmpty()) {
            findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTopStep2_1).bind(
                number,
                try {
                    // first() on an empty list throws NoSuchElementException, which the catch
                    // turns into null, so the slot stays empty.
                    data.quarterfinals.first()
                } catch (e: Exception) {
                    null
                },
                forceRanking = true,
                state = predictionSwitchState
            )
            findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTopStep2_2).bind(
                number,
                try {
                    data.quarterfinals[1]
                } catch (e: Exception) {
                    null
                },
                forceRanking = true,
                state = predictionSwitchState
            )

            findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep5_1).bindData(
                number,
                try {
                    data.quarterfinals[2]
                } catch (e: Exception) {
                    null
                },
                isRound = true,
                currentRound = predictionSwitchState
            )
            findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep5_2).bindData(
                number,
                try {
                    data.quarterfinals[3]
                } catch (e: Exception) {
                    null
                },
                isRound = true,
                currentRound = predictionSwitchState
            )


            // Binding null explicitly keeps a semifinal from an earlier bind from staying on
            // screen.
            findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTopStep3).bind(number, null)
            findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep4).bindData(number, null)

        } else {
            // With semifinals present, the first semifinal goes to the upper slot and the second,
            // if there is one, to the lower slot.
            findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTopStep3).bind(
                number,
                try {
                    data.semifinals.first()
                } catch (e: Exception) {
                    null
                }
            )
            findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep4).bindData(
                number,
                try {
                    data.semifinals[1]
                } catch (e: Exception) {
                    null
                }
            )

            // Place each quarterfinal under the semifinal its teams reached; fall back to list order
            if (data.quarterfinals.isNullOrEmpty().not()) {
                // The upper quarterfinal pair follows the first semifinal: the quarterfinal
                // holding its home team goes on top, and the one holding its away team goes below.
                // The list-order fallback applies only with exactly 4 quarterfinals; with 3, an
                // unmatched slot stays null. For example, semifinal 12 vs 30 with quarterfinals
                // [30 vs 8, 12 vs 5, ...] puts 12 vs 5 in the first slot and 30 vs 8 in the
                // second.
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTopStep2_1).bind(
                    number,
                    findMatchByTeamId(
                        data.semifinals.first().home_team_id, data.quarterfinals
                    ) ?: try {
                        if (data.quarterfinals.size == 4) data.quarterfinals[0]
                        else null
                    } catch (e: Exception) {
                        null
                    },
                    forceRanking = true,
                    state = predictionSwitchState
                )
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTopStep2_2).bind(
                    number,
                    findMatchByTeamId(
                        data.semifinals.first().away_team_id,
                        data.quarterfinals
                    ) ?: try {
                        if (data.quarterfinals.size == 4) data.quarterfinals[1]
                        else null
                    } catch (e: Exception) {
                        null
                    },
                    forceRanking = true,
                    state = predictionSwitchState
                )


                // The lower pair follows the second semifinal. Its team id is read inside
                // try/catch because the list may hold only one semifinal. In that case the null id
                // makes findMatchByTeamId return null, and the positional fallback decides.
                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep5_1).bindData(
                    number,
                    findMatchByTeamId(
                        try {
                            data.semifinals[1].home_team_id
                        } catch (e: Exception) {
                            null
                        },
                        data.quarterfinals
                    ) ?: try {
                        if (data.quarterfinals.size == 4) data.quarterfinals[2]
                        else null
                    } catch (e: Exception) {
                        null
                    },
                    isRound = true,
                    currentRound = predictionSwitchState
                )
                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep5_2).bindData(
                    number,
                    findMatchByTeamId(
                        try {
                            data.semifinals[1].away_team_id
                        } catch (e: Exception) {
                            null
                        },
                        data.quarterfinals
                    ) ?: try {
                        if (data.quarterfinals.size == 4) data.quarterfinals[3]
                        else null
                    } catch (e: Exception) {
                        null
                    },
                    isRound = true,
                    currentRound = predictionSwitchState
                )
            } else {
                // Semifinals without quarterfinals hide steps 2 and 5 here. The block below shows
                // them again when a first round exists.
                findViewById<ConstraintLayout>(ViewIds.constraintStep2).visibility = GONE
                findViewById<ConstraintLayout>(ViewIds.constraintStep5).visibility = GONE
            }

        }

        // Steps 2 and 5 are hidden only when both the quarterfinals and the first round are empty.
        // Otherwise they are shown, overriding any hide above.
        if (data.quarterfinals.isNullOrEmpty() && data.first_round.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(ViewIds.constraintStep2).visibility = GONE
            findViewById<ConstraintLayout>(ViewIds.constraintStep5).visibility = GONE
        } else {
            findViewById<ConstraintLayout>(ViewIds.constraintStep2).visibility = VISIBLE
            findViewById<ConstraintLayout>(ViewIds.constraintStep5).visibility = VISIBLE

            // Place each first-round match under the quarterfinal its teams reached; with a full
            // round of 8, fall back to list order, skipping attached matches
            if (data.first_round.isNullOrEmpty().not() && data.quarterfinals.isNullOrEmpty().not()) {
                // Each first-round slot looks up a team taken from the data of the quarterfinal
                // view it feeds, so the quarterfinal slots must be bound before this block runs.
                // Top slots 1 and 2 take the home and away teams of the first upper quarterfinal,
                // and slots 3 and 4 take those of the second.
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTop1).bind(
                    number,
                    findMatchByTeamId(
                        findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTopStep2_1).data?.home_team_id,
                        data.first_round
                    ) ?: try {
                        // The fallback applies only with exactly 8 first-round matches. The match
                        // at the slot's own index is used unless it is flagged attached; then the
                        // first unattached match in the list is used instead. Example: if index 0
                        // is attached and index 2 is the first unattached match, slot 1 shows
                        // index 2.
                        if (data.first_round?.size == 8) {
                            if (data.first_round?.get(0)?.isAttach == true) findFirstUnattached(data.first_round)
                            else data.first_round?.get(0)
                        } else null
                    } catch (e: Exception) {
                        null
                    },
                    true,
                    true
                )
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTop2).bind(
                    number,
                    findMatchByTeamId(
                        findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTopStep2_1).data?.away_team_id,
                        data.first_round
                    ) ?: try {
                        if (data.first_round?.size == 8) {
                            if (data.first_round?.get(1)?.isAttach == true) findFirstUnattached(data.first_round)
                            else data.first_round?.get(1)
                        } else null
                    } catch (e: Exception) {
                        null
                    },
                    true,
                    true
                )
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTop3).bind(
                    number,
                    findMatchByTeamId(
                        findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTopStep2_2).data?.home_team_id,
                        data.first_round
                    ) ?: try {
                        if (data.first_round?.size == 8) {
                            if (data.first_round?.get(2)?.isAttach == true) findFirstUnattached(data.first_round)
                            else data.first_round?.get(2)
                        } else null
                    } catch (e: Exception) {
                        null
                    },
                    true,
                    true
                )
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTop4).bind(
                    number,
                    findMatchByTeamId(
                        findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTopStep2_2).data?.away_team_id,
                        data.first_round
                    ) ?: try {
                        if (data.first_round?.size == 8) {
                            if (data.first_round?.get(3)?.isAttach == true) findFirstUnattached(data.first_round)
                            else data.first_round?.get(3)
                        } else null
                    } catch (e: Exception) {
                        null
                    },
                    true,
                    true
                )

                // The lower first-round slots follow the lower quarterfinal views the same way.
                // Step 6 slots 1 and 2 use the home and away teams of step 5 slot 1, and slots 3
                // and 4 use those of step 5 slot 2.
                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep6_1).bindData(
                    number,
                    findMatchByTeamId(
                        findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep5_1).data?.home_team_id,
                        data.first_round
                    ) ?: try {
                        if (data.first_round?.size == 8) {
                            if (data.first_round?.get(4)?.isAttach == true) findFirstUnattached(data.first_round)
                            else data.first_round?.get(4)
                        } else null
                    } catch (e: Exception) {
                        null
                    },
                    true,
                    true
                )

                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep6_2).bindData(
                    number,
                    findMatchByTeamId(
                        findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep5_1).data?.away_team_id,
                        data.first_round
                    ) ?: try {
                        if (data.first_round?.size == 8) {
                            if (data.first_round?.get(5)?.isAttach == true) findFirstUnattached(data.first_round)
                            else data.first_round?.get(5)
                        } else null
                    } catch (e: Exception) {
                        null
                    },
                    true,
                    true
                )

                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep6_3).bindData(
                    number,
                    findMatchByTeamId(
                        findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep5_2).data?.home_team_id,
                        data.first_round
                    ) ?: try {
                        if (data.first_round?.size == 8) {
                            if (data.first_round?.get(6)?.isAttach == true) findFirstUnattached(data.first_round)
                            else data.first_round?.get(6)
                        } else null
                    } catch (e: Exception) {
                        null
                    },
                    true,
                    true
                )

                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep6_4).bindData(
                    number,
                    findMatchByTeamId(
                        findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep5_2).data?.away_team_id,
                        data.first_round
                    ) ?: try {
                        if (data.first_round?.size == 8) {
                            if (data.first_round?.get(7)?.isAttach == true) findFirstUnattached(data.first_round)
                            else data.first_round?.get(7)
                        } else null
                    } catch (e: Exception) {
                        null
                    },
                    true,
                    true
                )
            }
        }

        // The semifinal column (steps 3 and 4) is hidden only when semifinals, quarterfinals and
        // first round are all empty. Every other combination leaves it visible.
        if (data.semifinals.isNullOrEmpty()) {
            if (data.quarterfinals.isNullOrEmpty()) {
                if (data.first_round.isNullOrEmpty()) {
                    findViewById<ConstraintLayout>(ViewIds.constraintStep3).visibility = GONE
                    findViewById<ConstraintLayout>(ViewIds.constraintStep4).visibility = GONE
                } else {
                    findViewById<ConstraintLayout>(ViewIds.constraintStep3).visibility = VISIBLE
                    findViewById<ConstraintLayout>(ViewIds.constraintStep4).visibility = VISIBLE
                }
            } else {
                findViewById<ConstraintLayout>(ViewIds.constraintStep3).visibility = VISIBLE
                findViewById<ConstraintLayout>(ViewIds.constraintStep4).visibility = VISIBLE
            }
        } else {
            findViewById<ConstraintLayout>(ViewIds.constraintStep3).visibility = VISIBLE
            findViewById<ConstraintLayout>(ViewIds.constraintStep4).visibility = VISIBLE
        }

        // The center view shows the first final. With an empty finals list, first() throws and the
        // catch yields null. The center is bound even when every other round is empty.
        findViewById<AgainstCenterView>(ViewIds.againstCenter).bind(number, try {
            data.finals.first()
        } catch (e: Exception) {
            null
        }
        )
    }

    /**
     * Binds group mode from one list of up to eight entries. Any exception raised while binding
     * ends the binding at that point and comes back as a failed Result instead of being thrown.
     */
    fun bindExterData(data: BattleMatchExterData?): kotlin.Result<Unit?> {
        return runCatching {
            // The visibility is the reverse of bindMatchData: knockout and steps 2 to 5 are
            // hidden, and the group container and the two outer columns are shown.
            findViewById<ConstraintLayout>(ViewIds.constraintKnockout).visibility = GONE
            findViewById<ConstraintLayout>(ViewIds.constraintStep5).visibility = GONE
            findViewById<ConstraintLayout>(ViewIds.constraintStep3).visibility = GONE
            findViewById<ConstraintLayout>(ViewIds.constraintStep2).visibility = GONE
            findViewById<ConstraintLayout>(ViewIds.constraintStep4).visibility = GONE

            findViewById<ConstraintLayout>(ViewIds.constraintGroup).visibility = VISIBLE
            findViewById<ConstraintLayout>(ViewIds.constraintStep1).visibility = VISIBLE
            findViewById<ConstraintLayout>(ViewIds.constraintStep6).visibility = VISIBLE
            // A null data object or a null title shows an empty title.
            findViewById<TextView>(ViewIds.tvGroupTitle).text = data?.title ?: ""

            // The reset runs after the visibility changes but before any slot is bound, so no slot
            // keeps flags left over from knockout mode.
            clearItemStates()

            // For null data nothing else is bound, so the eight slots and team rows keep their
            // previous content, and the Result is still a success.
            data?.let {
                // number is fixed at 1 in group mode. Entries 0 to 3 go to the upper slots and 4
                // to 7 to the lower ones, and a missing entry binds null.
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTop1).bind(
                    1, try {
                        it.data[0]
                    } catch (e: Exception) {
                        null
                    }
                )
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTop2).bind(
                    1, try {
                        it.data[1]
                    } catch (e: Exception) {
                        null
                    }
                )
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTop3).bind(
                    1, try {
                        it.data[2]
                    } catch (e: Exception) {
                        null
                    }
                )
                findViewById<LeagueAgainstItemViewTop>(ViewIds.againstTop4).bind(
                    1, try {
                        it.data[3]
                    } catch (e: Exception) {
                        null
                    }
                )

                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep6_1).bindData(
                    1, try {
                        it.data[4]
                    } catch (e: Exception) {
                        null
                    }
                )
                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep6_2).bindData(
                    1, try {
                        it.data[5]
                    } catch (e: Exception) {
                        null
                    }
                )
                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep6_3).bindData(
                    1, try {
                        it.data[6]
                    } catch (e: Exception) {
                        null
                    }
                )
                findViewById<LeagueAgainstItemViewBottom>(ViewIds.againstTopStep6_4).bindData(
                    1, try {
                        it.data[7]
                    } catch (e: Exception) {
                        null
                    }
                )

                // Unlike the slot reads above, these reads are unguarded. With fewer than eight
                // entries, the first missing index throws and the remaining team rows are skipped.
                // runCatching turns that into a failed Result, while the slots bound above keep
                // their new data.
                findViewById<AgainstTeamView>(ViewIds.teamView1).setInfo(it.data[0])
                findViewById<AgainstTeamView>(ViewIds.teamView2).setInfo(it.data[1])
                findViewById<AgainstTeamView>(ViewIds.teamView3).setInfo(it.data[2])
                findViewById<AgainstTeamView>(ViewIds.teamView4).setInfo(it.data[3])
                findViewById<AgainstTeamView>(ViewIds.teamView5).setInfo(it.data[4])
                findViewById<AgainstTeamView>(ViewIds.teamView6).setInfo(it.data[5])
                findViewById<AgainstTeamView>(ViewIds.teamView7).setInfo(it.data[6])
                findViewById<AgainstTeamView>(ViewIds.teamView8).setInfo(it.data[7])
            }
        }
    }

}
