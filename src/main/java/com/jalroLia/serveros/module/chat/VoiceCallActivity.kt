/*
 * Runs the voice call screen for one-to-one ("friend") and group calls, for both placing and
 * answering a call. The call itself lives in the static `server`, which outlives any one screen,
 * so a reopened screen restores its state from it instead of starting a new call. initListeners
 * reads the launch extras, or the server state when the screen is reopened, and builds the channel
 * name. An outgoing call then fetches a token through fetchData(0), joins the channel and starts a
 * 30-second no-answer timer. Call progress arrives as OfflineRecord and VoiceEvent bus events on
 * the main thread; these switch the incoming, calling and member views, track who has joined, and
 * close the screen. generator writes a call-summary chat message and updates the conversation's
 * recent-chat row.
 */
package com.jalroLia.serveros.module.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson2.JSONArray
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.db.ChatRelationTable
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.RecentChatListTable
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.group.AllGroupUserData
import com.jalroLia.serveros.entity.group.GroupInfoData
import com.jalroLia.serveros.entity.msg.AgoreTokenData
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.extension.isMarshmallowOrLater
import com.jalroLia.serveros.module.NotificationImportance
import com.jalroLia.serveros.module.notificationBuilder
import com.jalroLia.serveros.module.live.LiveActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.server.AgoraServer
import com.jalroLia.serveros.server.TalkingServer
import com.jalroLia.serveros.widget.CallContainerView
import com.jalroLia.serveros.widget.CircleLayoutImage

import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.blacklist.createMessage
import app.event.ChatMessage
import app.event.EmptyKickEvent
import app.event.MsgEvent
import app.event.OfflineRecord
import app.event.VoiceEvent
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.callback.TickCountDownTimer
import app.util.CacheHelper
import app.util.CallVoicePlayer
import app.util.CommonUtils
import app.util.TimeFormatUtils
import app.util.IntervalHandler as TimedHandler
import app.client.core.util.permission.OverlayPermission
import app.client.core.util.permission.OverlayPermission as PermissionHelper
import app.player.core.PlayerHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import okhttp3.FormBody

import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Registers on the event bus in initListeners and unregisters in onDestroy, so both event handlers
 * only run while a screen exists.
 */
class VoiceCallActivity : BaseEmptyActivity() {
    /**
     * Grid members for group calls. The same list instance backs `adapter`, so every change to it
     * must be followed by notifyDataSetChanged for the grid to match.
     */
    private val mData: ArrayList<BaseUserBean> by lazy { ArrayList() }

    private lateinit var adapter: BaseItemAdapter<BaseUserBean>

    /**
     * Uids reported as joined by OfflineRecord type 2. When a leave event empties it, the group
     * call is ended and the screen closes.
     */
    private val joinList = ArrayList<Int>()


    /**
     * Channel token, taken from the "token" extra for incoming or joined calls, or from the
     * set_agora_token response for outgoing ones. It is checked by checkAgoraToken before
     * accepting or refusing.
     */
    private var agoraToken: String? = null

    /**
     * Friend uid for one-to-one calls, or group id for group calls. On an incoming friend call it
     * is replaced by the first memberIds entry. Many calls below force it non-null.
     */
    private var toId: String? = null

    /**
     * Built in initListeners so that both sides of a friend call get the same name. When uid 7
     * calls uid 9, the caller builds "gqj_friend_9_7" and the callee, whose toId is 7, also builds
     * "gqj_friend_9_7". Group calls use "gqj_group_<gid>".
     */
    private var channelName: String = ""

    /**
     * Only "friend" is tested for directly, so any other value takes the group paths.
     */
    private var callType: String = "friend"

    /**
     * 0 means this side placed the call and shows the cancel button; any other value takes the
     * incoming-call path. Message wording in generator flips on it.
     */
    private var callStatus: Int = 0

    /**
     * Epoch milliseconds of the first join event, or restored from the server on reopen. It feeds
     * the floating call view and the duration text in generator(0).
     */
    private var startTime: Long = 0

    /**
     * Set false in initViews when a server already exists, meaning an ongoing call is being
     * reopened rather than a new one launched.
     */
    private var firstLaunch: Boolean = true

    private var avatarUrl: String? = null

    /**
     * Keeps generator(0) from writing more than one duration record.
     */
    private var timerStarted: Boolean = false

    /**
     * Limits refreshMemberAvatars to a single member-list request, since that request's success
     * handler calls refreshMemberAvatars again.
     */
    private var membersRequested: Boolean = false

    /**
     * Bracketed uid list sent as user_list with the token request. An outgoing friend call sets it
     * to "[<own uid>]".
     */
    private var uidList: String? = null

    /**
     * While true, an "agora_token_invalid" VoiceEvent is ignored. It is set before a token check,
     * and cleared only when that check fails with an error.
     */
    private var tokenRequesting = false

    //是否电话中
    private var busy: Boolean = false

    //是否连接中
    @Volatile
    private var connected: Boolean = false

    /**
     * Uids taking part in the call. They come from the "idList" extra, or from mData's uids as a
     * fallback, and change on join and leave events.
     */
    private var memberIds: List<String>? = null

    /**
     * Only hosts timeoutTask. Its handleMessage does nothing, and it is started on the first join
     * event.
     */
    private val handler = DelayedActionHandler()

    /**
     * Posted for an incoming call with the "time" extra, and re-posted for 10 seconds after
     * accepting; the first join event removes it. When it fires, a friend call records a type 1
     * message, then the call is released and the screen closes.
     */
    private val timeoutTask = Runnable {
        if (callType == "friend") {
            generator(1)
        }
        server?.release()
        finish()
    }

    @SuppressLint("HandlerLeak")
    private class DelayedActionHandler : TimedHandler(500L) {
        override fun handleMessage(msg: Message) {}
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_call
    }


    /**
     * Runs the per-screen setup. The call engine is created only when no server exists yet;
     * otherwise the screen is marked as a reopen so that initListeners restores state from the
     * server.
     */
    override fun initViews() {
        instance = this
        if (server == null) {
            server = AgoraServer.getInstance()
            server?.initEngine(applicationContext)
        } else {
            firstLaunch = false
        }
        EventBus.getDefault().post(EmptyKickEvent())
        findViewById<RecyclerView>(R.id.rv_members).layoutManager = GridLayoutManager(this, 3)
        // Failures while clearing pushed notifications are ignored, so they cannot stop the screen
        // from opening.
        try {
            MobPush.clearAllNotification()
        } catch (e: Exception) {
        }
        Glide.with(this)
            .load(R.drawable.bg_voice_call)
            .apply(RequestOptions().circleCrop())
            .into(findViewById<ImageView>(R.id.iv_background))
    }


    /**
     * Reads the call parameters, sets up the visible controls and, for a new outgoing call, starts
     * the token request. Any exception inside the setup closes the screen.
     */
    override fun initListeners() {
        EventBus.getDefault().register(this)
        try {
            if (firstLaunch) {
                callStatus = intent.getIntExtra("callStatus", 0)
                toId = intent.getStringExtra("id")
                try {
                    callType = intent.getStringExtra("type") ?: "friend"
                } catch (e: Exception) {
                }
            } else {
                // On reopen, identity, role, joined state and start time all come from the shared
                // server, not from the intent.
                toId = server?.channelId
                callType = server?.mode ?: "friend"
                callStatus = server?.callRole ?: 0
                connected = server?.isJoined ?: false
                startTime = server?.startTime ?: 0
            }
            if (!firstLaunch) {
                findViewById<TextView>(R.id.tv_call_status).text = ""
                if ("friend" == callType) {
                    findViewById<LinearLayout>(R.id.ll_calling).visibility = View.VISIBLE
                    findViewById<CallContainerView>(R.id.ccv_cancel).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_incoming).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_calling).visibility = View.VISIBLE
                    findViewById<CallContainerView>(R.id.ccv_cancel).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_incoming).visibility = View.GONE
                    // The member and joined lists are copied under the server's lock, so this
                    // screen starts with a snapshot of the server's lists.
                    server?.let { synchronized(it) { mData.addAll(it.dataListView); joinList.addAll(it.joinListView) } }
                    server?.memberIds?.let { memberIds = it }
                }
                findViewById<CallContainerView>(R.id.ccv_mute).isSelected = server?.isMuted ?: false
                findViewById<CallContainerView>(R.id.ccv_speaker).isSelected = server?.isSpeakerphoneEnabled ?: false
            } else {
                uidList = intent.getStringExtra("uidList")
                val isJoin = intent.getBooleanExtra("isJoin", false)
                val userList = intent.getParcelableArrayListExtra<BaseUserBean>("user")
                userList?.let { mData.addAll(it) }
                val ids = intent.getStringExtra("idList")
                if (!TextUtils.isEmpty(ids)) {
                    // Quotes are stripped before parsing, so an extra of ["12","34"] becomes
                    // [12,34] and parses into the strings "12" and "34".
                    memberIds = JSONArray.parseArray(ids!!.replace("\"", ""), String::class.java)
                }
                // The ringing sound is skipped when joining a group call that is already running.
                if (!isJoin) CallVoicePlayer.playCallVoice(this)
                // Without an "idList" extra, the uids of the passed user list stand in as the
                // member ids.
                if (memberIds == null && mData.isNotEmpty()) {
                    val list = ArrayList<String>()
                    for (bean in mData) list.add(bean.uid)
                    memberIds = list
                }
                server?.setMemberIds(memberIds)
                if (callType == "group") channelName = "gqj_$callType" + "_${toId}"
                // Outgoing branch: it shows cancel, and for friend calls builds a channel name
                // with the callee's uid first and the caller's uid second.
                if (callStatus == 0) {
                    App.privacyAccepted = true
                    App.wsHost = "$callType-$toId"
                    findViewById<CallContainerView>(R.id.ccv_cancel).visibility = View.VISIBLE
                    if ("friend" == callType) {
                        channelName = "gqj_$callType" + "_${toId}" + "_${App.uid}"
                        uidList = "[" + App.uid + "]"
                    }
                } else {
                    //接收
                    PlayerHelper.stop()
                    PlayerHelper.reset()
                    agoraToken = intent.getStringExtra("token")
                    findViewById<RecyclerView>(R.id.rv_members).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_incoming).visibility = View.VISIBLE
                    if ("friend" == callType) {
                        toId = memberIds?.get(0)
                        channelName = "gqj_$callType" + "_${App.uid}" + "_${toId}"
                        findViewById<TextView>(R.id.tv_call_status).text = "邀请你语音通话"
                    } else {
                        findViewById<LinearLayout>(R.id.ll_invite).visibility = View.VISIBLE
                        refreshMemberAvatars()
                        findViewById<TextView>(R.id.tv_call_status).text = "邀请你加入语音通话"
                    }
                    // The "time" extra is in seconds, and 0 means no timeout; for example, 30
                    // posts timeoutTask after 30000 ms.
                    var timeout = intent.getLongExtra("time", 0L)
                    if (timeout > 0) {
                        handler.postDelayed(timeoutTask, timeout * 1000)
                    }
                }
                server?.startCall(toId!!, callType, callStatus)
                // Joining an already running group call skips accept: fetchData(3) joins the
                // channel right away with the intent's token.
                if (isJoin) {
                    agoraToken = intent.getStringExtra("token")
                    fetchData(3)
                }
            }
            // Friend calls show the local contact, preferring the remark over the name. Nothing is
            // shown if the contact is not stored locally.
            if ("friend" == callType) {
                findViewById<RelativeLayout>(R.id.rl_user_info).visibility = View.VISIBLE
                val dbDao = DbDao.getInstance(applicationContext)
                val otherBean = dbDao.getUserTableByUid(toId!!)
                if (otherBean != null) {
                    findViewById<TextView>(R.id.tv_name).text =
                        if (!TextUtils.isEmpty(otherBean.remark)) otherBean.remark else otherBean.name
                    loadAvatar(otherBean.avatar)
                }
            } else {
                // Users are added to the server only on first launch, because a reopened screen
                // already copied them from the server.
                if (firstLaunch) server?.addUsers(mData)
                adapter = object : BaseItemAdapter<BaseUserBean>(
                    this,
                    R.layout.item_voice_call_member,
                    mData
                ) {
                    // A tile for another member is masked until isGroupMenu becomes true, which
                    // the join handlers set. The user's own tile is never masked.
                    override fun convert(holder: BaseViewHolder?, bean: BaseUserBean?) {
                        Glide.with(this@VoiceCallActivity)
                            .asBitmap()
                            .load(bean!!.avatar)
                            .apply(RequestOptions().circleCrop())
                            .into(holder!!.getImageView(R.id.iv_avatar))
                        val isSelf = App.uid == bean.uid
                        if (isSelf) holder.getView(R.id.view_mask).visibility = View.GONE
                        else holder.getView(R.id.view_mask).visibility =
                            if (!bean.isGroupMenu) View.VISIBLE else View.GONE
                    }
                }
                findViewById<RecyclerView>(R.id.rv_members).adapter = adapter
                val dbDao = DbDao.getInstance(applicationContext)
                val gd = dbDao.getGroupDetailsByGid(toId!!)
                if (gd != null) {
                    if (callStatus == 1) {
                        findViewById<TextView>(R.id.tv_name).text = gd.groupname
                        if (firstLaunch) findViewById<RelativeLayout>(R.id.rl_user_info).visibility = View.VISIBLE
                    }
                    loadAvatar(gd.avatar)
                }
                // Without local group details, fetchData(4) loads only the group avatar.
                if (gd == null) fetchData(4)
            }

        } catch (e: Exception) {
            finish()
        }
        if (callStatus == 0 && firstLaunch) {
            //开始呼叫
            fetchData(0)
        }
    }


    /**
     * Wires the call controls. Accept and refuse both act only after the server confirms the token
     * with checkAgoraToken.
     */
    override fun initEvent() {
        //挂断
        findViewById<CallContainerView>(R.id.ccv_hangup).setOnClickListener {
            server?.hangup()
            finish()
        }

        findViewById<CallContainerView>(R.id.ccv_mute).setOnClickListener {
            // A selected mute button means muted. The inverse of the current state is sent, then
            // the button is flipped to match.
            server?.setRecordingMuted(!findViewById<CallContainerView>(R.id.ccv_mute).isSelected)
            (findViewById<CallContainerView>(R.id.ccv_mute)).isSelected =
                !findViewById<CallContainerView>(R.id.ccv_mute).isSelected
        }
        findViewById<CallContainerView>(R.id.ccv_speaker).setOnClickListener {
            server?.setSpeakerphone(!findViewById<CallContainerView>(R.id.ccv_speaker).isSelected)
            // The speaker button reads the result back from the server instead of flipping, so it
            // shows the engine's real state.
            findViewById<CallContainerView>(R.id.ccv_speaker).isSelected = server?.isSpeakerphoneEnabled ?: false
        }
        findViewById<CallContainerView>(R.id.ccv_cancel).setOnClickListener {
            // Cancel does nothing after a "busy_voice" event has set busy.
            if (!busy) {
                server?.cancelCall()
            }
        }
        findViewById<CallContainerView>(R.id.ccv_refuse).setOnClickListener {
            if (App.baseUrl == agoraToken) {
                finish()
                return@setOnClickListener
            }
            App.privacyAccepted = false
            tokenRequesting = true
            checkAgoraToken(agoraToken!!) {
                server?.refuseCall()
            }
        }
        findViewById<CallContainerView>(R.id.ccv_accept).setOnClickListener {
            tokenRequesting = true
            // After accept, the timeout is re-posted for 10 seconds, so the screen closes if no
            // join event arrives to remove it. The join is reported with type 1 for friend and 2
            // for group calls.
            checkAgoraToken(agoraToken!!) {
                handler.removeCallbacks(timeoutTask)
                handler.postDelayed(timeoutTask, 10000)
                CallVoicePlayer.releasePlayer()
                server?.joinChannel(agoraToken, channelName)
                findViewById<LinearLayout>(R.id.ll_incoming).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_calling).visibility = View.VISIBLE
                this.pushVoiceEventResult(toId!!, "join_voice", if (callType == "friend") 1 else 2) { _, _ ->
                }
                LiveActivity.getInstance()?.closeActivity()
                EventBus.getDefault().post(VoiceEvent("accept_voice", "group", "0", toId))
                startService(Intent(this, TalkingServer::class.java))
            }

        }
        findViewById<ImageView>(R.id.iv_minimize).setOnClickListener {
            // Minimizing needs a connected call that is not busy, and overlay permission. Without
            // permission, API 25 and later always open the settings screen; older versions only
            // prompt when the helper says it is required. Each of these paths returns without
            // minimizing.
            if (!busy && connected) {
                val myView = window.decorView
                if (!OverlayPermission.canDrawOverlays(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        requestOverlayPermission()
                        return@setOnClickListener
                    } else if (PermissionHelper.isOverlayPromptRequired()) {
                        // api 23 +
                        if (isMarshmallowOrLater()) {
                            requestOverlayPermission()
                        } else {
                            PermissionHelper.requestOverlay(this)
                        }
                        return@setOnClickListener
                    }
                }
                // get the center for the clipping circle
                val cx: Int = myView.measuredWidth / 2
                val cy: Int = myView.measuredHeight / 2

                // radius that covers the whole view from its center
                val finalRadius = sqrt(
                    (myView.measuredWidth / 2.0).pow(2.0) + (myView.measuredHeight / 2.0).pow(2.0)
                ).toFloat()
                val anim: Animator = ViewAnimationUtils.createCircularReveal(myView, cx, cy, finalRadius, 0f)
                // Disabled so a second tap cannot start another animation while this one runs.
                findViewById<ImageView>(R.id.iv_minimize).isEnabled = false
                anim.addListener(object : AnimatorListenerAdapter() {
                    // Once the collapse ends, the ongoing notification is posted, the window is
                    // hidden, and the floating call view takes over with the avatar and start time
                    // before the screen closes.
                    override fun onAnimationEnd(animation: Animator) {
                        createNotify()
                        runOnUiThread {
                            myView.visibility = View.GONE
                            showFloatCall(applicationContext, avatarUrl, startTime)
                            finish()
                        }
                    }
                })
                anim.duration = 500

                // start the animation
                anim.start()
            }
        }
    }

    /**
     * Rebuilds mData and the invite avatar row from memberIds using the local user table. The
     * user's own entry is marked joined and left out of the row; each other member gets a 42dp
     * avatar with a 12dp start margin. A member missing locally is skipped, and triggers the
     * one-time member-list fetch that calls this method again.
     */
    private fun refreshMemberAvatars() {
        mData.clear()
        findViewById<LinearLayout>(R.id.ll_member_avatars).removeAllViews()
        memberIds?.forEach { uid ->
            val table = DbDao.getInstance(applicationContext).getUserTableByUid(uid)?.also {
                val bean: BaseUserBean = ExtUserBean()
                bean.uid = uid
                bean.avatar = it.avatar
                bean.isGroupMenu = it.uid == App.uid
                mData.add(bean)
                if (it.uid != App.uid) {
                    val image = CircleLayoutImage(this)
                    image.loadAvatar(it.avatar, it.uid)
                    val params = LinearLayout.LayoutParams(
                        CommonUtils.dpToPx(this, 42f).toInt(),
                        CommonUtils.dpToPx(this, 42f).toInt()
                    )
                    params.marginStart = CommonUtils.dpToPx(this, 12f).toInt()
                    findViewById<LinearLayout>(R.id.ll_member_avatars).addView(image, params)
                }
            }
            // a member is missing locally: load the group member list once
            if (table == null && !membersRequested) {
                membersRequested = true
                fetchData(1)
            }
        }
    }

    /**
     * Keeps the URL for the floating view and for the peer avatar used in generator.
     */
    fun loadAvatar(url: String?) {
        avatarUrl = url
        Glide.with(this)
            .asBitmap()
            .load(url)
            .into(findViewById<ImageView>(R.id.iv_avatar))
    }

    /**
     * Reopens this screen from the notification. Request code 111 matches the notification id used
     * by createNotify and onResume.
     */
    private fun createContentIntent(): PendingIntent {
        val intent = Intent(this, VoiceCallActivity::class.java)
        return PendingIntent.getActivity(this, 111, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun requestOverlayPermission() {
        val intent: Intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    /**
     * Dispatches the network and join steps by type: 0 gets a token and starts an outgoing call, 1
     * refreshes the group member list, 2 reports joining a group voice call, 3 joins a running
     * group call, and 4 loads the group avatar. Results arrive through callbacks.
     */
    fun fetchData(type: Int) {
        when (type) {
            0 -> {
                OkClientHelper.post(
                    this,
                    "set_agora_token",
                    FormBody.Builder()
                        .add("channel_name", channelName)
                        .add("type", if (callType == "friend") "1" else "2")
                        .add("to_uid", toId!!)
                        .also { if (!TextUtils.isEmpty(uidList)) it.add("user_list", uidList!!) }
                        .build(),
                    AgoreTokenData::class.java, object : ObjectCallback {
                        override fun onSuccess(entity: Any?) {
                            val data = entity as AgoreTokenData
                            if (data.code == 200) {
                                // On success and while the screen is alive, it joins the channel,
                                // rings, sends the friend invite message with the token and starts
                                // the 30-second no-answer timer. Any exception releases the call
                                // and closes the screen.
                                data.data?.let {
                                    try {
                                        if (!isDestroyed) {
                                            agoraToken = it.uid_token
                                            server?.joinChannel(agoraToken, channelName)
                                            CallVoicePlayer.playCallVoice(this@VoiceCallActivity)
                                            if ("friend" == callType) {
                                                this@VoiceCallActivity.sendVoiceCallCancel(toId!!, it.uid_token, callType, uidList)
                                            }
                                            autoTimer.start()
                                        }
                                    } catch (e: Exception) {
                                        server?.release()
                                        finish()
                                    }
                                }
                            } else {
                                // Codes 3101 and 3102 write a cancel record flagged by generator.
                                // Every non-200 code releases the call, shows the message and
                                // closes.
                                if (data.code == 3101 || data.code == 3102) {
                                    generator(1, data.code)
                                }
                                server?.release()
                                showToast(data.msg)
                                finish()
                            }
                        }

                        override fun onError(entity: Any?) {
                            server?.release()
                            showToast(ResponseMessages.message(entity))
                            finish()
                        }


                    })
            }
            1 -> {
                OkClientHelper.get(
                    this,
                    "lists_member_group/$toId",
                    AllGroupUserData::class.java,
                    object : ObjectCallback {
                        override fun onSuccess(entity: Any?) {
                            val data = entity as AllGroupUserData
                            data.data?.let {
                                // Updates each returned member's nickname and avatar in the local
                                // table, then rebuilds the avatars from it.
                                it.lists?.forEach { user ->
                                    DbDao.getInstance(applicationContext)
                                        .updateUserInfo(user.uid, nickname = user.nickname, avatar = user.avatar)
                                }
                                refreshMemberAvatars()
                            }
                        }

                        override fun onError(entity: Any?) {

                        }

                    })
            }
            2 -> {
                //群语音上报
                OkClientHelper.post(
                    this,
                    "group_voice_in",
                    FormBody.Builder().add("gid", toId!!).add("type", "add").build(),
                    BaseResData::class.java,
                    object : ObjectCallback {
                        override fun onSuccess(entity: Any?) {
                        }

                        override fun onError(entity: Any?) {

                        }

                    })
            }
            3 -> {
                //加入群语音
                server?.joinChannel(agoraToken, channelName)
                //是否加入了自己
                if (memberIds?.contains(App.uid) != true) {
                    //找数据库
                    DbDao.getInstance(applicationContext).getUserTableByUid(App.uid!!)?.let {
                        val bean: ExtUserBean = ExtUserBean()
                        bean.uid = it.uid
                        bean.avatar = it.avatar
                        bean.isGroupMenu = true
                        mData.add(bean)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            4 -> {
                OkClientHelper.get(
                    this,
                    "detail_group/$toId",
                    GroupInfoData::class.java,
                    object : ObjectCallback {
                        override fun onSuccess(entity: Any?) {
                            val data = entity as GroupInfoData
                            if (data.code == 200) {
                                data.data?.group?.let { loadAvatar(it.avatar) }
                            }
                        }

                        override fun onError(entity: Any?) {

                        }

                    })
            }
        }
    }

    /**
     * Counts 30 seconds in 1-second ticks. It is started after the token request succeeds and
     * cancelled by the first join event or onDestroy. On finish with no connection, a friend call
     * records type 3 and a group call is ended; time_out_voice is reported, and the call is
     * released and the screen closed in that report's callback.
     */
    private val autoTimer = object : TickCountDownTimer(30000, 1000) {
        override fun onFinish() {
            if (!connected) {
                if (callType == "friend") generator(3) else this@VoiceCallActivity.endVoiceCall(toId!!)
                showToast("无人接听")
                this@VoiceCallActivity.pushVoiceEventResult(toId!!, "time_out_voice", if (callType == "friend") 1 else 2) { _, _ ->
                    server?.release()
                    finish()
                }
            }
        }
    }


    /**
     * Asks the server whether the token is still valid. `action` runs only on code 200; any other
     * code closes the screen. A request error keeps the screen open and clears tokenRequesting, so
     * later invalid-token events take effect again.
     */
    private fun checkAgoraToken(token: String, action: () -> Unit) {
        OkClientHelper.post(
            this,
            "agora_token_invalid",
            FormBody.Builder().add("token", token).build(),
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onSuccess(entity: Any?) {
                    tokenRequesting = true
                    if ((entity as BaseResData).code == 200) {
                        action.invoke()
                    } else {
                        finish()
                        showToast("已在其他设备处理")
                    }
                }

                override fun onError(entity: Any?) {
                    tokenRequesting = false
                    showToast(ResponseMessages.message(entity))
                }

            })
    }

    /**
     * Maps call-engine events: 0 shows the member grid for an incoming group call, 1 is a leave, 2
     * is a join, 3 and 10 close the screen, and 4 updates the elapsed time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAgoraEvent(event: OfflineRecord) {
        when (event.type) {
            0 -> {
                if (callType == "group") {
                    if (callStatus == 1) {
                        findViewById<RelativeLayout>(R.id.rl_user_info).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_members).visibility = View.VISIBLE
                        adapter.notifyDataSetChanged()
                    }
                }
                findViewById<LinearLayout>(R.id.ll_invite).visibility = View.GONE
            }
            1 -> {
                // A leave in a friend call closes the screen. In a group call the uid is removed
                // from joinList, memberIds and the grid, and the group voice record is deleted;
                // the last leave reports end_voice and ends the call.
                if (callType == "friend") {
                    finish()
                } else {
                    joinList.remove(event.uid)
                    memberIds = memberIds?.minus(event.uid.toString())
                    val bean: BaseUserBean? =
                        mData.firstOrNull { it.uid == event.uid.toString() }
                    if (bean != null) {
                        mData.remove(bean)
                        adapter.notifyDataSetChanged()
                    }
                    applicationContext.deleteGroupVoice(toId!!, event.uid.toString())
                    if (joinList.isEmpty()) {
                        this.pushVoiceEventResult(toId!!, "end_voice", if (callType == "friend") 1 else 2) { _, _ -> }
                        applicationContext.endVoiceCall(toId!!)
                        finish()
                    }
                }
            }
            2 -> {
                // Runs only on the first join: it cancels the answer timeout, reports the group
                // join, records startTime and stops the no-answer timer.
                if (!connected) {
                    handler.removeCallbacks(timeoutTask)
                    handler.start()
                    fetchData(2)
                    startTime = System.currentTimeMillis()
                    autoTimer.cancel()
                }
                connected = true
                CallVoicePlayer.releasePlayer()
                if (callType == "friend") {
                    findViewById<LinearLayout>(R.id.ll_calling).visibility = View.VISIBLE
                    findViewById<CallContainerView>(R.id.ccv_cancel).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_incoming).visibility = View.GONE
                } else {
                    joinList.add(event.uid)
                    findViewById<LinearLayout>(R.id.ll_calling).visibility = View.VISIBLE
                    findViewById<CallContainerView>(R.id.ccv_cancel).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_incoming).visibility = View.GONE
                    // An unknown joiner is appended to memberIds, then marked joined if already in
                    // the grid. Otherwise a tile is added from the local profile, or as a bare uid
                    // followed by a member-list fetch.
                    if (memberIds?.contains(event.uid.toString()) != true) {
                        memberIds = memberIds?.plus(event.uid.toString())
                    }
                    val bean: BaseUserBean? =
                        mData.firstOrNull { it.uid == event.uid.toString() }
                    if (bean != null) {
                        bean.isGroupMenu = true
                        adapter.notifyDataSetChanged()
                    } else if (memberIds?.contains(event.uid.toString()) == true) {
                        DbDao.getInstance(applicationContext).getUserTableByUid(event.uid.toString())?.let {
                            val bean: ExtUserBean = ExtUserBean()
                            bean.uid = it.uid
                            bean.avatar = it.avatar
                            bean.isGroupMenu = true
                            mData.add(bean)
                            adapter.notifyDataSetChanged()
                        } ?: run {
                            val bean: ExtUserBean = ExtUserBean()
                            bean.uid = event.uid.toString()
                            mData.add(bean)
                            fetchData(1)
                        }
                    }
                }
                findViewById<CallContainerView>(R.id.ccv_speaker).isSelected = server?.isSpeakerphoneEnabled ?: false
            }
            3 -> {
                finish()
            }
            4 -> {
                // offTime is treated as whole seconds for the duration text.
                findViewById<TextView>(R.id.tv_call_status).text = TimeFormatUtils.formatDuration(event.offTime.toInt())
            }
            10 -> {
                finish()
            }
        }
    }


    /**
     * Ringing and the pending timeout are stopped here, so they end as soon as the screen starts
     * closing. No exit transition is played.
     */
    override fun finish() {
        super.finish()
        CallVoicePlayer.releasePlayer()
        handler.removeCallbacks(timeoutTask)
        overridePendingTransition(0, 0)
    }


    /**
     * Back is swallowed, so the screen is left only through the call controls or by call events.
     */
    override fun onBackPressed() {}


    /**
     * Clears every pending handler message and the no-answer timer, so neither can act on a
     * destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        instance = null
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        autoTimer.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Removes the ongoing notification posted when the call was minimized, since the screen is
        // visible again.
        try {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                .cancel(111)
        } catch (e: Exception) {
        }
    }

    /**
     * Posts an ongoing, high-importance notification on the "callVoice" channel that reopens this
     * screen. Failures are ignored.
     */
    private fun createNotify() {
        try {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val status = notificationBuilder(this, "callVoice", NotificationImportance.HIGH) {
                setContentTitle("语音通话")
                setContentText("点击查看详情")
                setSmallIcon(R.mipmap.ic_notify)
                setContentIntent(createContentIntent())
                setOngoing(true)
                setDefaults(4)
            }
            notificationManager.notify(111, status)
        } catch (_: Exception) {
        }
    }

    /**
     * Writes the call outcome into the chat. Type 0 is the call duration, written at most once;
     * types 1 to 4 are cancel, refuse, no-answer and busy texts, worded from the caller's or the
     * callee's side by callStatus; any other type uses the handled-on-another-device text.
     */
    fun generator(type: Int, code: Int? = null) {
        if (code != 3101 && code != 3102 && agoraToken == App.baseUrl) {
            finish()
            return
        }
        if (timerStarted && type == 0) return
        val content: String = if (type == 0) {
            timerStarted = true;
            "通话时间  " + TimeFormatUtils.formatDuration(((System.currentTimeMillis() - startTime) / 1000).toInt())
        } else {
            when (type) {
                1 -> if (callStatus == 0) "已取消" else "对方已取消"
                2 -> if (callStatus == 0) "对方已拒绝" else "已拒绝"
                3 -> if (callStatus == 0) "对方无应答" else "未接听"
                4 -> "对方正忙"
                else -> "已在其他设备处理"
            }
        }
        // The direction follows callStatus: a caller writes from its cached profile to toId, a
        // callee from toId to itself. Codes 3101 and 3102 set isBlack or beBlack respectively, and
        // msgStatus 2.
        val msgBean = createMessage(5, content, toId!!) {
            if (callStatus == 1) it.orientation = 0
            val bean = CacheHelper.getObject(this, "userCache", ExtUserBean::class.java)
            it.msgStatus = 0
            it.from = if (callStatus == 0) bean.uid else toId
            it.avatar = if (callStatus == 0) bean.avatar else avatarUrl
            it.nickname = if (callStatus == 0) bean.nickname else findViewById<TextView>(R.id.tv_name).text.toString().trim()
            it.to = if (callStatus != 0) bean.uid else toId
            if (code == 3101) {
                it.isBlack = 1
                it.beBlack = 0
                it.msgStatus = 2
            } else if (code == 3102) {
                it.isBlack = 0
                it.beBlack = 1
                it.msgStatus = 2
            }
        }
        val dbDao: DbDao = DbDao.getInstance(applicationContext)
        // Stored under "friend" + toId whatever the callType, and announced so open chat screens
        // can show it.
        dbDao.insertMsg("friend" + toId, msgBean)
        EventBus.getDefault().post(MsgEvent(msgBean))
        var recent: RecentChatListTable? = dbDao.getRecent("friend" + toId)
        // An existing recent-chat row gets new content and a new timestamp. Otherwise a row is
        // created with one unread, the relation's disturb and top flags, and the contact's name
        // and avatar.
        recent?.also {
            it.content = "[语音通话]"
            it.content_type = "txt"
            it.timestamp = (System.currentTimeMillis() / 1000).toInt()
            dbDao.updateRecent(it)
        } ?: run {
            recent = RecentChatListTable().apply {
                this.content = "[语音通话]"
                this.timestamp = (System.currentTimeMillis() / 1000).toInt()
                this.unread_count = 1
                this.id = toId
                this.type = "friend"
                val relation: ChatRelationTable? = dbDao.getChatRelation("friend" + toId)
                dbDao.getBaseUser(toId ?: "")?.let { this.from_channel = it.from_channel }
                relation?.let {
                    this.is_disturb = it.isDisturb
                    this.is_top = it.isTop
                    this.topTime = it.topTime
                }
                this.content_type = "txt"
                this.mid = msgBean.mid
                dbDao.getUserTable(toId!!)?.let {
                    this.avatar = it.avatar
                    this.name = if (!TextUtils.isEmpty(it.remark)) it.remark else it.name
                    this.nickname = it.name
                }
            }
            dbDao.insertRecent("friend" + toId, recent!!)
        }
        EventBus.getDefault().post(ChatMessage(11, "friend" + toId, null))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun voiceEvent(event: VoiceEvent) {
        if (event.event == "agora_token_invalid") {
            if (!tokenRequesting) {
                App.privacyAccepted = false
                generator(5)
                server?.release()
                finish()
            }
        } else if (event.type == "friend") {
            if (event.event == "busy_voice") {
                busy = true
                showToast("对方正忙")
            }
        } else {
            if (event.groupId == toId) {
                if (event.event == "user_leave_voice") {
                    val bean: BaseUserBean? =
                        mData.firstOrNull { it.uid == event.uid }
                    if (bean != null) {
                        mData.remove(bean)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The shared call server outlives individual screens, so a reopened screen can restore the
         * running call. It is released only by the end and failure paths.
         */
        @SuppressLint("StaticFieldLeak")
        var server: AgoraServer? = null

        /** The open call screen, null when none is showing. */
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var instance: VoiceCallActivity? = null
    }
}
