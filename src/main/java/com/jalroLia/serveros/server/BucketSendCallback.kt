/*
 * Handles the server reply to sending a message whose resource already sits in a bucket. A reply
 * with code 200 preloads non-GIF images through Glide, stores state 0 with the server mid, and
 * posts a FriendInfo with state 0. Any other code shows the server text, looks up the stored
 * message by its verify value, and marks it failed with state 2 unless that stored message has
 * verifyStatus 1. onError repeats that lookup only for socket timeouts. Every path in both methods
 * ends by invoking the completion callback.
 */
package com.jalroLia.serveros.server

import android.text.TextUtils
import com.bumptech.glide.Glide
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.ComlpexBucketData
import com.jalroLia.serveros.entity.msg.SingleMsgData
import app.base.callback.ObjectCallback
import app.chat.util.ChatMsgUtils
import app.event.FriendInfo
import app.util.LogUtils
import org.greenrobot.eventbus.EventBus
import java.net.SocketTimeoutException

// Result handler for sending a message whose resource was uploaded to a bucket.
class BucketSendCallback(
    private val bean: ComlpexBucketData.BucketBean,
    private val thread: SocketThread,
    private val callback: (Unit) -> Unit
) : ObjectCallback {
    override fun onSuccess(o: Any?) {
        // The cast is unchecked, so the caller must deliver a SingleMsgData; any other object
        // throws here before the completion callback runs.
        val data = o as SingleMsgData
        if (data.code == 200) {
            try {
                // The contains check ignores case, so both .gif and .GIF content skip the preload
                // and only other images are warmed.
                if (data.data.content_type == "img" &&
                    !data.data.content.contains(".gif", true)
                ) {
                    // appContext must already be set; a null throws here, but the catch below
                    // absorbs it and the send result is still recorded.
                    val appContext = SocketThread.appContext!!
                    Glide.with(appContext.applicationContext)
                        .asBitmap()
                        .load(ChatMsgUtils.rewriteCdnUrl(data.data.content))
                        .listener(ImageLoadListener())
                        .preload()
                }
            } catch (e: Exception) {
                // Preloading the image is best-effort only.
            }

            // The server mid replaces the local one, and content is kept only for img, voice,
            // video and file, so a text message passes null here.
            SocketThread.updateMessageState(
                thread,
                bean.mid,
                data.data.mid,
                if (bean.contentType == "img" || bean.contentType == "voice" || bean.contentType == "video" || bean.contentType == "file") data.data.content else null,
                0,
                bean.remark,
                bean.resourceUrl,
                null,
                data.code
            )
            EventBus.getDefault().post(
                FriendInfo(
                    data.data.mid,
                    bean.mid,
                    0,
                    bean.uid,
                    bean.remark,
                    0,
                    0
                )
            )
        } else {
            // A null or empty server text shows no toast, but the failure is still handled below.
            if (!TextUtils.isEmpty(data.msg)) {
                SocketThread.showToastLater(thread, data.msg)
            }
            // The stored copy is found by the verify value, not by mid.
            val msg = DbDao.factory.getOrCreate(SocketThread.appContext!!).getMsgBySendId(
                bean.verify
            )
            if (msg != null) {
                // A stored message that already has verifyStatus 1 gets no state update and no
                // event, so it keeps its current state.
                if (msg.verifyStatus != 1) {
                    SocketThread.updateMessageState(
                        thread,
                        bean.mid,
                        null,
                        bean.resourceUrl,
                        2,
                        null,
                        null,
                        data.msg,
                        data.code
                    )
                    // Code 3101 sets the sixth FriendInfo argument to 1 and code 3102 the seventh;
                    // every other code leaves both at 0.
                    EventBus.getDefault().post(
                        FriendInfo(
                            null,
                            bean.mid,
                            2,
                            bean.uid,
                            null,
                            if (data.code == 3101) 1 else 0,
                            if (data.code == 3102) 1 else 0
                        )
                    )
                }
            } else {
                // With no stored copy the failure is recorded exactly as above, so a failed reply
                // is always stored when the lookup finds nothing.
                SocketThread.updateMessageState(
                    thread,
                    bean.mid,
                    null,
                    bean.resourceUrl,
                    2,
                    null,
                    null,
                    data.msg,
                    data.code
                )
                EventBus.getDefault().post(
                    FriendInfo(
                        null,
                        bean.mid,
                        2,
                        bean.uid,
                        null,
                        if (data.code == 3101) 1 else 0,
                        if (data.code == 3102) 1 else 0
                    )
                )
            }
        }
        // Runs after both branches, so the caller is told the reply was handled whatever the code.
        callback(Unit)
    }

    // Bucket request failed
    override fun onError(o: Any?) {
        LogUtils.d("SocketThread send msg error $o", System.currentTimeMillis())
        // Only a timeout triggers the lookup of the stored copy; any other error marks the message
        // failed at once.
        if (o is SocketTimeoutException) {
            val msg = DbDao.factory.getOrCreate(SocketThread.appContext!!).getMsgBySendId(
                bean.verify
            )
            if (msg != null) {
                if (msg.verifyStatus != 1) {
                    EventBus.getDefault().post(FriendInfo(null, bean.mid, 2, bean.uid, null, 0, 0))
                    SocketThread.updateMessageState(
                        thread,
                        bean.mid,
                        null,
                        bean.resourceUrl,
                        2,
                        null,
                        null,
                        null,
                        null
                    )
                } else {
                    // Here the event carries the stored message's mid instead of bean.mid with
                    // state 0, and no state update is stored.
                    EventBus.getDefault()
                        .post(FriendInfo(null, msg.mid, 0, bean.uid, null, 0, 0))
                }
            }
        } else {
            EventBus.getDefault().post(FriendInfo(null, bean.mid, 2, bean.uid, null, 0, 0))
            SocketThread.updateMessageState(
                thread,
                bean.mid,
                null,
                bean.resourceUrl,
                2,
                null,
                null,
                null,
                null
            )
        }
        // As in onSuccess, this runs on every error path, including a timeout that finds no stored
        // message.
        callback(Unit)
    }

}
