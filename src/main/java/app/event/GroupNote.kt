package app.event

/**
 * 群信息
 */
class GroupNote(
    val gid: String,
    val remark: String?
)
