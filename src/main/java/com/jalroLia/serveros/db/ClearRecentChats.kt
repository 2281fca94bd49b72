/*
 * Reconciles each recent-chat row with its chat's stored messages: rows without messages are
 * deleted, others take their preview and capped unread count from the first returned message.
 */
package com.jalroLia.serveros.db

import android.text.TextUtils
import app.event.SocketMessageEvent
import org.greenrobot.eventbus.EventBus

fun clearRecentChats(list: List<RecentChatListTable>, dao: DbDao){
    for (table in list){
        val listId = table.listId
        val msgs = dao.queryMsgs(listId, 0)
        if(msgs == null || msgs.isEmpty()){
            val dao = DbDao.getRecentChatDao(dao)
            if(dao != null){
                dao.deleteInTx(table)
            }
        }else{
            // A notice never replaces the row's preview, even when it differs.
            if((table.content_type != msgs[0].content_type || table.content != msgs[0].content) && msgs[0].content_type != "notice"){
                table.content_type = msgs[0].content_type
                table.content = msgs[0].content
                table.timestamp = msgs[0].timestamp
                // Caps unread at the message count, e.g. 7 unread with 3 messages becomes 3, never
                // raising it.
                table.unread_count = if (table.unread_count > msgs.size) msgs.size else table.unread_count

                // A group row stores the sender's display name
                if(table.type == "group"){
                    // Uses the nickname when it differs from from_name, otherwise the remark if
                    // set, else from_name.
                    table.fromUserName = if(msgs[0].from_name == msgs[0].nickname){
                        if(!TextUtils.isEmpty(msgs[0].from_name_remark)){
                            msgs[0].from_name_remark
                        }else msgs[0].from_name
                    }else msgs[0].nickname
                }
                table.isReadAudio = msgs[0].content_type == "voice" && !msgs[0].isVoicePlay

                val dao = DbDao.getRecentChatDao(dao)
                if (dao != null) {
                    dao.update(table)
                }

            }else if(table.unread_count != msgs.size){
                // Preview already matches, so only the unread cap is written; equal counts skip
                // the write.
                table.unread_count = if (table.unread_count > msgs.size) msgs.size else table.unread_count
                val dao = DbDao.getRecentChatDao(dao)
                if (dao != null) {
                    dao.update(table)
                }
            }
        }
    }
    // Posted once after the loop, even for an empty list.
    EventBus.getDefault().post(SocketMessageEvent("clearMsg", null))
}
