/*
 * Runs once per process start: it restores cached VIP status and the signed-in user's id and
 * auto-lock time into shared static state, and lets saved preference values override the endpoints
 * in AppUrls. Only in the main process does it set AppConfig.appContext and apply a stored host
 * config on a background thread. Privacy-gated services start only once consent was recorded.
 * Notification channels, the foreground tracker and a crash-logging handler are set up on every
 * start, and other code reads the companion fields, AppConfig and AppUrls afterwards.
 */
package com.jalroLia.serveros.core

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import app.base.AppInfo
import app.base.callback.AppUrls
import app.base.frag.AppConfig
import app.util.AppForegroundTracker
import app.util.CacheHelper
import app.util.PrefsUtil
import com.jalroLia.serveros.entity.AppChatStatusData
import com.jalroLia.serveros.entity.ConfigUriBean
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.net.checkAndApplyConfig
import com.alibaba.fastjson2.JSON
import f.m.a.o
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class App : Application() {
    /**
     * Mutable process-wide values with no synchronization; within this class only uid and
     * autoLockTime are assigned, both in onCreate.
     */
    companion object {
        var uid: String? = null
        var sessionKey: String? = null
        var token: String? = null
        var deviceId: String? = null
        var privacyAccepted: Boolean = false
        var lastRoute: String? = null
        var retryCount = 0
        var autoLockTime: Long = 0
        var wsHost: String? = null
        var matchHost: String? = null
        var baseUrl:String ?= null
    }



    override fun onCreate() {
        super.onCreate()
        o.d(this)


        val appCache: AppChatStatusData.AppChatStatusBean? = CacheHelper.getObject(applicationContext, "app_cache_status", AppChatStatusData.AppChatStatusBean::class.java)
        if (appCache != null) {
            // Only a cached status of 0 sets VIP to true; with no cached entry AppConfig.isVip
            // keeps its prior value.
            AppConfig.isVip = appCache.status == 0
        }
        val user : BaseUserBean? = CacheHelper.getObject(
            applicationContext, "userCache", ExtUserBean::class.java)
        if(user!=null){
            uid = user.uid
            // The keys are per user: for uid "42" the flag key is "certEnable42" and, when it is
            // true, the time comes from "autoLockTime42"; otherwise autoLockTime is 0. With no
            // cached user, uid and autoLockTime keep their initial null and 0.
            autoLockTime = if (PrefsUtil.getBoolean(
                    applicationContext,
                    "certEnable" + App.uid,
                    false
                )
            ) {
                PrefsUtil.getLong(
                    applicationContext,
                    "autoLockTime" + App.uid, 0L
                )
            } else {
                0
            }
        }




        // Each stored override replaces one AppUrls field only when its key exists, so missing
        // keys keep the built-in defaults; the h5host key feeds AppUrls.authToken.
        val ystApi =  PrefsUtil.getString(this,"api_backconfig_pre",null)

        if (ystApi!= null){
            AppUrls.apiBaseUrl = ystApi
        }
        val ystWS = PrefsUtil.getString(this@App,"ws_backconfig_pre",null)
        if (ystWS!=null){
            AppUrls.wsUrl = ystWS
        }
        val ystWs = PrefsUtil.getString(this@App,"room_backconfig_pre",null)
        if (ystWs!=null){
            AppUrls.wsImUrl = ystWs
        }

        val ystWsMatch = PrefsUtil.getString(this@App,"match_backconfig_pre",null)
        if (ystWsMatch!=null){
            AppUrls.wsMatchUrl = ystWsMatch
        }

        val ystUrl = PrefsUtil.getString(this@App,"h5host_backconfig_pre",null)
        if (ystUrl!=null){
            AppUrls.authToken = ystUrl
        }


        // Matches this pid against a process named exactly like the package, so secondary
        // processes skip the block; a null process list also skips it.
        val processInfoList = (this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
        val info = processInfoList?.firstOrNull { it.pid == Process.myPid() && this.packageName == it.processName }
        if (info!=null){
            AppConfig.appContext = this
            val ystHost = PrefsUtil.getString(applicationContext,"host_looper_list",null)
            if (ystHost!= null){
                // Parsing and applying run on the IO dispatcher, and any exception, malformed JSON
                // included, is swallowed, so startup continues with the URLs already set above.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        checkAndApplyConfig(JSON.parseObject(ystHost, ConfigUriBean::class.java))
                    } catch (e: Exception) {
                    }
                }
            }
        }
        // Until privacy_status is true, nothing in this method calls initPrivacyServices.
        if (PrefsUtil.getBoolean(this, "privacy_status", false)) {
            initPrivacyServices()
        }
        createNotificationChannels()
        registerActivityLifecycleCallbacks(AppForegroundTracker.getInstance())
        // Process-wide handler: an uncaught exception is written to a log file, then passed to the
        // earlier handler (on a device the system's, which ends the process).
        runCatching {
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            // 设置全局异常捕获
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                runCatching {
                    // 采集应用信息
                    val appInfo = collectAppInfo()

                    // 保存崩溃日志
                    saveCrashLog(throwable, appInfo)
                }
                // Runs even when collecting or writing the log fails, since the inner runCatching
                // absorbs those errors.
                previousHandler?.uncaughtException(thread, throwable)
            }
        }

    }



    /**
     * Re-creating a group or channel with the same id on each launch updates it instead of adding
     * a duplicate; notifications must post to "high_system" to fall under this group.
     */
    fun createNotificationChannels() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val groupId = "MyGroupId"
        val groupName = "新消息通知"
        val group = NotificationChannelGroup(groupId, groupName)
        notificationManager.createNotificationChannelGroup(group)

        val channel = NotificationChannel("high_system", groupName, 4).apply {
            this.group = groupId
            enableLights(true)
            enableVibration(true)
        }
        notificationManager.createNotificationChannel(channel)
    }

    fun collectAppInfo(): Map<String, String> {

        return mapOf(
            "versionName" to "2.0.6",
            "versionCode" to AppInfo.versionCode.toString(),
            "androidVersion" to Build.VERSION.RELEASE,
            "deviceModel" to Build.MODEL
        )
    }

    fun saveCrashLog(throwable: Throwable, appInfo: Map<String, String>) {
        // The time has second resolution and doubles as the file name, so a second crash within
        // the same second overwrites the first report.
        val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        val stackTrace = Log.getStackTraceString(throwable)
        val logContent = """
            ===== Crash Report =====
            Time: $timestamp
            ${appInfo.entries.joinToString("\n") { "${it.key}: ${it.value}" }}
            Stack Trace:
            $stackTrace
        """.trimIndent()

        // Stored in a crash folder under the app-specific external files directory, named like
        // yyyy-MM-dd_HH:mm:ss.log once the space is replaced.
        val logFile = File(getExternalFilesDir(null), "crash/${timestamp.replace(" ", "_")}.log")
        logFile.parentFile?.mkdirs() // 确保目录存在
        logFile.writeText(logContent)
    }

    fun initPrivacyServices() {
        AppConfig.initAppProcess(this)
    }
}
