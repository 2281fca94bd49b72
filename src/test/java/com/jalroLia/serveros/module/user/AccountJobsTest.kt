/*
 * Runs the login, register, reset-password, change-password, Me tab, nickname and logout screens
 * under Robolectric, asserting on toasts, prefs, the user cache and server state. Validation tests
 * fill one field at a time and tap submit after each. Each toast is therefore the first rule still
 * failing, in the screen's check order. A successful submit is checked by the posted request, by
 * the activity finishing or the next activity it starts, and by the stored change in server.state.
 */
package com.jalroLia.serveros.module.user

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.base.ViewIds
import app.util.CacheHelper
import app.util.PrefsUtil
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.TypeFragment
import com.jalroLia.serveros.module.login.LoginActivity
import com.jalroLia.serveros.module.login.LoginStatusCallActivity
import com.jalroLia.serveros.module.login.ResetPwdActivity
import com.jalroLia.serveros.module.login.SignActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.jalroLia.serveros.module.JobsBase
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

/** Account jobs and the Me tab jobs, against the server stand-in. */
class AccountJobsTest : JobsBase() {
    /** Clicks [button] and returns the toast it shows. */
    private fun Activity.tap(button: Int): String? {
        // The 100 idle lets the validation toast post before it is read.
        findViewById<View>(button).performClick(); idle(100); return toastText()
    }


    /** Logs in through LoginActivity, as the user does; the token comes from the stand-in's login_v3. */
    private fun logIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(ViewIds.etAccount, "zhangwei")
        login.type(ViewIds.etPwd, "123456")
        login.findViewById<View>(ViewIds.rlLogin).performClick()
        idle(4000)
        // Later tests rely on this session being uid 10001.
        assertEquals("10001", PrefsUtil.getString(app, "userId", ""))
    }

    /**
     * Reads while holding server.state's monitor, so the read does not interleave with other code
     * that synchronizes on it. first throws when the uid is absent.
     */
    private fun password(uid: String) = synchronized(server.state) { server.state.getJSONArray("users").map { it as com.alibaba.fastjson2.JSONObject }.first { it.getString("uid") == uid }.getString("password") }

    @Test fun aWrongPasswordIsRefused() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(ViewIds.etAccount, "zhangwei")
        login.type(ViewIds.etPwd, "654321")
        login.findViewById<View>(ViewIds.rlLogin).performClick()
        // Idles up to 4000 but stops as soon as a toast exists.
        idleUntil(4000) { toastText() != null }
        assertEquals("账号或密码错误", toastText())
        // The elvis operator treats a null and an empty userId alike.
        assertEquals("", PrefsUtil.getString(app, "userId", "") ?: "")
        assertTrue(!login.isFinishing)
    }

    private fun startedStatus(): Intent {
        // Each call takes the next queued intent off the shadow application. A null intent fails
        // at component!!.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginStatusCallActivity::class.java.name, next.component!!.className)
        return next
    }

    @Test fun registerChecksEachFieldThenCreatesTheAccount() {
        val sign = Robolectric.buildActivity(SignActivity::class.java).setup().get()
        idle(1000)
        // Checks run phone, password, nickname and code for emptiness, then phone format ("12345"
        // fails), then the agreement checkbox.
        assertEquals("请输入手机号", sign.tap(ViewIds.rlRegister))
        sign.type(ViewIds.etPhone, "12345")
        assertEquals("请输入密码", sign.tap(ViewIds.rlRegister))
        sign.type(ViewIds.etPwd, "abc123")
        assertEquals("请输入昵称", sign.tap(ViewIds.rlRegister))
        sign.type(ViewIds.etNickName, "小李")
        assertEquals("请输入验证码", sign.tap(ViewIds.rlRegister))
        sign.type(ViewIds.etVerifyCode, "8888")
        assertEquals("手机号错误", sign.tap(ViewIds.rlRegister))
        // The count is taken before the successful submit, so the new user must raise it by
        // exactly one.
        val users = server.state.getJSONArray("users").size
        sign.type(ViewIds.etPhone, "13912345678")
        assertEquals("请先阅读并同意用户协议", sign.tap(ViewIds.rlRegister))
        sign.findViewById<View>(ViewIds.ivCheck).performClick()
        sign.findViewById<View>(ViewIds.rlRegister).performClick()
        idle(3000)
        assertEquals(users + 1, server.state.getJSONArray("users").size)
        // Registration passes type 1 to LoginStatusCallActivity, while reset passes 2.
        assertEquals(1, startedStatus().getIntExtra("type", 0))
        assertTrue(sign.isFinishing)
        // The new user logs in as themselves, by their phone and password.
        login("13912345678", "abc123")
        // The new user is appended, so it sits at the old size as index.
        assertEquals(server.state.getJSONArray("users").getJSONObject(users).getString("uid"), PrefsUtil.getString(app, "userId", ""))
        assertEquals("小李", CacheHelper.getObject(app, "userCache", com.jalroLia.serveros.entity.user.ExtUserBean::class.java)?.nickname)
    }

    @Test fun resetPasswordChecksEachFieldThenResets() {
        val reset = Robolectric.buildActivity(ResetPwdActivity::class.java).setup().get()
        idle(1000)
        assertEquals("请先输入手机号", reset.tap(ViewIds.rlSubmit))
        // This phone is expected to belong to uid 10001, whose stored password is checked at the
        // end.
        reset.type(ViewIds.etPhone, "13800000001")
        assertEquals("请输入验证码", reset.tap(ViewIds.rlSubmit))
        reset.type(ViewIds.etVerifyCode, "8888")
        assertEquals("请输入密码", reset.tap(ViewIds.rlSubmit))
        reset.type(ViewIds.etPwd, "abcdef")
        assertEquals("请再次输入新密码", reset.tap(ViewIds.rlSubmit))
        reset.type(ViewIds.etConfirmPwd, "abcdeg")
        assertEquals("两次密码输入不一致", reset.tap(ViewIds.rlSubmit))
        // Five characters fail the 6-16 length rule, and "abc123" (six) passes.
        reset.type(ViewIds.etPwd, "abc12"); reset.type(ViewIds.etConfirmPwd, "abc12")
        assertEquals("密码长度为6-16位", reset.tap(ViewIds.rlSubmit))
        reset.type(ViewIds.etPwd, "abc123"); reset.type(ViewIds.etConfirmPwd, "abc123")
        reset.findViewById<View>(ViewIds.rlSubmit).performClick()
        idle(3000)
        assertTrue(posted("reset_password"))
        assertEquals(2, startedStatus().getIntExtra("type", 0))
        assertTrue(reset.isFinishing)
        assertEquals("abc123", password("10001"))
    }

    @Test fun changePasswordChecksTheFieldsThenLogsOut() {
        logIn()
        val modify = Robolectric.buildActivity(ModifyPwdActivity::class.java).setup().get()
        assertEquals("请输入旧密码", modify.tap(ViewIds.tvSubmit))
        modify.type(ViewIds.etOldPwd, "123456")
        assertEquals("请输入新密码", modify.tap(ViewIds.tvSubmit))
        modify.type(ViewIds.etNewPwdOne, "abc123")
        assertEquals("请再次输入密码", modify.tap(ViewIds.tvSubmit))
        modify.type(ViewIds.etNewPwdTwo, "abc124")
        modify.tap(ViewIds.tvSubmit)
        // A mismatch is shown in tvPwdMismatch rather than as a toast.
        assertEquals(View.VISIBLE, modify.findViewById<View>(ViewIds.tvPwdMismatch).visibility)
        modify.type(ViewIds.etNewPwdOne, "abc12"); modify.type(ViewIds.etNewPwdTwo, "abc12")
        assertEquals("密码长度为6-16位", modify.tap(ViewIds.tvSubmit))
        modify.type(ViewIds.etNewPwdOne, "abc123"); modify.type(ViewIds.etNewPwdTwo, "abc123")
        modify.findViewById<View>(ViewIds.tvSubmit).performClick()
        idle(3000)
        assertTrue(posted("change_password"))
        // The "x" default means a removed key would fail. The token must be stored as an empty
        // string.
        assertEquals("", PrefsUtil.getString(app, "token", "x"))
        assertEquals("", PrefsUtil.getString(app, "userId", "") ?: "")
        assertEquals("abc123", password("10001"))
    }

    @Test fun meTabShowsTheLoggedInUser() {
        logIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        main.switchToType(TypeFragment.User)
        idle(3000)
        assertEquals("张伟", main.findViewById<TextView>(ViewIds.tvNickname).text.toString())
        // The account line carries the "账号：" prefix before the login name.
        assertEquals("账号：zhangwei", main.findViewById<TextView>(ViewIds.tvAccount).text.toString())
    }

    @Test fun editNicknameRefusesEmptyAndSendsTheNewName() {
        logIn()
        val intent = Intent(app, EditNickName2Activity::class.java).putExtra("uid", "10001").putExtra("name", "张伟")
        val edit = Robolectric.buildActivity(EditNickName2Activity::class.java, intent).setup().get()
        // A whitespace-only name is refused.
        edit.type(ViewIds.etContent, "  ")
        assertEquals("昵称不能为空", edit.tap(ViewIds.tvSubmit))
        // The padded " 老张\n" must come back trimmed to 老张 in the result intent, on the Me tab and
        // in server state.
        edit.type(ViewIds.etContent, " 老张\n")
        edit.findViewById<View>(ViewIds.tvSubmit).performClick()
        idle(3000)
        assertTrue(posted("update_user"))
        assertTrue(edit.isFinishing)
        assertEquals("老张", shadowOf(edit).resultIntent.getStringExtra("content"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        main.switchToType(TypeFragment.User)
        idle(3000)
        assertEquals("老张", main.findViewById<TextView>(ViewIds.tvNickname).text.toString())
        // Reads the user at index 0, expected to be uid 10001.
        assertEquals("老张", synchronized(server.state) { server.state.getJSONArray("users").getJSONObject(0).getString("nickname") })
    }

    @Test fun logOutClearsTheToken() {
        logIn()
        val set = Robolectric.buildActivity(OtherSetActivity::class.java).setup().get()
        set.findViewById<View>(ViewIds.tvLogout).performClick()
        // Confirms through the latest dialog's btnAction. getLatestDialog()!! fails if no dialog
        // was shown.
        ShadowDialog.getLatestDialog()!!.findViewById<View>(ViewIds.btnAction).performClick()
        idle(3000)
        assertTrue(posted("login_out"))
        assertEquals("", PrefsUtil.getString(app, "token", "x"))
        // After logout the userCache entry must read back as null.
        assertEquals(null, CacheHelper.getObject(app, "userCache", com.jalroLia.serveros.entity.user.ExtUserBean::class.java))
    }
}
