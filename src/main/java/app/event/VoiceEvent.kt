/*
 * Data class, so equality and copy cover all four fields; only groupId is mutable.
 */
package app.event

data class VoiceEvent(
    val event: String,
    val type: String,  //acc：自己麦上语音、voice:解析出来别人的语音、follow:我关注的人语音
    val uid: String,   // 用户ID（主键）
    var groupId: String?  // 群组ID（主键）私人聊天没有groupId
)
