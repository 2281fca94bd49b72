/*
 * Holds friend fields; originMid, status and uid are required, and both blacklist flags default to
 * 0.
 */
package app.event

class FriendInfo(
    val mid: String? = null,
    val originMid: String,
    val status: Int,
    val uid: String,
    val remark: String? = null,
    val isBlack: Int = 0,// 是否是黑名单
    val beBlack: Int = 0  // 是否是被拉黑名单
)
