package com.jalroLia.serveros.module

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.base.ViewIds
import app.util.PrefsUtil
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.server.SocketThread
import okhttp3.OkHttpClient
import com.jalroLia.serveros.module.chat.RecentContactFrag
import com.jalroLia.serveros.module.chat.TeamChatActivity
import com.jalroLia.serveros.module.chat.VoiceCallActivity
import com.jalroLia.serveros.module.contact.ContactListFrag
import com.jalroLia.serveros.module.login.LoginActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.LooperMode
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.lorletix.cytrituu.R
import stubs.server.AppServer
import java.time.Duration
import kotlinx.coroutines.cancel

/** What the job tests share: the server stand-in, the app pointed at it before App.onCreate, and the user's steps. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = [JobsBase.PointedApplication::class])
abstract class JobsBase {
    /** Writes the app's host settings before App.onCreate reads them, as they would be on a phone. */
    @Implements(Application::class)
    class PointedApplication : ShadowApplication() {
        @field:RealObject lateinit var app: Application
        @Implementation protected fun onCreate() { app.registerActivityLifecycleCallbacks(Created); server?.pointApp(app) }
        companion object { var server: AppServer? = null }
    }

    /** The activities of this test, so that their coroutines end with it, as they would with its process. */
    object Created : Application.ActivityLifecycleCallbacks {
        val activities = mutableListOf<Activity>()
        override fun onActivityCreated(a: Activity, state: Bundle?) { activities += a }
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {}
    }

    protected val server = AppServer().start().also { PointedApplication.server = it }
    protected val app: Application by lazy { RuntimeEnvironment.getApplication() }

    /**
     * The process outlives a test here: Robolectric empties the main looper between tests, and a main-thread delivery
     * EventBus had queued then is lost while its poster waits for it, so no later main-thread event would come.
     */
    @Before fun resetEventBus() {
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault())
        poster?.javaClass?.getDeclaredField("handlerActive")?.apply { isAccessible = true }?.setBoolean(poster, false)
        val queue = poster?.javaClass?.getDeclaredField("queue")?.apply { isAccessible = true }?.get(poster)
        val poll = queue?.javaClass?.getDeclaredMethod("poll")?.apply { isAccessible = true }
        while (poll?.invoke(queue) != null) Unit
        // FileProvider keeps the paths of the first app it served; each test's app has its own directories.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // A sync cut off by the end of an earlier test leaves the process-wide guard set, which a new process would not.
        (com.jalroLia.serveros.extension.ChatHistoryOperator::class.java.getDeclaredField("syncRunning").apply { isAccessible = true }
            .get(com.jalroLia.serveros.extension.ChatHistoryOperator) as java.util.concurrent.atomic.AtomicBoolean).set(false)
    }

    /** The app's IM socket is closed first, so the stand-in can stop cleanly; this test's screens leave the bus. */
    @After fun stopServer() {
        // A screen's delayed call (MainPresenter's favourites fetch) would reach the next test's server without its
        // login, and the 401 would log that test out.
        Created.activities.filterIsInstance<FragmentActivity>().forEach { a ->
            a.lifecycleScope.cancel(); a.supportFragmentManager.fragments.forEach { it.lifecycleScope.cancel() } }
        Created.activities.clear()
        // Requests still in flight answer now, while this test's screens are alive, not into the next test.
        val end = System.currentTimeMillis() + 3000
        runCatching {
            while (requestsInFlight() > 0 && System.currentTimeMillis() < end) { idle(100); Thread.sleep(20) }
            idle(200)
        }
        // Calls to this test's server that never ended would hold the clients' per-host slots in the next test.
        runCatching { OkClientHelper.getDownloadClient().dispatcher.cancelAll() }
        runCatching { SocketThread.getData().onDestroy() }
        // The call screen of this test is gone with its app; a next test's chat is not in a call.
        VoiceCallActivity.instance = null
        // The next test's app is a new process: the crash handler it finds is the system's, not this app's.
        Thread.setDefaultUncaughtExceptionHandler(null)
        idle(200)
        server.close()
        val bus = EventBus.getDefault()
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
        subscribers.keys.toList().filter { it !is SocketThread }.forEach { bus.unregister(it) }
    }

    private fun requestsInFlight(): Int {
        val client = OkClientHelper::class.java.getDeclaredField("mClient\$delegate").apply { isAccessible = true }.get(OkClientHelper) as Lazy<*>
        return if (client.isInitialized()) (client.value as OkHttpClient).dispatcher.runningCallsCount() else 0
    }

    /** Lets the main looper run for [ms], giving the network threads time between steps. */
    protected fun idle(ms: Long) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    /** Runs the main looper about as fast as real time until [done] or [ms] real milliseconds have passed. */
    protected fun idleUntil(ms: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    protected fun toastText() =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(ViewIds.tv_toast)?.text?.toString()

    protected fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    protected fun posted(path: String) = server.log.any { it.startsWith("POST") && it.substringBefore('?').endsWith("/$path") }

    /** Texts of a view tree; a list is laid out first, as a shown screen would be. */
    protected fun texts(v: View?): List<String> = when (v) {
        is RecyclerView -> {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            v.layout(0, 0, 1080, 4000)
            (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        }
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Logs in through LoginActivity as the seed's 10001 (张伟), as the user does. */
    protected fun login(account: String = "zhangwei", pwd: String = "123456") {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.etAccount, account)
        login.type(R.id.etPwd, pwd)
        login.findViewById<View>(R.id.rlLogin).performClick()
        idleUntil(8000) { !PrefsUtil.getString(app, "userId", "").isNullOrEmpty() }
        idle(4000)
    }

    protected fun <T : Activity> open(cls: Class<T>, intent: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(cls, Intent(app, cls).apply(intent)).setup().get().also { idle(1000) }

    /** Long-presses the bubble of [text] in the chat list and taps [title] in the bubble's pop menu. */
    protected fun bubbleMenuPick(list: RecyclerView, text: String, title: String) {
        texts(list)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { v -> texts(v).any { it == text } }
        row.findViewById<View>(R.id.bubble_container).findViewById<View>(R.id.tvContent).performLongClick()
        val pop = shadowOf(app).latestPopupWindow.contentView
        texts(pop.findViewById<RecyclerView>(R.id.recycler_pop))
        val pops = pop.findViewById<RecyclerView>(R.id.recycler_pop)
        (0 until pops.childCount).map { pops.getChildAt(it) }.first { v -> texts(v).any { it == title } }.performClick()
    }

    /** The recent chats page, as the Message tab opens it. */
    protected fun recentPage(main: MainActivity): View {
        main.findViewById<View>(R.id.tabMessage).performClick()
        idle(500)
        return main.supportFragmentManager.fragments.first { it.javaClass == RecentContactFrag::class.java }.requireView()
    }

    /** The contacts page, through the recent chats page's contacts entry. */
    protected fun contactsPage(main: MainActivity): View {
        recentPage(main).findViewById<View>(R.id.tvContacts).performClick()
        idle(500)
        return main.supportFragmentManager.fragments.first { it is ContactListFrag }.requireView()
    }

    /** Taps [v] (and then the view [item] of the dialog it shows, if given) and builds the screen of [cls] it started. */
    protected fun <T : Activity> tapInto(v: View, cls: Class<T>, item: Int? = null): T {
        v.performClick()
        item?.let { ShadowDialog.getLatestDialog().findViewById<View>(it).performClick() }
        return open(cls) { putExtras(started(cls)!!) }
    }

    /** As the owner of group 2001 (英超球迷群), picks [title] in its chat's settings menu: the screen it started. */
    protected fun <T : Activity> groupSetting(title: String, cls: Class<T>): T {
        val chat = open(TeamChatActivity::class.java) { putExtra("gid", "2001"); putExtra("name", "英超球迷群") }
        idleUntil(3000) { chat.getRoleOf() == 1 }
        chat.findViewById<View>(R.id.ivSetting).performClick()
        val picker = ShadowDialog.getLatestDialog().findViewById<NumberPicker>(R.id.pickerView)
        picker.value = picker.displayedValues.indexOf(title)
        return tapInto(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk), cls)
    }

    /** The next started activity of [cls], skipping others. */
    protected fun started(cls: Class<*>): Intent? {
        var next = shadowOf(app).nextStartedActivity
        while (next != null && next.component?.className != cls.name) next = shadowOf(app).nextStartedActivity
        return next
    }
}
