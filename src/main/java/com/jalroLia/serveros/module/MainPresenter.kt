/*
 * Loads and syncs data for the main chat screen. Each fetch method sends one request through
 * OkClientHelper, casts the response to its data class and, on a 200 code, writes the results into
 * AppConfig, PrefsUtil, CacheHelper or the DbDao database, then reports changes over EventBus or
 * to the ChatUpdateListener. It also owns three SLS log producers (response, ws and nettools),
 * built from bucket credentials that fetchSlsCredentials loads. Log calls are dropped until the
 * matching client exists, and an unauthorized or invalid-parameter send result triggers a
 * credential refresh. checkAppVersion falls through to fetchFavoriteSites when no update is
 * offered, fetchGroupList goes on to fetchFollowedMatches, and all three producers are destroyed
 * when the host activity reaches ON_DESTROY.
 */
package com.jalroLia.serveros.module

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.aliyun.sls.android.producer.Log
import com.aliyun.sls.android.producer.LogProducerCallback
import com.aliyun.sls.android.producer.LogProducerClient
import com.aliyun.sls.android.producer.LogProducerConfig
import com.aliyun.sls.android.producer.LogProducerException
import com.aliyun.sls.android.producer.LogProducerResult
import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.db.ChatRelationTable
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.RecentChatListTable
import com.jalroLia.serveros.entity.AppChatStatusData
import com.jalroLia.serveros.entity.AtleastUrlData
import com.jalroLia.serveros.entity.BlacklistData
import com.jalroLia.serveros.entity.ClearChatData
import com.jalroLia.serveros.entity.CollectionData
import com.jalroLia.serveros.entity.ComlpexBucketData
import com.jalroLia.serveros.entity.ConfigData
import com.jalroLia.serveros.entity.FriendArraysData
import com.jalroLia.serveros.entity.ImgEmojiData
import com.jalroLia.serveros.entity.ShowNoticeBean
import com.jalroLia.serveros.entity.SyncRecentData
import com.jalroLia.serveros.entity.UpdateData
import com.jalroLia.serveros.entity.group.GroupListData
import com.jalroLia.serveros.entity.live.LiveListData
import com.jalroLia.serveros.entity.msg.SyncMsgData
import com.jalroLia.serveros.entity.score.BallScoreData
import com.jalroLia.serveros.entity.user.UserInfoData
import com.jalroLia.serveros.module.live.procotol.SingletonLiveData
import com.jalroLia.serveros.net.OkClientHelper
import app.base.callback.AppUrls
import app.base.callback.ObjectCallback
import app.base.frag.AppConfig
import app.blacklist.BlacklistManager
import app.chat.ui.ChatUpdateListener
import app.dialog.LoginDialogBuilder
import app.event.ArrayTypeInfo
import app.event.ChatMessage
import app.event.LoginState
import app.event.SocketMessageEvent
import app.push.PushHelper
import app.util.CacheHelper
import app.util.CommonUtils
import app.util.DateFormatter
import app.util.LogUtils
import app.util.PrefsUtil
import com.alibaba.fastjson2.JSON
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The activity is the Context for every request, prefs and database call, and the lifecycle owner
 * for the coroutines and for the teardown observer registered in init. The view receives the
 * version-update and notice callbacks.
 */
class MainPresenter(
    private val activity: AppCompatActivity,
    private val view: ChatUpdateListener
) {
    /**
     * Dialog shown by showLoginDialog while history syncs; it is dismissed on the main thread
     * after both sync jobs have returned.
     */
    private var syncDialog: Dialog? = null

    private var cachedValue: String? = null
    /**
     * Each config/client pair serves one log stream. The config is kept so that a later init can
     * compare endpoint, project and logstore and reuse the client, and so that updateSecurityToken
     * can reset credentials on it. Both stay null until the first successful init.
     */
    private var responseConfig: LogProducerConfig? = null
    private var responseClient: LogProducerClient? = null
    private var wsConfig: LogProducerConfig? = null
    private var wsClient: LogProducerClient? = null
    private var nettoolsConfig: LogProducerConfig? = null
    private var nettoolsClient: LogProducerClient? = null
    /**
     * Guards fetchSlsCredentials so that only one credential request runs at a time. getAndSet
     * makes the check and the claim one atomic step, which matters because three producer
     * callbacks can fire close together. It is cleared in both the error and success callbacks.
     */
    private val credentialsLoading = AtomicBoolean(false)

    init {
        // Releases the native producers together with the screen. Nulling the fields makes later
        // log calls return early and forces the next init to build fresh configs instead of
        // reusing destroyed ones.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                responseClient?.destroyLogProducer()
                responseClient = null
                responseConfig = null
                wsClient?.destroyLogProducer()
                wsClient = null
                wsConfig = null
                nettoolsClient?.destroyLogProducer()
                nettoolsClient = null
                nettoolsConfig = null
            }
        })
    }

    /**
     * Send-result callback for the nettools producer. Only an unauthorized or invalid-parameters
     * result reacts, by refetching credentials, which are then applied to all three configs. Every
     * other code, success included, is ignored.
     */
    private fun onNettoolsResult(
        code: Int,
        msg: String?,
        errorMessage: String?,
        logBytes: Int,
        compressBytes: Int
    ) {
        val res = LogProducerResult.fromInt(code)
        when (res) {
            LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED,
            LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID -> {
                fetchSlsCredentials()
            }
            else -> {}
        }
    }

    /**
     * Same handling as onNettoolsResult, for results from the response producer.
     */
    private fun onResponseResult(
        code: Int, msg: String?,
        errorMessage: String?, logBytes: Int, compressBytes: Int
    ) {
        val res = LogProducerResult.fromInt(code)
        when (res) {
            LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED,
            LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID -> {
                fetchSlsCredentials()
            }
            else -> {}
        }
    }

    /**
     * Same handling as onNettoolsResult, for results from the ws producer.
     */
    private fun onWsResult(
        code: Int, msg: String?,
        errorMessage: String?, logBytes: Int, compressBytes: Int
    ) {
        val res = LogProducerResult.fromInt(code)
        when (res) {
            LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED,
            LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID -> {
                fetchSlsCredentials()
            }
            else -> {}
        }
    }

    /**
     * Loads the current user's profile and spreads it across the app: the profile cache, the
     * AppConfig limits and CDN hosts, the stored uid, push setup and a sticky login-state event.
     * Errors are ignored, so the previous values stay in place.
     */
    fun fetchUserInfo() {
        val cb = object : ObjectCallback {
            override fun onError(error: Any?) {}
            override fun onSuccess(resp: Any?) {
                val ub = resp as UserInfoData
                ub.data?.let { bean ->
                    CacheHelper.put(activity, "userCache", bean)
                    // Example: role 2 with is_assistant 1 gives 5, role 2 with is_assistant 0
                    // gives 2, and role 1 gives 1 whatever is_assistant is.
                    AppConfig.maxConcurrent = if (bean.role == 2 && bean.is_assistant != 0) 5 else ub.data.role
                    AppConfig.sourceType = bean.country_type
                    // Null or empty host values leave the current CDN hosts in place rather than
                    // blanking them.
                    if (!bean.qiniu_url_1.isNullOrEmpty()) AppConfig.cdnHost = bean.qiniu_url_1
                    if (!bean.qiniu_url_2.isNullOrEmpty()) AppConfig.cdnAsiaHost = bean.qiniu_url_2

                    // App.uid is set before the clear_msg check below, which compares against it.
                    App.uid = ub.data.uid
                    PrefsUtil.putString(activity, "userId", ub.data.uid)
                    PushHelper.init(activity.applicationContext)
                    // postSticky keeps the last LoginState for subscribers that register later;
                    // the flag is true only when is_pclogin is 1.
                    EventBus.getDefault().postSticky(LoginState(ub.data.is_pclogin == 1))
                    // When the server asks for a wipe, local chats are cleared with
                    // clearChatByDuration(0, type = 2) and a clearMsg event tells listeners to
                    // reload. The uid "168" is exempt.
                    if (ub.data.clear_msg == 1 && App.uid != "168") {
                        LogUtils.log("MainAct :  接口响应清除本地记录 ", System.currentTimeMillis())
                        DbDao.getOrCreate(activity.applicationContext).clearChatByDuration(0, type = 2)
                        EventBus.getDefault().post(SocketMessageEvent("clearMsg", null))
                    }
                    // offlineUser is posted after every profile with non-null data, whether or not
                    // a wipe ran.
                    EventBus.getDefault().post(SocketMessageEvent("offlineUser", null))
                }
            }
        }
        OkClientHelper.get(activity, "get_user", UserInfoData::class.java, cb)
    }

    /**
     * Asks the server for the latest version. Every path that does not show the update prompt
     * (error, null data, ignored version, non-200 code or a version that is not newer) continues
     * to fetchFavoriteSites, so the notice check starts from here only when no update is offered.
     */
    fun checkAppVersion() {
        OkClientHelper.get(activity,  "get_version${if("qsTuiguang".isEmpty()) "" else "?channel=qsTuiguang"}", UpdateData::class.java, object : ObjectCallback {
            override fun onError(error: Any?) {
                fetchFavoriteSites()
            }

            override fun onSuccess(resp: Any?) {
                val updateData = resp as UpdateData
                // A version the user chose to ignore, stored under ignore_version, suppresses the
                // prompt for exactly that ver string.
                if (updateData.data != null && PrefsUtil.getString(activity, "ignore_version", null) != updateData.data.ver) {
                    updateData.data?.let {
                        if(updateData.code == 200) {
                            // Versions compare numerically, part by part. Example:
                            // "2.10.0" > "2.9.0".
                            if (CommonUtils.compareVersion(it.ver, CommonUtils.getAppVersionName(activity)) > 0) {
                                // Only a server version strictly newer than the installed version
                                // name reaches the view; an equal version goes on to
                                // fetchFavoriteSites.
                                view.onUpdateDataReceived(updateData)
                            } else fetchFavoriteSites()
                        } else fetchFavoriteSites()
                    }
                } else fetchFavoriteSites()
            }
        })
    }

    /**
     * Builds or reuses the nettools producer for the given bucket. A null bucket passes null
     * endpoint, project and logstore to LogProducerConfig. A LogProducerException is printed and
     * swallowed, so fetchSlsCredentials still goes on to the next logger.
     */
    private fun initNettoolsLogger(bucketBean: ComlpexBucketData.BucketBean?) {
        try {
            val endpoint = bucketBean?.endpoint
            val project = bucketBean?.project
            val logstore = bucketBean?.logstore
            // 若已初始化且参数未变，则直接复用
            if (nettoolsConfig != null &&
                nettoolsConfig?.endpoint == bucketBean?.endpoint &&
                nettoolsConfig?.project == bucketBean?.project &&
                nettoolsConfig?.logstore == bucketBean?.logstore
            ) return
            // A new config starts without credentials; updateSecurityToken, called after the three
            // inits in fetchSlsCredentials, supplies them.
            nettoolsConfig =
                LogProducerConfig(activity, endpoint, project, logstore)
            nettoolsConfig?.addTag("environment", "生产环境")
            nettoolsConfig?.addTag("type", "nettools")
            // Passing 0 to both drop settings turns off dropping of delayed and unauthorized logs.
            nettoolsConfig?.setDropDelayLog(0)
            nettoolsConfig?.setDropUnauthorizedLog(0)
            val producer = LogProducerCallback { code, msg, errorMessage, logBytes, compressBytes ->
                onNettoolsResult(code, msg, errorMessage, logBytes, compressBytes)
            }
            // The old client is destroyed before it is replaced, so its native producer does not
            // outlive the config change.
            nettoolsClient?.destroyLogProducer()
            nettoolsClient = LogProducerClient(nettoolsConfig, producer)
        } catch (e: LogProducerException) {
            e.printStackTrace()
        }
    }

    /**
     * Same build-or-reuse steps as initNettoolsLogger, tagged type=response and reporting to
     * onResponseResult.
     */
    private fun initResponseLogger(bucketBean: ComlpexBucketData.BucketBean?) {
        try {
            val endpoint = bucketBean?.endpoint
            val project = bucketBean?.project
            val logstore = bucketBean?.logstore
            // 若已初始化且参数未变，则直接复用
            if (responseConfig != null &&
                responseConfig?.endpoint == bucketBean?.endpoint &&
                responseConfig?.project == bucketBean?.project &&
                responseConfig?.logstore == bucketBean?.logstore
            ) return
            responseConfig =
                LogProducerConfig(activity, endpoint, project, logstore)
            responseConfig?.addTag("environment", "生产环境")
            responseConfig?.addTag("type", "response")
            responseConfig?.setDropDelayLog(0)
            responseConfig?.setDropUnauthorizedLog(0)
            val producer = LogProducerCallback { code, msg, errorMessage, logBytes, compressBytes ->
                onResponseResult(code, msg, errorMessage, logBytes, compressBytes)
            }
            responseClient?.destroyLogProducer()
            responseClient = LogProducerClient(responseConfig, producer)
        } catch (e: LogProducerException) {
            e.printStackTrace()
        }
    }

    /**
     * Same build-or-reuse steps as initNettoolsLogger, tagged type=ws and reporting to onWsResult.
     */
    private fun initWsLogger(bucketBean: ComlpexBucketData.BucketBean?) {
        try {
            val endpoint = bucketBean?.endpoint
            val project = bucketBean?.project
            val logstore = bucketBean?.logstore
            // 若已初始化且参数未变，则直接复用
            if (wsConfig != null &&
                wsConfig?.endpoint == bucketBean?.endpoint &&
                wsConfig?.project == bucketBean?.project &&
                wsConfig?.logstore == bucketBean?.logstore
            ) return
            wsConfig = LogProducerConfig(activity, endpoint, project, logstore)
            wsConfig?.addTag("environment", "生产环境")
            wsConfig?.addTag("type", "ws")
            wsConfig?.setDropDelayLog(0)
            wsConfig?.setDropUnauthorizedLog(0)
            val producer = LogProducerCallback { code, msg, errorMessage, logBytes, compressBytes ->
                onWsResult(code, msg, errorMessage, logBytes, compressBytes)
            }
            wsClient?.destroyLogProducer()
            wsClient = LogProducerClient(wsConfig, producer)
        } catch (e: LogProducerException) {
            e.printStackTrace()
        }
    }

    fun clearCachedValue() {
        cachedValue = null
    }

    /**
     * Pushes the key pair and token into every config that exists. A null or empty token returns
     * early, so the configs keep their previous credentials. A config that is still null gets
     * nothing and depends on a later call.
     */
    private fun updateSecurityToken(accessKeyID: String?, accessKeySecret: String?, token: String?) {
        if (token == null || "" == token) return
        // use logProducerConfig directly
        responseConfig?.resetSecurityToken(accessKeyID, accessKeySecret, token)
        wsConfig?.resetSecurityToken(accessKeyID, accessKeySecret, token)
        nettoolsConfig?.resetSecurityToken(accessKeyID, accessKeySecret, token)
    }

    /**
     * Builds one log record with device, user, host and network context plus msg, and queues it on
     * the response client. It does nothing until initResponseLogger has created the client.
     */
    fun logResponse(msg: String) {
        if (responseClient == null) return
        val log = Log()
        // deviceInfo is brand/model/release followed by fixed app fields; for example, BRAND x,
        // MODEL y and RELEASE 14 give x/y/14/2.0.6/qsTuiguang/com.example.app.
        log.putContent("deviceInfo",
            Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/2.0.6/qsTuiguang/com.example.app")
        if (App.uid != null) {
            log.putContent("uid", App.uid)
        }
        // deviceId is written only when App.token is non-empty, so records from a session without
        // a token lack that key.
        if (App.token != null && App.token?.isNotEmpty() == true) {
            log.putContent("deviceId", App.token ?: "")
        }
        // Packs the four AppUrls values into one string such as host:A,ws:B,mws:C,h5:D, so every
        // record shows which servers were in use.
        log.putContent(
            "currentHost",
            "host:" + AppUrls.apiBaseUrl
                    + ",ws:" + AppUrls.wsUrl
                    + ",mws:" + AppUrls.wsMatchUrl
                    + ",h5:" + AppUrls.authToken
        )
        // The network label is read when the record is built, not when the logged event happened.
        log.putContent("netModel", getNetworkType())
        log.putContent("content", msg)
        responseClient?.addLog(log)
    }

    /**
     * Same record layout as logResponse, queued on the nettools client and dropped while that
     * client is null.
     */
    fun logNettools(msg: String) {
        if (nettoolsClient == null) return
        val log = Log()
        log.putContent(
            "deviceInfo",
            (Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/2.0.6/qsTuiguang/com.example.app")
        )
        if (App.uid != null) {
            log.putContent("uid", App.uid)
        }
        if (App.token != null && App.token?.isNotEmpty() == true) {
            log.putContent("deviceId", App.token ?: "")
        }
        log.putContent(
            "currentHost", "host:" + AppUrls.apiBaseUrl
                    + ",ws:" + AppUrls.wsUrl
                    + ",mws:" + AppUrls.wsMatchUrl
                    + ",h5:" + AppUrls.authToken
        )
        log.putContent("netModel", getNetworkType())
        log.putContent("content", msg)
        nettoolsClient?.addLog(log)
    }

    /**
     * Same record layout as logResponse, queued on the ws client and dropped while that client is
     * null.
     */
    fun logWs(msg: String) {
        if (wsClient == null) return
        val log = Log()
        log.putContent("deviceInfo",
            Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/2.0.6/qsTuiguang/com.example.app")
        if (App.uid != null) {
            log.putContent("uid", App.uid)
        }
        if (App.token != null && App.token?.isNotEmpty() == true) {
            log.putContent("deviceId", App.token ?: "")
        }
        log.putContent(
            "currentHost", "host:" + AppUrls.apiBaseUrl
                    + ",ws:" + AppUrls.wsUrl
                    + ",mws:" + AppUrls.wsMatchUrl
                    + ",h5:" + AppUrls.authToken
        )
        log.putContent("netModel", getNetworkType())
        log.putContent("content", msg)
        wsClient?.addLog(log)
    }

    /**
     * Routes a message to one stream by its type string. Any other type, including a different
     * letter case, is dropped without notice.
     */
    fun logByType(type: String, msg: String) {
        when (type) {
            "response" -> {
                logResponse(msg)
            }
            "ws" -> {
                logWs(msg)
            }
            "nettools" -> {
                logNettools(msg)
            }
        }
    }

    /**
     * Applies the server configuration on a 200 code: group and forward limits go to prefs, and
     * the file size and domain switches go to AppConfig. On error nothing changes.
     */
    fun fetchConfig() {
        val cb = object : ObjectCallback {
            override fun onError(error: Any?) {}

            override fun onSuccess(resp: Any?) {
                val cd = resp as ConfigData
                if (cd.code == 200) {
                    PrefsUtil.putInt(
                        activity.applicationContext,
                        "group_member_limit",
                        cd.data.group_member_limit
                    )
                    // The server gives the file size limit in megabytes; for example, 20 becomes
                    // 20 * 1024 * 1024 = 20971520 bytes.
                    AppConfig.maxFileSize = cd.data.message_file_size * 1024 * 1024
                    AppConfig.isLogin = cd.data.isDomain_replace
                    // A null domain leaves the current value in place.
                    cd.data.original_domain?.let { AppConfig.apiHost = it }
                    cd.data.new_domain?.let { AppConfig.appKey = it }
                    PrefsUtil.putInt(
                        activity.applicationContext,
                        "forward_msg_count",
                        cd.data.forward_message_count
                    )
                    PrefsUtil.putInt(
                        activity.applicationContext,
                        "forward_chat_count",
                        cd.data.forward_chat_count
                    )
                }
            }
        }
        OkClientHelper.get(activity, "config", ConfigData::class.java, cb)
    }

    /**
     * Refreshes the league push tags from the followed matches. When pushTag is true,
     * MobPush.getTags is called after the attempt, on error as well as on success.
     */
    private fun fetchFollowedMatches(pushTag: Boolean) {
        OkClientHelper.get(activity, "get_match_follow_list?genre=1", BallScoreData::class.java, object : ObjectCallback {
            override fun onError(error: Any?) {
                if (pushTag) MobPush.getTags()
            }

            override fun onSuccess(resp: Any?) {
                val followResponse = resp as BallScoreData
                if (followResponse.code == 200) {
                    // A null or empty list keeps the previous league_tag rather than clearing it.
                    if (!followResponse.data.isNullOrEmpty()) {
                        // Matches with a negative state are left out. For example, tournament 7
                        // with state 0 and tournament 9 with state -1 give a league_tag of
                        // "p_1_7".
                        val list1 = followResponse.data.filter { it.state >= 0 }
                        val pushTags = list1.map { "p_1_" + it.tournament_id }
                        PrefsUtil.putString(activity, "league_tag", pushTags.joinToString(","))
                    }
                }

                if (pushTag) MobPush.getTags()
            }
        })
    }

    /**
     * Syncs the blacklist for the current uid. It falls back to BlacklistManager.loadBlacklist on
     * error, on a non-200 code or on an unexpected response type, and does nothing without a uid.
     */
    fun fetchBlacklist() {
        // uid is captured once, so the callbacks save or load under the same user even if App.uid
        // changes in the meantime.
        val uid = App.uid
        if (uid.isNullOrBlank()) return

        OkClientHelper.get(activity, "blacklist/lists?group=0", BlacklistData::class.java, object : ObjectCallback {
            override fun onError(error: Any?) {
                // Manager work runs on Dispatchers.IO inside the activity's lifecycleScope, so it
                // is cancelled if the activity is destroyed first.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    BlacklistManager.loadBlacklist(uid)
                }
            }

            override fun onSuccess(resp: Any?) {
                val data = resp as? BlacklistData
                if (data != null) {
                    if (data.code == 200) {
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            // A null list is saved as an empty list.
                            BlacklistManager.saveBlacklist(uid, data.data ?: emptyList())
                        }
                    } else {
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            BlacklistManager.loadBlacklist(uid)
                        }
                    }
                } else {
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        BlacklistManager.loadBlacklist(uid)
                    }
                }
            }
        })
    }

    /**
     * Caches the chatroom status under app_cache_status on a 200 code; any failure keeps the old
     * cached value.
     */
    fun fetchChatroomStatus() {
        OkClientHelper.get(
            activity,
            "chatroom_status?channel=qsTuiguang",
            AppChatStatusData::class.java,
            object : ObjectCallback {
                override fun onError(error: Any?) {}

                override fun onSuccess(resp: Any?) {
                    val appStatusData = resp as AppChatStatusData
                    if (appStatusData.code == 200)
                        CacheHelper.put(
                            activity.applicationContext,
                            "app_cache_status",
                            appStatusData.data
                        )
                }
            })
    }

    /**
     * Stores the server's chat clear duration under clearChatDuration; other codes and errors keep
     * the stored value.
     */
    fun fetchClearTime() {
        OkClientHelper.get(activity, "get_clear_time", ClearChatData::class.java, object : ObjectCallback {
            override fun onError(error: Any?) {}

            override fun onSuccess(resp: Any?) {
                val clearChatData = resp as ClearChatData
                if (clearChatData.code == 200) PrefsUtil.putLong(
                    activity,
                    "clearChatDuration",
                    clearChatData.data.time
                )
            }
        })
    }

    /**
     * After a one-second delay on IO, fetches favorites with getSync and fills in key and fileName
     * for each one. It then upserts them and prunes local favorites against the server's id list.
     */
    fun fetchCollection() {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            delay(1000)
            OkClientHelper.getSync(activity,  "retrieve/favorite", CollectionData::class.java, object : ObjectCallback {
                override fun onError(error: Any?) {
                }

                override fun onSuccess(resp: Any?) {
                    val collectionData = resp as CollectionData
                    if (collectionData.code == 200) {
                        collectionData.data.forEach {
                            it.key = it.mid
                            // A file favorite keeps its name inside the JSON remark. A remark that
                            // is not JSON, or has no fileName, yields an empty name instead of
                            // aborting the loop.
                            if (it.content_type == "file") {
                                it.fileName = try {
                                    JSONObject(it.remark).getString("fileName")
                                } catch (e: Exception) {
                                    ""
                                }
                            }
                        }
                        // The insert runs before the prune, and the prune is given exactly the ids
                        // the server returned in this response.
                        collectionData.data?.let {
                            DbDao.getOrCreate(activity)
                                .insertCollections(it)
                        }
                        collectionData.data?.let { collections ->
                            DbDao.getOrCreate(activity).deleteCollectionsNotIn(collections.map { it.id })
                        }
                    }
                }
            })
        }
    }

    /**
     * Replaces the stored custom emoji set with the server list on a 200 code; errors leave the
     * stored set untouched.
     */
    fun fetchEmojiList() {
        OkClientHelper.get(activity, "user/emo/list", ImgEmojiData::class.java, object : ObjectCallback {
            override fun onError(error: Any?) {}
            override fun onSuccess(resp: Any?) {
                val imgEmojiData = resp as ImgEmojiData
                if (imgEmojiData.code == 200)
                    DbDao.getOrCreate(activity.applicationContext)
                        .replaceEmojis(imgEmojiData.data)

            }
        })
    }

    /**
     * Fetches one friend's profile. If that friend's recent-chat row has a different from_channel,
     * it updates the row and posts ChatMessage type 20 with the uid and the channel. A null uid
     * returns at once, and a missing recent row means no change.
     */
    fun fetchFriendInfo(uid: String?) {
        if (uid == null) return
        val cb = object : ObjectCallback {
            override fun onError(error: Any?) {}
            override fun onSuccess(resp: Any?) {
                val uib = resp as UserInfoData
                if (uib.code == 200) {
                    uib.data?.let { bean ->
                        DbDao.getOrCreate(activity)
                            ?.getRecent("friend${bean.uid}")?.let { rt ->
                                if (rt.from_channel != bean.from_channel) {
                                    rt.from_channel = bean.from_channel
                                    EventBus.getDefault().post(ChatMessage(20, bean.uid, bean.from_channel))
                                    DbDao.getOrCreate(activity)?.updateRecent(rt)
                                }
                            }
                    }
                }
            }
        }
        OkClientHelper.get(activity, "get_friend_info/$uid", UserInfoData::class.java, cb)
    }

    /**
     * Writes the friend list to the database on a plain background thread. For each friend it
     * posts ChatMessage 8 when the stored do-not-disturb flag differs and syncs the online flag in
     * the recent list. A clearMsg event at the end tells listeners to reload.
     */
    fun fetchFriendList() {
        OkClientHelper.get(activity, "get_friend_list", FriendArraysData::class.java, object : ObjectCallback {
            override fun onError(error: Any?) {}
            @SuppressLint("SetTextI18n")
            override fun onSuccess(resp: Any?) {
                (resp as FriendArraysData).data?.let { bean ->
                    bean.list?.let {
                        try {
                            Thread {
                                // 更新数据库
                                DbDao.getOrCreate(activity.applicationContext).insertUsers(it)
                                DbDao.getOrCreate(activity.applicationContext).replaceBaseUsers(it)
                                it.forEach { userBean ->
                                    DbDao.getOrCreate(activity.applicationContext).editChatRelation("friend${userBean.uid}") { chatRelation ->
                                        if (chatRelation.isDisturb != userBean.is_disturb) {
                                            EventBus.getDefault().post(ChatMessage(8, userBean.uid))
                                        }
                                    }

                                    // 最近消息中的再次更新
                                    try {
                                        // Lookup and update sit in their own try, so one failing
                                        // friend does not stop the loop for the rest.
                                        val rcl = DbDao.getOrCreate(activity.applicationContext).getRecent("friend${userBean.uid}")
                                        if (rcl != null) {
                                            // Only the exact state "online" maps to 1. For
                                            // example, a stored 1 with state "offline" rewrites
                                            // the row to 0, while matching values skip the write.
                                            if (((rcl.isOnline == 1)) != (userBean.state == "online")) {
                                                rcl.isOnline = if (userBean.state == "online") 1 else 0
                                                DbDao.getOrCreate(activity.applicationContext).updateRecent(rcl)
                                            }
                                        }
                                    } catch (e: Exception) {
                                    }
                                }
                                // Posted after the loop, so it follows every friend update made on
                                // this thread.
                                EventBus.getDefault().post(SocketMessageEvent("clearMsg", null))
                            }.start()
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        })
    }

    /**
     * Cancels queued requests tagged lists_group before issuing a new one. On a 200 code it
     * announces the group keys and stores push tags for groups that are not muted. It then syncs
     * mute flags into the chat-relation and recent tables, unless isRefresh is true, and finally
     * fetches the followed matches.
     */
    fun fetchGroupList(isRefresh: Boolean = false) {
        OkClientHelper.cancelQueuedByTag("lists_group")
        OkClientHelper.get(activity, "lists_group", GroupListData::class.java, object : ObjectCallback {
            override fun onError(error: Any?) {
            }

            override fun onSuccess(resp: Any?) {
                val groupResp = resp as GroupListData
                if (groupResp.code == 200) {
                    groupResp.data.let {
                        try {
                            // Posts every group as a "group-<gid>" key with type 2; for example,
                            // gids 3 and 8 give ["group-3", "group-8"].
                            EventBus.getDefault().post(ArrayTypeInfo(it.mapNotNull { item ->
                                "group-${item.gid}"
                            }.toTypedArray(), 2))
                        } catch (e: Exception) {
                        }
                    }
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        // 设置推送标签
                        groupResp.data?.let { list ->
                            PrefsUtil.putString(
                                activity, "group_tags", list.mapNotNull {
                                    // Muted groups (is_disturb 1) are left out of group_tags; for
                                    // example, gid 3 muted and gid 8 unmuted give
                                    // "mpush_dev_tag_8".
                                    if (it.is_disturb == 1) null
                                    else "mpush_dev_tag_${it.gid}"
                                }.joinToString(",")
                            )
                        }

                        // A null or empty group list posts ArrayTypeInfo with null and type 0, so
                        // listeners learn there are no groups.
                        if (groupResp.data == null || groupResp.data?.isEmpty() == true) {
                            EventBus.getDefault().post(ArrayTypeInfo(null, 0))
                        }
                    }

                    // 群聊免打扰data
                    if (!isRefresh) Thread {
                        // Runs only on a non-refresh call. For chat relations, only muting is
                        // written: a differing local row is set to 1 when the server says 1, and a
                        // missing row is inserted only for muted groups. A server value of 0
                        // leaves local relation rows as they are.
                        groupResp.data?.let { list ->
                            list.forEach {
                                val cr = DbDao.getOrCreate(activity.applicationContext)
                                run {
                                    val chr = cr.getChatRelation("group${it.gid}")
                                    if (chr != null && chr.isDisturb != it.is_disturb) {
                                        if (it.is_disturb == 1) {
                                            if (chr.isDisturb != 1) {
                                                chr.isDisturb = it.is_disturb
                                                cr.updateChatRelationRow(chr)
                                            }
                                        }
                                    } else if (chr == null && it.is_disturb == 1) {
                                            val nchr = ChatRelationTable()
                                            nchr.from = "group${it.gid}"
                                            nchr.isDisturb = it.is_disturb
                                            cr.insertChatRelation(nchr)
                                    }
                                }

                                run {
                                    // The recent-list row, unlike the relation row, follows the
                                    // server value in both directions.
                                    val cl = DbDao.getOrCreate(activity.applicationContext).getRecent("group${it.gid}")
                                    if (cl != null && cl.is_disturb != it.is_disturb) {
                                        cl.is_disturb = it.is_disturb
                                        DbDao.getOrCreate(activity.applicationContext).updateRecent(cl)
                                    }
                                }
                            }
                        }
                    }.start()
                    // isRefresh is passed as pushTag, so MobPush.getTags is called only from
                    // refresh calls.
                    fetchFollowedMatches(isRefresh)
                }
            }
        })
    }

    /**
     * Starts the three loggers at once from the credentials cached under devslslog, then requests
     * fresh ones and, on a 200 code, caches and applies them. While a request is running, further
     * calls, such as several failure callbacks at once, return without doing anything.
     */
    fun fetchSlsCredentials() {
        if (credentialsLoading.getAndSet(true)) return
        // The cached JSON lets logging start before the network answers; a missing value skips
        // this step.
        PrefsUtil.getString(activity, "devslslog", null)?.let {
            JSON.parseObject(it, ComlpexBucketData.BucketBean::class.java)?.let { bean ->
                initResponseLogger(bean)
                initWsLogger(bean)
                initNettoolsLogger(bean)
                updateSecurityToken(
                    bean.accessKeyId,
                    bean.secretAccessKey,
                    bean.sessionToken
                )
            }
        }
        OkClientHelper.get(activity, "sls/credentials", ComlpexBucketData::class.java, object : ObjectCallback {
            override fun onError(error: Any?) {
                credentialsLoading.set(false)
            }
            override fun onSuccess(resp: Any?) {
                val complexBucketData = resp as ComlpexBucketData
                if (complexBucketData.code == 200) {
                    // Stores only the credentials object as JSON, the same shape that the cached
                    // read above parses as BucketBean.
                    PrefsUtil.putString(activity, "devslslog", JSON.toJSON(complexBucketData.data?.credentials ?: "").toString())
                    initResponseLogger(complexBucketData.data?.credentials)
                    initWsLogger(complexBucketData.data?.credentials)
                    initNettoolsLogger(complexBucketData.data?.credentials)
                    updateSecurityToken(
                        complexBucketData.data?.credentials?.accessKeyId,
                        complexBucketData.data?.credentials?.secretAccessKey,
                        complexBucketData.data?.credentials?.sessionToken
                    )
                }
                // Reset on every success path, whatever the code, so a non-200 answer does not
                // block later refreshes.
                credentialsLoading.set(false)
            }
        })
    }

    /**
     * Hands the match list from get_match_lists/99 to the shared SingletonLiveData on a 200 code;
     * errors leave the current list in place.
     */
    fun fetchLiveList() {
        OkClientHelper.get(activity, "get_match_lists/99", LiveListData::class.java, object : ObjectCallback {
            override fun onError(error: Any?) {}

            override fun onSuccess(resp: Any?) {
                val llData = resp as LiveListData
                if (llData.code == 200) SingletonLiveData.instances.setList(llData.data.match_list)
            }
        })
    }

    /**
     * Maps the active network's transport to a label, checking Wi-Fi, cellular, Ethernet and
     * Bluetooth in that order, so a network with both Wi-Fi and cellular reports WIFI. No
     * connectivity service gives UNKNOWN, and no active network or no capabilities gives
     * DISCONNECTED.
     */
    @SuppressLint("MissingPermission")
    fun getNetworkType(): String {
        val connectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return "UNKNOWN"

        val network = connectivityManager.activeNetwork
            ?: return "DISCONNECTED"

        val capabilities = connectivityManager.getNetworkCapabilities(network)
            ?: return "DISCONNECTED"

        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Mobile"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "BLUETOOTH"
            else -> "UNKNOWN"
        }
    }

    /**
     * Shows a notice through the view when the server sets show_dialog to 1, limited per day. The
     * count stored under alert_dialog_date restarts on a new day, and the notice shows while the
     * stored day differs from today or the count is below show_times.
     */
    fun fetchFavoriteSites() {
        OkClientHelper.get(activity, "get_favorite_sites", AtleastUrlData::class.java, object : ObjectCallback {
            override fun onError(error: Any?) {}

            override fun onSuccess(resp: Any?) {
                val atleastUrlData = resp as AtleastUrlData
                if (atleastUrlData.code == 200
                    && atleastUrlData.data != null && atleastUrlData.data.show_dialog == 1
                ) {
                    var record = CacheHelper.getObject(
                        activity,
                        "alert_dialog_date",
                        ShowNoticeBean::class.java
                    ) ?: ShowNoticeBean()
                    // Example with show_times 2: the first call today shows the notice and stores
                    // times 1, the second shows it and stores 2, and the third is skipped.
                    // Tomorrow the date differs and the count restarts at 1.
                    if (record.date != DateFormatter.formatDotDate(System.currentTimeMillis() / 1000) || record.times < atleastUrlData.data.show_times) {
                        // notify_type 1 passes latest_url and permanent_url as the first two
                        // arguments; any other type passes notify_title (or an empty string) and
                        // notify_content instead.
                        view.onUpdateAvailable(
                            if(atleastUrlData.data.notify_type == 1) atleastUrlData.data.latest_url else atleastUrlData.data.notify_title ?: "",
                            if(atleastUrlData.data.notify_type == 1) atleastUrlData.data.permanent_url else atleastUrlData.data.notify_content,
                            atleastUrlData.data.latest_url_content, atleastUrlData.data.permanent_url_content,
                            atleastUrlData.data.notify_type
                        )
                        // Both branches store today's date; only the count differs, reset to 1 on
                        // a new day and incremented otherwise.
                        record.date = if (record.date != DateFormatter.formatDotDate(System.currentTimeMillis() / 1000)) {
                            record.times = 1
                            DateFormatter.formatDotDate(System.currentTimeMillis() / 1000)
                        } else {
                            record.times += 1
                            DateFormatter.formatDotDate(System.currentTimeMillis() / 1000)
                        }
                        CacheHelper.put(activity, "alert_dialog_date", record)
                    }
                }
            }
        })
    }

    /**
     * Shows the sync dialog and marks the first login for this uid as done. It then pulls recent
     * messages and chat partners in parallel on IO. After both jobs end it shows a toast and
     * dismisses the dialog, whether or not the requests succeeded.
     */
    fun showLoginDialog(day: String?, optionText: String?) {
        val dialog = LoginDialogBuilder(activity).create(day, optionText)
        syncDialog = dialog
        dialog?.show()
        // The key includes the uid, so each account keeps its own first-login flag.
        PrefsUtil.putBoolean(activity, "is_first_login"+App.uid, false)
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // 聊天记录
            val messagesJob = launch{
                // day defaults to "7" when null.
                OkClientHelper.getSync(activity, "retrieve/chat/message?day=${day ?: "7"}", SyncMsgData::class.java, object : ObjectCallback {
                    override fun onError(error: Any?) {
                    }

                    override fun onSuccess(resp: Any?) {
                        val syncData = resp as SyncMsgData

                        if (syncData.code == 200) {
                            syncData.data?.forEach {
                                // Conversation key: for a friend message from someone else it is
                                // the type plus the sender, otherwise the type plus the recipient.
                                // For example, a friend message from 42 to me and my message to 42
                                // both give friend42, and a message of type group sent to 9 gives
                                // group9.
                                it.key = it.type + if(it.type == "friend" && it.from != App.uid) it.from else it.to
                                it.isVoicePlay = false
                                it.avatar = it.from_avatar
                                // A recalled message is turned into a notice with the fixed recall
                                // text, in both content_type and sub_type.
                                if (it.revoked_at > 0) {
                                    it.content = "此消息已撤回"
                                    it.content_type = "notice"
                                    it.sub_type = "notice"
                                }
                                // My own messages use from_name; other senders prefer
                                // from_name_ios when it is non-empty.
                                if (it.from == App.uid) {
                                    it.nickname = it.from_name
                                } else {
                                    it.nickname = if(!it.from_name_ios.isNullOrEmpty()) it.from_name_ios else it.from_name
                                }
                            }
                            // Inserts the whole batch in one insertMsgsTx call, using
                            // AppConfig.appContext rather than the activity.
                            DbDao.getOrCreate(AppConfig.appContext).insertMsgsTx(syncData.data)
                        }
                    }
                })
            }

            // 最近聊天/ 群聊
            val partnersJob = launch{
                OkClientHelper.getSync(activity, "retrieve/chat/partners", SyncRecentData::class.java, object : ObjectCallback {
                    override fun onError(error: Any?) {
                    }

                    override fun onSuccess(resp: Any?) {
                        val syncData = resp as SyncRecentData
                        if(syncData.code == 200) {
                            // Only partners not already in the local recent list are inserted,
                            // matched on type plus id; for example, a local friend5 row causes the
                            // server's friend partner 5 to be skipped. Existing rows are never
                            // overwritten here.
                            val localRecentIds = DbDao.getOrCreate(activity).getRecentIds()
                            val filter = if (localRecentIds != null && localRecentIds.isNotEmpty()) syncData.data.partners?.filter {
                                !localRecentIds.contains(it.type + it.id)
                            } else syncData.data.partners

                            if(!filter.isNullOrEmpty()) {
                                val dao = DbDao.getOrCreate(activity)
                                dao.insertRecents(ArrayList<RecentChatListTable>().apply {
                                    filter.forEach {
                                        // readMid starts at the partner's latest mid, and listId
                                        // follows the same type-plus-id key used by the filter
                                        // above.
                                        it.readMid = it.mid
                                        it.updateTime = it.timestamp.toLong()
                                        it.listId = it.type + it.id
                                        if (it.type == "friend") it.name = it.nickname
                                        add(it)
                                    }
                                })
                            }
                        }
                        // ChatMessage 11 is posted after any success response, even a non-200 one,
                        // but not on error.
                        EventBus.getDefault().post(ChatMessage(11, ""))
                    }
                })
            }

            // Waiting on both jobs holds back the toast and the dismiss until both sync launches
            // have returned.
            messagesJob.join()
            partnersJob.join()
            // The toast and the dialog dismiss need the main thread, hence the switch from the IO
            // coroutine.
            launch(Dispatchers.Main) {
                Toast.makeText(activity, "同步完成", Toast.LENGTH_SHORT).show()
                syncDialog?.dismiss()
            }
        }
    }
}
