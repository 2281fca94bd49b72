/*
 * Maps a MsgBean to its mid as a reusable function object.
 */
package com.jalroLia.serveros.module.chat

import com.jalroLia.serveros.entity.msg.MsgBean

// 取消息的 mid
object ChatMsgMidFormatter : (MsgBean) -> CharSequence {
    override fun invoke(msg: MsgBean): CharSequence = msg.mid
}
