/*
 * Holds process-wide settings and flags in a singleton and starts app initialization.
 * initAppProcess looks for the running-process entry whose pid and name match this process and
 * package. On a match it stores the application context and, when App.uid is non-null, opens the
 * database through DbDao. It then always starts a background thread that sets up the web-view SDK,
 * push, crash reporting and analytics. currentApplication must be set, either by initAppProcess or
 * by the appContext setter, before either getter reads it, or lateinit throws. All other fields
 * are plain vars with no synchronization.
 */
package app.base.frag

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import app.push.PushHelper
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.HeaderBean
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object AppConfig {
    var maxConcurrent: Int = 4
    var sourceType: Int = 1

    lateinit var currentApplication: Context

    /** The application context, under the two names the callers read. */
    var appContext: Context
        /**
         * Without the JVM rename, this getter and getAppContext() below would compile to the same
         * JVM signature and clash.
         */
        @JvmName("appContext") get() = currentApplication
        set(value) { currentApplication = value }

    fun getAppContext(): Context = currentApplication

    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes.
     */
    var maxFileSize = 25 * 1024 * 1024
    var cdnHost = "http://cdn.score.example/"
    var cdnAsiaHost = "http://cdn-asia.score.example/"

    var apiHost: String = ""
    var appKey: String = ""
    var isPreloaded: Boolean = false


    var agreement: Boolean = false
    var isAgreed: Boolean = false
    @JvmStatic
    var isNotified: Boolean = false
    var isLogin: Boolean = false
    var isVip: Boolean = false
    var showAds: Boolean = true
    val headers: MutableList<HeaderBean> = mutableListOf()
    var tags: MutableList<String> = mutableListOf()


    fun initAppProcess(context: Context) {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = manager.runningAppProcesses
        // runningAppProcesses can be null; then no context is stored, but the SDK thread below
        // still starts.
        if (processes != null) {
            for (info in processes) {
                // Matches only the process whose name equals the package name. In any other
                // process of the app, currentApplication is not set here.
                if (info.pid == Process.myPid() && context.packageName == info.processName) {
                    currentApplication = context.applicationContext
                    if (App.uid != null) {
                        DbDao.getOrCreate(context.applicationContext)
                    }
                    break
                }
            }
        }
        // run is Kotlin's scope function, so start() launches a new thread; initThirdPartySdks
        // does not run on the caller's thread.
        Thread {
            initThirdPartySdks(context)
        }.run {
            start()
        }
    }

    fun initThirdPartySdks(context: Context) {
        // Lets the X5 core download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true)
        // Both init callbacks are empty, so the outcome of X5 initialization is ignored.
        QbSdk.initX5Environment(
            context.applicationContext,
            object : QbSdk.PreInitCallback {
                override fun onViewInitFinished(p0: Boolean) {

                }

                override fun onCoreInitFinished() {

                }
            })

        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(p0: Int) {

            }

            override fun onInstallFinish(p0: Int) {

            }

            override fun onDownloadProgress(p0: Int) {

            }
        })
        PushHelper.init(context.applicationContext)
        CrashReport.initCrashReport(context.applicationContext, "YOUR_BUGLY_APP_ID", false)
        UMConfigure.init(context.applicationContext, UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }
}
