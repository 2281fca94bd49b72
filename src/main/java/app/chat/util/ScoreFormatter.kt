/*
 * Formats the extra-time and penalty-shootout part of a match score. The selfTeamId side comes
 * first when it equals the away team id; otherwise the home side comes first. Each extra-time
 * figure is that side's current score minus its old score. The on_time value decides which parts
 * appear, and any other on_time value gives an empty string.
 */
package app.chat.util

import com.jalroLia.serveros.entity.BattleMatchBean

/**
 * 比分格式化工具类
 */
object ScoreFormatter {

    /**
     * 格式化比分
     *
     * @param battleInfo 比赛信息
     * @param selfTeamId 队伍ID（与客队ID相同时客队比分在前）
     * @return 格式化后的比分文本
     */
    fun formatScore(battleInfo: BattleMatchBean.BattleInfoBean?, selfTeamId: String? = ""): String {
        if (battleInfo == null) return ""

        // Any exception makes the whole result an empty string. For example, toInt on an empty or
        // non-numeric old score throws here.
        return try {
            var score = ""
            // 判断是客队还是主队
            if (selfTeamId == battleInfo.away_team_id) {
                // 客队数据
                if (battleInfo.on_time == "加") {
                    // Example: away score 3 with old "2" and home score 2 with old "2" gives "加时
                    // 1-0". A null old score subtracts 0.
                    score += "加时 ".plus(
                        battleInfo.away_score - (battleInfo.away_score_old?.toInt()
                            ?: 0)
                    )
                        .plus('-')
                        .plus(
                            battleInfo.home_score - (battleInfo.home_score_old?.toInt()
                                ?: 0)
                        )
                } else if (battleInfo.on_time == "点") {
                    // During penalties, the extra-time part is added only when both old scores are
                    // non-empty. Two spaces then separate it from the penalty tally.
                    if (!battleInfo.home_score_old.isNullOrEmpty() && !battleInfo.away_score_old.isNullOrEmpty()) {
                        score += "加时 ".plus(
                            battleInfo.away_score - (battleInfo.away_score_old?.toInt()
                                ?: 0)
                        )
                            .plus('-')
                            .plus(
                                battleInfo.home_score - (battleInfo.home_score_old?.toInt()
                                    ?: 0)
                            ).plus("  ")
                    }
                    score += "点球 " + battleInfo.away_score_dian + "-" + battleInfo.home_score_dian
                }
            } else {
                // Any selfTeamId not equal to the away team id lists the home side first,
                // including the default empty string.
                if (battleInfo.on_time == "加") {
                    score += "加时 ".plus(
                        battleInfo.home_score - (battleInfo.home_score_old?.toInt()
                            ?: 0)
                    )
                        .plus('-')
                        .plus(
                            battleInfo.away_score - (battleInfo.away_score_old?.toInt()
                                ?: 0)
                        )
                } else if (battleInfo.on_time == "点") {
                    if (!battleInfo.home_score_old.isNullOrEmpty() && !battleInfo.away_score_old.isNullOrEmpty()) {
                        score += "加时 ".plus(
                            battleInfo.home_score - (battleInfo.home_score_old?.toInt()
                                ?: 0)
                        )
                            .plus('-')
                            .plus(
                                battleInfo.away_score - (battleInfo.away_score_old?.toInt()
                                    ?: 0)
                            ).plus("  ")
                    }
                    score += "点球 " + battleInfo.home_score_dian + "-" + battleInfo.away_score_dian
                }
            }

            score
        } catch (e: Exception) {
            ""
        }
    }
}
