/*
 * Holds one match's data as mutable fields with defaults, so a JSON parser or a caller can fill
 * them one at a time: team and league names in several scripts, scores by period and overtime,
 * cards, corners, timing and TV users. The name getters turn a language code into a field: 0
 * selects the zh fields, 1 selects the zht fields, and any other code keeps the zh default. Only
 * getAwayName and getHomeName handle code 2, which prefers sb, then zh, then zht.
 */
package com.jalroLia.serveros.entity.score

import com.jalroLia.serveros.entity.live.TVUser

class BallEntity {
    var ballType = 0
    var ballInTeam = 0
    var home_name_sb: String? = null
    var home_name_zh: String? = null
    var home_name_zht: String? = null
    var away_name_sb: String? = null
    var away_name_zh: String? = null
    var away_name_zht: String? = null
    var level = 0
    var ballEnterTime: Long = 0
    var id: Int = 0
    var type: Int = 1
    var on_time: String? = null
    var league_name_zh: String? = null
    var league_name_zht: String? = null
    var home_team_zh: String? = null
    var home_team_zht: String? = null
    var away_team_zh: String? = null
    var away_team_zht: String? = null
    var home_score: Int = 0
    var away_score: Int = 0
    var remark: String? = null
    var content: String? = null
    var home_score_up: Int = 0
    var away_score_up: Int = 0
    var home_red: Int = 0
    var away_red: Int = 0
    var home_yellow: Int = 0
    var away_yellow: Int = 0
    var home_corner: Int = 0
    var away_corner: Int = 0
    var roomid: String? = null
    var home_logo: String? = null
    var away_logo: String? = null
    var is_tv: Int = 0
    var state: Int = 0
    var tv: List<TVUser>? = null
    var isCancelBall: Boolean = false
    var league_id: Long = 0
    var league_name_en: String? = null
    /** Kotlin would name the setters set_zb and set_follow, which the JSON parser does not match to "is_zb" and "is_follow". */
    @set:JvmName("setIs_zb")
    var is_zb: Int = 0
    @set:JvmName("setIs_follow")
    var is_follow: Int = 0
    var odds: String? = null
    var surplus_time: String? = null
    var surplus_time_int: Long = 0
    var status: Int = 0
    var home_one_score: Int = 0
    var home_two_score: Int = 0
    var home_three_score: Int = 0
    var home_four_score: Int = 0
    var away_one_score: Int = 0
    var away_two_score: Int = 0
    var away_three_score: Int = 0
    var away_four_score: Int = 0
    var match_time: String? = null
    var match_time_int: Int = 0
    var home_overtime_one_score: Int = 0
    var home_overtime_two_score: Int = 0
    var home_overtime_three_score: Int = 0
    var away_overtime_one_score: Int = 0
    var away_overtime_two_score: Int = 0
    var away_overtime_three_score: Int = 0
    var color: String? = null
    var tournament_id: Long = 0
    /**
     * Unlike the other nullable strings, start_time and tournament_type start as "1" instead of
     * null.
     */
    var start_time: String? = "1"
    var start_time_int: Int = 0
    var home_rank: String? = null
    var away_rank: String? = null
    var score: String? = null
    var tournament_type: String? = "1"
    var date: String? = null
    var away_team_id: Int = 0
    var home_team_id: Int = 0
    var explain: String? = null

    /**
     * Starts from away_name_zh, so any code that no branch matches returns it. Example: language 2
     * with away_name_sb null and away_name_zh "X" gives "X", and language 7 also gives
     * away_name_zh.
     */
    fun getAwayName(language: Int): String? {
        var name = away_name_zh
        when (language) {
            0, 1 -> {
                when (language) {
                    // Code 1 has no fallback, so a null away_name_zht yields null even when
                    // away_name_zh is set.
                    1 -> name = away_name_zht
                    0 -> name = away_name_zh
                }
            }
            2 -> name = if (away_name_sb != null) {
                away_name_sb
            } else {
                if (away_name_zh != null) {
                    away_name_zh
                } else {
                    away_name_zht
                }
            }
        }
        return name
    }

    /**
     * Same selection as getAwayName, applied to the home_name_* fields.
     */
    fun getHomeName(language: Int): String? {
        var name: String? = home_name_zh
        when (language) {
            0, 1 -> {
                when (language) {
                    1 -> name = home_name_zht
                    0 -> name = home_name_zh
                }
            }
            // Because of the chained null checks, code 2 returns null only when home_name_sb,
            // home_name_zh and home_name_zht are all null.
            2 -> name = if (home_name_sb != null) {
                home_name_sb
            } else {
                if (home_name_zh != null) {
                    home_name_zh
                } else {
                    home_name_zht
                }
            }
        }
        return name
    }

    /**
     * There is no branch for 2, so code 2 returns league_name_zh, and none of the getters here
     * reads league_name_en.
     */
    fun getLeagueName(language: Int): String? {
        var name: String? = league_name_zh
        when (language) {
            0, 1 -> {
                when (language) {
                    1 -> name = league_name_zht
                    0 -> name = league_name_zh
                }
            }
        }
        return name
    }

    /**
     * Reads the home_team_* fields rather than home_name_*, so its result can differ from
     * getHomeName; every code other than 1 gives home_team_zh.
     */
    fun getBasketHomeName(language: Int): String? {
        var name = home_team_zh
        when (language) {
            0, 1 -> {
                when (language) {
                    1 -> name = home_team_zht
                    0 -> name = home_team_zh
                }
            }
        }
        return name
    }

    /**
     * Same as getBasketHomeName, applied to away_team_zh and away_team_zht.
     */
    fun getBasketAwayName(language: Int): String? {
        var name = away_team_zh
        when (language) {
            0, 1 -> {
                when (language) {
                    1 -> name = away_team_zht
                    0 -> name = away_team_zh
                }
            }
        }
        return name
    }
}
