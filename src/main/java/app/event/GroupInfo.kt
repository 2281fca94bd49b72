package app.event

/**
 * 群组信息
 */
class GroupInfo(
    val gid: String,
    val name: String
)
