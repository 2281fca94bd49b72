/*
 * Covers the first start. On the splash's privacy dialog, agreeing leads through the countdown to
 * MainActivity, while declining finishes the splash with nothing started. On the login screen,
 * empty fields are refused one at a time, and a good login stores the user id and a token in
 * prefs.
 */
package com.jalroLia.serveros.module

import android.app.Application
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import app.base.ViewIds
import app.util.PrefsUtil
import com.jalroLia.serveros.module.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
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
import stubs.server.AppServer
import java.time.Duration

/** The start jobs: privacy notice, splash into MainActivity, log in (the app talks to the server stand-in). */
class StartupTest : JobsBase() {
    /**
     * Reads a button from the dialog shown last, the privacy notice here; the `!!` fails the test
     * if no dialog is showing.
     */
    private fun privacyButton(id: Int) = ShadowDialog.getLatestDialog()!!.findViewById<TextView>(id)

    @Test fun agreeingToThePrivacyNoticeCountsDownIntoMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        privacyButton(ViewIds.tv_agree).performClick()
        // The countdown runs on the main looper, so 6000 ms of idling lets it finish before the
        // started intent is read.
        idle(6000)
        val next = shadowOf(app).nextStartedActivity
        assertNotNull(next)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test fun decliningThePrivacyNoticeClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        privacyButton(ViewIds.tv_disagree).performClick()
        idle(500)
        assertTrue(splash.isFinishing)
        // Declining finishes the splash without starting any other screen.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test fun loginRefusesEmptyFieldsAndStoresTheTokenOfAGoodLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val button = login.findViewById<android.view.View>(ViewIds.rlLogin)
        button.performClick()
        // The account is checked before the password, and each empty field stops the login with
        // its own toast.
        assertEquals("请输入手机号或账号", toastText())
        login.findViewById<EditText>(ViewIds.etAccount).setText("zhangwei")
        button.performClick()
        assertEquals("请输入密码", toastText())
        login.findViewById<EditText>(ViewIds.etPwd).setText("123456")
        button.performClick()
        // The login answer comes back asynchronously, so 4000 ms of idling passes before prefs are
        // read.
        idle(4000)
        assertEquals("10001", PrefsUtil.getString(app, "userId", ""))
        assertTrue(PrefsUtil.getString(app, "token", "")!!.isNotEmpty())
    }
}
