/*
 * Runs chat and voice call flows against the JobsBase test server, signed in as uid 10001. It
 * covers offline sync into recent chats, contacts, message cleanup, IM pushes of messages and
 * presence, and chat settings. It also covers 1:1 and group sends, mentions, refused sends, read
 * reports, calls, bubble menu actions and multi-select. The uid, the database, VoiceCallActivity's
 * static server and the privacy flag are process-wide, so they are reset before and after each
 * test. Background work is awaited with until, and results are read from adapters through items,
 * from DbDao, from server.log or server.state, and from toasts.
 */
package com.jalroLia.serveros.module.chat

import android.app.Dialog
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.util.PrefsUtil
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.adapter.BaseQuickAdapter
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.RecentChatListTable
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.JobsBase
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.chat.group.CreateGroupChatActivity
import com.jalroLia.serveros.entity.msg.SingleMsgData
import com.jalroLia.serveros.server.MsgSendCallback
import com.jalroLia.serveros.server.SocketThread
import com.jalroLia.serveros.widget.CustomEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.lorletix.cytrituu.R
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** Chat and voice-call jobs, logged in as the seed's 10001 (张伟). */
class ChatFlowTest : JobsBase() {
    /**
     * Calls getOrCreate on each read, so after DbDao.release the next use opens the store again;
     * the avatar and withdraw tests rely on that.
     */
    private val dao get() = DbDao.getOrCreate(app)

    /** A fresh process per test: the store, the signed-in uid and the IM socket are process-wide. */
    @Before fun freshProcess() { App.uid = null; DbDao.release() }
    /**
     * The call screen's static server and App.privacyAccepted are reset too, otherwise the next
     * test would start with a call still in progress or with privacy already accepted.
     */
    @After fun endProcess() { DbDao.release(); VoiceCallActivity.server = null; App.privacyAccepted = false } // the in-call flag too

    /** Like idleUntil, but bounded by real time, so background threads (database, network) get theirs. */
    private fun until(realMs: Long = 10000, done: () -> Boolean) {
        // The default deadline is 10 s of real time. Each loop idles 100 ms and sleeps 20 ms, so
        // roughly 80 rounds fit. It returns silently on timeout, and the caller's assert reports
        // the failure.
        val end = System.currentTimeMillis() + realMs
        while (!done() && System.currentTimeMillis() < end) { idle(100); Thread.sleep(20) }
    }

    /** Logs in as the user does, and waits for the user's store to open (the login answer is on a network thread). */
    private fun signIn() {
        login()
        // A non-null recent chats list shows the user's store is open; methods that insert
        // straight into dao need that first.
        until { App.uid == "10001" && DbDao.getOrCreate(app).getRecentChats(false) != null }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> items(list: RecyclerView): List<T> {
        // The cast assumes every list here uses BaseQuickAdapter; positions whose getItem is null
        // are skipped.
        val a = list.adapter as BaseQuickAdapter<T, *>
        return (0 until a.itemCount).mapNotNull { a.getItem(it) }
    }

    private fun recents(main: MainActivity) = items<RecentChatListTable>(main.findViewById(R.id.chatList))

    /**
     * Builds a received text from one uid to the signed-in one; to is read from App.uid, so it
     * must run after signIn. The timestamp is in seconds, ageSec in the past; for example, 40L *
     * 86400 = 3,456,000 s, or 40 days. msgStatus 0 is the sent state that the send tests wait for.
     */
    private fun msg(key: String, mid: String, from: String, content: String, ageSec: Long) = MsgBean().apply {
        this.mid = mid; this.key = key; this.from = from; this.to = App.uid; type = "friend"; content_type = "txt"
        this.content = content; from_name = "user$from"; nickname = from_name; timestamp = (System.currentTimeMillis() / 1000 - ageSec).toInt(); sendId = mid; msgStatus = 0
    }

    // ---- the offline sync fills the recent chats list on the Message tab
    @Test fun offlineSyncFillsTheRecentChatsList() {
        // The offline sync of the seed data must give three recent chats: friend10002, friend10003
        // and group2001.
        signIn()
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tabMessage).performClick()
        until { recents(main).size >= 3 }
        val rows = recents(main)
        assertTrue(server.log.toString(), server.log.any { it.startsWith("GET /v3/get_off_line_msg") })
        // The store's chat keys are compared as a set, because the order of the rows is checked
        // elsewhere.
        assertEquals(rows.map { it.listId + ":" + it.name }.toString() + server.log, setOf("friend10002", "friend10003", "group2001"), dao.getRecentChats(false)!!.map { it.listId }.toSet())
        assertEquals(rows.map { it.listId }.toString(), 3, rows.size)
        assertEquals("今晚看曼联吗？", rows.first { it.id == "10002" }.content)
        // The last text of friend 10002 shows on its row and counts as unread, since that chat was
        // never opened.
        assertTrue(rows.first { it.id == "10002" }.unread_count > 0)
        assertEquals("大家好，今晚8点直播", dao.getMsgsByKey("group2001")!!.single().content)
        assertTrue(texts(main.findViewById(R.id.chatList)).any { it.contains("今晚看曼联吗？") })
    }

    // ---- the "+" menu of the recent chats page opens create-group
    @Test fun plusMenuOpensCreateGroup() {
        signIn()
        val main = open(MainActivity::class.java)
        // The "+" menu is a dialog on the recent page; choosing create-group starts that screen
        // and dismisses the dialog.
        recentPage(main).findViewById<View>(R.id.menuIcon).performClick()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.llCreateGroupChat).performClick()
        assertNotNull(started(CreateGroupChatActivity::class.java))
        assertFalse(dialog.isShowing)
    }

    // ---- the contacts page lists the friends from the server; a friend opens the 1:1 chat
    @Test fun contactsListOpensAFriendsChat() {
        signIn()
        val friends = contactsPage(open(MainActivity::class.java)).findViewById<RecyclerView>(R.id.friendList)
        // Friends come from the get_friend_list answer, so the row is awaited by its nickname
        // before it is tapped.
        until { texts(friends).any { it.contains("娜娜") } }
        assertTrue(server.log.any { it.startsWith("GET /v3/get_friend_list") })
        (0 until friends.childCount).map { friends.getChildAt(it) }.first { v -> texts(v).any { it.contains("娜娜") } }
            .findViewById<View>(R.id.item).performClick()
        val chat = started(P2PActivity::class.java)!!
        assertEquals("10002", chat.getStringExtra("uid"))
    }

    // ---- messages older than a month go at the main screen's start; fresh ones stay
    @Test fun monthOldMessagesAreCleanedAtStart() {
        signIn()
        // One message is 40 days old and one is 1 day old. The cleanup at Main's start removes
        // only the first.
        dao.insertMsg("friend10004", msg("friend10004", "old1", "10004", "上个月的消息", 40L * 86400))
        dao.insertMsg("friend10004", msg("friend10004", "new1", "10004", "昨天的消息", 86400))
        open(MainActivity::class.java)
        until { dao.getMsgByMid("old1") == null }
        assertNull(dao.getMsgByMid("old1"))
        assertNotNull(dao.getMsgByMid("new1"))
    }

    // ---- a friend's new avatar is written to the store, so it is there once the store opens again
    @Test fun aNewAvatarOutlivesTheStore() {
        signIn()
        // The same uid is saved twice; release closes the store, and the lookup reopens it through
        // dao to read b.png back from disk.
        dao.saveUser("10002", "a.png", "李娜")
        dao.saveUser("10002", "b.png", "李娜")
        DbDao.release()
        assertEquals("b.png", dao.getUserTable("10002")!!.avatar)
    }

    // ---- past the server's clear duration, only the chats with auto-clean on lose their old messages
    @Test fun durationCleanTouchesOnlyAutoCleanChats() {
        signIn()
        // The clear duration is 86,400 s, one day. Both messages are 2 days, 172,800 s, old. Only
        // friend10004 is in this user's auto-clean list, so only old4 is deleted, and the clean
        // records its time in clearChatTag10001.
        PrefsUtil.putLong(app, "clearChatDuration", 86400)
        PrefsUtil.putString(app, "devautoCleanArrays10001", "friend10004,")
        dao.insertMsg("friend10004", msg("friend10004", "old4", "10004", "两天前", 2L * 86400))
        dao.insertMsg("friend10003", msg("friend10003", "old3", "10003", "也是两天前", 2L * 86400))
        open(MainActivity::class.java)
        until { dao.getMsgByMid("old4") == null }
        assertNull(dao.getMsgByMid("old4"))
        assertNotNull(dao.getMsgByMid("old3"))
        assertTrue(PrefsUtil.getLong(app, "clearChatTag10001", 0) > 0)
    }

    // ---- a message and a presence change pushed on the IM socket reach the open chat and the recent row
    @Test fun pushedMessageAndPresenceArrive() {
        signIn()
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tabMessage).performClick()
        until { recents(main).size >= 3 }
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        // The message is delivered while the 1:1 chat with 10002 is open. It must appear in the
        // chat, as the stored recent content, and on the recent row.
        server.deliver("10002", "10001", "开球了！")
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        until { items<MsgBean>(list).any { it.content == "开球了！" } }
        assertTrue(items<MsgBean>(list).map { it.content }.toString(), items<MsgBean>(list).any { it.content == "开球了！" && it.from == "10002" })
        assertEquals("开球了！", dao.getRecent("friend10002")!!.content)
        // read as it came: the recent row counts it as no unread
        until { recents(main).first { it.id == "10002" }.content == "开球了！" }
        assertEquals(0, recents(main).first { it.id == "10002" }.unread_count)

        // Presence events come on the user's presence-10001 channel with the peer's uid. They
        // update both the row on screen and the stored recent row's isOnline.
        server.pushIm("presence-10001", "offline", mapOf("uid" to "10002"))
        until { recents(main).first { it.id == "10002" }.isOnline == 0 && dao.getRecent("friend10002")!!.isOnline == 0 }
        server.pushIm("presence-10001", "online", mapOf("uid" to "10003"))
        until { recents(main).first { it.id == "10003" }.isOnline == 1 }
        assertEquals(1, recents(main).first { it.id == "10003" }.isOnline)
        assertEquals(1, dao.getRecent("friend10003")!!.isOnline)
    }

    // ---- a presence change redraws the friend's own row on the contacts page
    @Test fun presenceShowsOnTheFriendsOwnContactRow() {
        signIn()
        val friends = contactsPage(open(MainActivity::class.java)).findViewById<RecyclerView>(R.id.friendList)
        fun row(name: String) = (0 until friends.childCount).map { friends.getChildAt(it) }.first { v -> texts(v).any { it.contains(name) } }
        until { texts(friends).any { it.contains("娜娜") } }
        assertTrue(texts(row("娜娜")).contains("在线"))
        server.pushIm("presence-10001", "offline", mapOf("uid" to "10002"))
        until { !texts(row("娜娜")).contains("在线") }
        assertFalse(texts(row("娜娜")).toString(), texts(row("娜娜")).contains("在线"))
    }

    // ---- pin, mute and clear in a chat's settings reach the recent chats row and the open chat
    @Test fun chatSettingsReachTheRecentRowAndTheOpenChat() {
        signIn()
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tabMessage).performClick()
        until { recents(main).size >= 3 }
        // The chat with 10002 is the oldest, so it is the last row. Pinning it must move it first
        // with is_top 1.
        assertEquals("10002", recents(main).last().id)   // the oldest chat
        val rows = main.findViewById<RecyclerView>(R.id.chatList)
        texts(rows)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { v -> texts(v).any { it.contains("今晚看曼联吗") } }.findViewById<View>(R.id.item_root).performClick()
        // The chat and details screens are built from the intents the taps started, so they run
        // with the extras the app passed.
        val chat = Robolectric.buildActivity(P2PActivity::class.java, started(P2PActivity::class.java)).setup().get()
        val msgs = chat.findViewById<RecyclerView>(R.id.rvMessage)
        until { items<MsgBean>(msgs).isNotEmpty() }
        chat.findViewById<View>(R.id.ivSetting).performClick()
        val details = Robolectric.buildActivity(P2PDetailsActivity::class.java, started(P2PDetailsActivity::class.java)).setup().get()
        details.findViewById<View>(R.id.filterPersonT).performClick()
        until { recents(main).first().id == "10002" }
        assertEquals(1, recents(main).first().is_top)
        details.findViewById<View>(R.id.isDisturb).performClick()
        until { recents(main).first().is_disturb == 1 }
        assertEquals(1, recents(main).first().is_disturb)
        // Clearing the chat asks for confirmation, and confirming must empty the open chat's
        // message list.
        details.findViewById<View>(R.id.layoutDelChat).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        until { items<MsgBean>(msgs).isEmpty() }
        assertTrue(items<MsgBean>(msgs).isEmpty())
    }

    // ---- a text typed in the 1:1 chat goes out over `send` and is marked sent
    @Test fun sendTextInP2PChat() {
        signIn()
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        chat.findViewById<EditText>(R.id.etContent).setText("晚上八点见")
        chat.findViewById<View>(R.id.tvSend).performClick()
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        // The send is done when the message is posted and stored with msgStatus 0; the input is
        // cleared and the recent row takes the text.
        until { posted("send") && dao.getMsgsByKey("friend10002")!!.any { it.content == "晚上八点见" && it.msgStatus == 0 } }
        assertTrue(posted("send"))
        val sent = items<MsgBean>(list).single { it.content == "晚上八点见" }
        assertEquals(0, dao.getMsgsByKey("friend10002")!!.single { it.content == "晚上八点见" }.msgStatus)
        assertEquals("10001", sent.from)
        assertEquals("", chat.findViewById<EditText>(R.id.etContent).text.toString())
        assertEquals("晚上八点见", dao.getRecent("friend10002")!!.content)
        // It reached 李娜: logged in on this phone, her sync brings it to her chats with 张伟.
        chat.finish()
        // Logging in on the same device as the second seed account (uid 10002) must sync the text
        // into that user's chat with 10001, with 10001 as its sender.
        login("lina")
        until { App.uid == "10002" }
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tabMessage).performClick()
        until { recents(main).any { it.id == "10001" && it.content == "晚上八点见" } }
        assertTrue(recents(main).map { it.id + it.content }.toString(), recents(main).any { it.id == "10001" && it.content == "晚上八点见" })
        val hers = open(P2PActivity::class.java) { putExtra("uid", "10001"); putExtra("name", "张伟") }
        until { items<MsgBean>(hers.findViewById(R.id.rvMessage)).any { it.content == "晚上八点见" } }
        assertEquals("10001", items<MsgBean>(hers.findViewById(R.id.rvMessage)).single { it.content == "晚上八点见" }.from)
    }

    // ---- with enter-to-send on (其他设置), the keyboard's send key sends the text
    @Test fun enterSendsWhenTheSettingIsOn() {
        signIn()
        // The per-user enter-to-send pref sets the input's IME action to send before the chat
        // opens, and that action sends and clears the text.
        PrefsUtil.putBoolean(app, "enterSendMsg10001", true)
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        val et = chat.findViewById<EditText>(R.id.etContent)
        assertEquals(EditorInfo.IME_ACTION_SEND, et.imeOptions)
        et.setText("开球了")
        et.onEditorAction(EditorInfo.IME_ACTION_SEND)
        until { posted("send") }
        assertTrue(posted("send"))
        assertEquals("", et.text.toString())
    }

    // ---- typing "@" in the group chat opens the member picker; the member picked follows it as a mention
    @Test fun typingAtPicksAMemberToMention() {
        signIn()
        val chat = open(TeamChatActivity::class.java) { putExtra("gid", "2001"); putExtra("name", "英超球迷群") }
        val et = chat.findViewById<CustomEditText>(R.id.etContent)
        // Typing "@" starts GroupAtActivity for a result with the group's gid. The member returned
        // is inserted as "@name " carrying a MentionSpan with the uid.
        et.text!!.append("@")
        val pick = org.robolectric.Shadows.shadowOf(chat).nextStartedActivityForResult
        assertEquals(GroupAtActivity::class.java.name, pick.intent.component?.className)
        assertEquals("2001", pick.intent.getStringExtra("gid"))
        org.robolectric.Shadows.shadowOf(chat).receiveResult(pick.intent, android.app.Activity.RESULT_OK, android.content.Intent().putExtra("uid", "10004").putExtra("name", "刘洋"))
        assertEquals("@刘洋 ", et.text.toString())
        assertEquals("10004", et.text!!.getSpans(0, et.length(), CustomEditText.MentionSpan::class.java).single().uid)
        // The mention goes with the text as its remark (the mentioned uids), which sets the members' @ reminder.
        et.text!!.append("晚上看球")
        chat.findViewById<View>(R.id.tvSend).performClick()
        until { posted("send") }
        // The message is read from the server's stored messages as the last one sent to group
        // 2001. Its remark holds the mentioned uids as a JSON array.
        val sent = synchronized(server.state) { server.state.getJSONArray("messages").map { it as com.alibaba.fastjson2.JSONObject }.last { it.getString("to") == "2001" } }
        assertEquals("@刘洋 晚上看球", sent.getString("content"))
        assertEquals("[10004]", sent.getString("remark"))
    }

    // ---- a send the server refuses (3102: the peer blocked me) shows its notice and marks the message failed in the open chat
    @Test fun aRefusedSendShowsItsNoticeAndIsMarkedFailed() {
        signIn()
        // A pending message (msgStatus 1) sent by the user, with mid 7951, is stored before the
        // chat opens, so the chat shows it.
        val pending = msg("friend10002", "7951", App.uid!!, "在吗", 0).apply { to = "10002"; msgStatus = 1 }
        dao.insertMsg("friend10002", pending)
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        until { texts(list).contains("在吗") }
        // The send callback gets code 3102 directly, as if the server had answered. The message
        // becomes failed (2) with beBlack 1, its row shows the failed mark, and the server's text
        // is toasted.
        MsgSendCallback(pending, SocketThread.getData()).onSuccess(SingleMsgData().apply { code = 3102; msg = "对方已将你拉黑" })
        fun failedMark() = (0 until list.childCount).map { list.getChildAt(it) }.first { v -> texts(v).contains("在吗") }.findViewById<View>(R.id.msg_failed).visibility
        until { dao.getMsgByMid("7951")?.msgStatus == 2 && failedMark() == View.VISIBLE }
        assertEquals(View.VISIBLE, failedMark())
        assertEquals(1, dao.getMsgByMid("7951")!!.beBlack)
        assertEquals("对方已将你拉黑", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    // ---- the same in the group chat
    @Test fun sendTextInGroupChat() {
        signIn()
        val chat = open(TeamChatActivity::class.java) { putExtra("gid", "2001"); putExtra("name", "英超球迷群") }
        chat.findViewById<EditText>(R.id.etContent).setText("大家好")
        chat.findViewById<View>(R.id.tvSend).performClick()
        // The group send is done once the stored message reaches msgStatus 0; the group's recent
        // row then shows it.
        until { dao.getMsgsByKey("group2001")!!.any { it.content == "大家好" && it.msgStatus == 0 } }
        assertTrue(posted("send"))
        assertEquals(0, dao.getMsgsByKey("group2001")!!.single { it.content == "大家好" }.msgStatus)
        assertEquals("大家好", dao.getRecent("group2001")!!.content)
    }

    // ---- opening a chat with the peer's messages reports them read
    @Test fun openingAChatReportsRead() {
        signIn()
        // A peer message 60 s old is unread when the chat opens, so opening it must post read_msg.
        dao.insertMsg("friend10003", msg("friend10003", "7701", "10003", "在吗", 60))
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10003"); putExtra("name", "王芳") }
        until { posted("read_msg") }
        assertTrue(dao.getMsgsByKey("friend10003")!!.map { it.mid + it.from }.toString() + items<MsgBean>(chat.findViewById(R.id.rvMessage)).map { it.mid } + server.log, posted("read_msg"))
    }

    // ---- the call button of a 1:1 chat rings the friend: token, join, the call message over `send`
    private lateinit var chat: P2PActivity

    /**
     * The chat is kept in the lateinit field so tests can read its list after the call starts. The
     * call screen is opened with the same extras the call button put on its intent.
     */
    private fun startCallTo10002(): VoiceCallActivity {
        signIn()
        chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        chat.findViewById<View>(R.id.ivCall).performClick()
        val intent = started(VoiceCallActivity::class.java)!!
        assertEquals("10002", intent.getStringExtra("id"))
        val call = open(VoiceCallActivity::class.java) { putExtras(intent) }
        // The call is counted as started once the call token is requested (set_agora_token) and
        // the call message has gone out over send.
        until { posted("set_agora_token") && posted("send") }
        return call
    }

    @Test fun startAFriendCall() {
        val call = startCallTo10002()
        assertTrue(posted("set_agora_token"))
        assertTrue(posted("send"))
        // The outgoing 1:1 call uses the peer's uid 10002 as its channel id and call role 0.
        assertEquals("10002", VoiceCallActivity.server!!.currentChannelId)
        assertEquals(0, VoiceCallActivity.server!!.currentCallRole)
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.ccv_cancel).visibility)
        // the invitation (VOICE_CALL) comes back into the chat: a placeholder row, not its text
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        until { items<MsgBean>(list).any { it.content_type == "VOICE_CALL" } }
        // A local texts that walks the view tree shadows any other texts for this check.
        fun texts(v: View): List<String> = if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? android.widget.TextView)?.text?.toString())
        assertTrue(items<MsgBean>(list).map { it.content_type }.toString(), items<MsgBean>(list).any { it.content_type == "VOICE_CALL" })
        // The invitation comes back into the chat as a VOICE_CALL row whose text is not the
        // cancelled notice.
        assertTrue(texts(list).toString(), "对方已取消" !in texts(list))
    }

    // ---- in-call controls: mute, speaker, then cancel writes the call record and tells the friend
    @Test fun callControlsMuteSpeakerCancel() {
        val call = startCallTo10002()
        val server = VoiceCallActivity.server!!
        // Mute and speaker state are read from the static call server, and the mute button also
        // shows selected.
        call.findViewById<View>(R.id.ccv_mute).performClick()
        assertTrue(server.isMuted)
        assertTrue(call.findViewById<View>(R.id.ccv_mute).isSelected)
        call.findViewById<View>(R.id.ccv_speaker).performClick()
        assertTrue(server.isSpeakerphoneEnabled)
        call.findViewById<View>(R.id.ccv_cancel).performClick()
        // Cancelling posts push_voice_event, closes the screen and stores a cancelled record in
        // the chat. The recent row shows the call placeholder, not the record's text.
        until { posted("push_voice_event") && call.isFinishing && dao.getMsgsByKey("friend10002")?.any { it.content == "已取消" } == true }
        assertTrue(posted("push_voice_event"))
        assertTrue(call.isFinishing)
        assertTrue(dao.getMsgsByKey("friend10002")!!.map { it.content }.toString(), dao.getMsgsByKey("friend10002")!!.any { it.content == "已取消" })
        assertEquals("[语音通话]", dao.getRecent("friend10002")!!.content)
    }

    // ---- an invitation pushed on the IM socket opens the call screen; accepting checks the token and joins
    @Test fun incomingCallIsAnswered() {
        signIn()
        open(MainActivity::class.java)
        server.ring("10002", "10001")
        var intent: android.content.Intent? = null
        until { started(VoiceCallActivity::class.java)?.also { intent = it } != null }
        // A pushed invitation starts the call screen with callStatus 1, the incoming state.
        // Accepting posts agora_token_invalid and push_voice_event and switches from the incoming
        // layout to the calling one.
        assertEquals(1, intent!!.getIntExtra("callStatus", 0))
        val call = open(VoiceCallActivity::class.java) { putExtras(intent!!) }
        assertEquals("邀请你语音通话", call.findViewById<android.widget.TextView>(R.id.tv_call_status).text.toString())
        call.findViewById<View>(R.id.ccv_accept).performClick()
        until { posted("agora_token_invalid") && posted("push_voice_event") }
        assertTrue(posted("push_voice_event"))
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.ll_calling).visibility)
        assertEquals(View.GONE, call.findViewById<View>(R.id.ll_incoming).visibility)
        assertEquals("10002", VoiceCallActivity.server!!.currentChannelId)
    }

    // ---- the record of a refused call reaches the recent chats row
    @Test fun aRefusedCallReachesTheRecentRow() {
        signIn()
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tabMessage).performClick()
        until { recents(main).size >= 3 }
        val list = main.findViewById<RecyclerView>(R.id.chatList)
        assertTrue(texts(list).contains("今晚看曼联吗？"))
        server.ring("10002", "10001")
        var intent: android.content.Intent? = null
        until { started(VoiceCallActivity::class.java)?.also { intent = it } != null }
        // Refusing the pushed call must put the call placeholder on the recent row, next to the
        // seed's other rows.
        open(VoiceCallActivity::class.java) { putExtras(intent!!) }.findViewById<View>(R.id.ccv_refuse).performClick()
        until { texts(list).contains("[语音通话]") }
        assertTrue(texts(list).toString(), texts(list).contains("[语音通话]"))
    }

    // ---- an invitation no longer open on the server (handled on another device) closes the screen
    @Test fun incomingCallHandledElsewhereCloses() {
        signIn()
        // An incoming call is opened by hand with token tk2, which the server holds no open
        // invitation for. Refusing it must close the screen with a toast and send no
        // push_voice_event.
        val call = open(VoiceCallActivity::class.java) {
            putExtra("callStatus", 1); putExtra("id", "10002"); putExtra("type", "friend")
            putExtra("idList", "[10002]"); putExtra("token", "tk2"); putExtra("time", 30L)
        }
        call.findViewById<View>(R.id.ccv_refuse).performClick()
        until { call.isFinishing }
        assertTrue(call.isFinishing)
        assertEquals("已在其他设备处理", toastText())
        assertFalse(posted("push_voice_event"))
    }

    // ---- a group call: pick members, the group has no call running, the call screen starts for the group
    @Test fun startAGroupCall() {
        signIn()
        val select = groupSetting("群语音通话", com.jalroLia.serveros.module.chat.group.VoiceCallSelectActivity::class.java)
        val members = select.findViewById<RecyclerView>(R.id.rv_member)
        // The member list of group 2001 is awaited at four entries before one member is ticked.
        until { items<Any>(members).size == 4 }
        texts(members)
        val row = (0 until members.childCount).map { members.getChildAt(it) }.first { v -> texts(v).any { it.contains("王芳") } }
        row.performClick()
        select.findViewById<View>(R.id.tv_confirm).performClick()
        var intent: android.content.Intent? = null
        until { started(VoiceCallActivity::class.java)?.also { intent = it } != null }
        assertEquals("group", intent!!.getStringExtra("type"))
        // The uid list starts with the picked member and ends with the caller, 10001. The group
        // call then uses gid 2001 as its channel in group mode.
        assertEquals("[10003,10001]", intent!!.getStringExtra("uidList"))
        open(VoiceCallActivity::class.java) { putExtras(intent!!) }
        until { posted("set_agora_token") }
        assertEquals("2001", VoiceCallActivity.server!!.currentChannelId)
        assertEquals("group", VoiceCallActivity.server!!.callMode)
    }

    // ---- message actions in the chat: withdraw an own message, collect and delete the friend's
    @Test fun messageActionsWithdrawCollectDelete() {
        signIn()
        dao.insertMsg("friend10002", msg("friend10002", "7801", "10002", "收藏这条", 60))
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        // The peer message must be listed before the own message is sent, so both sit in the list
        // together.
        until { items<MsgBean>(list).isNotEmpty() }
        chat.findViewById<EditText>(R.id.etContent).setText("说错了")
        chat.findViewById<View>(R.id.tvSend).performClick()
        until { items<MsgBean>(list).any { it.content == "说错了" && it.msgStatus == 0 } }
        // Collecting the own message stores it on the server with the user's own name as sender.
        // Withdrawing it posts revoke and replaces its text with the withdrawn notice.
        bubbleMenuPick(list, "说错了", "收藏")
        val favorites = { synchronized(server.state) { server.state.getJSONArray("favorites").map { it as com.alibaba.fastjson2.JSONObject } } }
        until { favorites().any { it.getString("content") == "说错了" } && org.robolectric.shadows.ShadowToast.getLatestToast() != null }
        assertEquals("张伟", favorites().single { it.getString("content") == "说错了" }.getString("sender"))
        assertEquals("收藏成功", org.robolectric.shadows.ShadowToast.getLatestToast().view!!.findViewById<android.widget.TextView>(R.id.toastText).text.toString())
        bubbleMenuPick(list, "说错了", "撤回")
        until { posted("revoke") && items<MsgBean>(list).any { it.content == "此消息已撤回" } }
        assertTrue(posted("revoke"))
        assertTrue(items<MsgBean>(list).none { it.content == "说错了" })

        // Collecting the peer's message adds it on the server with its uid, content and from_name,
        // and keeps a local copy under its mid.
        bubbleMenuPick(list, "收藏这条", "收藏")
        until { posted("user/favorite/add") && dao.getCollectionByKey("7801") != null }
        val kept = synchronized(server.state) { server.state.getJSONArray("favorites").getJSONObject(2) }
        assertEquals(listOf("10001", "收藏这条", "user10002"), listOf(kept.getString("uid"), kept.getString("content"), kept.getString("sender")))
        assertNotNull(dao.getCollectionByKey("7801"))

        // Deleting the peer's message removes it from the list and from the store.
        bubbleMenuPick(list, "收藏这条", "删除")
        until { items<MsgBean>(list).none { it.mid == "7801" } }
        assertTrue(items<MsgBean>(list).none { it.mid == "7801" })
        assertNull(dao.getMsgByMid("7801"))
    }

    // ---- what is sent, deleted and withdrawn in the group chat reaches its recent chats row
    @Test fun groupSendDeleteAndWithdrawReachTheRecentRow() {
        signIn()
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tabMessage).performClick()
        until { recents(main).size >= 3 }
        val rows = main.findViewById<RecyclerView>(R.id.chatList)
        // The group row shows the last seed message as sender: text before anything is sent.
        assertTrue(texts(rows).contains("刘洋：大家好，今晚8点直播"))
        val chat = open(TeamChatActivity::class.java) { putExtra("gid", "2001"); putExtra("name", "英超球迷群") }
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        listOf("大家好", "第二条").forEach { chat.findViewById<EditText>(R.id.etContent).setText(it); chat.findViewById<View>(R.id.tvSend).performClick() }
        // Both sends must be done (every message at msgStatus 0) before deleting, so the row can
        // fall back to the first text.
        until { texts(rows).contains("第二条") && items<MsgBean>(list).none { it.msgStatus != 0 } }
        assertTrue(texts(rows).toString(), texts(rows).contains("第二条"))
        bubbleMenuPick(list, "第二条", "删除")
        until { texts(rows).contains("大家好") }
        assertTrue(texts(rows).toString(), texts(rows).contains("大家好"))
        // Withdrawing the remaining own message makes the row show the withdrawn notice.
        bubbleMenuPick(list, "大家好", "撤回")
        until { texts(rows).contains("此消息已撤回") }
        assertTrue(texts(rows).toString(), texts(rows).contains("此消息已撤回"))
    }

    // ---- an own message withdrawn in the 1:1 chat is stored so: after logging in again the chat shows it withdrawn
    @Test fun aWithdrawnMessageStaysWithdrawnAfterLoggingInAgain() {
        signIn()
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        chat.findViewById<EditText>(R.id.etContent).setText("说错了")
        chat.findViewById<View>(R.id.tvSend).performClick()
        until { items<MsgBean>(list).any { it.content == "说错了" && it.msgStatus == 0 } }
        bubbleMenuPick(list, "说错了", "撤回")
        until { posted("revoke") && items<MsgBean>(list).any { it.content == "此消息已撤回" } }
        chat.finish()
        // Releasing the store and signing in again proves the withdrawn notice was stored, not
        // only shown on screen.
        DbDao.release()
        signIn()
        val again = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }.findViewById<RecyclerView>(R.id.rvMessage)
        until { items<MsgBean>(again).any { it.content == "此消息已撤回" } }
        assertTrue(items<MsgBean>(again).map { it.content }.toString(), items<MsgBean>(again).any { it.content == "此消息已撤回" })
        assertTrue(items<MsgBean>(again).none { it.content == "说错了" })
    }

    // ---- @-mention: the group's members load, picking one hands uid and name back to the chat
    @Test fun mentionPicksAGroupMember() {
        signIn()
        val at = open(GroupAtActivity::class.java) { putExtra("gid", "2001") }
        val list = at.findViewById<RecyclerView>(R.id.recyclerView)
        // The picker lists three members of group 2001. Tapping one finishes it with RESULT_OK and
        // that member's uid and name.
        until { items<Any>(list).size == 3 }
        assertEquals(3, items<Any>(list).size)
        val row = texts(list).let { (0 until list.childCount).map { list.getChildAt(it) }.first { v -> texts(v).any { it == "王芳" } } }
        row.performClick()
        assertTrue(at.isFinishing)
        val result = org.robolectric.Shadows.shadowOf(at)
        assertEquals(android.app.Activity.RESULT_OK, result.resultCode)
        assertEquals("10003", result.resultIntent.getStringExtra("uid"))
        assertEquals("王芳", result.resultIntent.getStringExtra("name"))
    }

    // ---- the group owner may mention everyone: the head row answers uid "0"
    @Test fun ownerCanMentionEveryone() {
        signIn()
        val at = open(GroupAtActivity::class.java) { putExtra("gid", "2001") }
        val list = at.findViewById<RecyclerView>(R.id.recyclerView)
        until { items<Any>(list).size == 3 }
        texts(list)
        // The first child is the owner's everyone row; it answers with uid "0" and the everyone
        // label as name.
        val head = list.getChildAt(0)
        assertEquals(View.VISIBLE, head.visibility)
        head.performClick()
        assertEquals("0", org.robolectric.Shadows.shadowOf(at).resultIntent.getStringExtra("uid"))
        assertEquals("所有人", org.robolectric.Shadows.shadowOf(at).resultIntent.getStringExtra("name"))
    }

    // ---- two members under the same "#" or "@" letter compare equal both ways
    @Test fun membersOfOneLetterCompareEqual() {
        fun member(letter: String) = com.jalroLia.serveros.db.GroupUserTable().apply { this.letter = letter }
        // Both the "#" bucket and the "@" bucket must compare as 0 against an equal letter.
        listOf("#", "@").forEach { assertEquals(it, 0, GroupAtActivity.UserLetterComparator().compare(member(it), member(it))) }
    }

    // ---- a quoted or long text shown full screen; a tap closes it
    @Test fun quotedTextShownFullScreen() {
        signIn()
        val show = open(com.jalroLia.serveros.module.other.ShowQuoteTxtAct::class.java) { putExtra("content", "今晚八点，老地方看球，不见不散") }
        val tv = show.findViewById<android.widget.TextView>(R.id.tvContent)
        assertEquals("今晚八点，老地方看球，不见不散", tv.text.toString())
        // Tapping the full-screen text finishes the screen.
        tv.performClick()
        assertTrue(show.isFinishing)
    }

    // ---- copy from a message bubble's menu puts the text on the clipboard
    @Test fun copyPutsTheTextOnTheClipboard() {
        signIn()
        dao.insertMsg("friend10002", msg("friend10002", "7811", "10002", "比分2比1", 60))
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        until { items<MsgBean>(list).isNotEmpty() }
        // Copy from the bubble menu puts the text on the clipboard as item 0 and shows a toast.
        bubbleMenuPick(list, "比分2比1", "复制")
        val clip = (app.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip
        assertEquals("比分2比1", clip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", toastText())
    }

    // ---- a received text is drawn in its bubble (the bubble's text gets a width, not 0 px)
    @Test fun aTextBubbleShowsItsText() {
        signIn()
        dao.insertMsg("friend10002", msg("friend10002", "7812", "10002", "几点开球？", 60))
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        until { list.childCount > 0 }
        val tv = list.getChildAt(0).findViewById<android.widget.TextView>(R.id.tvContent)
        assertEquals("几点开球？", tv.text.toString())
        // A width above 0 shows the bubble's text view was laid out with room for its text.
        assertTrue(tv.width > 0)
    }

    // ---- quote from a bubble's menu shows in the input area; the next text sent carries the quote
    @Test fun quoteShowsInTheInputAndGoesWithTheSentText() {
        signIn()
        dao.insertMsg("friend10002", msg("friend10002", "7812", "10002", "几点开球？", 60))
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        until { items<MsgBean>(list).isNotEmpty() }
        bubbleMenuPick(list, "几点开球？", "引用")
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.llReference).visibility)
        // The reference bar shows sender:text; the sender is user10002, the from_name that msg
        // sets.
        assertEquals("user10002:几点开球？", chat.findViewById<android.widget.TextView>(R.id.tvReference).text.toString())
        chat.findViewById<EditText>(R.id.etContent).setText("晚上八点")
        chat.findViewById<View>(R.id.tvSend).performClick()
        until { posted("send") && dao.getMsgsByKey("friend10002")!!.any { it.content == "晚上八点" && it.msgStatus == 0 } }
        val sent = dao.getMsgsByKey("friend10002")!!.single { it.content == "晚上八点" }
        // The sent message's quote is JSON holding the quoted content and mid 7812, and the
        // reference bar hides after the send.
        val quote = org.json.JSONObject(sent.quote)
        assertEquals("几点开球？", quote.getString("content"))
        assertEquals("7812", quote.getString("mid"))
        assertEquals(View.GONE, chat.findViewById<View>(R.id.llReference).visibility)
    }

    /** Taps the select strip of the laid-out row showing [text] (select mode). */
    private fun tickRow(list: RecyclerView, text: String) {
        // Rows must be laid out before children are searched; the tap goes to the row's select
        // strip, not its bubble.
        texts(list)
        (0 until list.childCount).map { list.getChildAt(it) }.first { v -> texts(v).any { it == text } }.findViewById<View>(R.id.multi_select_layout).performClick()
    }

    // ---- multi-select in the group chat: 多选 from a bubble, tick a second message, delete both
    @Test fun multiSelectDeletesTheTickedMessages() {
        signIn()
        // The three group messages are stored as group messages to 2001 so they load into the
        // group chat.
        listOf("7821" to "第一条", "7822" to "第二条", "7823" to "留着").forEach { (mid, text) ->
            dao.insertMsg("group2001", msg("group2001", mid, "10002", text, 60).apply { type = "group"; gid = "2001"; to = "2001" })
        }
        val chat = open(TeamChatActivity::class.java) { putExtra("gid", "2001"); putExtra("name", "英超球迷群") }
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        until { items<MsgBean>(list).size >= 3 }
        // Multi-select from the first message ticks it and swaps the input for the bottom bar;
        // ticking a second shows a count of 2.
        bubbleMenuPick(list, "第一条", "多选")
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.ll_bottom_bar).visibility)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.ll_chat_input).visibility)
        tickRow(list, "第二条")
        assertEquals("已选择2条消息", chat.findViewById<android.widget.TextView>(R.id.txt_select_count_hint).text.toString())
        chat.findViewById<View>(R.id.multi_delete_btn).performClick()
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.btnAction).performClick()
        // Only mids starting with 78 are compared, which leaves out the seed messages; deleting
        // after confirmation must leave 7823 alone.
        assertEquals(listOf("7823"), items<MsgBean>(list).map { it.mid }.filter { it.startsWith("78") })
        assertNull(dao.getMsgByMid("7821"))
        assertNull(dao.getMsgByMid("7822"))
        assertNotNull(dao.getMsgByMid("7823"))
        assertEquals(View.GONE, chat.findViewById<View>(R.id.ll_bottom_bar).visibility)
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.ll_chat_input).visibility)
    }

    // ---- at most forward_msg_count messages can be ticked (1:1 chat); 转发 hands the ticked ones to ForwardActivity
    @Test fun multiSelectStopsAtTheForwardCap() {
        signIn()
        // With a cap of 1, ticking a second message shows a notice dialog and leaves it unticked.
        PrefsUtil.putInt(app, "forward_msg_count", 1)
        dao.insertMsg("friend10002", msg("friend10002", "7831", "10002", "转这条", 60))
        dao.insertMsg("friend10002", msg("friend10002", "7832", "10002", "超出上限", 50))
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        until { items<MsgBean>(list).size >= 2 }
        bubbleMenuPick(list, "转这条", "多选")
        tickRow(list, "超出上限")
        assertTrue(texts((ShadowDialog.getLatestDialog() as Dialog).window!!.decorView).contains("最多可选择1条信息"))
        assertFalse(items<MsgBean>(list).single { it.mid == "7832" }.isChecked)
        assertEquals("已选择1条消息", chat.findViewById<android.widget.TextView>(R.id.txt_select_count_hint).text.toString())
        chat.findViewById<View>(R.id.multi_forward_btn).performClick()
        // Forward passes the ticked mid as the forwards extra and clears every tick.
        assertEquals("7831", started(ForwardActivity::class.java)!!.getStringExtra("forwards"))
        assertTrue(items<MsgBean>(list).none { it.isChecked })
    }

    // ---- a minimized call shows notification 111, and tapping it brings the call back
    @Test fun aMinimizedCallReopensFromItsNotification() {
        PrefsUtil.putBoolean(app, "privacy_status", true) // agreed at the launch's notice
        val call = startCallTo10002()
        // The peer answers and joins, so the call reaches its calling layout before it is
        // minimized.
        server.answer("10002", "10001")
        io.agora.rtc.RtcEngine.remoteJoined(10002)
        until { call.findViewById<View>(R.id.ll_calling).visibility == View.VISIBLE }
        // Overlay permission is granted so minimizing can proceed; the minimized call then shows
        // notification 111.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        call.findViewById<View>(R.id.iv_minimize).performClick()
        val notes = org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        until { notes.getNotification(111) != null }
        open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") } // the chat beneath shows again
        // Sending the notification's content intent must bring VoiceCallActivity back over the
        // reopened chat.
        notes.getNotification(111)!!.contentIntent.send()
        assertEquals(VoiceCallActivity::class.java.name, started(VoiceCallActivity::class.java)?.component?.className)
    }

    // ---- a 1:1 text that quotes a message shows the quote under its bubble
    @Test fun aQuotingTextShowsItsQuoteInItsRow() {
        signIn()
        dao.insertMsg("friend10002", msg("friend10002", "7851", "10002", "八点见", 60).apply {
            // The message carries a quote as JSON, so its row shows the quote area with the quoted
            // text.
            quote = "{\"type\":\"txt\",\"content\":\"几点开球？\",\"from\":\"张伟\",\"mid\":\"7850\"}" })
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        until { items<MsgBean>(list).isNotEmpty() }
        texts(list)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.quote_layout).visibility)
        assertTrue(list.getChildAt(0).findViewById<android.widget.TextView>(R.id.tvQuote).text.contains("几点开球？"))
    }

    // ---- a withdrawn message's notice in a 1:1 chat is centred with no avatars, as in group chats
    @Test fun aWithdrawnNoticeIsCentredWithNoAvatars() {
        signIn()
        // A notice message in a 1:1 chat hides both avatars and centres its container.
        dao.insertMsg("friend10002", msg("friend10002", "7852", "10001", "此消息已撤回", 60).apply { content_type = "notice"; sub_type = "notice" })
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        until { items<MsgBean>(list).isNotEmpty() }
        texts(list)
        val row = list.getChildAt(0)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.icon_left, R.id.icon_right).map { row.findViewById<View>(it).visibility })
        assertEquals(android.view.Gravity.CENTER, row.findViewById<android.widget.LinearLayout>(R.id.msg_container).gravity)
    }

    // ---- the emoji panel puts a picture into the input, and its 自定义 page sends the user's own emoji as a picture
    @Test fun theEmojiPanelShowsPicturesAndSendsTheUsersOwnEmoji() {
        signIn()
        open(MainActivity::class.java) // which loads the user's own emoji (Me → 表情)
        // The user's own emoji come from Main's loading, so they must be in the store before the
        // chat opens.
        until { !dao.getEmojis().isNullOrEmpty() }
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        val grid = chat.findViewById<android.widget.GridView>(R.id.gvEmoji)
        assertEquals(8, grid.adapter.count)
        // Item 6 of the eight-item grid inserts [smile] as text with one ImageSpan over it.
        grid.performItemClick(null, 6, 6)
        val typed = chat.findViewById<EditText>(R.id.etContent).text
        assertEquals("[smile]", typed.toString())
        assertEquals(1, typed.getSpans(0, typed.length, android.text.style.ImageSpan::class.java).size)
        val own = chat.findViewById<RecyclerView>(R.id.rvEmoji)
        texts(own)
        // Tapping an own emoji sends an img message whose content is the server file URL, stored
        // at msgStatus 0.
        own.getChildAt(1).performClick()
        until { posted("send") && dao.getMsgsByKey("friend10002")!!.any { it.content_type == "img" && it.msgStatus == 0 } }
        assertEquals("${server.host}/files/e1.png", dao.getMsgsByKey("friend10002")!!.single { it.content_type == "img" }.content)
    }

    // ---- the caller of a pushed call waits in the channel, so accepting connects without an answer
    @Test fun anAcceptedIncomingCallConnects() {
        signIn()
        open(MainActivity::class.java)
        // As `push call` does: the caller's app is in the call's channel as it rings.
        server.ring("10002", "10001"); io.agora.rtc.RtcEngine.inChannel("gqj_friend_10001_10002", 10002)
        var intent: android.content.Intent? = null
        until { started(VoiceCallActivity::class.java)?.also { intent = it } != null }
        // The caller is already in channel gqj_friend_10001_10002 when the call rings, so
        // accepting joins without waiting for an answer.
        val call = open(VoiceCallActivity::class.java) { putExtras(intent!!) }
        call.findViewById<View>(R.id.ccv_accept).performClick()
        // The call clock runs in the status line.
        until { call.findViewById<android.widget.TextView>(R.id.tv_call_status).text.startsWith("00:") }
        assertTrue(call.findViewById<android.widget.TextView>(R.id.tv_call_status).text.startsWith("00:"))
        // A status line starting with 00: shows the call clock is running, and the call server
        // must report it has joined.
        assertTrue(VoiceCallActivity.server!!.isJoined)
    }
}
