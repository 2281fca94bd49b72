/*
 * Runs one voice call at a time over the Agora RTC engine, either one-to-one (mode "friend") or
 * group (any other mode), as a singleton shared with the call screens. The expected order is
 * getInstance, initEngine, startCall, then joinChannel. Engine callbacks in engineHandler and
 * remote VoiceEvents from EventBus track who is in the call, drive the duration timer and end the
 * call. For one-to-one calls, updateCallStatus writes the outcome into the local chat database.
 * notifyCallEnded and release tear everything down and clear the singleton, so the next
 * getInstance builds a fresh object.
 */
package com.jalroLia.serveros.server

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Message
import android.text.TextUtils
import org.lorletix.cytrituu.R
import app.blacklist.createMessage
import app.event.ChatMessage
import app.event.MsgEvent
import app.event.OfflineRecord
import app.event.StatusHolder
import app.event.VoiceEvent
import app.util.CacheHelper
import app.util.CallVoicePlayer
import app.util.IntervalHandler as TickTimer
import app.util.TimeFormatUtils
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.db.ChatRelationTable
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.RecentChatListTable
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.module.chat.VoiceCallActivity
import com.jalroLia.serveros.module.chat.addGroupVoice
import com.jalroLia.serveros.module.chat.deleteGroupVoice
import com.jalroLia.serveros.module.chat.endVoiceCall
import com.jalroLia.serveros.module.chat.pushVoiceEventResult
import com.jalroLia.serveros.widget.FloatCallView
import f.r.a.e_2 as e
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AgoraServer {

    /**
     * Null before initEngine and after release; every call uses ?. so engine actions are then
     * silently skipped.
     */
    private var engine: RtcEngine? = null
    private var context: Context? = null
    var channelId: String? = null
    /**
     * Written in engine callbacks and read by hangup and getters, hence volatile.
     */
    @Volatile
    private var joined = false
    /**
     * Set at the first remote join; both the timer ticks and the duration text measure from it.
     */
    var startTime = 0L
    var memberIds: List<String>? = null
        private set
    var callRole = 0 //0，发起人，1：接收人
    /**
     * Compared as a string everywhere: "friend" selects the one-to-one path, any other value the
     * group path.
     */
    var mode = "friend"
    /**
     * Becomes true when state 0 is written, after which further state-0 calls return early, so the
     * duration record is written at most once per instance.
     */
    private var talking = false
    private var muted = false
    /**
     * Guard for sendEndVoiceOnce.
     */
    private var ended = false
    /**
     * Agora uids of remote users currently in a group call; when it empties, the group call ends.
     */
    private val joinList by lazy { arrayListOf<Int>() }
    /**
     * User entries for group members shown in the call.
     */
    private val dataList by lazy { arrayListOf<BaseUserBean>() }
    val isJoined: Boolean get() = joined
    /**
     * These views return the backing lists themselves, so changes made by engine callbacks show
     * through.
     */
    val joinListView: ArrayList<Int> get() = joinList
    val dataListView: ArrayList<BaseUserBean> get() = dataList
    val isMuted: Boolean get() = muted
    val isSpeakerphoneEnabled: Boolean get() = engine?.isSpeakerphoneEnabled ?: false
    val currentCallRole: Int get() = callRole
    val currentChannelId: String? get() = channelId
    val callStartTime: Long get() = startTime
    val callMode: String get() = mode
    val currentMemberIds: List<String>? get() = memberIds

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: AgoraServer? = null

        /**
         * Lazy creation without locking; after release it returns a new, uninitialised instance.
         */
        fun getInstance(): AgoraServer {
            if (instance == null) {
                instance = AgoraServer()
            }

            return instance!!
        }
    }

    /**
     * 初始化引擎
     */
    fun initEngine(context: Context) {
        // Paired with the unregister in release; EventBus throws if the same object registers
        // twice, so call this once per instance.
        EventBus.getDefault().register(this)
        this.context = context
        // The app id comes from a string resource, and engineHandler receives all engine
        // callbacks.
        engine = RtcEngine.create(context, context.getString(R.string.agoraAppId), engineHandler)
        engine?.disableVideo()
    }

    /**
     * 加入频道
     */
    fun joinChannel(token: String?, channelName: String) {
        // Uses App.uid as the local Agora uid, or 0 when it is null, in which case Agora picks
        // one.
        engine?.joinChannel(token, channelName, "", App.uid?.toInt() ?: 0)
    }


    /**
     * 设置扬声器
     */
    fun setSpeakerphone(enable: Boolean) {
        engine?.setEnableSpeakerphone(enable)
    }

    /**
     * 静音
     */
    fun setRecordingMuted(isMuted: Boolean) {
        // Muting sets the microphone signal to 0 rather than stopping the stream; 100 restores the
        // original level.
        if (isMuted) {
            engine?.adjustRecordingSignalVolume(0)
            this.muted = true
        } else {
            engine?.adjustRecordingSignalVolume(100)
            this.muted = false
        }
    }

    fun setMemberIds(memberIds: List<String>?) {
        this.memberIds = memberIds
    }

    /**
     * Locked because the engine callbacks also modify dataList.
     */
    @Synchronized
    fun addUsers(list: List<BaseUserBean>) {
        dataList.addAll(list)
    }

    /**
     * Must run before any method that reads channelId!!, or those throw.
     */
    fun startCall(id: String, type: String, callRole: Int) {
        this.channelId = id
        this.mode = type
        this.callRole = callRole
    }


    /**
     * 拒绝
     */
    fun refuseCall() {
        // Only one-to-one calls write a chat record.
        if (mode == "friend") {
            updateCallStatus(2)
        }
        // The last argument is 1 for one-to-one and 2 for group; teardown waits for the push
        // callback.
        context?.pushVoiceEventResult(channelId!!, "refuse_voice", if (mode == "friend") 1 else 2) { _, _ ->
            notifyCallEnded()
        }
        App.privacyAccepted = false
        App.wsHost = null
    }

    /**
     * 结束通话
     */
    fun hangup() {
        if (mode == "friend") {
            // Not yet joined writes state 1 (cancelled); joined writes state 0 (duration).
            updateCallStatus(if (!joined) 1 else 0)
        } else {
            // Read under the lock. When exactly one remote user remains, e.g. joinList [42], user
            // "42" is removed from group voice and end_voice is sent, because leaving would leave
            // them alone.
            val last = synchronized(this) { if (joinList.size == 1) joinList[0] else null }
            if (last != null) {
                context?.deleteGroupVoice(channelId!!, last.toString())
                sendEndVoiceOnce()
            }
            EventBus.getDefault().post(StatusHolder(1))
            context?.endVoiceCall(channelId!!)
        }
        // Unlike refuseCall, release runs right away without waiting for the push result.
        context?.pushVoiceEventResult(channelId!!, "user_leave_voice", if (mode == "friend") 1 else 2) { _, _ -> }
        release()
    }

    /**
     * 取消
     */
    fun cancelCall() {
        if (mode == "friend") {
            updateCallStatus(1)
        }
        // Same 1/2 mapping as the other pushes; the call is also ended on the server in both
        // modes.
        context?.pushVoiceEventResult(channelId!!, "cancel_voice", if (mode != "friend") 2 else 1) { _, _ -> notifyCallEnded() }
        context?.endVoiceCall(channelId!!)
    }

    /**
     * Delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun voiceEvent(event: VoiceEvent) {
        // One-to-one events are not filtered by channel; group events apply only when
        // event.groupId matches channelId.
        if (event.type == "friend") {
            when (event.event) {
                "refuse_voice" -> {
                    updateCallStatus(2)
                    notifyCallEnded()
                }
                "cancel_voice" -> {
                    updateCallStatus(1)
                    notifyCallEnded()
                }
                "time_out_voice" -> {
                    updateCallStatus(3)
                    notifyCallEnded()
                }
                "busy_voice" -> {
                    updateCallStatus(4)
                    // Busy keeps the call open 1500 ms on the timer's queue, which release clears.
                    timer.postDelayed({
                        notifyCallEnded()
                    }, 1500)
                }
            }
        } else if (event.groupId == channelId) {
            when (event.event) {
                "cancel_voice" ->
                    notifyCallEnded()
                "time_out_voice" ->
                    notifyCallEnded()
                "user_leave_voice" -> synchronized(this) {
                    // A leave for an unknown uid returns without change.
                    val bean = dataList.find { it.uid == event.uid }
                    if (bean != null) {
                        dataList.remove(bean)
                    } else {
                        return
                    }
                }
                "end_voice" ->
                    notifyCallEnded()
            }
        }
    }

    /**
     * Locked and flagged so that end_voice is pushed at most once per instance, even if both
     * hangup and onUserOffline reach it.
     */
    @Synchronized
    private fun sendEndVoiceOnce() {
        if (!ended) {
            ended = true
            context?.pushVoiceEventResult(channelId!!, "end_voice", if (mode != "friend") 2 else 1) { _, _ ->
            }
        }
    }

    /**
     * Each tick posts elapsed whole seconds: 12,500 ms after startTime it posts 12.
     */
    private val timer = object : TickTimer(500) {
        override fun handleMessage(msg: Message) {
            EventBus.getDefault().post(OfflineRecord(4, 0, ((System.currentTimeMillis() - startTime) / 1000)))
        }
    }

    /**
     * Can run more than once, for example a leave followed by a lost connection; each run calls
     * release.
     */
    fun notifyCallEnded() {
        timer.stop()
        EventBus.getDefault().post(OfflineRecord(10, 0, 0))
        release()
    }

    /**
     * States are 1 cancelled, 2 refused, 3 no answer, 4 busy and 0 connected with duration; any
     * other value gives empty text. Wording for 1–3 depends on whether callRole is caller (0) or
     * receiver.
     */
    fun updateCallStatus(state: Int) {
        if (this.talking && state == 0) return
        val message: String = when (state) {
            1 -> {
                if (callRole == 0) "已取消" else "对方已取消"
            }
            2 -> {
                if (callRole == 0) "对方已拒绝" else "已拒绝"
            }
            3 -> {
                if (callRole == 0) "对方无应答" else "未接听"
            }
            4 -> {
                "对方正忙"
            }
            0 -> {
                talking = true
                "通话时间  " + TimeFormatUtils.formatDuration(((System.currentTimeMillis() - startTime) / 1000).toInt())
            }
            else -> {
                ""
            }
        }
        val receiveId = channelId!!
        // Message type 5. The lambda makes sender and receiver match the call's direction: a
        // caller (role 0) is from itself to channelId, a receiver is from channelId to itself,
        // with the peer's avatar and name or "" when the peer is unknown.
        val message1 = createMessage(5, message, receiveId) {
            if (callRole == 1) {
                it.orientation = 0
            }
            val user = CacheHelper.getObject(context, "userCache", ExtUserBean::class.java) as ExtUserBean
            val dao = DbDao.getOrCreate(context)
            val peerUser = dao.getUserTableByUid(channelId!!)
            it.to = if (callRole != 0) user.uid else channelId
            it.msgStatus = 0
            it.from = if (callRole == 0) user.uid else channelId
            it.avatar = if (callRole == 0) user.avatar else if (peerUser != null) peerUser.avatar ?: "" else ""
            it.nickname = if (callRole == 0) user.nickname else if (peerUser != null) peerUser.name ?: "" else ""

        }
        // Stored under the conversation key "friend" plus channelId, e.g. "42" becomes "friend42".
        DbDao.getOrCreate(context).insertMsg("friend" + channelId, message1)
        EventBus.getDefault().post(MsgEvent(message1))

        // Refreshes an existing recent-chat row with the call summary and the current time in
        // seconds.
        var table = DbDao.getOrCreate(context).getRecent("friend" + channelId)
        if (table != null) {
            table.content = "[语音通话]"
            table.content_type = "txt"
            table.timestamp = (System.currentTimeMillis() / 1000).toInt()
            DbDao.getOrCreate(context).updateRecent(table)
        }
        // With no row, one is created with one unread message, the user's channel, the
        // conversation's do-not-disturb and pin settings, and the peer's display details.
        if (table == null) {
            table = RecentChatListTable()
            table.content = "[语音通话]"
            table.timestamp = (System.currentTimeMillis() / 1000).toInt()
            table.unread_count = 1
            table.id = channelId
            table.type = "friend"
            val bean = DbDao.getOrCreate(context)?.getBaseUser(channelId ?: "")
            if (bean != null) {
                table.from_channel = bean.from_channel
            }
            val filter: ChatRelationTable? = DbDao.getOrCreate(context).getChatRelation("friend" + channelId)
            if (filter != null) {
                table.is_disturb = filter.isDisturb
                table.is_top = filter.isTop
                table.topTime = filter.topTime
            }
            table.content_type = "txt"
            table.mid = message1.mid
            val peerUser = DbDao.getOrCreate(context).getUserTable(channelId!!)
            if (peerUser != null) {
                table.avatar = peerUser.avatar
                // A non-empty remark is shown in place of the name.
                table.name = if (TextUtils.isEmpty(peerUser.remark)) peerUser.name else peerUser.remark
                table.nickname = peerUser.name
            }
            DbDao.getOrCreate(context).insertRecent("friend" + channelId, table)
        }
        // Event 11 with the conversation key tells listeners to refresh it.
        EventBus.getDefault().post(ChatMessage(11, "friend" + channelId, null))
    }

    //======================================== private =========================================

    private val engineHandler = object : IRtcEngineEventHandler() {

        override fun onError(err: Int) {

        }

        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            // Record 0 reports that the local user has joined.
            EventBus.getDefault().post(OfflineRecord(0, 0, 0))
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            // Only the first remote join starts the call: it cancels the timeout, switches to the
            // earpiece, starts ticking, registers group voice and sets startTime.
            if (!joined) {
                timer.removeCallbacks(timeoutTask)
                engine?.setEnableSpeakerphone(false)
                timer.start()
                context?.addGroupVoice(channelId!!)
                startTime = System.currentTimeMillis()
                // A failure while passing the start time to the floating call view is printed and
                // ignored, so joining continues.
                try {
                    val view = e.e()?.b() as FloatCallView?
                    view?.updateDuration(startTime)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            joined = true
            // Releases the call sound player once anyone joins.
            CallVoicePlayer.releasePlayer()
            // Group bookkeeping runs under the same lock as the other list changes.
            if ("friend" != mode) synchronized(this@AgoraServer) {
                joinList.add(uid)
                // Adds the uid to memberIds when absent; a null memberIds stays null, and then the
                // check below adds no placeholder.
                if (memberIds?.contains(uid.toString()) != true) {
                    memberIds = memberIds?.plus(uid.toString())
                }
                // A known entry is marked as a group member; otherwise an entry is built from the
                // database, or from the bare uid if the user is not stored.
                val bean = dataList.find { it.uid == uid.toString() }
                bean?.isGroupMenu = true
                if (bean == null && memberIds?.contains(uid.toString()) == true) {
                    val peerUser = DbDao.getOrCreate(context).getUserTableByUid(uid.toString())
                    if (peerUser != null) {
                        val teaser = ExtUserBean()
                        teaser.uid = peerUser.uid
                        teaser.avatar = peerUser.avatar
                        teaser.isGroupMenu = true
                        dataList.add(teaser)
                    }
                    if (peerUser == null) {
                        val teaser = ExtUserBean()
                        teaser.uid = uid.toString()
                        dataList.add(teaser)
                    }
                }

            }
            EventBus.getDefault().post(OfflineRecord(2, uid, 0))
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            // In a one-to-one call the peer leaving writes the duration record and ends the call.
            if ("friend" == mode) {
                updateCallStatus(0)
                notifyCallEnded()
            } else {
                // Removal and the emptiness check happen under one lock, so the decision matches
                // the list state.
                val empty = synchronized(this@AgoraServer) {
                    joinList.remove(uid)
                    memberIds = memberIds?.minus(uid.toString())
                    val bean = dataList.find { it.uid == uid.toString() }
                    if (bean != null) {
                        dataList.remove(bean)
                    }
                    joinList.isEmpty()
                }
                context?.deleteGroupVoice(channelId!!, uid.toString())
                // The last remote user leaving sends end_voice once, ends the call on the server
                // and tears down.
                if (empty) {
                    sendEndVoiceOnce()
                    context?.endVoiceCall(channelId!!)
                    notifyCallEnded()
                }
            }
            // Record 1 reports the leave in both modes.
            EventBus.getDefault().post(OfflineRecord(1, uid, 0))
        }

        override fun onConnectionLost() {
            // A lost connection ends the call without writing a status message.
            notifyCallEnded()
        }
    }

    private val timeoutTask = Runnable { this.onTimeoutTickInternal() }
    /**
     * On timeout, a one-to-one call writes the cancelled record.
     */
    private fun onTimeoutTickInternal() {
        if (mode == "friend") {
            updateCallStatus(1)
        }
    }

    /**
     * Teardown order: stop events and ticks, drop pending delayed tasks, clear lists and shared
     * App flags, leave the channel, drop the engine and singleton, stop the service and the
     * notification, then destroy the engine.
     */
    fun release() {
        EventBus.getDefault().unregister(this)
        timer.stop()
        timer.removeCallbacksAndMessages(null)
        synchronized(this) { joinList.clear() }
        synchronized(this) { dataList.clear() }
        App.privacyAccepted = false
        memberIds = null
        engine?.leaveChannel()
        engine = null
        // Only the static reference is cleared; holders of this object keep its remaining fields.
        instance = null
        App.wsHost = null
        context?.stopService(Intent(context, TalkingServer::class.java))
        try {
            (context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(111)
        } catch (ignored: Exception) {

        }
        // Destroys the engine on a background coroutine after leaving the channel.
        GlobalScope.launch { RtcEngine.destroy() }
        try {
            e.c()
        } catch (ignored: Exception) {
        }
        // Clears the static server reference on the call screen.
        VoiceCallActivity.server = null
    }
}
