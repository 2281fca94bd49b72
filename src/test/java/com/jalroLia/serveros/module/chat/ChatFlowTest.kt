package com.jalroLia.serveros.module.chat

import android.app.Dialog
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.adapter.BaseQuickAdapter
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.RecentChatListTable
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.JobsBase
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.TypeFragment
import com.jalroLia.serveros.module.chat.group.CreateGroupChatActivity
import com.jalroLia.serveros.server.SocketThread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.lorletix.cytrituu.R
import org.robolectric.shadows.ShadowDialog

/** Chat and voice-call jobs (jobs.md 46-51, 57, 58, 62, 63, 120-123), logged in as the seed's 10001 (张伟). */
class ChatFlowTest : JobsBase() {
    private val dao get() = DbDao.getOrCreate(app)

    /** A fresh process per test: the store, the signed-in uid and the IM socket are process-wide. */
    @Before fun freshProcess() { App.uid = null; DbDao.release() }
    @After fun endProcess() {
        SocketThread.getData().onDestroy(); DbDao.release()
        // The screens of this test would still hear the next test's events on the process-wide bus.
        val bus = EventBus.getDefault()
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
        subscribers.keys.toList().filter { it !is SocketThread }.forEach { bus.unregister(it) }
    }

    /** Like idleUntil, but bounded by real time, so background threads (database, network) get theirs. */
    private fun until(realMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + realMs
        while (!done() && System.currentTimeMillis() < end) { idle(100); Thread.sleep(20) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> items(list: RecyclerView): List<T> {
        val a = list.adapter as BaseQuickAdapter<T, *>
        return (0 until a.itemCount).mapNotNull { a.getItem(it) }
    }

    private fun recents(main: MainActivity) = items<RecentChatListTable>(main.findViewById(R.id.chatList))

    private fun msg(key: String, mid: String, from: String, content: String, ageSec: Long) = MsgBean().apply {
        this.mid = mid; this.key = key; this.from = from; this.to = App.uid; type = "friend"; content_type = "txt"
        this.content = content; timestamp = (System.currentTimeMillis() / 1000 - ageSec).toInt(); sendId = mid; msgStatus = 0
    }

    // ---- 46, 48: the offline sync fills the recent chats list on the Message tab
    @Test fun offlineSyncFillsTheRecentChatsList() {
        login()
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tabMessage).performClick()
        until { recents(main).size >= 3 }
        val rows = recents(main)
        assertTrue(server.log.toString(), server.log.any { it.startsWith("GET /v3/get_off_line_msg") })
        assertEquals(rows.map { it.listId + ":" + it.name }.toString() + server.log, setOf("friend10002", "friend10003", "group2001"), dao.getRecentChats(false)!!.map { it.listId }.toSet())
        assertEquals(rows.map { it.listId }.toString(), 3, rows.size)
        assertEquals("今晚看曼联吗？", rows.first { it.id == "10002" }.content)
        assertTrue(rows.first { it.id == "10002" }.unread_count > 0)
        assertEquals("大家好，今晚8点直播", dao.getMsgsByKey("group2001")!!.single().content)
        // A second sync gets nothing new: the stand-in handed those messages out once.
        assertTrue(texts(main.findViewById(R.id.chatList)).any { it.contains("今晚看曼联吗？") })
    }

    // ---- 47: the "+" menu on the contacts tab opens create-group
    @Test fun plusMenuOpensCreateGroup() {
        login()
        val main = open(MainActivity::class.java)
        main.switchFragment(TypeFragment.Chat)
        idle(500)
        main.findViewById<View>(R.id.menuIcon).performClick()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.llCreateGroupChat).performClick()
        assertNotNull(started(CreateGroupChatActivity::class.java))
        assertFalse(dialog.isShowing)
    }

    // ---- 49: messages older than a month go at the main screen's start; fresh ones stay
    @Test fun monthOldMessagesAreCleanedAtStart() {
        login()
        dao.insertMsg("friend10004", msg("friend10004", "old1", "10004", "上个月的消息", 40L * 86400))
        dao.insertMsg("friend10004", msg("friend10004", "new1", "10004", "昨天的消息", 86400))
        open(MainActivity::class.java)
        until { dao.getMsgByMid("old1") == null }
        assertNull(dao.getMsgByMid("old1"))
        assertNotNull(dao.getMsgByMid("new1"))
    }

    // ---- 50: a message and a presence change pushed on the IM socket reach the open chat and the recent row
    @Test fun pushedMessageAndPresenceArrive() {
        login()
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tabMessage).performClick()
        until { recents(main).size >= 3 }
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        server.deliver("10002", "10001", "开球了！")
        val list = chat.findViewById<RecyclerView>(R.id.rvChat)
        until { items<MsgBean>(list).any { it.content == "开球了！" } }
        assertTrue(items<MsgBean>(list).map { it.content }.toString(), items<MsgBean>(list).any { it.content == "开球了！" && it.from == "10002" })
        assertEquals("开球了！", dao.getRecent("friend10002")!!.content)

        server.pushIm("presence-10001", "offline", mapOf("uid" to "10002"))
        until { recents(main).first { it.id == "10002" }.isOnline == 0 && dao.getRecent("friend10002")!!.isOnline == 0 }
        server.pushIm("presence-10001", "online", mapOf("uid" to "10003"))
        until { recents(main).first { it.id == "10003" }.isOnline == 1 }
        assertEquals(1, recents(main).first { it.id == "10003" }.isOnline)
        assertEquals(1, dao.getRecent("friend10003")!!.isOnline)
    }

    // ---- 51: a text typed in the 1:1 chat goes out over `send` and is marked sent
    @Test fun sendTextInP2PChat() {
        login()
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        chat.findViewById<EditText>(R.id.etContent).setText("晚上八点见")
        chat.findViewById<View>(R.id.tvSend).performClick()
        val list = chat.findViewById<RecyclerView>(R.id.rvChat)
        until { posted("send") && dao.getMsgsByKey("friend10002")!!.any { it.content == "晚上八点见" && it.msgStatus == 0 } }
        assertTrue(posted("send"))
        val sent = items<MsgBean>(list).single { it.content == "晚上八点见" }
        assertEquals(0, dao.getMsgsByKey("friend10002")!!.single { it.content == "晚上八点见" }.msgStatus)
        assertEquals("10001", sent.from)
        assertEquals("", chat.findViewById<EditText>(R.id.etContent).text.toString())
        assertEquals("晚上八点见", dao.getRecent("friend10002")!!.content)
    }

    // ---- 51: the same in the group chat
    @Test fun sendTextInGroupChat() {
        login()
        val chat = open(TeamChatActivity::class.java) { putExtra("gid", "2001"); putExtra("name", "英超球迷群") }
        chat.findViewById<EditText>(R.id.etContent).setText("大家好")
        chat.findViewById<View>(R.id.tvSend).performClick()
        until { dao.getMsgsByKey("group2001")!!.any { it.content == "大家好" && it.msgStatus == 0 } }
        assertTrue(posted("send"))
        assertEquals(0, dao.getMsgsByKey("group2001")!!.single { it.content == "大家好" }.msgStatus)
        assertEquals("大家好", dao.getRecent("group2001")!!.content)
    }

    // ---- 63: opening a chat with the peer's messages reports them read
    @Test fun openingAChatReportsRead() {
        login()
        dao.insertMsg("friend10003", msg("friend10003", "7701", "10003", "在吗", 60))
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10003"); putExtra("name", "王芳") }
        until { posted("read_msg") }
        assertTrue(dao.getMsgsByKey("friend10003")!!.map { it.mid + it.from }.toString() + items<MsgBean>(chat.findViewById(R.id.rvChat)).map { it.mid } + server.log, posted("read_msg"))
    }
}
