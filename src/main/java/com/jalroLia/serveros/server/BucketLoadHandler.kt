/*
 * Acts as the completion callback of a bucket request for one message resource, holding the
 * message id, peer uid, socket thread, local file path and send types. A null bucket posts a
 * FriendInfo with state 2 and stores state 2 for the message. Otherwise the local path is written
 * into the bucket credentials and a CloudUploader is built with a PostNiuCloudCallback, which
 * carries the send on once the upload reports back.
 */
package com.jalroLia.serveros.server

import com.jalroLia.serveros.entity.ComlpexBucketData
import app.base.callback.CloudUploader
import app.event.FriendInfo
import org.greenrobot.eventbus.EventBus

// Receives the upload bucket for a message resource and starts the cloud upload;
// without a bucket the message is marked as failed.
class BucketLoadHandler(
    private val mid: String,
    private val uid: String,
    private val thread: SocketThread,
    private val path: String,
    private val type: String,
    private val contentType: String
) : (ComlpexBucketData.ComplexBucketBean?) -> Unit {
    override fun invoke(bean: ComlpexBucketData.ComplexBucketBean?) {
        onBucketLoaded(bean)
    }

    fun onBucketLoaded(bean: ComlpexBucketData.ComplexBucketBean?) {
        if (bean == null) {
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
        } else {
            // The path is set on the credentials before the uploader is built, so the credentials
            // handed to the uploader and the later send step both carry the local file path.
            bean.credentials.path = path
            CloudUploader(
                bean,
                arrayListOf(path), PostNiuCloudCallback(
                    mid,
                    uid,
                    thread,
                    bean,
                    type,
                    contentType,
                    path
                )
            )
        }
    }
}
