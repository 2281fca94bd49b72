/*
 * Marks a message with orientation 0, msgStatus 0 and the sender uid, then reads that sender's
 * user row. When a row exists, its avatar is copied and its remark becomes the nickname, falling
 * back to name when remark is null.
 */
package com.jalroLia.serveros.server

import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean

// Fills a locally inserted history message with the sender's details.
class MsgInfoFiller(private val mFrom: String) : (MsgBean) -> Unit {
    override fun invoke(msg: MsgBean) {
        fillMsgInfo(msg)
    }

    fun fillMsgInfo(msg: MsgBean) {
        msg.orientation = 0
        msg.msgStatus = 0
        msg.from = mFrom
        val appContext = SocketThread.appContext!!
        val user = DbDao.factory.getOrCreate(appContext).getUserTableByUid(mFrom)
        if (user != null) {
            msg.avatar = user.avatar
            msg.nickname = if(user.remark == null) user.name else user.remark
        }
    }
}
