/*
 * Gathers the chat module's helpers. It renders quoted-message previews and centred toasts, and
 * wraps many one-shot form requests (group voice rooms, voice events, muting, admins, member
 * removal, message deletion, favorites, emojis) around OkClientHelper, casting each success
 * response to its data class. Voice messages are cached under an "audio" folder. Documents are
 * sorted by suffix, and floating call and video windows are built. Uploads use a two-step chain:
 * fetchBucketCredentials gets a credential for a scene and a generated file name, then
 * CloudUploader sends the local path. createEmojiAndLoad and the forward flow (parseForwardMsg to
 * uploadNext) both use this chain, and the forward flow keeps a shared cursor, ready flags and a
 * main-thread Handler across its recursive steps.
 */
package com.jalroLia.serveros.module.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.CloudUploader
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.base.callback.SocketListener
import app.base.callback.UrlChecker
import app.event.FriendInfo
import app.event.IdListInfo
import app.base.frag.AppConfig
import app.chat.util.ChatMsgUtils as CdnUrlRewriter
import app.util.CommonUtils.Companion as AppTools
import com.jalroLia.serveros.util.span.CenteredImageSpan
import com.bumptech.glide.Glide
import com.jalroLia.serveros.db.CollectionMsgBean
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.ComlpexBucketData
import com.jalroLia.serveros.entity.ForbiddenStateData
import com.jalroLia.serveros.entity.OssScene
import com.jalroLia.serveros.entity.SignleCollectionData
import com.jalroLia.serveros.entity.SingletonEmojiData
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.entity.msg.SingleMsgData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.net.download.DownVoiceProxy
import com.jalroLia.serveros.widget.EmojiTextView
import com.jalroLia.serveros.widget.FloatCallView
import com.jalroLia.serveros.widget.FloatPlayerView
import f.r.a.e_2
import f.r.a.k
import f.r.a.p
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 解析引用消息 JSON，显示到 [tv] 和 [iv]
 * 解析失败时从原始字符串中截取内容显示
 */
fun Context.bindQuote(quote: String, tv: TextView, iv: ImageView) {
    // Any exception raised here goes to onFailure. That covers input that is not JSON, a missing
    // key (JSONObject.get throws), and a tv that is not an EmojiTextView in the last branch.
    runCatching {
        val jsonObject = JSONObject(quote)
        // Only img, video and file quotes show the thumbnail. Every other type hides it further
        // down.
        if (jsonObject["type"] == "img" || jsonObject["type"] == "video" || jsonObject["type"] == "file") {
            iv.visibility = View.VISIBLE
            if (jsonObject["type"] == "file") {
                // The icon comes from the suffix of the content string. For example,
                // "x/report.docx" gives "word" and iconWord, while an unmatched suffix gives
                // "undefined" and the default icon.
                val fileSubName = getDocType("${jsonObject["content"]}")
                val dra = when (fileSubName) {
                    "pdf" -> {
                        DrawableIds.iconPdf
                    }
                    "ppt" -> {
                        DrawableIds.iconPpt
                    }
                    "txt" -> {
                        DrawableIds.iconTxt
                    }
                    "zip" -> {
                        DrawableIds.iconZip
                    }
                    "word" -> {
                        DrawableIds.iconWord
                    }
                    "excel" -> {
                        DrawableIds.iconExcel
                    }
                    else -> {
                        DrawableIds.iconFileDefault
                    }
                }
                iv.setImageResource(dra)
            } else {
                // Images load their own content URL. Videos load the separate video_cover field
                // instead.
                Glide.with(this)
                    .load(if (jsonObject["type"] == "img") jsonObject["content"] else jsonObject["video_cover"])
                    .placeholder(DrawableIds.placeholderImage)
                    .into(iv)
                // For images the foreground is set to null, so a play overlay left on this
                // ImageView by an earlier bind is removed.
                iv.foreground =
                    if (jsonObject["type"] == "img") null else ContextCompat.getDrawable(
                        this,
                        DrawableIds.playForeground
                    )
            }
        } else {
            iv.visibility = View.GONE
        }
        // Voice and file quotes get an inline icon span. Every other type goes through the
        // EmojiTextView cast below, where txt shows its content and the rest show only the sender
        // followed by a blank.
        if (jsonObject["type"] == "voice") {
            // The icon span replaces the 'V' right after the colon. For from "Ann" and length 5
            // the text is "Ann:V5''", and the span covers index 4 to 5, which is the 'V'.
            val spannableString =
                SpannableString(jsonObject["from"].toString() + ":V" + jsonObject["length"] + "\'\'")
            val span = CenteredImageSpan(this, DrawableIds.iconVoice)
            spannableString.setSpan(
                span,
                jsonObject.getString("from").length + 1,
                jsonObject.getString("from").length + 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv.text = spannableString
        } else if (jsonObject["type"] == "file") {
            // Here the "-" at index from.length + 1 is the character the file icon replaces. For
            // example, "Ann:-a.pdf" puts the icon at index 4.
            val spannableString =
                SpannableString(jsonObject["from"].toString() + ":" + "-" + jsonObject["fileName"])
            val span = CenteredImageSpan(this, DrawableIds.iconFile)
            spannableString.setSpan(
                span,
                jsonObject.getString("from").length + 1,
                jsonObject.getString("from").length + 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv.text = spannableString
        } else {
            (tv as EmojiTextView).applyEmojiText("${jsonObject["from"]}:${if (jsonObject["type"] == "txt") jsonObject["content"] else if (jsonObject["type"] == "file") " " + (if (jsonObject.has("fileName")) jsonObject["fileName"] else "[" + getString(StringIds.fileLabel) + "]") else " "}")
        }
    }.onFailure {
        // An empty quote leaves both views exactly as they were.
        if (quote.isNotEmpty()) {
            iv.visibility = View.GONE
            try {
                // This takes the text between the content and from markers. For example, a raw
                // quote containing ,"content":"hi","from" becomes "hi" with its quotes kept after
                // the replace.
                val numOutIdx = quote.substring(quote.indexOf(",\"content\":"), quote.indexOf(",\"from\""))
                tv.text = numOutIdx.replace(",\"content\":", "")
            } catch (e: Exception) {
                e.printStackTrace()
                tv.text = quote
            }
        }
    }
}

/**
 * This inflates the custom layout on the application context and centres it. Null or empty content
 * shows nothing, and any failure while building or showing the toast is swallowed.
 */
@SuppressLint("CutPasteId")
fun Context.showCustomToast(content: String?) {
    try {
        if (content.isNullOrEmpty()) {
            return
        }
        val toast = Toast(applicationContext)
        val inflate = LayoutInflater.from(applicationContext).inflate(LayoutIds.toastCustom, null)
        inflate.findViewById<TextView>(ViewIds.toastText).text = content
        toast.view = inflate
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    } catch (_: Exception) {
    }
}

/**
 * This works like showCustomToast but with a fixed layout and no text. addCollection shows it
 * after a new favorite is stored.
 */
@SuppressLint("InflateParams")
fun Context.showDefaultToast() {
    try {
        val toast = Toast(applicationContext)
        val inflate = LayoutInflater.from(applicationContext).inflate(LayoutIds.toastDefault, null)
        toast.view = inflate
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    } catch (_: Exception) {
    }
}

/**
 * This joins group voice by posting type=add with the group id. Both callbacks are empty, so the
 * caller never learns the outcome.
 */
fun Context.addGroupVoice(id: String) {
    OkClientHelper.postAsync(
        this,
        "group_voice_in",
        FormBody.Builder().add("type", "add")
            .add("gid", id).build(),
        BaseResData::class.java, object : ObjectCallback {
            override fun onError(response: Any?) {
            }

            override fun onSuccess(response: Any?) {
            }
        })
}

/**
 * The uid field is sent only for a non-empty toUid. Otherwise the del request carries just the
 * gid.
 */
fun Context.deleteGroupVoice(id: String, toUid: String? = null) {
    val builder = FormBody.Builder().add("type", "del").add("gid", id)
    if (!toUid.isNullOrEmpty()) {
        builder.add("uid", toUid)
    }
    OkClientHelper.postAsync(
        this,
        "group_voice_in",
        builder.build(),
        BaseResData::class.java, object : ObjectCallback {
            override fun onError(response: Any?) {
            }

            override fun onSuccess(response: Any?) {
            }
        })
}

/**
 * Tells the server the voice call on channelId is over (the endpoint is not named by any caller).
 */
fun Context.endVoiceCall(channelId: String) {
    // This is fire-and-forget: both callbacks are empty, so a failed request goes unnoticed.
    OkClientHelper.postAsync(
        this,
        "end_voice_call",
        FormBody.Builder().add("channel_name", channelId).build(),
        BaseResData::class.java, object : ObjectCallback {
            override fun onError(response: Any?) {
            }

            override fun onSuccess(response: Any?) {
            }
        })
}

/**
 * callSource is sent as the "type" field. The callback gets the server code and msg on success, or
 * -1 with the response text on error. An error with a null response never calls it.
 */
fun Context.pushVoiceEvent(
    id: String,
    event: String,
    callSource: Int,
    function: (code: Int, msg: String) -> Unit
) {
    OkClientHelper.postAsync(
        this, "push_voice_event",
        FormBody.Builder()
            .add("id", id)
            .add("type", callSource.toString())
            .add("event", event)
            .build(),
        BaseResData::class.java,
        object : ObjectCallback {
            override fun onError(response: Any?) {
                if (response != null) {
                    function(-1, response.toString())
                }
            }

            override fun onSuccess(response: Any?) {
                val result = response as BaseResData
                function(result.code, result.msg)
            }
        }
    )
}

/**
 * This sends the same push_voice_event request as pushVoiceEvent and keeps the same callback
 * contract.
 */
fun Context.pushVoiceEventResult(
    id: String,
    event: String,
    callSource: Int,
    function: (code: Int, msg: String) -> Unit
) {
    OkClientHelper.postAsync(
        this, "push_voice_event",
        FormBody.Builder()
            .add("id", id)
            .add("type", callSource.toString())
            .add("event", event)
            .build(),
        BaseResData::class.java,
        object : ObjectCallback {
            override fun onError(response: Any?) {
                if (response != null) {
                    function(-1, response.toString())
                }
            }

            override fun onSuccess(response: Any?) {
                val result = response as BaseResData
                function(result.code, result.msg)
            }
        }
    )
}

/**
 * This sends a VOICE_CALL chat message with fixed cancel text. The type is "1" for "friend" and
 * "2" for anything else. The remark is built by plain string interpolation, so token "t1" and
 * userList "[3,4]" give {"token":"t1","user_list":"[3,4]"}, and a null userList gives the text
 * null.
 */
fun Context.sendVoiceCallCancel(toId: String, token: String, type: String, userList: String?) {
    OkClientHelper.postAsync(
        this, "send",
        FormBody.Builder()
            .add("to", toId)
            .add("content", "对方已取消")
            .add("type", if (type == "friend") "1" else "2")
            .add(
                "remark",
                "{\"token\":\"${token}\",\"user_list\":\"${userList}\"}"
            )
            .add("content_type", "VOICE_CALL")
            .build(),
        SingleMsgData::class.java,
        object : ObjectCallback {
            override fun onError(response: Any?) {
            }

            override fun onSuccess(response: Any?) {
            }
        }
    )
}

/**
 * 查询禁言状态，回调 1 表示已禁言，0 表示未禁言或查询失败
 */
fun AppCompatActivity.queryForbiddenState(gid: String?, uid: String?, action: (Int) -> Unit) {
    // A missing id answers 0 at once on the calling thread, and no request is made.
    if (gid.isNullOrEmpty() || uid.isNullOrEmpty()) {
        action(0)
        return
    }
    OkClientHelper.getAsync(
        this,
        "forbidden_status?gid=$gid&uid=$uid",
        ForbiddenStateData::class.java,
        object : ObjectCallback {
            override fun onError(response: Any?) {
                // Results are moved to the main dispatcher through lifecycleScope. The action
                // therefore runs on the main thread and is dropped once the activity's lifecycle
                // is destroyed.
                lifecycleScope.launch(Dispatchers.Main) {
                    action(0)
                }
            }

            override fun onSuccess(response: Any?) {
                val resp = response as ForbiddenStateData
                lifecycleScope.launch(Dispatchers.Main) {
                    // A null data object, or an isForbidden that is false or null, reports 0.
                    if (resp.data?.isForbidden == true) {
                        action(1)
                    } else action(0)
                }
            }
        })
}

/**
 * This uses OkClientHelper.post rather than postAsync. Note that the callback takes (msg, code),
 * unlike its siblings, which take the code first.
 */
fun Activity.forbidUser(gid: String, userId: String, time: Int, action: (msg: String, code: Int) -> Unit) {
    OkClientHelper.post(this,
        "forbidden_user",
        FormBody.Builder()
            .add("gid", gid)
            .add("uid", userId)
            .add("time", time.toString())
            .build(),
        BaseResData::class.java,
        object : ObjectCallback {
            override fun onError(response: Any?) {
                action(ResponseMessages.getMessage(response), -1)
            }

            override fun onSuccess(response: Any?) {
                val result = response as BaseResData
                if (result.code == 200) {
                    // time 0 is reported as lifting the mute. Any other time is reported as a
                    // successful mute.
                    if (time == 0) {
                        action("禁言取消成功", 200)
                    } else {
                        action("该用户已被禁言成功", 200)
                    }
                } else {
                    action(result.msg, result.code)
                }
            }
        })
}

/**
 * The callback passes the server code and msg through unchanged, and a network error reports -1
 * with the ResponseMessages text.
 */
fun Activity.setSuperAdmin(uid: String, gid: String, function: (code: Int, msg: String)->Unit) {
    OkClientHelper.post(this, "set_super", FormBody.Builder()
        .add("uid", uid)
        .add("gid", gid).build(),
        BaseResData::class.java,
        object : ObjectCallback {
            override fun onError(response: Any?) {
                function(-1, ResponseMessages.getMessage(response))
            }

            override fun onSuccess(response: Any?) {
                val data = response as BaseResData
                function(data.code, data.msg)
            }
        })
}

/**
 * This mirrors setSuperAdmin but posts to cancel_super.
 */
fun Activity.cancelSuperAdmin(uid: String, gid: String, function: (code: Int, msg: String) -> Unit) {
    OkClientHelper.post(this, "cancel_super", FormBody.Builder()
        .add("uid", uid)
        .add("gid", gid).build(),
        BaseResData::class.java,
        object : ObjectCallback {
            override fun onError(response: Any?) {
                function(-1, ResponseMessages.getMessage(response))
            }

            override fun onSuccess(response: Any?) {
                val data = response as BaseResData
                function(data.code, data.msg)
            }
        })
}

/**
 * A null uid or mid sends nothing. Otherwise this is fire-and-forget.
 */
fun markMessageRead(context: Context, uid: String?, mid: String?) {
    if (uid == null || mid == null) {
        return
    }
    OkClientHelper.postAsync(
        context, "read_msg",
        FormBody.Builder()
            .add("uid", uid)
            .add("mid", mid)
            .build(),
        BaseResData::class.java, object : ObjectCallback {
            override fun onError(response: Any?) {
            }

            override fun onSuccess(response: Any?) {

            }
        })
}

/**
 * The receiver is a file path, and its EXIF orientation tag becomes clockwise degrees. A missing
 * tag, a flipped or transposed orientation, or an IOException all give 0.
 */
fun String.getImageRotation(): Int {
    var rotation = 0
    try {
        val exif = ExifInterface(this)
        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return rotation
}

/**
 * 判断形如 [1,2,3] 的 id 列表中是否包含 [id]，列表为 [0] 时视为全部包含
 */
fun String.containsId(id: String?): Boolean {
    // Matching requires the id to be bounded by a bracket or comma, so "[12,3]".containsId("2") is
    // false while "[1,2,3]" matches ",2,". Spaces after commas defeat the match, and a null id is
    // searched as the text "null".
    return this.contains(",$id,") || this.contains(",$id]") || this.contains("[$id,") || this.contains(
        "[$id]"
    ) || this.contains("[0]")
}

/**
 * A null url is sent as the text "null" in image_url. device_id uses the url when present,
 * otherwise the current epoch seconds. Network errors are ignored.
 */
fun Context.createEmoji(url: String?, width: Int, height: Int) {
    OkClientHelper.postAsync(
        this, "user/emo/create",
        FormBody.Builder()
            .add("image_url", url.toString())
            .add("width", width.toString())
            .add("height", height.toString())
            .add("device_id", url ?: (System.currentTimeMillis() / 1000).toString())
            .build(),
        SingletonEmojiData::class.java,
        object : ObjectCallback {
            override fun onError(response: Any?) {
            }

            override fun onSuccess(response: Any?) {
                val data = response as SingletonEmojiData
                if (data.code == 200) {
                    // On code 200 the emoji is saved locally and an IdListInfo "add" event is
                    // posted before the toast. The toast is hopped to the UI thread with Anko's
                    // runOnUiThread.
                    DbDao.getInstance(applicationContext).insertEmoji(data.data)
                    EventBus.getDefault().post(IdListInfo("add", addId = data.data.id))
                    runOnUiThread {
                        Toast.makeText(this@createEmoji, "添加成功", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(
                            this@createEmoji,
                            data.msg,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        })
}

/**
 * members is passed as a pre-formatted string. On success the server text is replaced by the fixed
 * "操作成功".
 */
fun Activity.removeGroupMembers(gid: String, members: String, action: (code: Int, message: String) -> Unit) {
    OkClientHelper.post(this,
        "del_member_group",
        FormBody.Builder()
            .add("members", members)
            .add("gid", gid).build(),
        BaseResData::class.java,
        object : ObjectCallback {
            override fun onError(response: Any?) {
                action(-1, ResponseMessages.getMessage(response))
            }

            override fun onSuccess(response: Any?) {
                val result = response as BaseResData
                if (result.code == 200) {
                    action(200, "操作成功")
                } else {
                    action(result.code, result.msg)
                }
            }
        })
}

/**
 * This is a generic form post for any group endpoint. Unlike its siblings, a network error reports
 * code 500 rather than -1.
 */
fun Activity.postGroupForm(url: String, formBody: FormBody, action: (code: Int, msg: String) -> Unit) {
    OkClientHelper.post(this,
        url,
        formBody,
        BaseResData::class.java,
        object : ObjectCallback {
            override fun onError(response: Any?) {
                action(500, ResponseMessages.getMessage(response))
            }

            override fun onSuccess(response: Any?) {
                val result = response as BaseResData
                action(result.code, result.msg)
            }
        })
}

/**
 * An empty form body is posted to clear_msg, and the result is ignored.
 */
fun Context.clearMessages() {
    OkClientHelper.postAsync(this, "clear_msg", FormBody.Builder().build(), BaseResData::class.java,
        object : ObjectCallback {
            override fun onError(response: Any?) {
            }

            override fun onSuccess(response: Any?) {

            }
        })
}

/**
 * A null mid sends nothing.
 */
fun Context.deleteMessage(mid: String?) {
    if (mid == null) {
        return
    }
    OkClientHelper.postAsync(this, "del_msg", FormBody.Builder().add("mid", mid).build(),
        BaseResData::class.java, object : ObjectCallback {
            override fun onError(response: Any?) {
            }

            override fun onSuccess(response: Any?) {
            }
        })
}

/**
 * The value is sent under the "chats" field, not "mid".
 */
fun Context.deleteMultiChats(mid: String?) {
    if (mid == null) {
        return
    }
    OkClientHelper.postAsync(this, "del_multi_chats", FormBody.Builder().add("chats", mid).build(),
        BaseResData::class.java, object : ObjectCallback {
            override fun onError(response: Any?) {
            }

            override fun onSuccess(response: Any?) {
            }
        })
}

/**
 * The group id goes into the URL path, and the message id goes into the form.
 */
fun Context.deleteGroupMessage(groupId: String, mid: String) {
    OkClientHelper.postAsync(this,
        "del_msg_group/$groupId",
        FormBody.Builder().add("mid", mid).build(),
        BaseResData::class.java,
        object : ObjectCallback {
            override fun onError(response: Any?) {
            }

            override fun onSuccess(response: Any?) {
            }
        })
}

/**
 * A null credential ends the chain silently. Otherwise the single path is uploaded, and onEvent's
 * path parameter (which shadows the outer one) is what createEmoji registers. Connection callbacks
 * are ignored.
 */
fun Context.createEmojiAndLoad(path: String, width: Int, height: Int) {
    fetchBucketCredentials(scene = OssScene.IM_EMO, fileName = path, action = { bean ->
        if (bean != null) {
            CloudUploader(bean, arrayListOf(path), object : SocketListener{
                override fun onEvent(path: String?, fileCount: Int, s: String?) {
                    createEmoji(path, width, height)
                }

                override fun onConnected() {
                }

                override fun onDisconnected() {
                }
            })
        }
    })
}

fun AppCompatActivity.addCollection(msgBean: MsgBean) {
    // Any msgStatus other than 0 is refused with a toast, and no request is made.
    if (msgBean.msgStatus != 0) {
        lifecycleScope.launch(Dispatchers.Main) {
            Toast.makeText(AppConfig.getAppContext(), "未发送的消息不能收藏", Toast.LENGTH_SHORT).show()
        }
    } else {
        val builder = FormBody.Builder()
        builder.add("mid", msgBean.mid)
        // Text messages send their text. Other types send a network URL or an empty string, as
        // getMessageContent decides.
        builder.add("content", getMessageContent(msgBean))
        builder.add("content_type", msgBean.content_type)
        builder.add("sent_time", msgBean.timestamp.toString())
        // Group messages use to_name as the sender. Other messages use nickname when it is
        // non-empty, otherwise from_name.
        builder.add("sender",
            if (msgBean.type == "group") msgBean.to_name
            else if (!msgBean.nickname.isNullOrEmpty()) msgBean.nickname else msgBean.from_name
        )
        builder.add("remark", if (!msgBean.remark.isNullOrEmpty()) msgBean.remark else "")
        OkClientHelper.postAsync(
            AppConfig.getAppContext(), "user/favorite/add",
            builder.build(), SignleCollectionData::class.java, object : ObjectCallback {
                override fun onError(response: Any?) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        Toast.makeText(
                            AppConfig.getAppContext(),
                            ResponseMessages.getMessage(response), Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onSuccess(response: Any?) {
                    val result = response as SignleCollectionData
                    if (result.code == 200) {
                        // addCollection returns -1 for a duplicate, which shows "收藏已存在". Any other
                        // non-null result shows the default toast, and null gives no feedback at
                        // all.
                        val cmsg = DbDao.getInstance(AppConfig.getAppContext()).addCollection(
                            msgBean,
                            result.data.id,
                            result.data.sender
                        )
                        if (cmsg != null) {
                            if (cmsg == -1L) {
                                lifecycleScope.launch(Dispatchers.Main) {
                                    Toast.makeText(AppConfig.getAppContext(), "收藏已存在", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                lifecycleScope.launch(Dispatchers.Main) {
                                    AppConfig.getAppContext().showDefaultToast()
                                }
                            }
                        }
                    } else {
                        lifecycleScope.launch(Dispatchers.Main) {
                            Toast.makeText(AppConfig.getAppContext(), result.msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
    }
}

fun MsgBean.cacheVoice() {
    try {
        // Local paths are skipped, and only remote voice URLs are cached.
        if (!UrlChecker.isNetworkUrl(this.content)) {
            return
        }
        val fileName = AppTools.getFileNameFromPath(this.content)
        val voiceFolderPath =
            AppTools.getExternalOrInternalDir(AppConfig.getAppContext(), "audio")
        if (!voiceFolderPath.exists()) {
            voiceFolderPath.mkdirs()
        }
        val cacheFile = File(voiceFolderPath, fileName)
        // This checks the same folder and file name that getAudioFilePath returns. It downloads
        // through the CDN-rewritten URL only when that file is absent, and any exception is
        // swallowed.
        if (!cacheFile.exists()) {
            DownVoiceProxy.getInstance().download(
                CdnUrlRewriter.rewriteCdnUrl(this.content)
            )
        }
    } catch (_: Exception) {
    }
}

/**
 * This applies the same caching rule as MsgBean.cacheVoice, but to favorite entries.
 */
fun CollectionMsgBean.cacheVoice() {
    try {
        if (!UrlChecker.isNetworkUrl(this.content)) {
            return
        }
        val fileName = AppTools.getFileNameFromPath(this.content)
        val voiceFolderPath =
            AppTools.getExternalOrInternalDir(AppConfig.getAppContext(), "audio")
        if (!voiceFolderPath.exists()) {
            voiceFolderPath.mkdirs()
        }
        val cacheFile = File(voiceFolderPath, fileName)
        if (!cacheFile.exists()) {
            DownVoiceProxy.getInstance().download(
                CdnUrlRewriter.rewriteCdnUrl(this.content)
            )
        }
    } catch (_: Exception) {
    }
}

/**
 * Only the path is built here. The file may not exist yet.
 */
fun getAudioFilePath(path: String): String {
    // 找到保存语音文件的文件夹路径
    val voiceFolderPath =
        AppTools.getExternalOrInternalDir(AppConfig.getAppContext(), "audio")
    // 构建完整的文件路径
    val file = File(voiceFolderPath, AppTools.getFileNameFromPath(path))
    // 返回文件的真实路径
    return file.absolutePath
}

/**
 * Suffixes are matched case-sensitively, so "A.PDF" gives "undefined". bindQuote maps each label
 * to an icon.
 */
fun getDocType(path: String): String {
    return when {
        path.endsWith(".docx") || path.endsWith(".doc") -> {
            "word"
        }
        path.endsWith(".xlsx") || path.endsWith(".xls") -> {
            "excel"
        }
        path.endsWith(".pptx") || path.endsWith(".ppt") -> {
            "ppt"
        }
        path.endsWith(".pdf") -> {
            "pdf"
        }
        path.endsWith(".zip") || path.endsWith(".rar") || path.endsWith(".gzip") -> {
            "zip"
        }
        path.endsWith(".txt") || path.endsWith(".config") || path.endsWith(".log") -> {
            "txt"
        }
        else -> {
            "undefined"
        }
    }
}

fun showFloatCall(context: Context, name: String?, cid: Long) {
    // 121dp is passed to d(...) and reused as the bottom margin inside f() below, so the two must
    // change together.
    val builder = e_2.g(context).j(FloatCallView(context).apply {
        setCallInfo(name, cid)
    })
        .l(0, 0.2f)
        .d(AppTools.dpToPx(context, 121f).toInt())
        .m(0, 0.5f)
        .n(1, 0.5f)
        .g(3, 0, 0)
        .f(320L, LinearInterpolator())
        .k(object : p {
            override fun a() {
            }

            override fun b() {
            }

            override fun e(i1: Int, i2: Int) {
            }

            // The number from e_2.e().c() is compared with 0 and with the screen height minus
            // 121dp, and the bound it crosses is passed to g(). For example, a height of 2000px at
            // density 3 gives a limit of 1637. Exceptions are swallowed.
            override fun f() {
                try {
                    if (e_2.e().c() < 0) {
                        e_2.e().g(0)
                    } else if (e_2.e().c() > AppTools.getScreenHeight(context) - AppTools.dpToPx(
                            context,
                            121f
                        ).toInt()
                    ) {
                        e_2.e().g(
                            (AppTools.getScreenHeight(context) - AppTools.dpToPx(context, 121f)).toInt()
                        )
                    }
                } catch (_: Exception) {
                }
            }

            override fun c() {
            }

            override fun d() {
            }

            override fun onDismiss() {
            }
        }).h(object : k {
            override fun a() {
                // This starts VoiceCallActivity from the context the caller supplied.
                context.startActivity(
                    Intent(
                        context,
                        VoiceCallActivity::class.java
                    )
                )
            }

            override fun onSuccess() {
            }

        }).c(true, Activity::class.java).b(true)
    builder.a()
}

/**
 * The same "float_window_video" tag is used to look the window up again inside f(). user and its
 * url must both be non-null, or the !! throws before the window is built.
 */
fun Context.showFloatVideo(user: TVUser?, name: String?, cid: String?) {
    val builder = e_2.g(applicationContext)
        .i("float_window_video")
        .j(FloatPlayerView(applicationContext).apply {
        setPlayInfo(user, name, cid)
            url = user?.url!!
    })
        .l(0, 0.8f)
        .e(0, 0.45032f)
        .m(0, 0.1f)
        .n(1, 0.1f)
        .g(3, 0, 0)
        .f(320L, LinearInterpolator())
        .k(object : p {
            override fun a() {
            }

            override fun b() {
            }

            override fun e(i1: Int, i2: Int) {
            }

            // The lower limit here is screen height minus 0.47 times screen width. For example,
            // 2340 and 1080 give 1832.4, and 1832 is written back after toInt.
            override fun f() {
                try {
                    if (e_2.f("float_window_video").c() < 0) {
                        e_2.f("float_window_video").g(0)
                    } else if (e_2.f("float_window_video").c() > AppTools.getScreenHeight(
                            this@showFloatVideo
                        ) - AppTools.getScreenWidth(this@showFloatVideo) * 0.47f
                    ) {
                        e_2.f("float_window_video").g(
                            (AppTools.getScreenHeight(this@showFloatVideo) - AppTools.getScreenWidth(this@showFloatVideo)
                                    * 0.47f).toInt()
                        )
                    }
                } catch (_: Exception) {
                }
            }

            override fun c() {
            }

            override fun d() {
            }

            override fun onDismiss() {
            }
        }).c(true, Activity::class.java).b(true)
    builder.a()
}

fun getMessageContent(messageBean: MsgBean): String {
    // Text messages return their text, or an empty string for null. Other types prefer a network
    // content URL, then a network localAudioPath, and otherwise an empty string.
    return if (messageBean.content_type == "txt") {
        messageBean.content ?: ""
    } else {
        if (UrlChecker.isNetworkUrl(messageBean.content))
            messageBean.content
        else if (UrlChecker.isNetworkUrl(messageBean.localAudioPath))
            messageBean.localAudioPath
        else ""
    }
}

fun generateFileName(originalName: String): String {
    val fileExt = try {
        // Any name ending in "gif", even without a dot, gets ".gif". Other names take the text
        // from the last dot, lowercased, so "/sd/IMG.JPG" gives "and_<uuid>.jpg". With no dot,
        // substring(-1) throws and the extension is empty.
        if (originalName.endsWith("gif")) {
            ".gif"
        } else {
            originalName.substring(originalName.lastIndexOf(".")).lowercase()
        }
    } catch (e: Exception) {
        ""
    }
    return "and_" + UUID.randomUUID() + fileExt
}

/**
 * 从后台获取凭证
 * @param uid 不为空时才会把 uid、mid 等附加信息写入凭证
 * @param action 获取结果回调，失败时为 null
 */
fun Context.fetchBucketCredentials(
    uid: String? = null, mid: String? = null,
    contentType: String? = null, type: String? = null,
    reSet: String? = null, verify: String? = null,
    scene: OssScene, fileName: String?, action: (data: ComlpexBucketData.ComplexBucketBean?) -> Unit
) {
    // A null name gets a bare UUID plus ".png", without the "and_" prefix that generateFileName
    // adds.
    val newFileName = if (fileName == null) {
        UUID.randomUUID().toString() + ".png"
    } else {
        generateFileName(fileName)
    }
    // 使用 GET 请求获取凭证
    OkClientHelper.getAsync(this,
        "buckets/credentials?scene=${scene.value}&fileName=${newFileName}", ComlpexBucketData::class.java, object : ObjectCallback {
            override fun onError(response: Any?) {
                action(null)
            }

            override fun onSuccess(response: Any?) {
                val resp = response as ComlpexBucketData
                // A 200 response whose data is null still passes null to action. A non-200 code is
                // treated the same as a network error.
                if (resp.code == 200) {
                    if (uid != null) {
                        resp.data?.credentials?.uid = uid
                        resp.data?.credentials?.contentType = contentType
                        resp.data?.credentials?.type = type
                        resp.data?.credentials?.mid = mid
                        // The reSet argument is stored as the credential's remark.
                        resp.data?.credentials?.remark = reSet
                        resp.data?.credentials?.verify = verify
                    }
                    action(resp.data)
                } else {
                    action(null)
                }
            }
        })
}

/**
 * 转发前上传仍是本地文件的消息，上传失败的消息会被过滤掉
 */
fun Activity.parseForwardMsg(shareList: List<MsgBean>, function: (List<MsgBean>) -> Unit) {
    // The list is copied, so later changes to the caller's list do not affect indexes already
    // recorded.
    val messages = shareList.toList()
    val needsUpload = ArrayList<Int>()
    for (i in messages.indices) {
        val b = messages[i]
        // Only messages with orientation 1, a msgStatus other than 0, a non-txt type and a content
        // that is not a network URL are uploaded.
        if (b.orientation == 1 && b.msgStatus != 0 && b.content_type != "txt" &&
            !UrlChecker.isNetworkUrl(b.content)
        ) {
            needsUpload.add(i)
        }
    }
    // With nothing to upload, the full copy is returned synchronously on the calling thread.
    if (needsUpload.isEmpty()) {
        function(messages)
        return
    }
    val handler = Handler(Looper.getMainLooper())
    // Every flag starts true. Only an index that was queued for upload can turn false.
    val ready = BooleanArray(messages.size) { true }
    // This is the shared cursor into needsUpload. It is advanced by each recursive uploadNext
    // call.
    val uploadIndex = Ref.IntRef()
    fun proceed() {
        uploadNext(uploadIndex, needsUpload, function, messages, this, ready, handler)
    }
    proceed()
}

private fun uploadNext(
    uploadIndex: Ref.IntRef,
    needsUpload: List<Int>,
    function: (List<MsgBean>) -> Unit,
    messages: List<MsgBean>,
    activity: Activity,
    ready: BooleanArray,
    handler: Handler
) {
    // Once all queued indexes are processed, the messages whose flag is still true are returned in
    // their original order. For example, if message 1 of 3 fails, the result is [m0, m2].
    if (uploadIndex.element >= needsUpload.size) {
        val filtered = ArrayList<MsgBean>()
        for (i in messages.indices) {
            if (ready[i]) {
                filtered.add(messages[i])
            }
        }
        function(filtered)
        return
    }
    // The post-increment reads the current slot and moves the cursor in one step.
    val poolIdx = needsUpload[uploadIndex.element++]
    val msg = messages[poolIdx]
    // This guard is per message, so only the first completion signal for this upload counts.
    val finished = AtomicBoolean(false)
    // This is captured by both finish and onEvent, so the cover reported during upload reaches the
    // message's remark.
    var uploadedCover: String? = null

    fun finish(url: String?) {
        // An empty or non-network URL marks the message as not ready, and it is dropped from the
        // result.
        if (url.isNullOrEmpty() || !UrlChecker.isNetworkUrl(url)) {
            ready[poolIdx] = false
        } else {
            msg.content = url
            if (!uploadedCover.isNullOrEmpty()) {
                msg.remark = uploadedCover
            }
            // Database and EventBus failures are swallowed here, so they cannot stop the remaining
            // uploads.
            runCatching {
                DbDao.getInstance(activity.applicationContext).updateMsg(msg)
                EventBus.getDefault().post(
                    FriendInfo(
                        originMid = msg.mid,
                        status = 2,
                        uid = msg.to,
                        remark = uploadedCover
                    )
                )
            }
        }
        // finish always runs from handler.post, so each step starts from a fresh main-loop message
        // and this recursion does not deepen the stack.
        uploadNext(uploadIndex, needsUpload, function, messages, activity, ready, handler)
    }

    // 只处理第一次回调，并切回主线程继续下一个
    fun complete(url: String?) {
        if (finished.compareAndSet(false, true)) {
            handler.post {
                finish(url)
            }
        }
    }

    val path = msg.content
    // A missing or non-file content path fails this message at once. The failure still goes
    // through complete, so the chain continues.
    if (path.isNullOrEmpty() || !File(path).isFile) {
        complete(null)
        return
    }
    try {
        // Any content type other than img, file or video, including voice, uses the voice scene.
        val scene = when (msg.content_type) {
            "img" -> OssScene.IM_IMAGE
            "file" -> OssScene.IM_FILE
            "video" -> OssScene.IM_VIDEO
            else -> OssScene.IM_VOICE
        }
        activity.fetchBucketCredentials(scene = scene, fileName = path, action = { credential ->
            if (credential == null) {
                complete(null)
            } else {
                try {
                    var recorded: String? = null
                    // onEvent only records the path and cover. onDisconnected completes with the
                    // recorded path, or with null if onEvent never fired. If onConnected arrives
                    // first, the message is counted as failed, because only the first completion
                    // is honoured.
                    CloudUploader(credential, arrayListOf(path), object : SocketListener{
                        override fun onEvent(path: String?, fileCount: Int, s: String?) {
                            recorded = path
                            uploadedCover = s
                        }

                        override fun onDisconnected() {
                            complete(recorded)
                        }

                        override fun onConnected() {
                            complete(null)
                        }
                    })
                } catch (_: Exception) {
                    complete(null)
                }
            }
        })
    } catch (e: Exception) {
        // Any exception while requesting credentials fails this message and moves the chain on to
        // the next one.
        complete(null)
    }
}
