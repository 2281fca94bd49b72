/*
 * Listens to the cloud upload started by BucketLoadHandler. onEvent builds a form with the
 * receiver uid, type and content_type, adds content, remark and verify fields that depend on the
 * content type, and records the uploaded URL on the credentials. It then passes the body and
 * credentials to the socket thread with a completion callback that does nothing. onConnected posts
 * state 2 and stores state 2 for the message, and onDisconnected does nothing.
 */
package com.jalroLia.serveros.server

import com.jalroLia.serveros.entity.ComlpexBucketData
import com.jalroLia.serveros.net.download.DownVoiceProxy
import app.base.callback.SocketListener
import app.event.FriendInfo
import app.util.CommonUtils
import org.greenrobot.eventbus.EventBus
import okhttp3.FormBody
import java.util.Objects

// Upload listener for a message resource: on success the message is sent with
// the uploaded URL, on failure it is marked as failed.
class PostNiuCloudCallback(
    private val mid: String,
    private val uid: String,
    private val thread: SocketThread,
    private val bean: ComlpexBucketData.ComplexBucketBean,
    private val type: String,
    private val contentType: String,
    private val path: String
) : SocketListener {
    override fun onConnected() {
        EventBus.getDefault().post(FriendInfo(null, mid, 2, uid, null, 0, 0))
        SocketThread.updateMessageState(
            thread,
            mid,
            null,
            null,
            2,
            null,
            null,
            null,
            null
        )
    }

    override fun onEvent(s: String?, i: Int, s1: String?) {
        val builder: FormBody.Builder = FormBody.Builder()
            .add("to", bean.credentials.uid)
            .add("type", type)
            .add("content_type", contentType)
        // Only img, voice, file and video add further fields; any other type sends just the three
        // base fields.
        when (contentType) {
            "img" -> {
                // Objects.toString turns a null URL into the text null instead of throwing, and
                // the remark holds image size JSON read from the local path.
                builder.add(
                    "content", Objects
                        .toString(s)
                ).add("remark", CommonUtils.getImageSizeJson(path))
                builder.add("verify", bean.credentials.verify)
                bean.credentials.resourceUrl = s
            }

            "voice" -> {
                // A voice message whose remark is null sends the string 1 as its remark.
                builder.add(
                    "content", Objects
                        .toString(s)
                ).add("remark", if (bean.credentials.remark == null) "1" else bean.credentials.remark)
                builder.add("verify", bean.credentials.verify)
                // The voice URL is also handed to DownVoiceProxy, before the body is built or
                // sent.
                DownVoiceProxy.getInstance().download(s)
                bean.credentials.resourceUrl = s
            }

            "file" -> {
                builder.add(
                    "content", Objects
                        .toString(s)
                ).add("remark", bean.credentials.remark)
                builder.add("verify", bean.credentials.verify)
                bean.credentials.resourceUrl = s
            }

            "video" -> {
                // For video, verify comes from the second event string s1 instead of the
                // credentials, and s1 then replaces the remark that was just sent.
                builder.add(
                    "content", Objects
                        .toString(s)
                ).add("remark", bean.credentials.remark)
                    .add("verify", Objects.toString(s1))
                bean.credentials.remark = s1
                bean.credentials.resourceUrl = s
            }

            else -> {}
        }
        val body = builder.build()
        // The credentials now hold resourceUrl, so the send step receives the uploaded URL
        // together with the body.
        SocketThread.uploadBodyFromTask(
            thread,
            body,
            bean.credentials,
            PostFinishHandler::handleFinish
        )
    }

    override fun onDisconnected() {
    }

}
