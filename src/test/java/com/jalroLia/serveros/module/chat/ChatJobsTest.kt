package com.jalroLia.serveros.module.chat

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.TypeFragment
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import com.jalroLia.serveros.module.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lorletix.cytrituu.R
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
import stubs.server.AppServer
import java.time.Duration

/** Chat and contacts jobs (jobs.md 46, 50, 51, contacts, profile), logged in as the seed's 10001 (张伟). */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = [ChatJobsTest.PointedApplication::class])
class ChatJobsTest {
    @Implements(Application::class)
    class PointedApplication : ShadowApplication() {
        @field:RealObject lateinit var app: Application
        @Implementation protected fun onCreate() { server?.pointApp(app) }
        companion object { var server: AppServer? = null }
    }

    private val server = AppServer().start().also { PointedApplication.server = it }
    private val app: Application by lazy { RuntimeEnvironment.getApplication() }

    @After fun stop() = server.close()

    private fun idle(ms: Long) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    private fun idleUntil(ms: Long, done: () -> Boolean) {
        var left = ms
        while (left > 0 && !done()) { idle(100); left -= 100 }
    }

    /** Texts of a list's rows: the list is laid out first, as a shown screen would be. */
    private fun texts(v: View?): List<String> = when (v) {
        is RecyclerView -> {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            v.layout(0, 0, 1080, 4000)
            (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        }
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun login() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etAccount).setText("zhangwei")
        login.findViewById<EditText>(R.id.etPwd).setText("123456")
        login.findViewById<View>(R.id.rlLogin).performClick()
        idle(4000)
    }

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(3000) }

    private fun chat(uid: String, name: String) = Robolectric.buildActivity(P2PActivity::class.java,
        Intent(app, P2PActivity::class.java).putExtra("uid", uid).putExtra("name", name)).setup().get().also { idle(1000) }

    @Test fun contactsListShowsTheSeededFriends() {
        login()
        val main = main()
        main.switchFragment(TypeFragment.Chat)
        idleUntil(5000) { texts(main.findViewById(R.id.friendList)).any { it.contains("刘洋") } }
        val shown = texts(main.findViewById(R.id.friendList))
        assertTrue(shown.toString() + server.log.filter { it.contains("friend") }, shown.any { it.contains("娜娜") })
        assertTrue(shown.toString(), shown.any { it.contains("王芳") })
        assertTrue(shown.toString(), shown.any { it.contains("刘洋") })
        assertTrue(shown.toString(), shown.none { it.contains("陈静") })
    }

    @Test fun aFriendsProfileLoadsAndOffersToChat() {
        login()
        val details = Robolectric.buildActivity(UserDetailsActivity::class.java,
            Intent(app, UserDetailsActivity::class.java).putExtra("uid", "10002")).setup().get()
        idleUntil(4000) { details.findViewById<TextView>(R.id.tvNickname).text.toString() == "娜娜" }
        assertEquals("娜娜", details.findViewById<TextView>(R.id.tvNickname).text.toString())
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.tvSend).visibility)
        assertEquals(View.GONE, details.findViewById<View>(R.id.btnAction).visibility)
        details.findViewById<View>(R.id.tvSend).performClick()
        var next = shadowOf(app).nextStartedActivity
        while (next != null && next.component?.className != P2PActivity::class.java.name) next = shadowOf(app).nextStartedActivity
        assertEquals("10002", next!!.getStringExtra("uid"))
        assertEquals("娜娜", next.getStringExtra("name"))
    }
}
