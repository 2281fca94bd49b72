package app.event

/**
 * @param uid 用于区分禁言人，0表示所有人禁言，其他为用户id
 * @param roomId 房间id
 * @param type 0取消禁言，1正常禁言用户ID，2注销用户，3账号冻结, 4取消冻结
 */
data class ForbiddenUserEvent(
    val uid: String,
    val roomId: String,
    val type: Int,
)
