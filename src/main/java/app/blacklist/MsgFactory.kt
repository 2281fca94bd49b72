/*
 * Builds a friend MsgBean from dataType and con, stamping times and ids, then lets the caller's
 * function adjust it before returning it.
 */
package app.blacklist

import com.jalroLia.serveros.entity.msg.MsgBean

/**
 * dataType:
 * 1 = 图片
 * 2 = 语音
 * 3 = 视频
 * 4 = 文件
 * 5 = 通话
 * else = 文本
 */
fun createMessage(
    dataType: Int,
    con: String,
    uid: String,
    function: (MsgBean) -> Unit
): MsgBean {

    val m = MsgBean()

    m.type = "friend"

    if (dataType == 1 || dataType == 2 || dataType == 3 || dataType == 4) {
        m.localAudioPath = con
    }

    m.content = con
    // The timestamp is in seconds, while mid and sendId embed milliseconds.
    m.timestamp = (System.currentTimeMillis() / 1000).toInt()
    m.msgStatus = 1
    m.orientation = 1

    m.mid = "$uid:${System.currentTimeMillis()}"

    m.content_type = when (dataType) {
        1 -> "img"
        2 -> "voice"
        3 -> "video"
        4 -> "file"
        5 -> "call"
        else -> "txt"
    }

    m.isRead = true
    m.sendId = "verify:${System.currentTimeMillis()}"

    function(m)

    return m
}
