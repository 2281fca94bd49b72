/*
 * Hosts the app's main tabbed screen: a bottom ActionBarView picks which of eight lazily created
 * fragments fills flContent, and login checks decide whether the message and user tabs open or
 * send the user to LoginActivity. On startup it also connects the socket, sets up push and network
 * listening, and starts the presenter fetches; it also routes push payloads and content shared
 * from other apps into the matching chat, match, call or forward screen. EventBus events drive
 * later work: socket init, login changes, network changes, APK download progress and log upload.
 * MainPresenter reports update checks back through onUpdateDataReceived and onUpdateAvailable,
 * which open the upgrade dialogs.
 */
package com.jalroLia.serveros.module

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.mob.pushsdk.MobPush
import org.lorletix.cytrituu.R
import com.jalroLia.serveros.broadcast.NetBroadCast
import app.chat.util.ChatMsgUtils
import app.base.frag.AppConfig
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.db.DbDao
import app.dialog.RichTextDialog
import app.dialog.UpdateDialog
import app.dialog.UpgradeDialog
import com.jalroLia.serveros.entity.NotifyVoiceData
import com.jalroLia.serveros.entity.UpdateData
import com.jalroLia.serveros.entity.msg.MsgBean
import app.event.DownloadResult
import app.event.EmptyBackupEvent
import app.event.LoginSuccessEvent
import app.event.MsgSyncEvent
import app.event.SocketMessageEvent
import app.event.TypedContent
import com.jalroLia.serveros.extension.ChatHistoryOperator
import app.media.MediaScanner
import com.jalroLia.serveros.module.chat.ForwardActivity
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.module.chat.RecentContactFrag
import com.jalroLia.serveros.module.chat.TeamChatActivity
import com.jalroLia.serveros.module.chat.VoiceCallActivity
import com.jalroLia.serveros.module.contact.ContactListFrag
import com.jalroLia.serveros.module.contact.NewNotifyActivity
import com.jalroLia.serveros.module.home.HomeFragment
import com.jalroLia.serveros.module.leagueData.LeagueDataFrag
import com.jalroLia.serveros.module.live.LiveFrag
import com.jalroLia.serveros.module.login.LoginActivity
import com.jalroLia.serveros.module.match.MatchActivity
import com.jalroLia.serveros.module.match.MatchFragment
import com.jalroLia.serveros.module.user.UserFrag
import com.jalroLia.serveros.module.viewer.ViewerFragment
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.net.triggerConfigFetch
import com.jalroLia.serveros.server.SocketThread
import app.chat.ui.ChatUpdateListener
import app.blacklist.BlacklistManager
import app.login.checkLogin
import app.util.AppForegroundTracker
import app.util.CommonUtils
import app.util.LogUtils as LogHelper
import app.util.LogUtils
import app.util.PrefsUtil
import app.base.callback.AppUpdater
import app.base.callback.AppUrls
import app.base.callback.UrlChecker
import com.alibaba.fastjson2.JSON
import com.jalroLia.serveros.widget.GuideHome1
import com.jalroLia.serveros.widget.GuideHomeFriends1
import com.jalroLia.serveros.widget.GuideHomeLive
import com.jalroLia.serveros.widget.GuideHomeUser
import com.jalroLia.serveros.widget.actionTabar.ActionBarView
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import java.io.File
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Stays alive for the whole session: the back key sends the task to the home screen instead of
 * finishing it, and the static instance lets other screens reach it.
 */
class MainActivity : BaseEmptyActivity(), ChatUpdateListener {
    /**
     * The fragment last passed through switchFragment; the next switch hands it to the transaction
     * before choosing the new one. It is null only before the first switch.
     */
    private var currentFragment: Fragment? = null
    /**
     * Network broadcast receiver: registered at the end of initListeners and unregistered in
     * onDestroy. The null checks keep a single registration.
     */
    private var netReceiver: NetBroadCast? = null
    /**
     * Last upgrade dialog built in onUpdateDataReceived; downApkEvent and downloadApk only touch
     * it while it is showing.
     */
    private var updateDialog: UpgradeDialog? = null

    /**
     * Each tab fragment is created on first access and then reused, so switching tabs never makes
     * a second instance of a fragment.
     */
    private val recentFragment by lazy { RecentContactFrag() }

    private val contactFragment by lazy { ContactListFrag() }

    private val liveFragment by lazy { LiveFrag() }

    private val homeFragment by lazy { HomeFragment() }

    private val userFragment by lazy { UserFrag() }

    private val matchFragment by lazy { MatchFragment() }

    private val viewerFragment by lazy { ViewerFragment() }

    private val leagueDataFragment by lazy { LeagueDataFrag() }

    // 主页面Presenter
    private val presenter by lazy { MainPresenter(this, this) }

    // 消息标签对应的类型
    private var currentType = TypeFragment.Recent

    // 比分标签对应的类型
    private var lastType = TypeFragment.Match
    /**
     * Remembers the last network state seen by onNetEvent, so the socket reconnect runs only on an
     * offline-to-online change.
     */
    private var networkAvailable = true

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy; callers must expect null when no main screen
         * exists.
         */
        var instance: MainActivity? = null
    }

    /**
     * Tears down what onCreate and initListeners set up.
     */
    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws if the receiver was never registered; the exception is
        // swallowed so the rest of the teardown still runs.
        try {
            if (netReceiver != null) {
                unregisterReceiver(netReceiver)
            }
            netReceiver = null
        } catch (e: Exception) {
        }
        instance = null
        EventBus.getDefault().unregister(
            this
        )
    }

    /**
     * Neither super nor any write to outState happens, and the bundle is cleared. A recreated
     * activity therefore receives no saved fragment or view state and rebuilds its tabs from
     * scratch.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        LogUtils.record(
            "App in background:" + localClassName, System.currentTimeMillis()
        )
        outState.clear()
    }

    /**
     * Refreshes chatroom status each time the screen returns to the foreground. The chat expiry
     * cleanup runs only for a logged-in user.
     */
    override fun onResume() {
        super.onResume()
        presenter.fetchChatroomStatus()

        if (checkLogin(this)) {
            with(ChatHistoryOperator) { clearExpiredChat() }
        }
    }

    /**
     * Hands the event's id and type to the presenter, which shows the login dialog for a sync
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncMsg(event: MsgSyncEvent) {
        presenter.showLoginDialog(event.day, event.optionText)
    }

    /**
     * An offline event only records the state. The next online event reconnects the socket only if
     * the app is in the foreground. Example: offline, then online while foreground gives
     * connect(true); a second online event leaves networkAvailable true and does not reconnect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(event: EmptyBackupEvent) {
        if (!CommonUtils.helper.isNetworkAvailable(this)) {
            networkAvailable = false
            return
        }
        LogUtils.record(
            "MainPage: 网络状态发生变化->网络可用 ",
            System.currentTimeMillis()
        )
        if (!networkAvailable && AppForegroundTracker.isAppForeground) {
            SocketThread.getInstance().connect(true)
        }
        networkAvailable = true
    }

    /**
     * The pushData extra picks one of three routes: "home" selects tab 0 and the Home fragment,
     * "relogin" opens LoginActivity, and anything else is handled as a push payload plus possible
     * shared content.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val pushData = intent?.getStringExtra("pushData")
        if (pushData == "home") {
            findViewById<ActionBarView>(R.id.actionBar).setCurrentSelect(0)
            switchFragment(TypeFragment.Home)
            setIntent(intent)
        } else if (pushData == "relogin") {
            AnkoInternals.internalStartActivity(this, LoginActivity::class.java, arrayOf<Pair<String, Any?>>())
            setIntent(intent)
        } else {
            // An empty pushData skips push parsing, but shared content is still checked, because a
            // share intent carries no pushData.
            if (!TextUtils.isEmpty(pushData)) {
                handlePushData(pushData)
            }
            handleShareIntent(intent)
            setIntent(intent)
            // Clearing notifications can throw, for example when the push SDK is not ready; the
            // failure is ignored so the new intent is still stored.
            try {
                MobPush.clearAllNotification()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 处理从其他应用分享进来的文件或文本
     */
    private fun handleShareIntent(intent: Intent?) {
        // Sharing needs a chat account, so nothing happens when logged out. Every parsing or file
        // error inside is swallowed.
        if (!checkLogin(this)) return
        try {
            val sharePath = intent?.getStringExtra("sharePath")
            val type = intent?.getStringExtra("type")
            val info = intent?.getStringExtra("shareText")
            // A file share needs both the sharePath and type extras; otherwise a non-empty
            // shareText is forwarded as a text message.
            if (!TextUtils.isEmpty(sharePath) && !TextUtils.isEmpty(type)) {
                val file = File(
                    sharePath!!
                )

                // 文件大小限制
                if (file.length() < AppConfig.maxFileSize) {
                    val msgBean = MsgBean()
                    msgBean.setContent(sharePath)
                    msgBean.setMsgStatus(2)
                    msgBean.setOrientation(1)
                    // The MIME-like type decides the message kind: "image/png" gives img,
                    // "video/mp4" gives video, and "application/pdf" gives file.
                    val msgType: String =
                        if (type!!.contains("image")) {
                            "img"
                        } else if (type.contains("video")) "video" else "file"
                    msgBean.setContent_type(msgType)

                    // 构建Remark信息
                    var remarkJson = ""
                    if (type.contains("image")) {
                        remarkJson = CommonUtils.helper.getImageSizeJson(sharePath)
                    } else if (!type.contains("video")) {
                        remarkJson = CommonUtils.helper.buildFileInfoJson(sharePath)
                    }
                    msgBean.setRemark(remarkJson)
                    // ForwardActivity receives the prepared MsgBean under "data" so the user can
                    // pick a chat to send it to.
                    AnkoInternals.internalStartActivity(
                        this,
                        ForwardActivity::class.java, arrayOf<Pair<String, Any?>>(
                        "data" to msgBean
                    )
                    )
                } else {
                    showToast(
                        "文件大小超出限制"
                    )
                }
            } else if (!info.isNullOrEmpty()) {
                val msgBean = MsgBean()
                msgBean.setContent(info)
                msgBean.setContent_type(
                    "txt"
                )
                AnkoInternals.internalStartActivity(
                    this,
                    ForwardActivity::class.java,
                    arrayOf<Pair<String, Any?>>("data" to msgBean)
                )
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * The last push payload handled; an identical payload delivered again is ignored.
     */
    private var lastPushData: String? = null

    /**
     * 解析推送数据并跳转到对应页面
     */
    @Synchronized
    private fun handlePushData(pushData: String?) {
        if (lastPushData != pushData) {
            if (!pushData.isNullOrEmpty()) {
                lastPushData = pushData
                try {
                    var m_pushData = pushData
                    // A payload wrapped as a JSON array carries the real JSON object string at
                    // index 3; other payloads are parsed as an object directly.
                    if (pushData.startsWith("[") && pushData.endsWith("]")) {
                        val jsonArray =
                            JSONArray(pushData)
                        m_pushData = jsonArray.getString(3)
                    }
                    val thisJson = JSONObject(m_pushData)
                    // Payloads with both tournament fields open the match detail screen. Any open
                    // MatchActivity is finished first, so only one is shown.
                    if (thisJson.has("tournament_id") && thisJson.has(
                            "tournament_type"
                        )
                    ) { // 跳转到赛事详情
                        val match_type = thisJson.getString("tournament_id")
                        val type =
                            thisJson.getString("tournament_type")
                        AppForegroundTracker.getInstance().finishActivityByName(MatchActivity::class.qualifiedName)
                        val intent = Intent(this, MatchActivity::class.java)
                            .putExtra("type", type).putExtra(
                                "id", match_type
                            )
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } else if (thisJson.has("uid_token")) { // 来电
                        // An object with uid_token is an incoming call; its fields are mapped onto
                        // NotifyVoiceData.
                        val voiceData =
                            JSON.parseObject(
                                m_pushData, NotifyVoiceData::class.java
                            )
                        // The call is offered for 30 seconds after voiceData.time, measured in
                        // epoch seconds. Example: time 1000 and now 1020 passes and gives a
                        // remaining "time" extra of 10; at now 1031 the call is dropped.
                        if (voiceData.time + 30 > System.currentTimeMillis() / 1000) {
                            val channel = voiceData.channel
                            var channelType = ""
                            // A channel name containing "group" marks a group call; every other
                            // channel is treated as a friend call.
                            channelType = if (channel.contains("group")) {
                                "group"
                            } else {
                                "friend"
                            }
                            val intent = Intent(this, VoiceCallActivity::class.java)
                            var id = ""
                            // The id is the channel with its prefix removed: "group-42" gives "42"
                            // and "presence-7" gives "7". A channel with neither prefix is passed
                            // unchanged.
                            id = if (voiceData.channel.contains("group")) {
                                voiceData.channel.replace("group-", "")
                            } else {
                                voiceData.channel.replace("presence-", "")
                            }
                            // callStatus 1 and SINGLE_TOP are set so that an open call screen is
                            // reused rather than stacked.
                            intent.putExtra(
                                "id", id
                            )
                                .putExtra("type", channelType)
                                .putExtra("callStatus", 1)
                                .putExtra(
                                    "idList", voiceData.usersList.joinToString(",", "[", "]")
                                )
                                .putExtra("token", voiceData.uid_token)
                                .putExtra(
                                    "time", voiceData.time + 30 - System.currentTimeMillis() / 1000
                                )
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            )
                            startActivity(intent)
                        }
                    } else if (!TextUtils.isEmpty(
                            m_pushData
                        ) && m_pushData != "{}"
                    ) {
                        val msgBean =
                            JSON.parseObject(
                                m_pushData, MsgBean::class.java
                            )
                        // A friend request push zeroes the stored per-uid request count and the
                        // unread counter, and tells listeners to clear the count. It then reopens
                        // the notification list.
                        if (!TextUtils.isEmpty(msgBean.type) && msgBean.type == "apply_friend") {
                            PrefsUtil.putInt(
                                this,
                                "applyFriendCount" + App.uid,
                                0
                            )
                            NewNotifyActivity.instance?.finish()
                            unreadCount.setValue(0)
                            EventBus.getDefault().post(
                                SocketMessageEvent(
                                    "clearApplyCount", null
                                )
                            )
                            lifecycleScope.launch {
                                SystemClock.sleep(200)
                                AnkoInternals.internalStartActivity(
                                    this@MainActivity,
                                    NewNotifyActivity::class.java,
                                    arrayOf<Pair<String, Any?>>()
                                )
                            }
                        } else if (msgBean.to != null) {
                            if (msgBean.type == "friend") {
                                // Nothing happens if that exact conversation is already open.
                                if (P2PActivity.instance == null || P2PActivity.currentChatId != msgBean.from) {
                                    // The message timestamp stored under intent_enter_time stops
                                    // the same push from opening the chat twice.
                                    if (PrefsUtil.getInt(
                                            this, "intent_enter_time", 0
                                        ) != msgBean.timestamp
                                    ) {
                                        PrefsUtil.putInt(
                                            this, "intent_enter_time", msgBean.timestamp
                                        )
                                        // Both chat screens are closed and currentChatId is set
                                        // before the delayed launch, so only the target
                                        // conversation stays open.
                                        P2PActivity.instance?.finish()
                                        TeamChatActivity.instance?.finish()
                                        P2PActivity.currentChatId = msgBean.from
                                        lifecycleScope.launch {
                                            SystemClock.sleep(200)
                                            AnkoInternals.internalStartActivity(
                                                this@MainActivity,
                                                P2PActivity::class.java,
                                                arrayOf<Pair<String, Any?>>(
                                                    "uid" to msgBean.from,
                                                    "name" to msgBean.from_name
                                                )
                                            )
                                        }
                                    }
                                }
                            } else {
                                // Group path: the same checks as the friend path, but keyed by the
                                // group id in msgBean.to.
                                if (TeamChatActivity.instance == null || TeamChatActivity.currentChatId != msgBean.to) {
                                    if (PrefsUtil.getInt(
                                            this, "intent_enter_time", 0
                                        ) != msgBean.timestamp
                                    ) {
                                        PrefsUtil.putInt(
                                            this, "intent_enter_time", msgBean.timestamp
                                        )
                                        P2PActivity.instance?.finish()
                                        TeamChatActivity.instance?.finish()
                                        TeamChatActivity.currentChatId = msgBean.to
                                        lifecycleScope.launch {
                                            SystemClock.sleep(200)
                                            AnkoInternals.internalStartActivity(
                                                this@MainActivity,
                                                TeamChatActivity::class.java,
                                                arrayOf<Pair<String, Any?>>(
                                                    "gid" to msgBean.to,
                                                    "name" to msgBean.to_name
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (ignore: Exception) {
                }
            }
        }
    }

    /**
     * Wires the tab bar and the first-use guide overlays. Any failure during setup is swallowed.
     */
    override fun initData() {
        try {

            findViewById<ActionBarView>(R.id.actionBar).setOnTabClickListener(object :
                ActionBarView.OnTabClickListener {
                // Tapping the already selected tab scrolls only on the recent-contacts list, and
                // only when logged in.
                override fun onTabReselected(view: View?) {
                    // 只在消息界面时才处理滚动
                    if (checkLogin(this@MainActivity) && currentType == TypeFragment.Recent) {
                        recentFragment.scrollToUnread()
                    }
                }

                // The returned boolean tells the bar whether to mark the tab as selected. It is
                // false when the message or user tab sends a logged-out user to login instead.
                override fun onTabClick(view: View?): Boolean {
                    var switchResult = false
                    when (view?.id) {
                        R.id.tabMessage -> {
                            switchResult = true
                            if (checkLogin(this@MainActivity)) {
                                // Guide flags are stored per uid, so each account sees each guide
                                // overlay once until the overlay is tapped.
                                if (!PrefsUtil.getBoolean(
                                        this@MainActivity,
                                        "guideHome1" + App.uid, false
                                    )
                                ) {
                                    findViewById<GuideHome1>(R.id.guideHome1).visibility =
                                        View.VISIBLE
                                }
                                // Reopens whichever message view was last chosen through
                                // switchToChatType: Recent by default, or Chat.
                                switchFragment(currentType)
                            } else {
                                AnkoInternals.internalStartActivity(
                                    this@MainActivity,
                                    LoginActivity::class.java,
                                    arrayOf<Pair<String, Any?>>()
                                )
                                switchResult = false
                            }
                        }

                        R.id.tabLive -> {
                            if (!PrefsUtil.getBoolean(
                                    this@MainActivity,
                                    "guideLive1" + App.uid, false
                                )
                            ) {
                                findViewById<GuideHomeLive>(R.id.guideHomeLive).visibility =
                                    View.VISIBLE
                            }
                            switchFragment(TypeFragment.Live)
                            switchResult = true
                        }

                        R.id.tabMatch -> {
                            //  切换比分界面
                            switchFragment(lastType)
                            switchResult = true
                        }

                        R.id.tabHome -> {
                            switchFragment(TypeFragment.Home)
                            switchResult = true
                        }

                        R.id.tabUser -> {
                            switchResult = true
                            if (checkLogin(this@MainActivity)) {
                                if (!PrefsUtil.getBoolean(
                                        this@MainActivity,
                                        "guideUser1" + App.uid, false
                                    )
                                ) {
                                    findViewById<GuideHomeUser>(R.id.guideHomeUser).visibility =
                                        View.VISIBLE
                                }
                                switchFragment(TypeFragment.User)
                            } else {
                                AnkoInternals.internalStartActivity(
                                    this@MainActivity,
                                    LoginActivity::class.java,
                                    arrayOf<Pair<String, Any?>>()
                                )
                                switchResult = false
                            }
                        }
                    }
                    return switchResult
                }
            })

            /*主页New标*/
            findViewById<GuideHome1>(R.id.guideHome1).setOnClickListener { view: View? ->
                findViewById<GuideHome1>(R.id.guideHome1).visibility =
                    View.GONE
                PrefsUtil.putBoolean(
                    this@MainActivity,
                    "guideHome1" + App.uid, true
                )
            }

            findViewById<GuideHomeFriends1>(R.id.guideHomeFriends1)
                .setOnClickListener { view: View? ->
                    findViewById<GuideHomeFriends1>(R.id.guideHomeFriends1).visibility =
                        View.GONE
                    PrefsUtil.putBoolean(
                        this@MainActivity,
                        "guideFriends1" + App.uid, true
                    )
                }

            findViewById<GuideHomeLive>(R.id.guideHomeLive)
                .setOnClickListener { view: View? ->
                    findViewById<GuideHomeLive>(R.id.guideHomeLive).visibility =
                        View.GONE
                    PrefsUtil.putBoolean(
                        this@MainActivity,
                        "guideLive1" + App.uid, true
                    )
                }

            findViewById<GuideHomeUser>(R.id.guideHomeUser)
                .setOnClickListener { view: View? ->
                    findViewById<GuideHomeUser>(R.id.guideHomeUser).visibility =
                        View.GONE
                    PrefsUtil.putBoolean(
                        this@MainActivity,
                        "guideUser1" + App.uid, true
                    )
                    // The user tab's badge is shown only after its guide has been dismissed.
                    userFragment.showBadge()
                }
        } catch (ignore: Exception) {
        }
    }

    /**
     * The bar's layout follows the VIP flag. Non-VIP users get Recent switched in first and then
     * Home, so the recent-contacts fragment already exists while Home stays current.
     */
    override fun initViews() {
        findViewById<ActionBarView>(R.id.actionBar).setVipMode(AppConfig.isVip)
        if (!AppConfig.isVip) {
            switchFragment(TypeFragment.Recent)
        }
        switchFragment(TypeFragment.Home)
        f.p.a.o.e_2.b(Exo2PlayerManager::class.java)
    }

    /**
     * On socket "init" a logged-in user's group cache and profile are refreshed. On "addFriend"
     * the new friend's info is fetched by uid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: SocketMessageEvent) {
        val isInit = "init" == event.type
        if (isInit && checkLogin(this)) {
            // 刷新本地群聊缓存
            presenter.fetchGroupList(true)
            //刷新个人信息
            presenter.fetchUserInfo()
        } else if ("addFriend" == event.type) {
            presenter.fetchFriendInfo(
                event.content?.uid
            )
        }
    }

    /**
     * Download events: type 1 is progress, type 2 is a finished file, and any other type is a
     * failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun downApkEvent(event: DownloadResult) {
        when (event.type) {
            1 -> {
                if (updateDialog != null && updateDialog!!.isShowing) {
                    // Progress is a fraction, so 1.0 means complete and resets the dialog's
                    // selection before the final progress update.
                    if (event.progress >= 1.0) {
                        updateDialog!!.resetSelected()
                    }
                    updateDialog!!.updateProgress(event.progress)
                }
            }

            2 -> {
                // A null result becomes File(""), which reaches installApk; any exception there is
                // swallowed.
                installApk(
                    File(
                        event.result ?: ""
                    )
                )
                // After 500 ms the progress bar is reset if the dialog is still showing, so a
                // later retry starts from zero.
                lifecycleScope.launch {
                    delay(500)
                    if (updateDialog != null && updateDialog!!.isShowing) {
                        updateDialog!!.resetProgress()
                    }
                }
            }

            else -> {
                if (updateDialog != null && updateDialog!!.isShowing) {
                    // On failure a dialog whose type is 1 stays open; other dialogs are dismissed.
                    if (updateDialog!!.type != 1) {
                        updateDialog!!.dismiss()
                    }
                }
            }
        }
    }

    /**
     * 安装应用
     */
    private fun installApk(file: File) {
        try {
            val intent =
                Intent()
            // 执行动作
            intent.action = Intent.ACTION_VIEW
            // 执行的数据类型
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            if (!packageManager.canRequestPackageInstalls()) {
                val uri = Uri.parse(
                    "package:$packageName"
                )
                startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        uri
                    )
                )
            } else {
                val uri = FileProvider.getUriForFile(
                    this,
                    "org.lorletix.cytrituu.fileprovider",
                    file
                )
                // NEW_TASK plus read permission on the uri let the system installer open the APK.
                intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                )
                intent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                intent.setDataAndType(
                    uri, "application/vnd.android.package-archive"
                )
                // 执行安装
                startActivity(intent)
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * 应用升级提示的弹窗
     */
    override fun onUpdateDataReceived(data: UpdateData) {
        // Builds a fresh upgrade dialog from the server data each time, replacing the earlier
        // reference. A null response shows nothing.
        if (data == null) return
        updateDialog = UpgradeDialog(this)
            .setData(
                data.data.state, data.data.content, data.data.ver, data.data.force_ver, data.data.url
            )
        // Ignore and close both continue to the favorite-sites fetch, and close also cancels the
        // running download tagged with the URL. Any other view starts the download, or shows a
        // failure toast when the URL is empty.
        updateDialog?.let { dialog ->
            dialog.setClickListener { v ->
                if (v.id == R.id.btnLater) {
                    presenter.fetchFavoriteSites()
                } else if (v.id == R.id.ivUpdateClose) {
                    presenter.fetchFavoriteSites()
                    OkClientHelper.cancelByTag(
                        data.data.url
                    )
                } else {
                    if (!TextUtils.isEmpty(
                            data.data.url
                        )
                    ) {
                        downloadApk(
                            data.data.url, data.data.ver, data.data.md5_sign
                        )
                    } else {
                        showToast("下载失败")
                    }
                }
            }
        }
        // Dismissal by any route also continues with the favorite-sites fetch.
        updateDialog?.setOnDismissListener {
            presenter.fetchFavoriteSites()
        }
        updateDialog?.show()
    }

    /**
     * 应用升级前的检查提示框
     */
    override fun onUpdateAvailable(latest_url: String, permanent_url: String, title: String, content: String, type: Int) {
        // Type 1 shows the update dialog with both URLs and texts; any other type shows the rich
        // text dialog built from the two URLs.
        if (type == 1) {
            UpdateDialog(this)
                .setData(latest_url, permanent_url, title, content)
                .show()
        } else {
            RichTextDialog(this)
                .setTitleAndContent(latest_url, permanent_url).show()
        }
    }

    /**
     * A URL that is not a network URL only dismisses the showing dialog; otherwise AppUpdater
     * downloads it, with the md5 sign passed for checking.
     */
    private fun downloadApk(url: String, serverVersion: String, md5Sign: String?) {
        if (!UrlChecker.isNetworkUrl(url)) {
            if (updateDialog != null && updateDialog!!.isShowing) {
                updateDialog!!.dismiss()
            }
            return
        }
        showToast(
            "正在下载"
        )
        AppUpdater.downloadApk(applicationContext, url, serverVersion, md5Sign)
    }

    /**
     * 上报日志
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun logSlsEvent(content: TypedContent) {
        presenter.logByType(content.type, content.content)
    }

    /**
     * 登录状态变化时刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginSuccessEvent) {
        // Login reloads the same data sets that initListeners loads for a logged-in user, and
        // restores the stored friend request count.
        if (event.isLogin) {
            presenter.fetchBlacklist()
            presenter.fetchUserInfo()
            presenter.fetchFriendList()
            presenter.fetchGroupList()
            presenter.fetchEmojiList()
            presenter.fetchCollection()
            unreadCount.setValue(
                PrefsUtil.getInt(
                    this,
                    "applyFriendCount" + App.uid,
                    0
                )
            )
        } else {
            // Logout clears the blacklist, counters and presenter cache, then returns to Home with
            // tab 0 selected and the bar redrawn.
            BlacklistManager.reset()
            unreadCount.setValue(0)
            presenter.clearCachedValue()
            badgeCount.setValue(0)
            tabCount.setValue(0)
            updateTabBadge(0, 0)
            switchFragment(TypeFragment.Home)
            findViewById<ActionBarView>(R.id.actionBar).setCurrentSelect(0)
            findViewById<ActionBarView>(R.id.actionBar).refresh()
        }
    }

    /**
     * 变更当前Fragment
     */
    @Synchronized
    fun switchFragment(type: TypeFragment) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            transaction.hide(currentFragment!!)
        }
        currentFragment = when (type) {
            TypeFragment.Recent -> {
                recentFragment
            }

            TypeFragment.Chat -> {
                contactFragment
            }

            TypeFragment.Live -> {
                liveFragment
            }

            TypeFragment.Match -> {
                matchFragment
            }

            TypeFragment.Home -> {
                homeFragment
            }

            TypeFragment.Viewer -> {
                viewerFragment
            }

            TypeFragment.LeagueData -> {
                leagueDataFragment
            }

            TypeFragment.User -> {
                userFragment
            }
        }
        // The flContent call runs only for a fragment not yet added, so no instance is attached
        // twice. A failure here is swallowed.
        try {
            if (!currentFragment!!.isAdded) {
                transaction.add(R.id.flContent, currentFragment!!)
            }
        } catch (ignore: Exception) {
        }
        transaction.show(currentFragment!!)
        // 通知各Fragment当前选中的tabIndex
        updateFragmentsTabIndex(currentFragment!!)
        transaction.commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * 通知各Fragment当前选中的tabIndex
     */
    private fun updateFragmentsTabIndex(selectedFragment: Fragment) {
        try {
            // 根据当前选中的 Fragment 确定 tabIndex
            val tabIndex = when (selectedFragment) {
                recentFragment -> 0
                contactFragment -> 1
                liveFragment -> 2
                userFragment -> 3
                homeFragment -> 4
                matchFragment -> 6
                viewerFragment -> 7
                leagueDataFragment -> 8
                else -> -1
            }

            // 调用各个 fragment 的 onSelected 方法
            recentFragment.onSelected(tabIndex)
            contactFragment.onSelected(tabIndex)
            liveFragment.onSelected(tabIndex)
            homeFragment.onSelected(tabIndex)
            userFragment.onSelected(tabIndex)
            matchFragment.onSelected(tabIndex)
            viewerFragment.onSelected(tabIndex)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Sets the badge count on the given tab; errors, such as a missing view, are ignored.
     */
    fun updateTabBadge(tabIndex: Int, count: Int) {
        try {
            findViewById<ActionBarView>(R.id.actionBar).setBadge(count, tabIndex)
        } catch (e: Exception) {
        }
    }

    /**
     * Stores the type so that later taps on the match tab return to it.
     */
    fun switchToType(type: TypeFragment) {
        lastType = type
        switchFragment(lastType)
    }

    /**
     * Switches first and then records the type for the message tab. The friends guide shows only
     * for Chat, for a logged-in user who has not dismissed it.
     */
    fun switchToChatType(type: TypeFragment) {
        switchFragment(type)
        currentType = type
        if (type == TypeFragment.Chat && checkLogin(this) && !PrefsUtil.getBoolean(
                this,
                "guideFriends1" + App.uid, false
            )
        ) {
            findViewById<GuideHomeFriends1>(R.id.guideHomeFriends1).visibility = View.VISIBLE
        }
    }

    /**
     * Starts the socket connection and publishes the instance before subscriber registration, so
     * both exist before any EventBus event is delivered here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SocketThread.getInstance().connect()
        window.setNavigationBarColor(
            Color.parseColor("#F3F3F5")
        )
        instance = this
        EventBus.getDefault().register(this)
    }

    /**
     * Back is not allowed to close the screen: a HOME intent moves the task to the background. The
     * normal key handling runs only if that launch throws.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (f.p.a.c_2.q(this)) {
            return true
        }
        // 返回键时退到桌面而不是关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addCategory(Intent.CATEGORY_HOME)
                startActivity(intent)
                return true
            } catch (e: Exception) {
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Startup sequence: clear the cached chat URL list and, when logged out, the push tags; reset
     * the badge; get a push token if none is set; then handle the launch intent and start the
     * fetches.
     */
    override fun initListeners() {
        LogUtils.record(
            "当前使用的ws节点：" + AppUrls.wsUrl + " ", System.currentTimeMillis()
        )
        // Any leftover receiver is unregistered here, and a new one is registered further down
        // only when the field is null.
        try {
            if (netReceiver != null) {
                unregisterReceiver(netReceiver)
                netReceiver = null
            }
        } catch (e: Exception) {
        }
        ChatMsgUtils.urlList.clear()
        if (!checkLogin(this)) {
            //推送标签清理
            MobPush.cleanTags()
        }
        MobPush.setBadgeCounts(0)
        // The push registration id is stored as App.token only when no token exists and the id is
        // not empty.
        if (TextUtils.isEmpty(App.token)) {
            // 获取推送注册id
            MobPush.getRegistrationId { registrationId ->
                LogHelper.d(
                    "Mozator", "注册id  $registrationId"
                )
                if (!TextUtils.isEmpty(registrationId)) {
                    App.token = registrationId
                }
            }
        }
        try {
            CrashReport.setUserId(App.uid)
        } catch (ignore: Exception) {
        }

        //处理分享的内容
        handleShareIntent(intent)
        //初始化通知信息
        val pushData = intent.getStringExtra("pushData")
        if (pushData != null) {
            LogHelper.d(
                "Mozator", "initData : $pushData"
            )
            if (!TextUtils.isEmpty(pushData)) {
                handlePushData(pushData)
            }
        }

        //清除遗留的发送中消息
        if (checkLogin(this)) {
            // Messages left in sending state by a previous run are marked failed on a background
            // thread, which keeps database work off the UI thread.
            Thread {
                try {
                    DbDao.getInstance(applicationContext).markSendingFailed()
                } catch (ignore: Exception) {
                }
            }.start()
        }
        PrefsUtil.init(this)
        unreadCount.setValue(
            PrefsUtil.getInt(
                this,
                "applyFriendCount" + App.uid,
                0
            )
        )
        // A non-empty App.deviceId is handled as one more push payload and then cleared, so it is
        // processed once.
        if (!TextUtils.isEmpty(
                App.deviceId
            )
        ) {
            handlePushData(
                App.deviceId
            )
        }
        App.deviceId = null
        LogUtils.record(
            "进入App uid:" + App.uid + " ", System.currentTimeMillis()
        )
        // Listens for connectivity and Wi-Fi changes; registration errors are ignored.
        try {
            if (netReceiver == null) {
                netReceiver = NetBroadCast()
                val filter =
                    IntentFilter()
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                registerReceiver(netReceiver, filter)
            }
        } catch (e: Exception) {
        }
        try {
            if (checkLogin(this)) {
                // The monthly auto-clean check runs for every logged-in user except the two uids
                // listed.
                if (App.uid != "168" && App.uid != "137833") { with(ChatHistoryOperator) { cleanOutMonthChat() } }
            }
        } catch (e: Exception) {
        }
        // Media scanning starts only when read access to external storage has been granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            MediaScanner.startScan(applicationContext)
        }
        // Version, config, clear time, live list and log credentials are fetched for everyone;
        // account data follows only when logged in.
        presenter.checkAppVersion()
        presenter.fetchClearTime()
        presenter.fetchConfig()
        presenter.fetchLiveList()
        presenter.fetchSlsCredentials()
        if (checkLogin(this)) {
            presenter.fetchBlacklist()
            // 获取个人信息
            presenter.fetchUserInfo()
            presenter.fetchFriendList()
            presenter.fetchGroupList()
            presenter.fetchEmojiList()
            presenter.fetchCollection()
        }
        triggerConfigFetch()
    }
}
