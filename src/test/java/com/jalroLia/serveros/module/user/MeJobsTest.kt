/*
 * Drives the account screens and the Me tab end to end under Robolectric, against the server
 * object inherited from JobsBase, whose request log and JSON state each test checks after acting
 * on the UI. Most tests first log in through logIn, which waits until the login answer has stored
 * userId 10001 in the prefs. They then open an activity, click views and wait with waitFor,
 * because network and IO work runs on real threads. Each test asserts three kinds of result: the
 * toast text, prefs and the cached user, and what the server recorded. closeSocket runs after
 * every test so the server can shut down without an open IM connection.
 */
package com.jalroLia.serveros.module.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.util.CacheHelper
import app.util.PrefsUtil
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.dialog.DialogCaptchaVerifyFrag
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.module.JobsBase
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.TypeFragment
import com.jalroLia.serveros.module.login.LoginActivity
import com.jalroLia.serveros.module.login.LoginStatusCallActivity
import com.jalroLia.serveros.module.other.PrivacyWebAct
import com.jalroLia.serveros.module.user.collection.CollectionDetailsActivity
import com.jalroLia.serveros.module.user.collection.EditCollectionTxtActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import app.base.core.dialog.AvatarMenuDialog
import app.common.base.dialog.FloatModelDialog
import app.dialog.MessageDialog2
import app.dialog.CountdownDialog
import app.dialog.MenuDialog
import app.dialog.PhoneDialog
import app.dialog.UpgradeDialog
import app.shared.core.dialog.DayOptionDialog
import org.lorletix.cytrituu.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Account screens and the Me tab, against the server stand-in. */
class MeJobsTest : JobsBase() {
    /**
     * Builds the activity from an intent another screen started, usually taken from started().
     * setClass rewrites the intent's component to cls. The !! throws if no start was recorded,
     * which fails the test at that point. setup() runs the activity up to resumed, and idle(1000)
     * then lets its first requests settle.
     */
    private fun <T : Activity> openWith(cls: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(cls, intent!!.setClass(app, cls)).setup().get().also { idle(1000) }

    /** Idles until [done] or [ms] of real time passed: the network and IO threads run on the clock, not the looper's. */
    private fun waitFor(ms: Long, done: () -> Boolean) {
        // The condition is checked before each idle, so a condition that already holds returns at
        // once. On timeout the method returns quietly, and the assertion that follows reports the
        // failure.
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) idle(100)
    }

    /** The app's IM socket is closed first, so the stand-in can stop without waiting for it. */
    @org.junit.After fun closeSocket() { runCatching { com.jalroLia.serveros.server.SocketThread.getData().onDestroy() }; idle(200) }

    /** The latest toast's text, whichever of the app's toast layouts (or a plain toast) shows it. */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.let { v ->
        (v.findViewById<TextView>(R.id.tv_toast) ?: v.findViewById(R.id.toastText) ?: v.findViewById(R.id.tvToast))?.text?.toString()
    } ?: ShadowToast.getTextOfLatestToast()

    /** Clicks [id] and returns the toast it shows. */
    private fun Activity.tap(id: Int): String? { findViewById<View>(id).performClick(); idle(200); return toast() }

    /** A view of the latest shown dialog of [cls]. */
    private fun dialogView(cls: Class<*>, id: Int): View = ShadowDialog.getShownDialogs().last { cls.isInstance(it) }.findViewById(id)

    /** Logs in as the seed's 张伟 and waits until the login answer is stored. */
    private fun logIn() { login(); waitFor(5000) { PrefsUtil.getString(app, "userId", "") == "10001" } }

    /**
     * The user object cached under userCache; deleteTheAccount expects it to be null once the
     * account is gone.
     */
    private fun me() = CacheHelper.getObject(app, "userCache", ExtUserBean::class.java)

    /**
     * The agreement link only records a start on the login screen, so the page is built separately
     * from that intent. Its back icon must finish it.
     */
    @Test fun loginLinksOpenTheAgreementPage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvUserAgreement).performClick()
        val page = openWith(PrivacyWebAct::class.java, started(PrivacyWebAct::class.java))
        assertEquals("用户协议", page.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("https://legal.example/user_agreement.html", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        page.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(page.isFinishing)
    }

    /**
     * The is_first_login10001 flag starts unset, which reads as true through the default, so the
     * history dialog appears after this login. Choosing the 30-day row must request day=30, store
     * the friend's chat in the recent list and turn the flag off.
     */
    @Test fun firstLoginOffersDaysOfHistoryAndSyncsThem() {
        val main = open(MainActivity::class.java)
        logIn()
        waitFor(3000) { ShadowDialog.getShownDialogs().any { it is DayOptionDialog } }
        val dialog = ShadowDialog.getShownDialogs().last { it is DayOptionDialog }
        val rows = dialog.findViewById<ViewGroup>(R.id.contentLayout)
        assertEquals(listOf("最近3天", "最近7天", "最近30天"), texts(rows))
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it as TextView).text == "最近30天" }.performClick()
        waitFor(5000) { ShadowToast.getTextOfLatestToast() == "同步完成" }
        assertEquals("同步完成", ShadowToast.getTextOfLatestToast())
        assertTrue(server.log.any { it.contains("retrieve/chat/message?day=30") })
        assertTrue(DbDao.getInstance(main).getRecentIds().orEmpty().contains("friend10002"))
        assertFalse(PrefsUtil.getBoolean(app, "is_first_login10001", true))
    }

    /**
     * With captcha_verify_type set to image, asking for an SMS code first opens the image-captcha
     * dialog, found by its fragment tag. The dialog loads its picture from get_captcha.
     */
    @Test fun imageCaptchaGivesTheTicketThatSendsTheSms() {
        server.state["captcha_verify_type"] = "image"
        logIn()
        val bind = open(ModifyBindPhoneAct::class.java) { putExtra("phone", "13800000001") }
        bind.type(R.id.etNewPhone, "13911112222")
        bind.findViewById<View>(R.id.tvGetCode).performClick()
        idle(200)
        val captcha = (bind as FragmentActivity).supportFragmentManager.findFragmentByTag("DialogVerifyCode") as DialogCaptchaVerifyFrag
        val view = captcha.requireView()
        waitFor(3000) { view.findViewById<ImageView>(R.id.ivVerifyImg).drawable != null }
        assertTrue(server.log.any { it.startsWith("GET /v3/get_captcha") })
        assertNotNull(view.findViewById<ImageView>(R.id.ivVerifyImg).drawable)
        view.findViewById<View>(R.id.tvConfirm).performClick()
        // An empty captcha is refused in the app, before any request is made.
        assertEquals("请输入图形验证码", toast())
        // A code other than the image's is refused, and no SMS goes.
        view.findViewById<TextView>(R.id.etVerifyImg).text = "zz99"
        view.findViewById<View>(R.id.tvConfirm).performClick()
        // The wrong code still posts captcha_ticket; the test waits for both that post and the
        // error toast before checking that the dialog stays open.
        waitFor(5000) { posted("captcha_ticket") && toast() == "图形验证码错误" }
        assertEquals("图形验证码错误", toast())
        assertTrue(captcha.isAdded)
        assertFalse(posted("send_sms3"))
        // With the accepted code the ticket is granted, send_sms3 follows and the dialog removes
        // itself, which the wait watches through isAdded.
        view.findViewById<TextView>(R.id.etVerifyImg).text = "ab12"
        view.findViewById<View>(R.id.tvConfirm).performClick()
        waitFor(5000) { !captcha.isAdded }
        assertTrue(posted("captcha_ticket"))
        assertTrue(posted("send_sms3"))
        assertFalse(captcha.isAdded)
    }

    /**
     * The type extra picks the message: 2 gives the reset-password text, and no extra gives the
     * registration text. rlComplete closes the page.
     */
    @Test fun outcomePageNamesTheResultAndCloses() {
        val page = open(LoginStatusCallActivity::class.java) { putExtra("type", 2) }
        assertEquals("重置密码成功", page.findViewById<TextView>(R.id.tvStatus).text.toString())
        page.findViewById<View>(R.id.rlComplete).performClick()
        assertTrue(page.isFinishing)
        val reg = open(LoginStatusCallActivity::class.java)
        assertEquals("恭喜你,注册成功", reg.findViewById<TextView>(R.id.tvStatus).text.toString())
    }

    /**
     * The number is shown masked, keeping the first three and the last four digits: 13800000001
     * becomes 138****0001. Code 8888 is accepted by the server. The PhoneDialog confirm sends the
     * change.
     */
    @Test fun changeTheBoundPhone() {
        logIn()
        val safe = open(AccountSafeActivity::class.java)
        assertTrue(texts(safe.findViewById(R.id.v_bind_phone)).contains("138****0001"))
        safe.findViewById<View>(R.id.v_bind_phone).performClick()
        val bind = openWith(ModifyBindPhoneAct::class.java, started(ModifyBindPhoneAct::class.java))
        assertEquals("当前绑定手机号：138****0001", bind.findViewById<TextView>(R.id.tvCurrentPhone).text.toString())
        bind.type(R.id.etNewPhone, "13911112222")
        bind.findViewById<View>(R.id.tvGetCode).performClick()
        waitFor(3000) { toast() == "获取成功" }
        bind.type(R.id.etCode, "8888")
        bind.findViewById<View>(R.id.tvSubmit).performClick()
        dialogView(PhoneDialog::class.java, R.id.btnConfirm).performClick()
        waitFor(5000) { bind.isFinishing }
        assertTrue(bind.isFinishing)
        // After the change, the new number must appear in three places: the cacheAccount pref, the
        // success page started by the bind screen, and the cached user.
        assertEquals("13911112222", PrefsUtil.getString(app, "cacheAccount", ""))
        val done = openWith(ModifyPhoneNumSuccess::class.java, started(ModifyPhoneNumSuccess::class.java))
        assertEquals("13911112222", done.findViewById<TextView>(R.id.tvPhone).text.toString())
        assertEquals("13911112222", me().phone)
        // The account screen that was already open shows the new masked number after idling,
        // without being rebuilt.
        idle(200)
        assertTrue(texts(safe.findViewById(R.id.v_bind_phone)).contains("139****2222"))
    }

    /**
     * The submit checks run in a fixed order, and each step fills in only the field that the
     * previous toast asked for: code, new password, repeated password, then a match (shown by
     * tvPwdNotMatch, not a toast), then length.
     */
    @Test fun forgotPasswordWhileLoggedInResetsAndLogsOut() {
        logIn()
        val forget = open(ForgetPwdActivity::class.java) { putExtra("phone", "13800000001") }
        assertEquals("请输入验证码", forget.tap(R.id.tvSubmit))
        forget.findViewById<View>(R.id.tvGetCode).performClick()
        waitFor(3000) { toast() == "获取成功" }
        forget.type(R.id.etCode, "8888")
        assertEquals("请输入新密码", forget.tap(R.id.tvSubmit))
        forget.type(R.id.etNewPwdOne, "abc123")
        assertEquals("请再次输入新密码", forget.tap(R.id.tvSubmit))
        forget.type(R.id.etNewPwdTwo, "abc124")
        forget.tap(R.id.tvSubmit)
        assertEquals(View.VISIBLE, forget.findViewById<View>(R.id.tvPwdNotMatch).visibility)
        forget.type(R.id.etNewPwdOne, "abc12"); forget.type(R.id.etNewPwdTwo, "abc12")
        // abc12 has 5 characters, one below the 6-16 range, so it is refused even though both
        // fields match.
        assertEquals("密码长度为6-16位", forget.tap(R.id.tvSubmit))
        forget.type(R.id.etNewPwdOne, "abc123"); forget.type(R.id.etNewPwdTwo, "abc123")
        forget.findViewById<View>(R.id.tvSubmit).performClick()
        // The default x makes the wait end only when the token is stored as an empty string, not
        // when the key is missing. A successful reset logs the user out.
        waitFor(5000) { PrefsUtil.getString(app, "token", "x") == "" }
        assertEquals("", PrefsUtil.getString(app, "token", "x"))
        dialogView(CountdownDialog::class.java, R.id.tvOk).performClick()
        // The countdown dialog's OK restarts MainActivity with pushData set to relogin.
        assertEquals("relogin", started(MainActivity::class.java)!!.getStringExtra("pushData"))
    }

    /**
     * Registering a resolver for ACTION_PICK gives the package manager a gallery that answers the
     * album option. The gallery's and the cropper's results are then handed back by hand through
     * receiveResult.
     */
    @Test fun aNewAvatarFromTheAlbumIsCroppedUploadedAndSaved() {
        logIn()
        val pick = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        shadowOf(app.packageManager).addResolveInfoForIntent(pick, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "gallery"; name = "Gallery" } })
        val info = open(UserInfoActivity::class.java)
        info.findViewById<View>(R.id.avatarLayout).performClick()
        dialogView(AvatarMenuDialog::class.java, R.id.albumOption).performClick()
        val gallery = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        val photo = java.io.File(app.cacheDir, "me.png").apply { writeBytes(stubs.server.AppServer.PNG) }
        // The photo's Uri comes from the app's FileProvider authority, which is the kind of
        // content Uri a gallery returns.
        val uri = androidx.core.content.FileProvider.getUriForFile(app, "org.lorletix.cytrituu.fileprovider", photo)
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(uri))
        val crop = shadowOf(info).nextStartedActivityForResult
        assertEquals(CropActivity::class.java.name, crop.intent.component?.className)
        // The crop result echoes the path the app sent in its path extra. The upload must then
        // store a file under user_avatar/ and post update_user.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("result", crop.intent.getStringExtra("path")))
        waitFor(8000) { posted("update_user") }
        assertTrue(server.log.toString(), server.files.keys.any { it.startsWith("user_avatar/") })
        assertTrue(posted("update_user"))
    }

    /**
     * Confirming the cancel-account item must leave four results: a logout_timestamp on the first
     * user in the server state, an empty token, no cached user and a finished screen.
     */
    @Test fun deleteTheAccount() {
        logIn()
        val info = open(UserInfoActivity::class.java)
        idle(1000)
        info.findViewById<View>(R.id.cancelAccountItem).performClick()
        dialogView(MessageDialog2::class.java, R.id.btnAction).performClick()
        waitFor(5000) { PrefsUtil.getString(app, "token", "x") == "" }
        assertTrue(server.state.getJSONArray("users").getJSONObject(0).containsKey("logout_timestamp"))
        assertEquals("", PrefsUtil.getString(app, "token", "x"))
        assertEquals(null, me())
        assertTrue(info.isFinishing)
    }

    /**
     * The QR screen shows the account and nickname from the cached user. It fetches the picture
     * from /files/qr_10001 after posting get_qrcode.
     */
    @Test fun myQrCode() {
        logIn()
        val qr = open(UserQrCodeActivity::class.java) { putExtra("uid", "10001") }
        assertEquals("账号：zhangwei", qr.findViewById<TextView>(R.id.tvAccount).text.toString())
        assertEquals("张伟", qr.findViewById<TextView>(R.id.nickName).text.toString())
        waitFor(3000) { server.log.any { it.startsWith("GET /files/qr_10001") } }
        assertTrue(posted("get_qrcode"))
        // Storage permission is granted and the Downloads folder created first, so the download
        // can write qr_10001.png there.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val downloads = java.io.File(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        qr.findViewById<View>(R.id.llDownload).performClick()
        waitFor(8000) { toast() == "已保存至下载列表" }
        assertEquals("已保存至下载列表", toast())
        assertTrue(java.io.File(downloads, "qr_10001.png").length() > 0)
    }

    @Test fun levelAndPoints() {
        logIn()
        val level = open(UserLevelDetailAct::class.java)
        // Going by the text, 120 points plus the 80 still needed gives a next level at 200.
        waitFor(3000) { level.findViewById<TextView>(R.id.tvPoints).text.contains("120") }
        assertEquals("当前120积分，距离下一级还需80积分", level.findViewById<TextView>(R.id.tvPoints).text.toString())
        // A task counts as done when its state image was built from levelTaskChecked, which
        // Robolectric's drawable shadow records.
        fun checked(id: Int) = shadowOf(level.findViewById<View>(id).findViewById<ImageView>(R.id.stateImage).drawable).createdFromResId == R.drawable.levelTaskChecked
        assertTrue(checked(R.id.taskLogin))
        assertFalse(checked(R.id.taskLive))
        assertTrue(checked(R.id.taskLiveChat))
        assertFalse(checked(R.id.task7DayChat))
    }

    /**
     * The toggles store per-user prefs, keyed with the user id suffix 10001.
     */
    @Test fun settingsTogglesAndClearAllChat() {
        logIn()
        val set = open(OtherSetActivity::class.java)
        assertFalse(set.findViewById<View>(R.id.tvConfigInfo).isShown)
        set.findViewById<View>(R.id.toggleEnterSend).performClick()
        assertTrue(PrefsUtil.getBoolean(app, "enterSendMsg10001", false))
        set.findViewById<View>(R.id.toggleModelEar).performClick()
        assertTrue(PrefsUtil.getBoolean(app, "modelEar10001", false))
        set.findViewById<View>(R.id.itemFloatModel).performClick()
        dialogView(FloatModelDialog::class.java, R.id.btnPictureInPicture).performClick()
        // float_model reads 1 by default and becomes 2 after the picture-in-picture choice.
        assertEquals(2, PrefsUtil.getInt(app, "float_model", 1))
        set.findViewById<View>(R.id.itemClearChat).performClick()
        dialogView(MessageDialog2::class.java, R.id.btnAction).performClick()
        // Clearing chat must remove from the server's messages every message sent to or from
        // 10001. The wait watches the incoming side, and the assertion then checks both sides.
        waitFor(5000) { server.state.getJSONArray("messages").none { (it as com.alibaba.fastjson2.JSONObject).getString("to") == "10001" } }
        assertTrue(posted("clear_msg"))
        val left = server.state.getJSONArray("messages").map { it as com.alibaba.fastjson2.JSONObject }
        assertTrue(left.none { it.getString("from") == "10001" || it.getString("to") == "10001" })
        set.findViewById<View>(R.id.itemLineConfig).performClick()
        // The line-config item reports its end with a toast.
        waitFor(8000) { toast() == "线路调整完成" }
        assertEquals("线路调整完成", toast())
    }

    /** Logs in and lets the main screen sync the favourites, as after a start. */
    private fun favouritesSynced(): CollectionActivity {
        // Opening MainActivity after login starts the favourites sync. The wait ends once the
        // local database returns any favourite from an unfiltered search.
        logIn()
        open(MainActivity::class.java)
        waitFor(5000) { DbDao.getInstance(app).searchCollections("", "", 0, null).orEmpty().isNotEmpty() }
        return open(CollectionActivity::class.java)
    }

    @Test fun favouritesListShowsTheSyncedItems() {
        val list = favouritesSynced()
        assertTrue(texts(list.findViewById(R.id.recyclerView)).contains("今晚看曼联吗？"))
    }

    /**
     * A favourite is opened from the list, edited and saved, then deleted. Both the local database
     * and the server's favorites must follow each change.
     */
    @Test fun editThenDeleteAFavourite() {
        val list = favouritesSynced()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        texts(rv)
        rv.getChildAt(0).performClick()
        val details = openWith(CollectionDetailsActivity::class.java, started(CollectionDetailsActivity::class.java))
        assertEquals("今晚看曼联吗？", details.findViewById<TextView>(R.id.tvContent).text.toString())
        details.findViewById<View>(R.id.ivMore).performClick()
        dialogView(MenuDialog::class.java, R.id.menuEdit).performClick()
        val edit = openWith(EditCollectionTxtActivity::class.java, started(EditCollectionTxtActivity::class.java))
        edit.type(R.id.textContent, "今晚看曼联")
        edit.findViewById<View>(R.id.tvSave).performClick()
        waitFor(5000) { toast() == "保存成功" }
        assertEquals("保存成功", toast())
        // The details screen that was already open must show the edited text once its wait ends.
        waitFor(2000) { details.findViewById<TextView>(R.id.tvContent).text.toString() == "今晚看曼联" }
        assertEquals("今晚看曼联", details.findViewById<TextView>(R.id.tvContent).text.toString())
        assertTrue(DbDao.getInstance(app).searchCollections("", "", 0, null)!!.any { it.content == "今晚看曼联" })
        details.findViewById<View>(R.id.ivMore).performClick()
        dialogView(MenuDialog::class.java, R.id.menuDelete).performClick()
        dialogView(MessageDialog2::class.java, R.id.btnAction).performClick()
        waitFor(5000) { details.isFinishing }
        assertTrue(details.isFinishing)
        assertTrue(DbDao.getInstance(app).searchCollections("", "", 0, null).orEmpty().isEmpty())
        // server.state is locked while read, because the server's threads change it.
        assertTrue(synchronized(server.state) { server.state.getJSONArray("favorites").isEmpty() })
    }

    /**
     * The title counts one custom emoji while the grid holds two items, one more than the count.
     * The deletion is confirmed through MessageDialog2.
     */
    @Test fun customEmojiListAndDelete() {
        logIn()
        val emoji = open(UserEmojiActivity::class.java)
        waitFor(3000) { emoji.findViewById<TextView>(R.id.Oj).text.toString() == "我添加的表情(1)" }
        assertEquals("我添加的表情(1)", emoji.findViewById<TextView>(R.id.Oj).text.toString())
        val grid = emoji.findViewById<RecyclerView>(R.id.A9)
        assertEquals(2, grid.adapter!!.itemCount)
        emoji.findViewById<View>(R.id.oh).performClick()
        texts(grid)
        grid.getChildAt(1).performClick()
        emoji.findViewById<View>(R.id.ze).performClick()
        dialogView(MessageDialog2::class.java, R.id.btnAction).performClick()
        // After deleting, the grid drops to one item and the title loses its count. Both the local
        // emoji table and the server's emojis must then be empty.
        waitFor(5000) { grid.adapter!!.itemCount == 1 }
        assertEquals(1, grid.adapter!!.itemCount)
        assertEquals("我添加的表情", emoji.findViewById<TextView>(R.id.Oj).text.toString())
        assertTrue(DbDao.getInstance(app).getEmojis().orEmpty().isEmpty())
        assertTrue(synchronized(server.state) { server.state.getJSONArray("emojis").isEmpty() })
    }

    /**
     * Read-storage permission lets the album open. The first grid cell starts AlbumActivity, whose
     * result is handed back as a one-photo list under data.
     */
    @Test fun addACustomEmojiFromTheAlbum() {
        logIn()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val emoji = open(UserEmojiActivity::class.java)
        val grid = emoji.findViewById<RecyclerView>(R.id.A9)
        waitFor(3000) { grid.adapter!!.itemCount == 2 }
        texts(grid)
        grid.getChildAt(0).performClick()
        val pick = started(com.jalroLia.serveros.module.chat.AlbumActivity::class.java)!!
        val file = java.io.File(app.cacheDir, "smile.png").apply { writeBytes(stubs.server.AppServer.PNG) }
        val photo = com.jalroLia.serveros.entity.PhotoData("smile.png", null, file.path, 0, 1, 1, file.length())
        shadowOf(emoji).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("data", arrayListOf(photo)))
        waitFor(8000) { toast() == "已添加" }
        assertEquals("已添加", toast())
        assertTrue(posted("user/emo/create"))
        // After the upload the grid holds one more item (3) and the count reads 2. The server
        // keeps the new emoji second, with an im_emo/ image URL and width 1.
        assertEquals(3, grid.adapter!!.itemCount)
        assertEquals("我添加的表情(2)", emoji.findViewById<TextView>(R.id.Oj).text.toString())
        val kept = synchronized(server.state) { server.state.getJSONArray("emojis").getJSONObject(1) }
        assertTrue(kept.toString(), kept.getString("image_url").contains("im_emo/") && kept.getIntValue("width") == 1)
    }

    /**
     * An empty suggestion is refused locally. A sent one closes the screen with a toast and is
     * stored first in the server's feedbacks.
     */
    @Test fun feedbackIsSent() {
        logIn()
        val fb = open(FeedbackActivity::class.java)
        assertEquals("请输入您的建议", fb.tap(R.id.tvSubmit))
        fb.type(R.id.etContent, "比分刷新有点慢")
        fb.type(R.id.etContact, "13800000001")
        fb.findViewById<View>(R.id.tvSubmit).performClick()
        waitFor(5000) { fb.isFinishing }
        assertEquals("您的反馈我们已经收到", toast())
        assertTrue(fb.isFinishing)
        assertEquals("比分刷新有点慢", synchronized(server.state) { server.state.getJSONArray("feedbacks").getJSONObject(0).getString("content") })
    }

    /**
     * The first check finds the versions level. Raising the server's ver to 2.0.10 must then offer
     * an upgrade: compared part by part, 10 is above 6, so a plain text comparison would get this
     * case wrong.
     */
    @Test fun aboutOffersTheNewerVersion() {
        val about = open(AboutUsActivity::class.java)
        assertEquals("Cytrituu v2.0.6", about.findViewById<TextView>(R.id.tv_version).text.toString())
        about.findViewById<View>(R.id.tv_about).performClick()
        waitFor(3000) { toast() == "已是最新版本" }
        assertEquals("已是最新版本", toast())
        server.state.getJSONObject("version")["ver"] = "2.0.10"
        about.findViewById<View>(R.id.tv_about).performClick()
        waitFor(3000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("V2.0.10", (dialogView(UpgradeDialog::class.java, R.id.tvVersion) as TextView).text.toString())
    }

    @Test fun withNoFollowedAnchorTheMeTabLeadsToHome() {
        // Emptying anchor_follows before login makes the Me tab show its empty-follow view.
        synchronized(server.state) { server.state.getJSONArray("anchor_follows").clear() }
        logIn()
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tabUser).performClick()
        // Lazy, because UserFrag's view exists only after the tab click has shown it.
        val empty by lazy { main.supportFragmentManager.fragments.first { it is UserFrag }.requireView().findViewById<View>(R.id.llFollowEmpty) }
        waitFor(3000) { empty.isShown }
        // The empty view sends the user to the home tab.
        empty.performClick()
        idle(500)
        assertTrue(main.findViewById<View>(R.id.tabHome).isSelected)
        assertFalse(main.findViewById<View>(R.id.tabUser).isSelected)
    }

    /**
     * switchToType shows the Me tab directly. Clearing the cache is confirmed in MessageDialog2
     * and reported by a toast.
     */
    @Test fun clearCacheFromTheMeTab() {
        logIn()
        val main = open(MainActivity::class.java)
        main.switchToType(TypeFragment.User)
        idle(1000)
        main.findViewById<View>(R.id.itemClearCache).performClick()
        dialogView(MessageDialog2::class.java, R.id.btnAction).performClick()
        waitFor(3000) { toast() == "清理成功" }
        assertEquals("清理成功", toast())
    }

    // ---- the field rules and the SMS countdown these screens rest on

    @Test fun bindPhoneRefusesEmptyOrWrongNumbersAndMissingCode() {
        // Both buttons check the phone field before anything else. 12812345678 has eleven digits
        // but is refused as a wrong number. Without a code, submit stops at the code check, and no
        // SMS request is ever made.
        logIn()
        val bind = open(ModifyBindPhoneAct::class.java) { putExtra("phone", "13800000001") }
        assertEquals("请先输入手机号", bind.tap(R.id.tvGetCode))
        assertEquals("请先输入手机号", bind.tap(R.id.tvSubmit))
        bind.type(R.id.etNewPhone, "12812345678")
        assertEquals("手机号错误", bind.tap(R.id.tvGetCode))
        assertEquals("手机号错误", bind.tap(R.id.tvSubmit))
        bind.type(R.id.etNewPhone, "13911112222")
        assertEquals("请输入验证码", bind.tap(R.id.tvSubmit))
        assertFalse(posted("send_sms3"))
    }

    /**
     * The countdown runs on the main looper's clock, so idleFor moves it without real waiting. 60
     * s less 30 shows 30. A further 31 s passes zero, and the label returns, enabled.
     */
    @Test fun smsCountdownBlocksResendingForSixtySeconds() {
        logIn()
        val forget = open(ForgetPwdActivity::class.java) { putExtra("phone", "13800000001") }
        val code = forget.findViewById<TextView>(R.id.tvGetCode)
        code.performClick()
        waitFor(3000) { toast() == "获取成功" }
        assertEquals("获取成功", toast())
        assertEquals("重新获取(60)", code.text.toString())
        assertFalse(code.isEnabled)
        // A click while the button is disabled sends nothing, so the server still counts one
        // send_sms3.
        code.performClick(); idle(500)
        assertEquals(1, server.log.count { it.startsWith("POST /v3/send_sms3") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("重新获取(30)", code.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("重新获取", code.text.toString())
        assertTrue(code.isEnabled)
        code.performClick()
        waitFor(3000) { server.log.count { it.startsWith("POST /v3/send_sms3") } == 2 }
        assertEquals(2, server.log.count { it.startsWith("POST /v3/send_sms3") })
    }

    /**
     * Without the phone extra the screen has no number to send to.
     */
    @Test fun forgetPwdWithoutAPhoneCannotAskForACode() {
        logIn()
        val forget = open(ForgetPwdActivity::class.java)
        assertEquals("无法获取手机号", forget.tap(R.id.tvGetCode))
        assertFalse(posted("send_sms3"))
    }

    @Test @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theCroppedAvatarShowsThePickedPicture() {
        val photo = java.io.File(app.cacheDir, "red.png")
        android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, photo.outputStream())
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val crop = open(CropActivity::class.java) { putExtra("path", photo.path) }
        idleUntil(3000) { crop.findViewById<ImageView>(R.id.ivCrop).drawable != null }
        crop.findViewById<View>(R.id.tvConfirm).performClick()
        idleUntil(5000) { crop.isFinishing }
        val out = android.graphics.BitmapFactory.decodeFile(shadowOf(crop).resultIntent.getStringExtra("result"))
        val centre = out.getPixel(out.width / 2, out.height / 2)
        assertTrue(Integer.toHexString(centre), android.graphics.Color.red(centre) > 200 && android.graphics.Color.green(centre) < 60)
        // The crop is square, so the wide picture must cover the square frame, and a corner pixel
        // must be red as well.
        val corner = out.getPixel(2, 2)   // a wide picture covers the square frame: no empty band
        assertTrue(Integer.toHexString(corner), android.graphics.Color.red(corner) > 200)
    }

    /**
     * Clearing all chat from settings must empty the chats page that was already open, and also
     * the local messages of group2001.
     */
    @Test fun clearAllChatEmptiesTheChatsPage() {
        logIn()
        val chats = recentPage(open(MainActivity::class.java)).findViewById<RecyclerView>(R.id.chatList)
        waitFor(6000) { texts(chats).any { it.contains("英超球迷群") } }
        assertTrue(texts(chats).toString(), texts(chats).any { it.contains("英超球迷群") })
        open(OtherSetActivity::class.java).findViewById<View>(R.id.itemClearChat).performClick()
        dialogView(MessageDialog2::class.java, R.id.btnAction).performClick()
        waitFor(5000) { texts(chats).none { it.contains("英超球迷群") } }
        assertTrue(texts(chats).toString(), texts(chats).none { it.contains("英超球迷群") })
        assertTrue(DbDao.getInstance(app).getMsgsByKey("group2001").isNullOrEmpty())
    }

    /**
     * After the account is cancelled, logging in again with its credentials must be refused with a
     * toast, and no token may be stored.
     */
    @Test fun aCancelledAccountCannotLogInAgain() {
        logIn()
        open(UserInfoActivity::class.java).findViewById<View>(R.id.cancelAccountItem).performClick()
        dialogView(MessageDialog2::class.java, R.id.btnAction).performClick()
        waitFor(5000) { PrefsUtil.getString(app, "token", "x") == "" }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.etAccount, "zhangwei")
        login.type(R.id.etPwd, "123456")
        login.findViewById<View>(R.id.rlLogin).performClick()
        waitFor(5000) { toast() == "该账号已注销" }
        assertEquals("该账号已注销", toast())
        assertEquals("", PrefsUtil.getString(app, "token", ""))
    }

    @Test fun theLevelCardsDayTasksAreSevenDayOnes() {
        // A second seed user, whose points total is 2360, shows the seven-day chat task on its
        // level card.
        login("zhaolei")
        val level = open(UserLevelDetailAct::class.java)
        waitFor(3000) { level.findViewById<TextView>(R.id.tvPoints).text.contains("2360") }
        assertTrue(texts(level.findViewById(R.id.task7DayChat)).toString(), texts(level.findViewById(R.id.task7DayChat)).contains("连续7天聊天"))
    }
}
