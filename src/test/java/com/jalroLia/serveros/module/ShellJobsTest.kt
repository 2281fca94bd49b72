/*
 * Drives the app shell end to end under Robolectric against the JobsBase test server. It covers
 * start routes from share intents and push payloads, the main screen's startup fetches, tab gating
 * while logged out, and the IM socket across background and connectivity changes. It also covers
 * crash logging, push alias and tags, version and site notices, API host failover, the network
 * check, QR scanning and desktop login. Each test builds screens, taps views, then waits on the
 * request log (server.log), server.state or prefs, usually through waitFor. A test relies on the
 * @Before and @After hooks having run around it, which reset the static foreground tracker and
 * detach every tracked screen from EventBus and the socket singleton.
 */
package com.jalroLia.serveros.module

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.jalroLia.serveros.module.windows.PCLoginConfirmAct
import com.jalroLia.zxing.activity.ScanActivity
import android.widget.TextView
import androidx.core.app.NotificationCompat
import app.dialog.UpdateDialog
import app.dialog.UpgradeDialog
import app.push.PushHelper
import com.mob.MobSDK
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushReceiver
import android.view.View
import app.base.callback.AppUrls
import app.base.frag.AppConfig
import app.util.PrefsUtil
import com.jalroLia.serveros.module.other.NativeCheckAct
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.chat.ForwardActivity
import com.jalroLia.serveros.module.login.LoginActivity
import com.jalroLia.serveros.module.match.MatchActivity
import androidx.fragment.app.FragmentActivity
import app.util.AppForegroundTracker
import org.greenrobot.eventbus.EventBus
import com.jalroLia.serveros.server.SocketThread
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lorletix.cytrituu.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** App shell jobs: start routes, tabs, push, update, host probing, network check, QR, PC login. */
class ShellJobsTest : JobsBase() {
    /** The tracker counts the screens of the whole JVM: this test's count starts from none shown. */
    @Before fun noScreensYet() {
        AppForegroundTracker.resumedCount = 0
        AppForegroundTracker.getInstance().startedCount = 0
        // The foreground flag starts true, as for a freshly launched app, so code that reads it
        // before any screen resumes treats the app as in front.
        AppForegroundTracker.isAppForeground = true
    }

    /** EventBus and the app's singletons outlive a test: the screens of this test stop hearing events, so the next test's don't share them. */
    @After fun leaveScreens() {
        // The stack is copied with toList before the walk, because the loop unregisters while the
        // stack is cleared just after. Fragments are unregistered alongside their activity, and
        // the isRegistered check limits unregister to objects actually subscribed.
        AppForegroundTracker.activityStack?.toList()?.forEach { a ->
            val fragments = (a as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            (fragments + a).forEach { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
        }
        AppForegroundTracker.activityStack?.clear()
        // Dropping the socket singleton's connection means socket tests count /ws/im opens
        // starting from their own connect, not one left from an earlier test.
        SocketThread.getInstance().disconnect()
    }

    /** Like idleUntil, bounded in real time: some fetches wait on background threads (delay, thread pools). */
    private fun waitFor(ms: Long, done: () -> Boolean) {
        // Each round checks done, idles 100 ms and sleeps 45 ms of real time. For example,
        // waitFor(5000) runs 5000 / 50 = 100 rounds, which is at most about 4.5 s real. It returns
        // at the first true and never fails by itself: the caller's assert after it decides.
        repeat((ms / 50).toInt()) { if (done()) return; idle(100); Thread.sleep(45) }
    }

    /** Logs in as JobsBase.login does, and lets the finished login screen go through pause, stop and destroy as on a phone. */
    private fun loginAndLeave() {
        // setup runs create, start and resume, so the login screen is resumed and its fields and
        // button can be used.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        login.get().type(R.id.etAccount, "zhangwei")
        login.get().type(R.id.etPwd, "123456")
        login.get().findViewById<View>(R.id.rlLogin).performClick()
        // The login answer arrives asynchronously; 4000 ms of idling gives it time to be stored
        // before the screen is torn down.
        idle(4000)
        // Taking the finished login screen down leaves the next screen as the only resumed one,
        // which the socket tests depend on when they background and restore MainActivity.
        login.pause().stop().destroy()
    }

    /**
     * Matches on the path before any query string. For example, "GET /v3/retrieve/favorite?uid=1"
     * cut at '?' ends with "/retrieve/favorite", so get("retrieve/favorite") is true, while a POST
     * to the same path is ignored.
     */
    private fun get(path: String) = server.log.any { it.startsWith("GET") && it.substringBefore('?').endsWith("/$path") }

    /**
     * With privacy already agreed, the splash's progress ring starts MainActivity at once. The
     * shared text rides along as the shareText extra, and Main turns it into a txt MsgBean passed
     * to ForwardActivity as data.
     */
    @Test fun sharingTextFromAnotherAppOpensForwardWithTheText() {
        login()
        PrefsUtil.putBoolean(app, "privacy_status", true)
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "看这场比赛")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, share).setup().get()
        splash.findViewById<View>(R.id.roundProgress).performClick()
        val toMain = started(MainActivity::class.java)!!
        assertEquals("看这场比赛", toMain.getStringExtra("shareText"))
        // The started intent is replayed as a real MainActivity, since only its creation reads
        // shareText and starts the forward screen.
        Robolectric.buildActivity(MainActivity::class.java, toMain).setup()
        idle(500)
        val forward = started(ForwardActivity::class.java)
        assertNotNull(forward)
        val msg = forward!!.getParcelableExtra<MsgBean>("data")!!
        assertEquals("看这场比赛", msg.content)
        assertEquals("txt", msg.content_type)
    }

    /**
     * A match push reaches Main as a JSON string in pushData, and Main routes it by copying
     * tournament_id and tournament_type into MatchActivity's id and type extras.
     */
    @Test fun aMatchPushOpensTheMatchDetail() {
        val payload = """{"tournament_id":"3001","tournament_type":"1"}"""
        open(MainActivity::class.java) { putExtra("pushData", payload) }
        val next = started(MatchActivity::class.java)
        assertEquals("3001", next!!.getStringExtra("id"))
        assertEquals("1", next.getStringExtra("type"))
    }

    @Test fun mainStartRefreshesAppAndAccountData() {
        login()
        open(MainActivity::class.java)
        // Only three of the requests are awaited; the assert loop below then checks all eleven. A
        // missing one fails with the whole request log in its message.
        waitFor(5000) { get("retrieve/favorite") && get("get_friend_list") && get("sls/credentials") }
        listOf("get_version", "get_clear_time", "config", "get_match_lists/99", "sls/credentials", "blacklist/lists",
            "get_user", "get_friend_list", "lists_group", "user/emo/list", "retrieve/favorite").forEach {
            assertTrue(it + server.log, get(it))
        }
        // The two limits land in prefs after the config answer is handled, which may come after
        // the requests above are logged. That is why the test waits on group_member_limit again.
        waitFor(2000) { PrefsUtil.getInt(app, "group_member_limit", 0) == 500 }
        assertEquals(500, PrefsUtil.getInt(app, "group_member_limit", 0))
        assertEquals(20, PrefsUtil.getInt(app, "forward_chat_count", 0))
    }

    /**
     * Logged out, the message tab only starts LoginActivity, while the live tab still switches to
     * LiveFrag. Its visibility is awaited because the fragment is shown asynchronously.
     */
    @Test fun loggedOutTheMessageTabOpensLogin() {
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tabMessage).performClick()
        assertNotNull(started(LoginActivity::class.java))
        idle(1000)
        main.findViewById<View>(R.id.tabLive).performClick()
        fun live() = main.supportFragmentManager.fragments.firstOrNull { it is com.jalroLia.serveros.module.live.LiveFrag }
        idleUntil(3000) { live()?.isVisible == true }
        assertTrue(live()!!.isVisible)
    }

    @Test fun goingToTheBackgroundClosesTheImSocketAndReturningReopensIt() {
        loginAndLeave()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Each IM socket handshake is a GET on /ws/im with a t query, so counting those lines
        // counts connection opens.
        fun opens() = server.log.count { it.startsWith("GET /ws/im?t=") }
        waitFor(5000) { opens() >= 1 }
        // Extra idling lets any pending reconnect land before the baseline is read, so only the
        // reopen caused by returning is counted.
        idle(1500)
        val before = opens()
        main.pause().stop()
        idle(500)
        main.restart().start().resume()
        waitFor(5000) { opens() > before }
        // Exactly one more open means returning to the foreground reconnected once and did not
        // leave a second socket.
        assertEquals(before + 1, opens())
    }

    @Test fun anUncaughtExceptionIsWrittenToACrashLog() {
        app.packageName
        // The process's default handler is called directly, as the runtime would on a crash. It
        // must write one file under the external "crash" directory holding the version name and
        // the exception line.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val logs = File(app.getExternalFilesDir(null), "crash").listFiles().orEmpty()
        assertEquals(1, logs.size)
        val text = logs[0].readText()
        assertTrue(text, text.contains("versionName: 2.0.6") && text.contains("IllegalStateException: boom"))
    }

    /**
     * The receiver records every alias callback, but only tag callbacks with operation 1. Push is
     * set up before Main opens and before login, so the registration and alias follow the login.
     */
    @Test fun pushRegistersTheDeviceWithAliasAndSyncsGroupTags() {
        val seen = ArrayList<String>()
        MobPush.addPushReceiver(object : MobPushReceiver() {
            override fun onAliasCallback(context: Context?, alias: String?, operation: Int, errorCode: Int) { seen += "alias $alias" }
            override fun onTagsCallback(context: Context?, tags: Array<out String>?, operation: Int, errorCode: Int) {
                if (operation == 1) seen += tags.orEmpty().map { "tag $it" }
            }
        })
        pushReady()
        open(MainActivity::class.java)
        login()
        assertTrue(server.log.toString(), posted("set_reg_id"))
        // The alias ends with _10001, the signed-in uid, and the tags name group 2001 but not
        // group 2002.
        assertTrue(seen.toString(), seen.any { it.startsWith("alias ") && it.endsWith("_10001") })
        waitFor(6000) { "tag mpush_dev_tag_2001" in seen }
        assertTrue(seen.toString() + server.log, "tag mpush_dev_tag_2001" in seen)
        assertTrue(seen.toString(), "tag mpush_dev_tag_2002" !in seen)
    }

    /** Push set up as App.onCreate does once the privacy notice was agreed; the SDK's statics outlive one test's app, so it gets this one. */
    private fun pushReady() {
        PrefsUtil.putBoolean(app, "privacy_status", true)
        PushHelper.init(app)
        MobSDK.init(app)
    }

    /**
     * Wraps a pushData JSON string in the extras of a push message, the shape the app reads from
     * notifications.
     */
    private fun notification(pushData: String) = MobPushNotifyMessage().apply { extrasMap = hashMapOf("pushData" to pushData) }

    @Test fun tappingANotificationOpensMainWithItsPayload() {
        pushReady()
        open(MainActivity::class.java)
        // Tapping a notification whose extras are plain keys must restart MainActivity with those
        // extras packed as a JSON object in pushData.
        MobPush.notifyOpened(MobPushNotifyMessage().apply { extrasMap = hashMapOf("tournament_id" to "3001", "tournament_type" to "1") })
        val next = started(MainActivity::class.java)
        val payload = JSONObject(next!!.getStringExtra("pushData")!!)
        assertEquals("3001", payload.getString("tournament_id"))
    }

    @Test fun aNotificationArrivingInTheForegroundClearsTheShownOnes() {
        pushReady()
        open(MainActivity::class.java)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A notification is posted on channel high_system first, so the test can see that a
        // foreground push removes it.
        nm.notify(7, NotificationCompat.Builder(app, "high_system").setSmallIcon(android.R.drawable.ic_dialog_info).setContentText("李娜: 你好").build())
        assertEquals(1, shadowOf(nm).allNotifications.size)
        // The count dropping from 1 to 0 shows that a push received while the app is in front
        // cancels the notifications already shown.
        MobPush.notifyReceived(notification("""{"mid":"9","from":"10002","to":"10001","type":"friend"}"""))
        assertEquals(0, shadowOf(nm).allNotifications.size)
    }

    @Test fun aNewerVersionIsOfferedDownloadedAndInstalled() {
        // Versions compare part by part as numbers: 2.0.10 is newer than the installed 2.0.6, and a
        // minimum of 2.0.10 forces the upgrade.
        synchronized(server.state) { server.state.getJSONObject("version").putAll(mapOf("ver" to "2.0.10", "force_ver" to "2.0.10")) }
        // Package installs are allowed up front, so the download can end with the ACTION_VIEW
        // install intent the test waits for.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        open(MainActivity::class.java)
        waitFor(3000) { ShadowDialog.getLatestDialog() is UpgradeDialog }
        val dialog = ShadowDialog.getLatestDialog() as UpgradeDialog
        assertEquals("V2.0.10", dialog.findViewById<TextView>(R.id.tvVersion).text.toString())
        // A forced upgrade hides the later button, and the progress area stays hidden until the
        // user confirms.
        assertFalse(dialog.findViewById<View>(R.id.btnLater).isShown)
        assertFalse(dialog.findViewById<View>(R.id.layoutProgress).isShown)
        dialog.findViewById<View>(R.id.btnOk).performClick()
        assertTrue(dialog.findViewById<View>(R.id.layoutProgress).isShown && !dialog.findViewById<View>(R.id.layoutActions).isShown)
        var install: Intent? = null
        // The download runs in real time, so up to 300 rounds are allowed. Polling
        // nextStartedActivity consumes each started intent, so intents that are not ACTION_VIEW
        // are dropped as they are read.
        waitFor(15000) { install = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }; install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        val apk = File(app.getExternalFilesDir("apk"), install!!.data!!.lastPathSegment!!)
        // The APK name carries the version with dots as underscores, gqj_2_0_10_ for 2.0.10, and
        // the file must not be empty.
        assertTrue(apk.path, apk.name.startsWith("gqj_2_0_10_") && apk.length() > 0)
    }

    @Test fun theFavouriteSitesNoticeShowsItsAddressesAndOpensThem() {
        synchronized(server.state) {
            // These settings make the sites notice show once, with the two addresses it lists.
            server.state.getJSONObject("favorite_sites").putAll(mapOf("show_dialog" to 1, "show_times" to 1, "notify_type" to 1,
                "latest_url" to "https://new.site.example", "permanent_url" to "https://forever.site.example"))
        }
        open(MainActivity::class.java)
        waitFor(3000) { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog() as UpdateDialog
        // The dialog shows each address without its scheme, but tapping the permanent one opens
        // the full URL with https.
        assertEquals("new.site.example", dialog.findViewById<TextView>(R.id.tvLatestUrl).text.toString())
        assertEquals("forever.site.example", dialog.findViewById<TextView>(R.id.tvPermanentUrl).text.toString())
        dialog.findViewById<View>(R.id.layoutPermanentUrl).performClick()
        assertEquals("https://forever.site.example", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test fun aDeadApiHostIsReplacedByTheWorkingOneOfTheServedConfig() {
        // The stale base points at a path of the working host that the server does not answer, so
        // requests to it fail. It is written both to prefs and to the live AppUrls, because the
        // app reads the base from both.
        val stale = server.host + "/gone/"
        PrefsUtil.putString(app, "api_backconfig_pre", stale)
        AppUrls.apiBaseUrl = stale
        open(MainActivity::class.java)
        // Recovery is proven when the saved base becomes the served apiBase. The served config
        // also fills host_looper_list with the room socket URL and records app_configs.json as the
        // config in use.
        waitFor(8000) { PrefsUtil.getString(app, "api_backconfig_pre", "") == server.apiBase }
        assertEquals(server.apiBase, AppUrls.apiBaseUrl)
        assertEquals(server.apiBase, PrefsUtil.getString(app, "api_backconfig_pre", ""))
        waitFor(3000) { PrefsUtil.getString(app, "host_looper_list", "")!!.isNotEmpty() }
        assertTrue(PrefsUtil.getString(app, "host_looper_list", "")!!.contains(server.wsRoomUrl))
        assertEquals("app_configs.json", PrefsUtil.getString(app, "current_config_name", ""))
    }

    @Test fun theNetworkCheckProbesEveryHostOfTheConfig() {
        val check = open(NativeCheckAct::class.java)
        val info = check.findViewById<TextView>(R.id.tvConfigInfo)
        // Waits until the report names the custom config and no longer holds any pending markers,
        // so every probe has finished.
        waitFor(10000) { info.text.contains("自定义配置") && !info.text.contains("检测中") && !info.text.contains("等待") }
        val text = info.text.toString()
        // Each expected line pairs an address from the served config with its result: HTTP 200 for
        // the config file, ✓ 200 for the API base and ✓ for both socket URLs.
        assertTrue(text, text.contains("自定义配置：" + server.host + "/config/app_configs.json\n  成功  HTTP 200"))
        assertTrue(text, text.contains(server.apiBase + "  ✓ 200"))
        assertTrue(text, text.contains(server.wsImUrl + "  ✓"))
        assertTrue(text, text.contains(server.wsMatchUrl + "  ✓"))
    }

    @Test fun comingBackOnlineReopensTheImSocket() {
        loginAndLeave()
        open(MainActivity::class.java)
        fun opens() = server.log.count { it.startsWith("GET /ws/im?t=") }
        waitFor(5000) { opens() >= 1 }
        idle(1500)
        val before = opens()
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The live network info is kept before it is cleared, so the same object can be restored
        // to simulate coming back online.
        val online = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // A null active network plus the connectivity broadcast simulates going offline; no new
        // socket open may follow.
        cm.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle(500)
        assertEquals(before, opens())
        cm.setActiveNetworkInfo(online)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor(5000) { opens() > before }
        // One broadcast with the network restored must reopen the socket exactly once.
        assertEquals(before + 1, opens())
    }

    /** What the camera's decoder hands over when it reads a code. */
    private fun scan(text: String): ScanActivity {
        // Camera permission is granted first so ScanActivity opens fully; the result is then fed
        // in as a QR_CODE Result.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        val scanner = open(ScanActivity::class.java)
        scanner.onScanResult(Result(text, null, null, BarcodeFormat.QR_CODE))
        idle(300)
        return scanner
    }

    @Test fun scanningADesktopLoginCodeOpensTheConfirmScreen() {
        // A code with the 178pclogin: prefix routes to PCLoginConfirmAct, with the part after the
        // colon as the code extra.
        scan("178pclogin:ab12cd")
        assertEquals("ab12cd", started(PCLoginConfirmAct::class.java)!!.getStringExtra("code"))
    }

    @Test fun confirmingADesktopLoginSendsTheConfirmation() {
        login()
        // The server is told that code ab12cd belongs to uid 10001, so the confirm screen's link
        // request succeeds.
        server.pcLogin("10001", "ab12cd")
        val confirm = open(PCLoginConfirmAct::class.java) { putExtra("code", "ab12cd") }
        // Opening the screen posts qr_login_link. Only after that answer is the confirm button
        // shown, which the next line checks.
        waitFor(6000) { posted("qr_login_link") }
        assertEquals(View.VISIBLE, confirm.findViewById<View>(R.id.tv_confirm_login).visibility)
        confirm.findViewById<View>(R.id.tv_confirm_login).performClick()
        waitFor(6000) { confirm.isFinishing }
        assertTrue(posted("qr_login_auth"))
        assertTrue(toastText() + server.log.takeLast(8), confirm.isFinishing)
        assertEquals("操作成功", toastText())   // the server's answer, in the app's language
        // Confirming with qr_login_auth closes the screen, toasts the server's message and leaves
        // no pending desktop codes on the server.
        assertTrue(synchronized(server.state) { server.state.getJSONObject("pc_codes").isEmpty() })
    }

    @Test fun theDesktopSessionScreenTogglesAutoLoginAndLogsTheDesktopOut() {
        login()
        // The desktop bar on the recent chats page is shown once the user data reports the desktop
        // online, and tapping it opens the session screen.
        val bar = recentPage(open(MainActivity::class.java)).findViewById<View>(R.id.tvPcLogin)
        waitFor(5000) { bar.visibility == View.VISIBLE }
        val session = tapInto(bar, PCLoginConfirmAct::class.java)
        assertEquals("桌面端示例应用已登录", session.findViewById<TextView>(R.id.tv_title).text.toString())
        val auto = session.findViewById<View>(R.id.iv_auto_login)
        assertTrue(!auto.isSelected)
        // Toggling auto login is sent to the server. The selected state flips only after the
        // answer, so it is awaited and then checked against pc_config.
        session.findViewById<View>(R.id.ll_auto_login).performClick()
        waitFor(3000) { auto.isSelected }
        assertTrue(auto.isSelected)
        assertEquals(1, server.state.getJSONObject("pc_config").getIntValue("auto_login"))
        // Logging out asks for confirmation. Its action marks the desktop offline on the server,
        // closes the screen and hides the bar on the main page.
        session.findViewById<View>(R.id.tv_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAction).performClick()
        waitFor(3000) { session.isFinishing }
        assertTrue(session.isFinishing)
        assertEquals(0, server.state.getJSONObject("pc_config").getIntValue("online"))
        idle(300)
        assertEquals(View.GONE, bar.visibility)
    }

    @Test fun theNetworkCheckReportIsUploadedAsADiagnosticLog() {
        login()
        open(MainActivity::class.java)
        // The main screen's sls/credentials fetch is awaited before the check opens. The check's
        // report is then expected among the logs the server received, typed nettools, with the uid
        // and the API base.
        waitFor(5000) { get("sls/credentials") }
        open(NativeCheckAct::class.java)
        fun logs() = synchronized(server.state) { server.state.getJSONArray("sls_logs")?.map { it as com.alibaba.fastjson2.JSONObject }.orEmpty() }
        waitFor(10000) { logs().any { it.getString("type") == "nettools" } }
        val log = logs().first { it.getString("type") == "nettools" }
        assertEquals("10001", log.getString("uid"))
        assertTrue(log.toString(), log.getString("currentHost").contains("host:" + server.apiBase))
        assertTrue(log.toString(), log.getString("content").contains(server.apiBase))
    }

    // ---- rules the jobs rest on

    @Test fun anUnknownCodeIsRefusedAndAnExpiredDesktopCodeOffersARescan() {
        // Text without a known prefix is refused with a toast and no screen. A code the server
        // does not hold ("old") shows the rescan and invalid views and hides confirm.
        scan("hello world")
        assertEquals("无效二维码", toastText())
        login()
        val confirm = open(PCLoginConfirmAct::class.java) { putExtra("code", "old") }
        waitFor(6000) { confirm.findViewById<View>(R.id.tv_rescan).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, confirm.findViewById<View>(R.id.tv_invalid_code).visibility)
        assertEquals(View.GONE, confirm.findViewById<View>(R.id.tv_confirm_login).visibility)
    }

    @Test fun aSharedFileOverTheServersSizeLimitIsRefused() {
        login()
        // A served limit of 0 bytes makes any file too large. The report file written below is 4
        // bytes.
        synchronized(server.state) { server.state.getJSONObject("config")["message_file_size"] = 0 }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // The new limit is awaited in the static AppConfig.maxFileSize before sharing, since
            // the share check reads it there.
            waitFor(5000) { AppConfig.maxFileSize == 0 }
            val file = File(app.getExternalFilesDir(null), "report.pdf").apply { writeText("%PDF") }
            // The file is shared through newIntent with sharePath and its type; the app must toast
            // the size notice and start no ForwardActivity.
            main.newIntent(Intent().putExtra("sharePath", file.path).putExtra("type", "application/pdf"))
            idle(300)
            assertEquals("文件大小超出限制", toastText())
            assertEquals(null, started(ForwardActivity::class.java))
        } finally {
            // AppConfig is static, so the limit is put back for later tests: 25 * 1024 * 1024 =
            // 26,214,400 bytes.
            AppConfig.maxFileSize = 25 * 1024 * 1024
        }
    }

    /** MediaStore.Images.Media.getBitmap as on a phone: the picture decoded (Robolectric's hands a blank stand-in). */
    @org.robolectric.annotation.Implements(android.provider.MediaStore.Images.Media::class)
    class Picture { companion object { @JvmStatic @org.robolectric.annotation.Implementation
        /**
         * Decodes the real bytes behind the URI through the content resolver, so a QR image picked
         * from the gallery can be read. The `!!` fails the test if the URI cannot be opened.
         */
        fun getBitmap(cr: android.content.ContentResolver, uri: android.net.Uri): android.graphics.Bitmap? = cr.openInputStream(uri)!!.use { android.graphics.BitmapFactory.decodeStream(it) } } }

    @Test @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) @org.robolectric.annotation.Config(shadows = [Picture::class])
    fun aQrCodePickedFromTheAlbumIsRead() {
        // The text is encoded into a 200 by 200 bit matrix, and each true cell is painted black
        // and every other cell white.
        val m = com.google.zxing.qrcode.QRCodeWriter().encode("group:2001", BarcodeFormat.QR_CODE, 200, 200)
        val qr = File(app.cacheDir, "qr.png").apply { outputStream().use { o -> android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
            .apply { for (x in 0 until 200) for (y in 0 until 200) setPixel(x, y, if (m[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE) }
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o) } }
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        // A resolve entry for ACTION_PICK on the image store gives the album button an activity to
        // start.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "gallery"; name = "Gallery" } })
        val scanner = open(ScanActivity::class.java)
        scanner.findViewById<View>(R.id.album_button).performClick()
        val pick = shadowOf(scanner).nextStartedActivityForResult
        // The pick result carries the PNG's file URI. The scanner decodes group:2001 and opens the
        // group details with gid 2001.
        shadowOf(scanner).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(qr)))
        assertEquals("2001", started(com.jalroLia.serveros.module.other.ScanGroupDetailsActivity::class.java)?.getStringExtra("gid"))
    }

    @Test fun aConfirmedDesktopLoginShowsTheDesktopBar() {
        // The desktop is marked offline before login, so the bar starts hidden and its appearance
        // can only come from the confirmation below.
        synchronized(server.state) { server.state.getJSONObject("pc_config")["online"] = 0 }
        login()
        val bar = recentPage(open(MainActivity::class.java)).findViewById<View>(R.id.tvPcLogin)
        waitFor(5000) { get("get_user") }
        idle(300)
        assertEquals(View.GONE, bar.visibility)
        server.pcLogin("10001", "ab12cd")
        val confirm = open(PCLoginConfirmAct::class.java) { putExtra("code", "ab12cd") }
        waitFor(6000) { posted("qr_login_link") }
        confirm.findViewById<View>(R.id.tv_confirm_login).performClick()
        waitFor(6000) { confirm.isFinishing }
        idle(300)
        // The bar turns visible on the already open main page, without a restart, once the desktop
        // login is confirmed.
        assertEquals(View.VISIBLE, bar.visibility)
    }

    @Test fun aConfirmedDesktopCodeDoesNotComeBackOnTheNextSync() {
        login()
        server.pcLogin("10001", "ab12cd")
        val confirm = open(PCLoginConfirmAct::class.java) { putExtra("code", "ab12cd") }
        waitFor(6000) { posted("qr_login_link") }
        confirm.findViewById<View>(R.id.tv_confirm_login).performClick()
        waitFor(6000) { confirm.isFinishing }
        // The log length before the new MainActivity marks where this start's requests begin, so
        // only its offline sync is considered.
        val before = server.log.size
        open(MainActivity::class.java)
        waitFor(8000) { server.log.drop(before).any { it.startsWith("GET /v3/get_off_line_msg") } }
        assertTrue(server.log.drop(before).any { it.startsWith("GET /v3/get_off_line_msg") })
        idle(500)
        // After the sync that follows the confirmation, no second PCLoginConfirmAct may be started
        // for the code already used.
        assertEquals(null, started(PCLoginConfirmAct::class.java))
    }
}
