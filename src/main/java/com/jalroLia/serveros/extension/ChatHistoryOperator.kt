/*
 * Pulls offline messages, read receipts, friend requests, PC login requests, group deletions and
 * revokes from the server, stores them in the local database, and announces the changes through
 * EventBus; it also runs two chat-history cleanups. asyncMsg fetches the data and handles friend
 * requests and read receipts on the callback thread. It hands the rest to processOfflineData on a
 * new thread, which ends by calling the caller's callback. The syncRunning flag and the applyUid
 * list are shared across calls, and preference keys are suffixed with App.uid so that each account
 * keeps its own values.
 */
package com.jalroLia.serveros.extension

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.base.frag.AppConfig
import app.chat.util.ChatMsgUtils
import app.event.EmptyCacheEvent
import app.event.EmptyDialogEvent
import app.event.OfflineCountEvent
import app.event.SocketMessageEvent
import app.event.StringHolder
import app.login.checkLogin
import app.util.DateFormatter
import app.util.LogUtils as Logger
import app.util.LogUtils
import app.util.PrefsUtil as SPUtils
import app.base.callback.ObjectCallback
import com.google.gson.Gson
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.entity.msg.OffLineData
import com.jalroLia.serveros.module.chat.TeamChatActivity
import com.jalroLia.serveros.module.chat.VoiceCallActivity
import com.jalroLia.serveros.module.contact.NewNotifyActivity
import com.jalroLia.serveros.module.windows.PCLoginConfirmAct
import com.jalroLia.serveros.net.OkClientHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil

/**
 * 拉取与解析离线/历史消息与回执；清空过期/按月聊天记录。
 */
object ChatHistoryOperator {

    /**
     * Set to true when a fetch starts and back to false when the request fails, when the response
     * code is not 200, or when processOfflineData reaches its end.
     */
    private var syncRunning = AtomicBoolean(false)
    /**
     * Uids of friend requests already counted; stored in preferences as a comma-joined string and
     * cleared when the stored request count is 0.
     */
    val applyUid: ArrayList<String> by lazy { ArrayList() }

    // ── 离线消息同步 ──────────────────────────────────

    fun Activity.asyncMsg(callback: () -> Unit) {
        try {
            // A second call while a sync is still running returns here, and its callback is never
            // invoked.
            if (syncRunning.get()) return
            syncRunning.set(true)
            OkClientHelper.getAsync(AppConfig.appContext, "get_off_line_msg?last_time=0", OffLineData::class.java, object : ObjectCallback {
                override fun onSuccess(obj: Any?) {
                    runCatching {
                        if (SPUtils.getInt(AppConfig.appContext, "applyFriendCount${App.uid}", 0) == 0) {
                            applyUid.clear()
                        }
                    }
                    val resObj = obj as OffLineData
                    val data = resObj.data
                    if (data != null) {
                        try {
                            // Message processing runs on its own thread, so it runs at the same
                            // time as the request and receipt handling below; the catch only
                            // covers a failure to start the thread.
                            Thread { processOfflineData(data, resObj, this@asyncMsg, callback) }.start()
                        } catch (e: Exception) {
                            LogUtils.print("RecentContact: 插入数据异常 ${e.message}", System.currentTimeMillis())
                            syncRunning.set(false)
                        }
                        if (!data.apply.isNullOrEmpty()) {
                            try {
                                // Keeps only uids not already in applyUid, then drops blacklisted
                                // ones. For example, new [a,b,c] with applyUid [b] and blacklist
                                // [c] leaves [a].
                                val newUids = data.apply.map { it.uid }.distinct()
                                val filtered = if (applyUid.isNotEmpty())
                                    newUids.subtract(newUids.intersect(applyUid.toSet()))
                                else newUids
                                val dao = DbDao.factory.getOrCreate(AppConfig.appContext)
                                val blacked = (dao.getBlacklistUids() ?: emptyList()).toSet()
                                val valid = filtered.filter { it !in blacked }
                                applyUid.addAll(valid)
                                SPUtils.putString(AppConfig.appContext, "apply_friend_arrays${App.uid}", applyUid.joinToString(","))
                                // Adds only the newly accepted uids to the stored count, so a
                                // request that appears again is not counted twice.
                                SPUtils.putInt(AppConfig.appContext, "applyFriendCount${App.uid}", valid.size + SPUtils.getInt(AppConfig.appContext, "applyFriendCount${App.uid}", 0))
                                // While the notification screen is open the count is reset to 0;
                                // otherwise a positive count posts EmptyCacheEvent.
                                if (NewNotifyActivity.instance != null) {
                                    SPUtils.putInt(AppConfig.appContext, "applyFriendCount${App.uid}", 0)
                                } else if (SPUtils.getInt(AppConfig.appContext, "applyFriendCount${App.uid}", 0) > 0) {
                                    EventBus.getDefault().post(EmptyCacheEvent())
                                }
                            } catch (_: Exception) {
                            }
                        }
                        if (!data.read.isNullOrEmpty()) {
                            val ids = data.read.map { it.mid }
                            LogUtils.print("已读的回执 : $ids", System.currentTimeMillis())
                            // For each receipt, passes the key friend<from> and the receipt mid to
                            // markMsgsUnreadAsync.
                            data.read.forEach { receipt ->
                                val dao = DbDao.factory.getOrCreate(AppConfig.appContext)
                                dao.markMsgsUnreadAsync("friend${receipt.from}", receipt.mid)
                            }
                        }
                    }
                    // On a 200 response with data, the flag is left for processOfflineData to
                    // clear when it finishes.
                    if (resObj.code != 200) {
                        syncRunning.set(false)
                    }
                }

                override fun onError(obj: Any?) {
                    Logger.print("Mozator", obj.toString())
                    LogUtils.print("RecentContact: 数据解析异常 $obj", System.currentTimeMillis())
                    syncRunning.set(false)
                }
            })
        } catch (e: Exception) {
            syncRunning.set(false)
        }
    }

    // ── 自动月度清理 ───────────────────────────────────

    fun AppCompatActivity.cleanOutMonthChat() {
        // Runs at most once per compact date for each uid. The date stamp is written after
        // clearOldMsgs and before clearSocketEvents, and only while logged in.
        val date = SPUtils.getString(applicationContext, "auto_clean_month${App.uid}", "")
        val today = DateFormatter.formatCompactDate(System.currentTimeMillis())
        if (date != today && checkLogin()) {
            LogUtils.print("MainAct auto clear more than a month chat ", System.currentTimeMillis())
            Thread {
                DbDao.factory.getOrCreate(applicationContext).clearOldMsgs()
                SPUtils.putString(applicationContext, "auto_clean_month${App.uid}", DateFormatter.formatCompactDate(System.currentTimeMillis()))
                DbDao.factory.getOrCreate(applicationContext).clearSocketEvents()
            }.start()
        }
    }

    // ── 清空过期聊天记录 ────────────────────────────────

    fun AppCompatActivity.clearExpiredChat() {
        // clearChatDuration is in seconds, and a value of 0 turns this cleanup off. For example, a
        // tag of 1,000,000 ms and a duration of 3600 give an expiry of 4,600,000 ms.
        val duration = SPUtils.getLong(this, "clearChatDuration", 0)
        if (duration > 0) {
            val expiryTime = SPUtils.getLong(this, "clearChatTag${App.uid}", 0) + SPUtils.getLong(this, "clearChatDuration", 0) * 1000
            if (expiryTime < System.currentTimeMillis() && checkLogin()) {
                LogUtils.print("MainAct :  clean chat history ", System.currentTimeMillis())
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        DbDao.factory.getOrCreate(applicationContext).clearChatByDuration(SPUtils.getLong(applicationContext, "clearChatDuration", 0), 0)
                    } catch (_: Exception) {
                    }
                    // The tag is renewed even if the clear threw, so the next attempt waits
                    // another full duration.
                    SPUtils.putLong(applicationContext, "clearChatTag${App.uid}", System.currentTimeMillis())
                    try {
                        DbDao.factory.getOrCreate(this@clearExpiredChat).refreshUnread()
                    } catch (_: Exception) {
                    }
                    // Posted after refreshUnread so that listeners see the updated unread counts.
                    EventBus.getDefault().post(SocketMessageEvent("clearMsg", null))
                }
            }
        }
    }

    // 登录请求在 5 分钟内有效时打开 PC 登录确认页
    private fun launchPcLoginConfirm(activity: Activity, pcData: OffLineData.PcLoginCacheData) {
        try {
            // date is in seconds. For example, date 1000 gives a deadline of 1,300,000 ms, and
            // after that the request is ignored.
            if ((pcData.date + 300) * 1000L > System.currentTimeMillis()) {
                activity.startActivity(
                    Intent(activity, PCLoginConfirmAct::class.java)
                        .putExtra("code", pcData.code)
                        .putExtra("fastLogin", true)
                )
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Sorts by timestamp ascending, with ties broken by comparing mid strings, so two messages
     * stamped 50 with mids "a2" and "a1" put "a1" first.
     */
    private fun compareMsgOrder(a: MsgBean, b: MsgBean): Int = if (a.timestamp == b.timestamp)
        a.mid.compareTo(b.mid) else a.timestamp - b.timestamp

    // ── 离线数据处理（主解析函数） ───────────────────────

    private fun processOfflineData(data: OffLineData.OffLineBean, resObj: OffLineData, activity: Activity, callback: () -> Unit) {
        // Revoke ids already stored by earlier syncs. They act as the revoke list when the
        // response has none, and they are later subtracted to find new revokes.
        val dbCachedMids = DbDao.factory.getOrCreate(AppConfig.appContext).getSocketEventIds()
        val revokeMids = data.revoke?.map { it.mid } ?: dbCachedMids
        if (!data.msg.isNullOrEmpty()) {
            LogUtils.print("offLine mid: " + data.msg.joinToString(",") { it.mid }, System.currentTimeMillis())
        }
        // Sorts in place so that inserts, the voice-call pick and the pending-id lists follow time
        // order.
        data.msg?.sortWith { a, b -> compareMsgOrder(a, b) }
        data.msg?.forEach { msg ->
            val convType = msg.type
            // For friend chats the peer is the other party. For example, with own uid 7, a message
            // from 7 to 9 and one from 9 to 7 both get the key friend9; group messages use to.
            val convPeer = if (msg.type == "friend") {
                if (msg.from != App.uid) msg.from else msg.to
            } else msg.to
            msg.key = convType + convPeer
            // Revoked messages are rewritten as a notice before they are stored.
            if (revokeMids != null && revokeMids.contains(msg.mid)) {
                msg.content_type = "notice"
                msg.content = "此消息已撤回"
                msg.sub_type = "notice"
            }
            if (msg.content_type == "VOICE_CALL" && msg.type == "group") {
                msg.sub_type = "notice"
                msg.content = "${msg.from_name}发起了语音通话"
            }
            with(ChatMsgUtils) { msg.prepareForDisplay() }
            msg.isVoicePlay = false
            msg.avatar = msg.from_avatar
            val dao = DbDao.factory.getOrCreate(AppConfig.appContext)
            // A remark name stored for the sender wins over the server's from_name.
            msg.nickname = dao.getRemarkName(msg.from)
            if (msg.nickname == null) msg.nickname = msg.from_name
        }
        // The mids of every offline message, taken after sorting, to be posted later as pending
        // ids.
        val pushNotices = resObj.data.msg?.map { it.mid }?.let { ArrayList(it) }
        var voiceCallMid: String? = null
        data.msg?.let { msgs ->
            val voiceCalls = msgs.filter { it.content_type == "VOICE_CALL" }.sortedWith(Comparator { a, b -> a.timestamp.compareTo(b.timestamp) })
            val call = voiceCalls.reversed()
            if (call.isNotEmpty()) {
                val nowSec = System.currentTimeMillis() / 1000
                if (call[0].timestamp + 30 > nowSec) {
                    val remark = call[0].remark
                    val jsonObj = JSONObject(remark)
                    // user_list is a bracketed, comma-separated string; the brackets are stripped,
                    // and a group call rings only if the own uid is listed.
                    val participants = jsonObj.getString("user_list").replace("[", "").replace("]", "").split(",")
                    if (participants.contains(App.uid) || call[0].type == "friend") {
                        // A friend call that rings is excluded below from storage and from the
                        // recent keys; a group call with this mid is still stored.
                        voiceCallMid = call[0].mid
                        App.privacyAccepted = true
                        App.wsHost = "friend-${call[0].from}"
                        runCatching {
                            // Launch failures are swallowed by runCatching, and processing
                            // continues either way.
                            activity.startActivity(
                                Intent(activity, VoiceCallActivity::class.java)
                                    .putExtra("id", call[0].to)
                                    .putExtra("type", call[0].type)
                                    .putExtra("callStatus", 1)
                                    .putExtra("idList", jsonObj.getString("user_list"))
                                    .putExtra("token", jsonObj.getString("token"))
                                    .putExtra("background", 1)
                                    .putExtra("time", (call[0].timestamp + 30) - System.currentTimeMillis() / 1000)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    }
                }
            }
        }
        if (data.pc_login != null) {
            launchPcLoginConfirm(activity, data.pc_login)
        }
        if (!data.msg.isNullOrEmpty()) {
            val ownMsgs = ArrayList<MsgBean>()
            for (msg in data.msg) {
                if (msg.from == App.uid) {
                    // Keeps every own message except a friend call that rang. These are the same
                    // objects as in data.msg, so the fields set below are also what gets inserted.
                    if (msg.mid != voiceCallMid || (msg.mid == voiceCallMid && msg.type == "group")) {
                        ownMsgs.add(msg)
                    }
                }
            }
            ownMsgs.forEach {
                it.orientation = 1
                it.isRead = true
                it.avatar = it.from_avatar
                it.nickname = it.from_name
            }
            DbDao.factory.getOrCreate(AppConfig.appContext).insertMsgsTx(
                data.msg.filter { it.mid != voiceCallMid || (it.mid == voiceCallMid && it.type == "group") }
            )
        }
        if (!pushNotices.isNullOrEmpty()) {
            // Posts the ids in chunks of 5000. For example, 12,001 ids give ceil(2.4002) = 3 posts
            // covering 0–5000, 5000–10000 and 10000–12001.
            if (pushNotices.size > 5000) {
                val batches = ceil(pushNotices.size / 5000.0)
                for (bi in 0 until batches.toInt()) {
                    EventBus.getDefault().post(
                        StringHolder(
                            Gson().toJson(
                                pushNotices.subList(
                                    bi * 5000,
                                    if ((bi + 1) * 5000 > pushNotices.size) pushNotices.size else (bi + 1) * 5000
                                )
                            )
                        )
                    )
                }
            } else {
                try {
                    EventBus.getDefault().post(StringHolder(Gson().toJson(pushNotices)))
                } catch (_: Exception) {
                }
            }
        }
        // The filter also refreshes sender info for every message, the excluded call included, and
        // the keys use the same formula as msg.key.
        val recentKeys = data.msg?.let { msgs ->
            msgs.filter { msg ->
                try {
                    DbDao.factory.getOrCreate(AppConfig.appContext).updateUserInfo(msg.from, msg.from_avatar, msg.from_name, refresh = true)
                } catch (_: Exception) {
                }
                !(msg.mid == voiceCallMid && msg.type == "friend")
            }.map { it.type + (if (it.type == "friend" && it.from != App.uid) it.from else it.to) }.distinct()
        }
        if (!recentKeys.isNullOrEmpty()) {
            // The conversation keys sit in recent_cached while the recents are being updated, and
            // they are cleared to an empty string once all are done.
            SPUtils.putString(AppConfig.appContext, "recent_cached", recentKeys.joinToString(","))
        }
        // Calls markMsgsUnreadAsync with an empty mid once for each distinct friend sender.
        data.msg?.let { msgs ->
            msgs.filter { it.type == "friend" }.map { it.from }.distinct().forEach { fromId ->
                DbDao.factory.getOrCreate(AppConfig.appContext).markMsgsUnreadAsync("friend$fromId", "")
            }
        }
        if (!recentKeys.isNullOrEmpty()) {
            recentKeys.forEach { key ->
                val latestMsg = DbDao.factory.getOrCreate(AppConfig.appContext).getLatestMsg(key)
                if (latestMsg != null) {
                    DbDao.factory.getOrCreate(AppConfig.appContext).updateRecentFromId(key, latestMsg.timestamp, allUsed = true, msg = latestMsg)
                }
                // Splits a key back into type and id. For example, group12 gives group and "12".
                val convType = if (key.contains("friend")) "friend" else "group"
                val convId = key.replace("friend", "").replace("group", "")
                EventBus.getDefault().post(OfflineCountEvent(convType, convId))
            }
        }
        SPUtils.putString(AppConfig.appContext, "recent_cached", "")
        try {
            if (App.uid != null && data.msg != null) {
                // Sets a reminder once per group that has a txt message whose remark contains the
                // own uid or "[0]".
                data.msg.filter { it.type == "group" && it.content_type == "txt" && !TextUtils.isEmpty(it.remark) && (it.remark.contains(App.uid!!) || it.remark.contains("[0]")) }.distinctBy { it.to }.forEach {
                    DbDao.factory.getOrCreate(AppConfig.appContext).setRemind("group${it.to}")
                }
            }
        } catch (_: Exception) {
        }
        try {
            if (!data.msg.isNullOrEmpty()) {
                // Matches own messages to local drafts by sendId. A local copy whose msgStatus is
                // not 0 takes the server mid, status 0 and verifyStatus 1; a video copy also takes
                // the remark, and any non-txt copy stores the server content in localAudioPath.
                for (msg in data.msg.filter { it.from == App.uid }) {
                    val localMsg = DbDao.factory.getOrCreate(AppConfig.appContext).getMsgBySendId(msg.sendId)
                    if (localMsg != null && localMsg.msgStatus != 0) {
                        localMsg.mid = msg.mid
                        localMsg.msgStatus = 0
                        localMsg.verifyStatus = 1
                        if (localMsg.content_type == "video") localMsg.remark = msg.remark
                        if (localMsg.content_type != "txt") localMsg.localAudioPath = msg.content
                        DbDao.factory.getOrCreate(AppConfig.appContext).updateMsg(localMsg)
                    }
                }
            }
        } catch (_: Exception) {
        }
        data.group_del_msg?.let { delMsgs ->
            val delMids = ArrayList(delMsgs.map { it.mid })
            DbDao.factory.getOrCreate(AppConfig.appContext).deleteMsgs(delMids)
            // The deletion event is posted only while the group chat screen is open.
            if (TeamChatActivity.instance != null) {
                EventBus.getDefault().post(SocketMessageEvent("group_del_msg", null, true, delMids))
            }
        }
        // Rebuilds each affected group's recent entry. With no messages left, the preview content
        // and mid are blanked; otherwise the unread count is recounted through countMsgsAfter, and
        // the preview comes from the first row returned by queryMsgs.
        data.group_del_msg?.let { delGroups ->
            for (item in delGroups.map { it.gid }.distinct()) {
                val groupKey = "group$item"
                val recent = DbDao.factory.getOrCreate(AppConfig.appContext).getRecent(groupKey) ?: continue
                val remaining = DbDao.factory.getOrCreate(AppConfig.appContext).queryMsgs(groupKey, 0)
                if (remaining == null || remaining.isEmpty()) {
                    recent.content = ""
                    recent.mid = ""
                    DbDao.factory.getOrCreate(AppConfig.appContext).updateRecent(recent)
                } else {
                    if (recent.unread_count > 0) {
                        recent.unread_count = DbDao.factory.getOrCreate(AppConfig.appContext).countMsgsAfter(recent.type + recent.id, recent.unread_count, recent.readMid)
                    }
                    recent.mid = remaining[0].mid
                    recent.content_type = remaining[0].content_type
                    recent.sub_type = remaining[0].content_type
                    recent.content = remaining[0].content
                    DbDao.factory.getOrCreate(AppConfig.appContext).updateRecent(recent)
                }
            }
        }
        if (!data.group_del_msg.isNullOrEmpty()) {
            EventBus.getDefault().post(StringHolder(Gson().toJson(data.group_del_msg.map { it.mid })))
        }
        if (!data.revoke.isNullOrEmpty()) {
            EventBus.getDefault().post(StringHolder(Gson().toJson(data.revoke.map { it.mid })))
            // Runs after dbCachedMids was read, so the subtraction below still treats these
            // revokes as new.
            DbDao.factory.getOrCreate(AppConfig.appContext).insertSocketEvents(data.revoke)
        }
        data.revoke?.let { revokeList ->
            revokeList.forEach { ev ->
                ev.key = ev.type + (if (ev.type == "group") ev.id else ev.uid)
                val msg = DbDao.factory.getOrCreate(AppConfig.appContext).getMsgByMid(ev.mid) ?: return@forEach
                msg.content_type = "notice"
                msg.content = "此消息已撤回"
                msg.sub_type = "notice"
                DbDao.factory.getOrCreate(AppConfig.appContext).updateMsg(msg)
            }
            // Passes only revokes not seen in earlier syncs. For example, revokes [m1,m2] with m1
            // already cached pass [m2]; with nothing cached, all of them pass.
            for (item in revokeList.map { it.key }.distinct()) {
                DbDao.factory.getOrCreate(AppConfig.appContext).revokeMsg(
                    item,
                    if (dbCachedMids.isNullOrEmpty() || revokeMids == null) revokeMids
                    else revokeMids.toSet().minus(dbCachedMids.toSet()).toList()
                )
            }
        }
        // The callback runs on this background thread, and any exception it throws is printed
        // instead of being propagated.
        try {
            EventBus.getDefault().post(EmptyDialogEvent())
            callback()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Only now may a new asyncMsg call start another fetch.
        syncRunning.set(false)
    }
}
