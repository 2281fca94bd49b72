package app.util

/**
 * Labels of the match state codes the score feeds send. Football: 0 not started, 1 first half,
 * 2 half time, 3 second half, 4 extra time, 5 penalties, -1 finished, -10 cancelled, -11 to be
 * decided, -12 abandoned, -13 interrupted, -14 postponed. Basketball: 0 not started, 1-4 the
 * quarters, 5-7 overtimes, 50 half time, -1 finished, -2 to be decided, -3 interrupted,
 * -4 cancelled, -5 postponed.
 */
object MatchStateText {
    @JvmStatic
    fun getFootballStateText(state: Int): String = when (state) {
        0 -> "未开"
        1 -> "上半场"
        2 -> "中场"
        3 -> "下半场"
        4 -> "加时"
        5 -> "点球"
        -1 -> "完场"
        -10 -> "取消"
        -11 -> "待定"
        -12 -> "腰斩"
        -13 -> "中断"
        -14 -> "推迟"
        else -> ""
    }

    @JvmStatic
    fun stateName(state: Int): String = getFootballStateText(state)

    /** Basketball; the caller appends the remaining time for the running states 1 to 49. */
    @JvmStatic
    fun getStateText(state: Int): String = when (state) {
        0 -> "未开"
        1 -> "第一节 "
        2 -> "第二节 "
        3 -> "第三节 "
        4 -> "第四节 "
        5 -> "加时1 "
        6 -> "加时2 "
        7 -> "加时3 "
        50 -> "中场"
        -1 -> "完场"
        -2 -> "待定"
        -3 -> "中断"
        -4 -> "取消"
        -5 -> "推迟"
        else -> ""
    }
}
