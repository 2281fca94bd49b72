/*
 * Handles the optional bucket bean for one outgoing message described by memberInfo. When the bean
 * is null, it posts FriendInfo with status 2, reports result 2 to the SocketThread and drops that
 * message's pending uploads. Otherwise it passes the bean and the local file path to
 * CloudUploader. Each onEvent callback turns the returned event string into the message content
 * and resource URL, builds a form body and sends it through thread.uploadBodyFromTask, with
 * UploadFinishListener handling completion. onConnected reports the same status 2 and result 2 as
 * the null case.
 */
package com.jalroLia.serveros.server

import app.base.callback.CloudUploader
import app.base.callback.SocketListener
import app.event.FriendInfo
import app.event.MemberInfo
import app.util.CommonUtils
import com.jalroLia.serveros.entity.ComlpexBucketData
import com.jalroLia.serveros.net.download.DownVoiceProxy
import org.greenrobot.eventbus.EventBus
import okhttp3.FormBody

class UploadBeanHandler(private val memberInfo: MemberInfo, private val thread: SocketThread) : (ComlpexBucketData.ComplexBucketBean?) -> Unit {
    override fun invoke(p1: ComlpexBucketData.ComplexBucketBean?) {
        p1?.apply {
            // The path is written into the bean's credentials before the uploader is built, so the
            // credentials that go to uploadBodyFromTask carry it.
            credentials.path = memberInfo.getPath()
            CloudUploader(this, arrayListOf(memberInfo.getPath()), object : SocketListener {
                override fun onConnected() {
                    EventBus.getDefault().post(FriendInfo(originMid = memberInfo.getMid(), status = 2, uid = memberInfo.getUid()))
                    thread.sendUploadResult(memberInfo.getMid(), result = 2)
                    thread.removeUploadsFor(memberInfo.getMid())
                }

                override fun onEvent(event: String?, level: Int, d: String?) {
                    // The to, type and content_type fields are always present; the branches below
                    // add content, remark and verify.
                    val builder = FormBody.Builder()
                        .add("to", credentials.uid).add("type", memberInfo.getType()).add("content_type", memberInfo.getContentType())
                    // A content type other than the four listed sends only the three base fields
                    // and leaves credentials.resourceUrl unchanged.
                    when (memberInfo.getContentType()) {
                        "img" -> {
                            // For images the remark is the size JSON of the local file, not a
                            // value from the uploader.
                            builder.add("content", event.toString()).add("remark", CommonUtils.getImageSizeJson(memberInfo.getPath()))
                                .add("verify", credentials.verify)
                            credentials.resourceUrl = event
                        }

                        "file" -> {
                            builder.add("content", event.toString()).add("remark", credentials.remark)
                                .add("verify", credentials.verify)
                            credentials.resourceUrl = event
                        }

                        "voice" -> {
                            // A voice message with no remark sends "1", and the uploaded file is
                            // also handed to DownVoiceProxy for download.
                            builder.add("content", event.toString()).add("remark", credentials.remark ?: "1")
                                .add("verify", credentials.verify)
                            DownVoiceProxy.getInstance().download(event)
                            credentials.resourceUrl = event
                        }

                        "video" -> {
                            // For video the remark comes from the callback's third argument and is
                            // copied back into the credentials, so the finish listener sees it.
                            builder.add("content", event.toString()).add("remark", d.toString()).add("verify", credentials.verify)
                            credentials.remark = d
                            credentials.resourceUrl = event
                        }
                    }
                    thread.uploadBodyFromTask(builder.build(), credentials, UploadFinishListener(thread, memberInfo))
                }

                override fun onDisconnected() {

                }
            })
        } ?: kotlin.run {
            EventBus.getDefault().post(FriendInfo(originMid = memberInfo.getMid(), status = 2, uid = memberInfo.getUid()))
            thread.sendUploadResult(memberInfo.getMid(), result = 2)
            thread.removeUploadsFor(memberInfo.getMid())
        }
    }
}
