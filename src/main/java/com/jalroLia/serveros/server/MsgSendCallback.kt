/*
 * Handles the server reply to a plain message send. Code 200 posts a FriendInfo with the server
 * mid and stores state 0 for the message. Any other code shows the server text, posts state 2 with
 * flags for codes 3101 and 3102, and stores state 2 with the error text and code. onError looks up
 * the stored copy by sendId and marks the message failed unless that copy has verifyStatus 1.
 */
package com.jalroLia.serveros.server

import android.text.TextUtils
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.entity.msg.SingleMsgData
import app.base.callback.ObjectCallback
import app.event.FriendInfo
import org.greenrobot.eventbus.EventBus

// Result handler for sending a message; updates the stored send state and
// notifies listeners of the outcome.
class MsgSendCallback(
    private val msgBean: MsgBean,
    private val thread: SocketThread
) : ObjectCallback {
    override fun onSuccess(o: Any?) {
        // The cast is unchecked, so the reply must be a SingleMsgData or this throws.
        val data = o as SingleMsgData
        if (data.code == 200) {
            EventBus.getDefault()
                .post(FriendInfo(data.data.mid, msgBean.mid, 0, msgBean.to, msgBean.remark, 0, 0))
            // Only img messages keep the returned content; a text message, for example, stores
            // null here.
            SocketThread.updateMessageState(
                thread,
                msgBean.mid,
                data.data.mid,
                if (msgBean.content_type == "img") data.data.content else null,
                0,
                msgBean.remark,
                null,
                null,
                data.code
            )
        } else {
            if (!TextUtils.isEmpty(data.msg)) {
                SocketThread.showToastLater(thread, data.msg)
            }
            EventBus.getDefault().post(
                FriendInfo(
                    null,
                    msgBean.mid,
                    2,
                    msgBean.to,
                    null,
                    if (data.code == 3101) 1 else 0,
                    if (data.code == 3102) 1 else 0
                )
            )
            SocketThread.updateMessageState(
                thread,
                msgBean.mid,
                null,
                null,
                2,
                null,
                null,
                data.msg,
                data.code
            )
        }
    }

    // Send request failed
    override fun onError(o: Any?) {
        // Unlike the success path, an error first checks the stored copy found by sendId, so a
        // copy already at verifyStatus 1 keeps its state and no event is posted.
        val msg = DbDao.factory.getOrCreate(SocketThread.appContext!!).getMsgBySendId(
            msgBean.sendId
        )
        if (msg != null) {
            if (msg.verifyStatus != 1) {
                EventBus.getDefault()
                    .post(FriendInfo(null, msgBean.mid, 2, msgBean.to, null, 0, 0))
                SocketThread.updateMessageState(
                    thread,
                    msgBean.mid,
                    null,
                    null,
                    2,
                    null,
                    null,
                    null,
                    null
                )
            }
        }
        // A missing stored copy is treated as failed, giving the same event and state 2 as a
        // stored copy whose verifyStatus is not 1.
        if (msg == null) {
            EventBus.getDefault().post(FriendInfo(null, msgBean.mid, 2, msgBean.to, null, 0, 0))
            SocketThread.updateMessageState(
                thread,
                msgBean.mid,
                null,
                null,
                2,
                null,
                null,
                null,
                null
            )
        }
    }

}
