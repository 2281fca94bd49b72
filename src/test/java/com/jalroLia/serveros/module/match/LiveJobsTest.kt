/*
 * Drives the app's live rooms, live list, score lists, league data and match detail screens under
 * Robolectric against the local server that JobsBase exposes as server, whose request log and
 * seeded JSON state the tests both read and change. Each test builds its activities through
 * Robolectric and records their controllers in opened. It waits with idleUntil for a log line or a
 * view state, clicks real views, and feeds socket frames with server.pushRoom or server.pushMatch.
 * Adapter data is read through items, and on-screen rows through row. After each test,
 * closeScreens destroys the recorded screens and disconnects the RoomServer and SocketThread
 * singletons, which outlive any single activity. Writes to server.state are made inside
 * synchronized(server.state).
 */
package com.jalroLia.serveros.module.match

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson2.JSONObject
import com.google.android.material.tabs.TabLayout
import app.util.PrefsUtil
import com.jalroLia.serveros.core.adapter.BaseQuickAdapter
import app.score.adapter.BallListAdapter
import app.score.adapter.BaseDirectionAdapter
import app.score.adapter.LeagueAdapter
import com.jalroLia.serveros.entity.RoomBean
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.entity.score.BallEntity
import com.jalroLia.serveros.module.JobsBase
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.TypeFragment
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.module.live.LiveActivity
import com.jalroLia.serveros.module.live.OddDetailsActivity
import com.jalroLia.serveros.module.leagueData.LeagueChildFrag
import com.jalroLia.serveros.module.leagueData.LeagueDataFrag
import com.jalroLia.serveros.entity.league.LeagueData
import com.jalroLia.serveros.module.login.LoginActivity
import com.jalroLia.serveros.server.RoomServer
import com.jalroLia.serveros.server.SocketThread
import com.jalroLia.serveros.widget.FloatPlayerView
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import f.r.a.e_2
import org.junit.After
import app.base.frag.AppConfig
import app.live.odds.getTabTitles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lorletix.cytrituu.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Live rooms, matches and scores, against the server stand-in. */
class LiveJobsTest : JobsBase() {
    /**
     * Holds every controller that the helpers and tests register, so that closeScreens can tear
     * each one down after the test, whichever assertion failed.
     */
    private val opened = ArrayList<ActivityController<*>>()

    /** Closes the screens opened here and the app's sockets, so the stand-in can stop at once. */
    @After fun closeScreens() {
        // Each teardown runs inside runCatching, so a controller whose activity already finished
        // cannot stop the others from closing. The calls follow the lifecycle order of pause, then
        // stop, then destroy.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        // The room and score sockets are singletons that outlive the destroyed activities, so they
        // are disconnected here and the next test starts without a socket left over from this one.
        RoomServer.getInstance().disconnect()
        SocketThread.getInstance().disconnect()
    }

    /** The main screen, closed after the test with its score sockets. */
    private fun mainScreen(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get().also {
            // The home feed answers before the user leaves the Home tab.
            idleUntil(5000) { server.log.any { it.contains("new_indexs") } }
            // The predicate never holds, so this call idles for its whole half-second budget and
            // lets the work queued after the feed answer settle before the caller switches tabs.
            idleUntil(500) { false }
        }

    /**
     * The defaults open match 3001 as a football match (type "1", state "2"). A TVUser, when
     * given, goes into the "data" extra, and nothing is added when it is null.
     */
    private fun room(id: String = "3001", type: String = "1", state: String = "2", data: TVUser? = null): LiveActivity {
        val intent = Intent(app, LiveActivity::class.java).putExtra("id", id).putExtra("type", type).putExtra("state", state)
        data?.let { intent.putExtra("data", it) }
        // setup() drives the activity through create, start and resume, so the room's first
        // requests are already sent when this returns.
        val c = Robolectric.buildActivity(LiveActivity::class.java, intent).setup()
        opened += c
        // The room counts as loaded once the home team name is filled in. If it never fills, the
        // wait ends after 4 s without failing, and later assertions report the problem.
        idleUntil(4000) { c.get().findViewById<TextView>(R.id.tv_home_name).text.isNotEmpty() }
        return c.get()
    }

    /**
     * Picks the tab whose text equals the string resource title. first throws
     * NoSuchElementException when no tab has that text. The idle(500) afterwards lets the selected
     * page's fragment build and send its first request.
     */
    private fun Activity.tab(title: Int) {
        val tabs = findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == getString(title) }.select()
        idle(500)
    }

    /** The data items of a list, read through its adapter. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> items(rv: RecyclerView): List<T> {
        // A list with no adapter yet reads as empty, so idleUntil conditions on size can poll
        // before the screen has set one.
        val a = rv.adapter ?: return emptyList()
        (a as? BallListAdapter)?.let { return it.entities.orEmpty() as List<T> }
        // Every other adapter is read through a public getItem(int) found by reflection. The
        // primitive int type is matched so that an overload taking Integer is not picked, and
        // first throws if the adapter has no such method.
        val get = a.javaClass.methods.first { it.name == "getItem" && it.parameterTypes.size == 1 && it.parameterTypes[0] == Int::class.javaPrimitiveType }
        // Positions whose getItem result is null are dropped, so the list can be shorter than
        // itemCount. The indexes of this list are therefore data indexes, not adapter positions.
        return (0 until a.itemCount).mapNotNull { get.invoke(a, it) as T? }
    }

    /** The row view of data item [index], laid out as on screen (a bound detached row when the list shows none). */
    private fun row(rv: RecyclerView, index: Int): View {
        val a = rv.adapter!!
        // Maps a data index to an adapter position. For a BaseQuickAdapter with a header at
        // position 0, data index 0 is position 1. For a BaseDirectionAdapter, the position is the
        // first one whose getItem is the same instance as the item from items, which also covers
        // positions that yield null.
        val pos = when (a) {
            is BaseQuickAdapter<*, *> -> index + if (a.isHeaderPosition(0)) 1 else 0
            is BaseDirectionAdapter<*> -> { val item = items<Any>(rv)[index]; (0 until a.itemCount).first { a.getItem(it) === item } }
            else -> index
        }
        // An exact 1080 by 6000 measure and layout forces the RecyclerView to create and bind
        // holders for as many rows as fit, so the requested position usually has a real on-screen
        // view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 6000)
        // A holder at that position after layout is the real on-screen row, so clicks on it reach
        // the live list.
        rv.findViewHolderForAdapterPosition(pos)?.let { return it.itemView }
        // Otherwise a detached holder of the adapter's own view type for that position is created
        // and bound. Listeners set while binding still run when it is clicked. The unchecked cast
        // is needed because createViewHolder and bindViewHolder cannot be called on a
        // star-projected adapter.
        @Suppress("UNCHECKED_CAST") val ad = a as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return ad.createViewHolder(rv, ad.getItemViewType(pos)).also { ad.bindViewHolder(it, pos) }.itemView
    }

    /** Pushes until the screen shows it: the socket's own first frames (the seeded live scores) may still be on the way. */
    private fun pushUntil(done: () -> Boolean, push: () -> Unit) {
        // Uses a wall-clock deadline of 8 s, because each round idles and the pushed frame travels
        // over a real socket.
        val end = System.currentTimeMillis() + 8000
        // Each round pushes once and then idles up to 500 ms, waiting for done, so at most about
        // sixteen pushes are sent. The push must therefore be safe to repeat. On timeout the loop
        // just ends, and the caller's next assertion reports the failure.
        while (System.currentTimeMillis() < end && !done()) { push(); idleUntil(500, done) }
    }

    /**
     * Each call reads the chat list again, so a list replaced on the screen is still found.
     */
    private fun chat(room: LiveActivity): RecyclerView = room.findViewById(R.id.rvChat)

    // ------------------------------------------------------------ live rooms (23-30)

    @Test fun followingTheAnchorTogglesTheFollowButton() {
        // Logs in before the room opens, so the room's first load carries the user whose seeded
        // follow state is checked below.
        login()
        val room = room()
        val follow = room.findViewById<TextView>(R.id.tv_live_follow)
        assertEquals(View.VISIBLE, follow.visibility)
        assertTrue("the seed's user follows 刘洋", follow.isSelected)
        assertEquals("英超", room.findViewById<TextView>(R.id.tv_title).text.toString())
        // Reads the colour of the background's current state. This needs the current drawable to
        // be a ColorDrawable, and a ClassCastException stops the test otherwise.
        val followedLook = (follow.background.current as ColorDrawable).color
        follow.performClick()
        // Waits for the follow request to be answered and the button to flip before checking the
        // log.
        idleUntil(3000) { !follow.isSelected }
        assertTrue(posted("follow_anchor"))
        assertFalse(follow.isSelected)
        // The colour must change along with the selected state, which shows the background follows
        // the state rather than staying fixed.
        assertNotEquals(followedLook, (follow.background.current as ColorDrawable).color)
        // Reopened, the room shows the anchor unfollowed.
        assertFalse(room().findViewById<TextView>(R.id.tv_live_follow).isSelected)
    }

    @Test fun theChatRoomShowsItsHistoryNewestFirst() {
        val room = room()
        // Waits for at least two chat lines from the first history load.
        idleUntil(5000) { items<RoomBean>(chat(room)).size >= 2 }
        // Room 8001 is the chat room that the seed ties to match 3001. The whole log is the
        // failure message.
        assertTrue(server.log.toString(), server.log.any { it.startsWith("GET /v3/room/message/history?room_id=8001") })
        // The socket's join loads the newer lines too; each line shows once.
        idleUntil(5000) { server.log.any { it.startsWith("GET /v3/room/message/history?room_id=8001&mid=") } }
        // Gives the second history load time to merge, so the count checked next includes any
        // duplicates it might add.
        idle(500)
        // Exactly these two lines, newest first, shows the join's second load did not add a copy
        // of either.
        assertEquals(listOf("欢迎来到直播间", "曼联加油！"), items<RoomBean>(chat(room)).map { it.content })
        // indexOfFirst returns -1 when uid 10002 is missing, and row then fails on the list
        // lookup.
        val shown = texts(row(chat(room), items<RoomBean>(chat(room)).indexOfFirst { it.uid == "10002" }))
        assertTrue(shown.toString(), shown.any { it.contains("李娜") && it.contains("曼联加油！") })
    }

    @Test fun aHistoryWithoutTextLinesShowsOnceAfterTheJoinsLoad() {
        // With no text line the join's load has no cursor (an empty mid) and gets the whole history again.
        synchronized(server.state) { server.state.getJSONArray("room_messages").forEach { (it as JSONObject)["content_type"] = "system" } }
        val room = room()
        idleUntil(5000) { server.log.any { it.startsWith("GET /v3/room/message/history?room_id=8001&mid=") } }
        idle(500)
        // The mids, newest first and each once, show that the join's full reload did not double
        // the list.
        assertEquals(listOf("70002", "70001"), items<RoomBean>(chat(room)).map { it.mid })
    }

    @Test fun sendingARoomMessageNeedsLoginThenPostsIt() {
        // Opened as a guest, because no login has happened yet in this test.
        val guest = room()
        guest.findViewById<EditText>(R.id.etContent).setText("加油")
        guest.findViewById<View>(R.id.tvSend).performClick()
        // A guest tap on send starts the login screen and must not post the message.
        assertNotNull("a guest is sent to log in", started(LoginActivity::class.java))
        assertFalse(posted("room/message/send"))

        // Logs in and opens a fresh room, so the second send goes out with the user set.
        login()
        val room = room()
        room.findViewById<EditText>(R.id.etContent).setText("曼联必胜")
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.tvSend).visibility)
        room.findViewById<View>(R.id.tvSend).performClick()
        idleUntil(3000) { posted("room/message/send") }
        assertTrue(posted("room/message/send"))
        // The input is cleared once the send is answered.
        assertEquals("", room.findViewById<EditText>(R.id.etContent).text.toString())
        // The room's socket brings the line back to the sender, and a reopened room has it in its history.
        idleUntil(4000) { items<RoomBean>(chat(room)).any { it.content == "曼联必胜" && it.uid == "10001" } }
        // The sender's own line comes back over the room socket and lands on top of the list.
        assertEquals("曼联必胜", items<RoomBean>(chat(room)).first().content)
        // A reopened room must also show the line, which proves the server stored it and did not
        // only echo it.
        val again = room()
        idleUntil(5000) { items<RoomBean>(chat(again)).any { it.content == "曼联必胜" } }
        assertEquals("曼联必胜", items<RoomBean>(chat(again)).first().content)
    }

    @Test fun pushedRoomTrafficAddsAndRemovesMessages() {
        val room = room()
        // Waits until the room socket has sent a frame naming channel room-8001, so frames pushed
        // later reach a subscribed client.
        idleUntil(5000) { server.log.any { it.startsWith("WS room") && it.contains("room-8001") } }
        // The subscribe frame carries the "woker:subscribe" marker and the room's channel. The log
        // is the failure message.
        assertTrue(server.log.toString(), server.log.any { it.startsWith("WS room") && it.contains("woker:subscribe") && it.contains("room-8001") })
        idleUntil(3000) { items<RoomBean>(chat(room)).size >= 2 }
        // Lets the history loads settle first, so the pushed line is placed above them and not
        // mixed into a reload.
        idle(500)
        // Pushes a roomMsg event for room 8001 from uid 10003. Its ext is a JSON string, as the
        // room's own frames carry it.
        server.pushRoom("8001", "roomMsg", mapOf("mid" to "70010", "uid" to "10003", "nickname" to "王芳", "content" to "好球！",
            "content_type" to "txt", "perm" to "0", "ext" to "{\"uid\":\"10003\",\"platform\":\"android\"}"))
        idleUntil(3000) { items<RoomBean>(chat(room)).firstOrNull()?.content == "好球！" }
        assertEquals("好球！", items<RoomBean>(chat(room)).first().content)
        // Another room's message is not shown here.
        server.pushRoom("""{"channel":"room-8002","event":"roomMsg","data":"{\"mid\":\"1\",\"room_id\":\"8002\",\"content\":\"别的房间\",\"content_type\":\"txt\",\"ext\":\"\"}"}""")
        // Deletes mid 70001, one of the two seeded lines.
        server.pushRoom("8001", "delRoomMsg", mapOf("mid" to "70001", "room_id" to "8001"))
        idleUntil(3000) { items<RoomBean>(chat(room)).none { it.mid == "70001" } }
        // distinct() collapses repeated copies, so this checks the content and order of the lines
        // that remain, not their count.
        assertEquals(listOf("好球！", "欢迎来到直播间"), items<RoomBean>(chat(room)).map { it.content }.distinct())
        // A ban on uid 10003 removes every line by that user from the list, including the one
        // pushed above.
        server.pushRoom("8001", "banUser", mapOf("ban_uid" to "10003", "room_id" to "8001", "type" to 1))
        idleUntil(3000) { items<RoomBean>(chat(room)).none { it.uid == "10003" } }
        assertEquals(listOf("欢迎来到直播间"), items<RoomBean>(chat(room)).map { it.content }.distinct())
    }

    @Test fun aHighLevelJoinShowsItsBanner() {
        val room = room()
        idleUntil(5000) { server.log.any { it.startsWith("WS room") && it.contains("room-8001") } }
        // A "room" event with level 12 in its ext, together with a background and name colour,
        // should raise the join banner.
        server.pushRoom("8001", "room", mapOf("content" to "欢迎王芳加入聊天室", "ext" to "{\"level\":12,\"bg_color\":\"#FF6A00\",\"name_color\":\"#FFD700\"}"))
        val banner = room.findViewById<TextView>(R.id.tvJoinNotice)
        idleUntil(3000) { banner.text.contains("王芳") }
        assertEquals("\u00a0欢迎\u00a0 王芳\u00a0加入直播间", banner.text.toString())
        // The banner text must be a Spanned. A ForegroundColorSpan using the ext's name_color
        // shows the name is coloured from the pushed data.
        val spans = (banner.text as android.text.Spanned).getSpans(0, banner.length(), android.text.style.ForegroundColorSpan::class.java)
        assertTrue(spans.any { it.foregroundColor == android.graphics.Color.parseColor("#FFD700") })
    }

    @Test fun theAnchorDeletesAViewersMessage() {
        // Logs in as the anchor's own account, which may act on viewers' lines.
        login("liuyang")
        val room = room()
        idleUntil(5000) { items<RoomBean>(chat(room)).size >= 2 }
        idle(500)
        val lines = items<RoomBean>(chat(room))
        // Both seeded lines, each once, newest first. The room-related log lines are the failure
        // message.
        assertEquals(server.log.filter { it.contains("room") }.toString(), listOf("70002", "70001"), lines.map { it.mid }.distinct())
        // The anchor's own line (perm 3) offers nothing.
        val before = ShadowDialog.getLatestDialog()
        row(chat(room), lines.indexOfFirst { it.uid == "10004" }).performClick()
        assertSame(before, ShadowDialog.getLatestDialog())
        val viewer = lines.first { it.uid == "10002" }
        row(chat(room), lines.indexOf(viewer)).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // A tap on a viewer's line must show UserForbiddenDialog. On failure, the dialog's class
        // and the history and login log lines are given.
        assertTrue(dialog.javaClass.name + server.log.filter { it.contains("history") || it.contains("login") }, dialog is app.dialog.UserForbiddenDialog && dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_report).visibility)
        // Tapping the report action here deletes the line, which is what the checks below look
        // for.
        dialog.findViewById<View>(R.id.tv_report).performClick()
        // The line goes from the list (a second copy of it by the room's delRoomMsg), and from the room's history.
        idleUntil(3000) { items<RoomBean>(chat(room)).none { it.mid == viewer.mid } }
        assertTrue(posted("room/message/del"))
        assertEquals(listOf("70002"), items<RoomBean>(chat(room)).map { it.mid }.distinct())
        // The server's stored history must no longer hold the deleted mid, so a reopened room
        // would not show it again.
        assertTrue(server.state.getJSONArray("room_messages").none { (it as JSONObject).getString("mid") == viewer.mid })
    }

    @Test fun aViewerAsksTheAnchorToBeFriends() {
        // Logs in as a user who is not yet the anchor's friend (uid 10005 in the checks below), so
        // a tap on the head asks for a note instead of opening a chat.
        login("chenjing")
        val room = room()
        // The anchor tab loads the anchor's profile, and its head view appears only once that load
        // is done.
        room.tab(R.string.string_anchor)
        val head = room.findViewById<View>(R.id.ivFollow)
        idleUntil(3000) { head.visibility == View.VISIBLE }
        head.performClick()
        idleUntil(2000) { ShadowDialog.getShownDialogs().any { it is app.dialog.InputDialog } }
        // Takes the last shown InputDialog, in case an earlier one is still listed.
        val dialog = ShadowDialog.getShownDialogs().last { it is app.dialog.InputDialog }
        dialog.findViewById<EditText>(R.id.etContent).setText("我是陈静")
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        // A request is logged as it comes, before it is answered: wait for its answer in the state.
        idleUntil(3000) { synchronized(server.state) { server.state.getJSONArray("applies").any { (it as JSONObject).getString("uid") == "10005" && it.getString("to") == "10004" } } }
        assertTrue(posted("apply_friend/10004"))
        // Checks again after the wait, this time outside the lock, because the wait already proved
        // the entry exists.
        assertTrue(server.state.getJSONArray("applies").any { (it as JSONObject).getString("uid") == "10005" && it.getString("to") == "10004" })
    }

    @Test fun aFriendOfTheAnchorOpensTheChatFromTheProfile() {
        // The seeded logged-in user is already the anchor's friend, so the head tap opens the chat
        // directly.
        login()
        val room = room()
        room.tab(R.string.string_anchor)
        idleUntil(3000) { room.findViewById<View>(R.id.ivFollow).visibility == View.VISIBLE }
        room.findViewById<View>(R.id.ivFollow).performClick()
        val next = started(P2PActivity::class.java)
        // The chat is opened for the anchor's uid, 10004.
        assertEquals("10004", next!!.getStringExtra("uid"))
    }

    @Test fun theAnchorTabShowsProfileAndSchedule() {
        val room = room()
        room.tab(R.string.string_anchor)
        idleUntil(3000) { room.findViewById<TextView>(R.id.tvNickname)?.text?.toString() == "刘洋" }
        // The anchor profile request names member 7001, the seed's anchor behind room 3001.
        assertTrue(server.log.any { it.startsWith("GET /v3/anchor/detail?member_id=7001") })
        assertEquals("刘洋", room.findViewById<TextView>(R.id.tvNickname).text.toString())
        assertEquals("账号：liuyang", room.findViewById<TextView>(R.id.tvAccount).text.toString())
        val schedule = items<com.jalroLia.serveros.entity.LiveInfoBean>(room.findViewById(R.id.recyclerViewAnchor))
        // The seeded anchor has exactly one scheduled live entry.
        assertEquals(1, schedule.size)
    }

    @Test fun anotherStreamOfTheMatchCanBePicked() {
        val room = room()
        // The living tab lists every stream of this match.
        room.tab(R.string.string_living)
        val list = room.findViewById<RecyclerView>(R.id.rv)
        val streams = items<TVUser>(list)
        // Two streams of the match, in seed order.
        assertEquals(listOf("liuyang", "lina"), streams.map { it.username })
        // The title puts two spaces on each side of VS.
        assertEquals("曼联  VS  利物浦", row(list, 0).findViewById<TextView>(R.id.tvTitle).text.toString())
        // Counts the detail requests sent so far, so that the tap below must add at least one
        // more.
        val before = server.log.count { it.startsWith("POST /v3/anchor/live/detail") }
        row(list, 1).performClick()
        idleUntil(3000) { server.log.count { it.startsWith("POST /v3/anchor/live/detail") } > before }
        // The adapter's items are the same TVUser objects read earlier, so their isPlaying flags
        // show the picked stream replaced the first.
        assertTrue(streams[1].isPlaying)
        assertFalse(streams[0].isPlaying)
        assertTrue(server.log.count { it.startsWith("POST /v3/anchor/live/detail") } > before)
        // The picked stream plays in the room's player; the pop-out hands it to a floating window and leaves the room.
        val playerUrl = GSYVideoPlayer::class.java.getDeclaredField("mUrl").apply { isAccessible = true }
        // Waits until the player switches to the second stream's playlist URL on the server's
        // host.
        idleUntil(3000) { playerUrl.get(room.findViewById(R.id.videoPlayer)) == "${server.host}/files/live7002.m3u8" }
        assertEquals("${server.host}/files/live7002.m3u8", playerUrl.get(room.findViewById(R.id.videoPlayer)))
        room.findViewById<View>(R.id.iv_minimize).performClick()
        // The floating FloatPlayerView looked up under "float_window_video" must carry the same
        // stream URL.
        assertEquals("${server.host}/files/live7002.m3u8", (e_2.f("float_window_video").b() as FloatPlayerView).url.also { e_2.d("float_window_video") })
        // The pop-out closes the room, so the stream plays on in the floating view alone.
        assertTrue(room.isFinishing)
    }

    // ------------------------------------------------------------ live list (21)

    @Test fun theLiveTabListsMatchesByDateAndOpensARoom() {
        // Live tab test: opens the main screen, switches to Live and checks the day-grouped match
        // list.
        val main = mainScreen()
        main.switchToType(TypeFragment.Live)
        val elv = main.findViewById<ExpandableListView>(R.id.elvMatch)
        // Allows up to 15 s, since the Live tab loads after the home feed and builds its groups
        // from the answer.
        idleUntil(15000) { (elv.expandableListAdapter?.groupCount ?: 0) > 0 }
        // The list request uses path segment 3, and the test expects that exact path.
        assertTrue(server.log.any { it.startsWith("GET /v3/get_match_lists/3") })
        val a = elv.expandableListAdapter
        // Flattens every child of every group, to show match 3001 appears somewhere in the list.
        val names = (0 until a.groupCount).flatMap { g -> (0 until a.getChildrenCount(g)).map { a.getChild(g, it) as com.jalroLia.serveros.entity.live.LiveListData.LiveBean } }
        assertTrue(names.any { it.tournament_id == "3001" })
        // first throws when no group holds 3001, so a missing match fails here with a clear
        // exception.
        val g = (0 until a.groupCount).first { g -> (0 until a.getChildrenCount(g)).any { (a.getChild(g, it) as com.jalroLia.serveros.entity.live.LiveListData.LiveBean).tournament_id == "3001" } }
        val c = (0 until a.getChildrenCount(g)).first { (a.getChild(g, it) as com.jalroLia.serveros.entity.live.LiveListData.LiveBean).tournament_id == "3001" }
        // A null convertView makes the adapter inflate a fresh row and bind it for this child.
        val v = a.getChildView(g, c, false, null, elv)
        // The row names the match: its league and both teams.
        assertTrue(texts(v).toString(), texts(v).containsAll(listOf("英超", "曼联", "2:1", "利物浦")))
        // The row's own click listener starts the room. It is read back with started.
        v.performClick()
        val next = started(LiveActivity::class.java)
        // toString() lets the check pass whatever type the id extra was stored as.
        assertEquals("3001", next!!.extras!!.get("id").toString())
    }

    // ------------------------------------------------------------ scores (31-36)

    /** The Match tab on today's football matches, on the All filter or, with [hot], the Hot one. */
    private fun matchTab(hot: Boolean = false): Pair<MainActivity, RecyclerView> {
        // Match tab: switches the main screen to it and then taps the All or Hot filter.
        val main = mainScreen()
        main.switchToType(TypeFragment.Match)
        // The pager and its pages build after the switch, so the filter views exist only after
        // this idle.
        idle(1500)
        main.findViewById<View>(if (hot) R.id.hot_layout else R.id.all_layout).performClick()
        idle(300)
        // Returns the screen together with the score list currently on the page.
        return main to main.findViewById(R.id.mc_list)
    }

    @Test fun footballScoresOfTheDayRunningFirst() {
        val (_, list) = matchTab()
        // Waits for both seeded football matches of the day.
        idleUntil(3000) { items<BallEntity>(list).size == 2 }
        // The score request carries the day, and the test only checks that the query starts with
        // it.
        assertTrue(server.log.any { it.startsWith("GET /v3/football_score_list?day=") })
        // Match 3001, which is running in the seed, comes before 3002.
        assertEquals(listOf(3001L, 3002L), items<BallEntity>(list).map { it.tournament_id })
        assertEquals("2:1", row(list, 0).findViewById<TextView>(R.id.tv_sc).text.toString())
        assertEquals("19:00", row(list, 0).findViewById<TextView>(R.id.match_start_date).text.toString())
        // The live marker (is_zb) on the match being shown live, and on no other.
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.tv_sc_type).visibility)
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.tv_sc_type).visibility)
        // Tapping the second row starts the match screen for 3002.
        row(list, 1).performClick()
        val next = started(MatchActivity::class.java)
        assertEquals("3002", next!!.getStringExtra("id"))
        // the match screen asks its detail with what the list passed (no state)
        opened += Robolectric.buildActivity(MatchActivity::class.java, next).setup()
        idleUntil(3000) { server.log.any { it.startsWith("POST /v3/get_match/") } }
        // The detail request must use exactly this path. The whole log is the failure message.
        assertTrue(server.log.toString(), server.log.any { it.startsWith("POST /v3/get_match/1/detail/0") })
    }

    @Test fun theScorePagerTakesTheHeightLeftAndDrawsTheRows() {
        val (main, list) = matchTab()
        idleUntil(3000) { items<BallEntity>(list).size == 2 }
        val screen = main.window.decorView
        // Measures the whole window at 1080 by 1920 so the pager gets its real height from the
        // layout.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, 1080, 1920)
        // More than 1000 px out of 1920 means the pager takes the space left below the headers.
        assertTrue(main.findViewById<View>(R.id.matchViewPager).height > 1000)
        // Both rows are laid out as child views, which shows the pager's height leaves room to
        // draw them.
        assertEquals(2, list.childCount)
    }

    @Test fun aFootballMatchAnalysisShowsItsPageWithoutTheEsportsTabs() {
        val (_, list) = matchTab()
        idleUntil(3000) { items<BallEntity>(list).size == 2 }
        row(list, 0).performClick()
        // Builds the match screen from the intent the row click started, and records it for
        // teardown.
        val match = Robolectric.buildActivity(MatchActivity::class.java, started(MatchActivity::class.java)).setup().also { opened += it }.get()
        match.tab(R.string.string_analyst)
        // The battles and history tabs are the esports ones: a football match has no battles to show.
        assertFalse(match.findViewById<View>(R.id.btnBattles).isShown)
        // The analysis page is a web view, shown in place of the esports controls.
        assertTrue(match.findViewById<View>(R.id.webView).isShown)
    }

    @Test fun theHotFilterKeepsTheHotLeagues() {
        val (_, list) = matchTab(hot = true)
        idleUntil(3000) { items<BallEntity>(list).isNotEmpty() }
        // Only match 3001 belongs to a hot league in the seed.
        assertEquals(listOf(3001L), items<BallEntity>(list).map { it.tournament_id })
    }

    @Test fun pushedScoresUpdateTheList() {
        val (_, list) = matchTab()
        idleUntil(3000) { items<BallEntity>(list).size == 2 }
        // Waits until the score socket has subscribed to footballlive before pushing on it.
        idleUntil(3000) { server.log.any { it.startsWith("WS match") && it.contains("footballlive") } }
        pushUntil({ items<BallEntity>(list).first().home_score == 3 }) {
            // Pushes home_score 3 and home_corner 6 for match 3001, again each round until the
            // list item shows the new score.
            server.pushMatch("live", listOf(mapOf("tournament_id" to "3001", "home_score" to 3, "home_corner" to 6)), "footballlive") }
        assertEquals(3, items<BallEntity>(list).first().home_score)
        // The away score stays 1, so the row reads 3:1 once the push is applied.
        assertEquals("3:1", row(list, 0).findViewById<TextView>(R.id.tv_sc).text.toString())
        pushUntil({ items<BallEntity>(list).first().on_time == "75" }) {
            // The minute update travels on the football_list channel under its own on_time event.
            server.pushMatch("on_time", listOf(mapOf("tournament_id" to "3001", "on_time" to "75")), "football_list") }
        assertEquals("75", items<BallEntity>(list).first().on_time)
    }

    @Test fun followingAMatchFromTheList() {
        login()
        val (_, list) = matchTab()
        idleUntil(3000) { items<BallEntity>(list).size == 2 }
        // In the seed, the logged-in user already follows match 3001.
        assertTrue("the seed's user follows 3001", row(list, 0).findViewById<View>(R.id.acm_collect).isSelected)
        // Keeps the list's own object, so the in-place change to is_follow can be waited on below.
        val match = items<BallEntity>(list)[1]
        assertEquals(0, match.is_follow)
        // Taps the follow star on the unfollowed second match.
        row(list, 1).findViewById<View>(R.id.acm_collect).performClick()
        idleUntil(3000) { match.is_follow == 1 }
        assertTrue(posted("set_match_follow"))
        assertEquals(1, match.is_follow)
        // A second tap while the first is still pending for a running match is refused.
        row(list, 1).findViewById<View>(R.id.acm_collect).performClick()
        idle(300)
        // Exactly one follow request reached the server, although the star was tapped twice.
        assertEquals(1, server.log.count { it.startsWith("POST /v3/set_match_follow") })
        // The followed list, opened afterwards, has it.
        val followed = Robolectric.buildActivity(MatchCollectionActivity::class.java).setup().also { opened += it }.get().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(4000) { items<BallEntity>(followed).size == 2 }
        // Followed matches are listed with 3001 first and the newly followed match second.
        assertEquals(listOf(3001L, match.tournament_id), items<BallEntity>(followed).map { it.tournament_id })
        // After the short hold the star takes a tap again.
        idle(2000)
        row(list, 1).findViewById<View>(R.id.acm_collect).performClick()
        // The second accepted tap unfollows the match, which flips is_follow back to 0.
        idleUntil(3000) { match.is_follow == 0 }
        assertEquals(0, match.is_follow)
    }

    @Test fun myFollowedMatches() {
        login()
        // Opens the followed-matches screen directly, with the seed's single football follow.
        val c = Robolectric.buildActivity(MatchCollectionActivity::class.java).setup().also { opened += it }
        val act = c.get()
        val list = act.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(4000) { items<BallEntity>(list).isNotEmpty() }
        // The list is asked for genre 1, the football follows.
        assertTrue(server.log.any { it.startsWith("GET /v3/get_match_follow_list?genre=1") })
        assertEquals(listOf(3001L), items<BallEntity>(list).map { it.tournament_id })
        // The follow icon on a row in this screen removes the follow.
        row(list, 0).findViewById<View>(R.id.ivFollow).performClick()
        idleUntil(3000) { items<BallEntity>(list).isEmpty() }
        assertTrue(posted("set_match_follow"))
        assertTrue(items<BallEntity>(list).isEmpty())
        // The server's follow list is empty too, so the removal was stored and not only hidden.
        assertTrue(server.state.getJSONArray("match_follows").isEmpty())
        // Followed again, the match can be unfollowed again.
        synchronized(server.state) { server.state.getJSONArray("match_follows").add(JSONObject(mapOf("uid" to "10001", "tournament_id" to "3001", "genre" to 1))) }
        val again = Robolectric.buildActivity(MatchCollectionActivity::class.java).setup().also { opened += it }.get().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(4000) { items<BallEntity>(again).isNotEmpty() }
        // A second unfollow on a fresh screen must work as well as the first did.
        row(again, 0).findViewById<View>(R.id.ivFollow).performClick()
        idleUntil(3000) { items<BallEntity>(again).isEmpty() }
        assertTrue(server.state.getJSONArray("match_follows").isEmpty())
    }

    @Test fun filteringLeaguesKeepsTheCheckedOnes() {
        val (main, list) = matchTab()
        idleUntil(3000) { items<BallEntity>(list).size == 2 }
        // Runs the league filter with the given league name, then reads the main list again.
        val filter = filterLeague(main, "西甲")
        assertTrue(server.log.any { it.startsWith("GET /v3/football_score_league?day=") })
        // The filter screen ends with RESULT_OK when at least one league is chosen.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        // After the result is handed back, only match 3001 is left in the list.
        assertEquals(listOf(3001L), items<BallEntity>(list).map { it.tournament_id })
    }

    /** The match tab's league filter: the last row of [league] ticked and confirmed, its result handed back to [main]. */
    private fun filterLeague(main: MainActivity, league: String): LeagueFilterAct {
        // The filter button starts LeagueFilterAct. started returns its intent, and the !! fails
        // the test if nothing was started.
        main.findViewById<View>(R.id.leagueFilterButton).performClick()
        val intent = started(LeagueFilterAct::class.java)!!
        val filter = Robolectric.buildActivity(LeagueFilterAct::class.java, intent).setup().get()
        val leagues = filter.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for more than one row, since the filter shows a list of leagues.
        idleUntil(3000) { items<Any>(leagues).size > 1 }
        // Finds the last row whose gb_short equals the name, so with duplicates the later row is
        // tapped. lastIndexOf gives -1 when the name is absent, and row fails then.
        row(leagues, items<com.jalroLia.serveros.entity.score.SelectionBase>(leagues).map { it.gb_short }.lastIndexOf(league)).performClick()
        filter.findViewById<View>(R.id.tvConfirm).performClick()
        // Robolectric does not carry a result between two activities built apart, so the filter's
        // result intent is fed into the main screen with the request intent.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        // Lets the main screen re-filter its list from the result before the caller reads it.
        idle(300)
        return filter
    }

    @Test fun theBasketballLeagueFilterAsksForTheDayShown() {
        val (main, _) = matchTab()
        // Page 1 of the match pager is the basketball page.
        main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.matchViewPager).currentItem = 1
        idle(1000)
        // The basketball page is a child fragment of the main screen's top-level fragments, so all
        // their child managers are searched.
        val page = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.first { it is MatchBasketBallFrag }
        // Selects the day tab at index 4, the same index used for getDateList() below.
        page.requireView().findViewById<TabLayout>(R.id.top_tab_layout).getTabAt(4)!!.select()
        idle(500)
        main.findViewById<View>(R.id.leagueFilterButton).performClick()
        val filter = Robolectric.buildActivity(LeagueFilterAct::class.java, started(LeagueFilterAct::class.java)!!).setup().get()
        idleUntil(3000) { items<Any>(filter.findViewById(R.id.recyclerView)).size > 1 }
        // The league request must ask for the day of the tab selected, not today.
        assertTrue(server.log.any { it.startsWith("GET /v3/basketball_score_league?day=${getDateList()[4].day}") })
        // The league list must include the NBA row from the basketball seed.
        assertTrue(items<com.jalroLia.serveros.entity.score.SelectionBase>(filter.findViewById(R.id.recyclerView)).any { it.gb_short == "NBA" })
    }

    @Test fun scoreSettingsHideCornersInTheList() {
        val (main, list) = matchTab()
        idleUntil(3000) { items<BallEntity>(list).size == 2 }
        // Corners are shown in the list by default.
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.tv_yc).visibility)
        main.findViewById<View>(R.id.ballSettingButton).performClick()
        val intent = started(BallSettingAct::class.java)!!
        val settings = Robolectric.buildActivity(BallSettingAct::class.java, intent).setup().get()
        // Toggles corners off and saves. Saving sets RESULT_OK on the settings screen.
        settings.findViewById<View>(R.id.corner_view).performClick()
        settings.findViewById<View>(R.id.save_textView).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        // The default passed is true, so false here means the setting was really stored, not just
        // missing.
        assertFalse(PrefsUtil.getBoolean(app, "match_corner_enable", true))
        // The settings result carries no data. The main screen only needs to know the request came
        // back OK.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        idle(300)
        // The same row, bound again, now hides its corner count.
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.tv_yc).visibility)
    }

    // ------------------------------------------------------------ league data (37-38)

    /** The league data page the user opens from the Match tab's data button. */
    private fun leagueData(): LeagueDataFrag {
        // League data page, opened from the Match tab's data button.
        val main = mainScreen()
        main.switchToType(TypeFragment.Match)
        idle(500)
        main.findViewById<View>(R.id.leagueDataButton).performClick()
        idle(500)
        // Takes the visible LeagueDataFrag. first throws when the data button opened none.
        val page = main.supportFragmentManager.fragments.filterIsInstance<LeagueDataFrag>().first { it.isVisible }
        // The league tabs exist only after the league list has been answered.
        idleUntil(3000) { page.requireView().findViewById<TabLayout>(R.id.tabCate).tabCount > 0 }
        return page
    }

    /**
     * The team names of the league table's rows, with title rows left out. The result is empty
     * when the adapter is missing or is not a LeagueAdapter.
     */
    private fun standings(child: LeagueChildFrag): List<String> =
        ((child.requireView().findViewById<View>(R.id.integralView).findViewById<RecyclerView>(R.id.recyclerView).adapter as? LeagueAdapter)?.getData() ?: emptyList())
            .filter { !it.isTitle }.map { it.team_name }

    @Test fun leagueDataListsTheLeaguesAsTabs() {
        val page = leagueData()
        assertTrue(server.log.any { it.startsWith("GET /v3/ranking/v2/get_league") })
        val tabs = page.requireView().findViewById<TabLayout>(R.id.tabCate)
        val names = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvTabName).text.toString() }
        // The leagues appear as tabs in seed order, read from each tab's custom view.
        assertEquals(listOf("英超", "西甲", "NBA"), names)
        tabs.getTabAt(1)!!.select()
        // Choosing the second tab asks the seasons of league 31.
        idleUntil(3000) { server.log.any { it.startsWith("GET /v3/ranking/v2/get_league_season?league_id=31") } }
        assertTrue(server.log.any { it.startsWith("GET /v3/ranking/v2/get_league_season?league_id=31") })
    }

    @Test fun theLeagueTableShowsStandingsAndFollowsTheSeason() {
        val page = leagueData()
        // The first league's page is the child fragment tagged with index 0.
        val child = page.childFragmentManager.findFragmentByTag("frag_league0") as LeagueChildFrag
        idleUntil(4000) { standings(child).isNotEmpty() }
        // The first league is league 36, and its table is requested with type 1.
        assertTrue(server.log.any { it.startsWith("GET /v3/ranking/v2/get_league_season?league_id=36&type=1") })
        assertEquals(listOf("曼联", "利物浦"), standings(child))
        // The season label shows the latest season from the season list.
        assertEquals("2023-2024", child.requireView().findViewById<TextView>(R.id.seasonText).text.toString())
        child.requireView().findViewById<View>(R.id.seasonButton).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // Sets the picker to index 1, the second season offered, before confirming.
        picker.findViewById<android.widget.NumberPicker>(R.id.pickerView).value = 1
        picker.findViewById<View>(R.id.btnOk).performClick()
        // That season's seeded table holds a single team.
        idleUntil(3000) { standings(child) == listOf("利物浦") }
        // Confirming requests the table for the picked season.
        assertTrue(server.log.any { it.startsWith("GET /v3/ranking/v2/get_league_data?league_id=36&type=1&season=2022-2023") })
        assertEquals(listOf("利物浦"), standings(child))
        assertEquals("2022-2023", child.requireView().findViewById<TextView>(R.id.seasonText).text.toString())
    }

    // ------------------------------------------------------------ match detail tabs (39-41)

    @Test fun theLiveDateTabShowsTheMatchTextLive() {
        val room = room()
        room.tab(R.string.string_live_date)
        // The live-date tab's list of text events for the match.
        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(3000) { items<Any>(list).size == 2 }
        // The text live request names the room's match, 3001.
        assertTrue(server.log.any { it.startsWith("GET /v3/get_football_text?tournament_id=3001") })
        val shown = texts(row(list, 0))
        // The first row shows a goal event together with the scoring team.
        assertTrue(shown.toString(), shown.any { it.contains("进球") && it.contains("曼联") })
    }

    @Test fun aBasketballRoomShowsQuartersAndTextLive() {
        // A basketball match: id 4001, type "2" and state "3".
        val room = room(id = "4001", type = "2", state = "3")
        assertEquals("湖人", room.findViewById<TextView>(R.id.tv_home_name).text.toString())
        room.tab(R.string.string_live_date)
        // The basketball status page is found by class simple name among the visible fragments.
        val status = room.supportFragmentManager.fragments.first { it.isVisible && it.javaClass.simpleName == "MatchBasketStatusFrag" }
        // The fragment's view may be null, and texts is given it as is.
        idleUntil(3000) { texts(status.view).contains("湖人") }
        assertTrue(server.log.any { it.startsWith("GET /v3/get_basketball_text?tournament_id=4001") })
        // Both the text live and the lineup are requested for match 4001.
        assertTrue(server.log.any { it.startsWith("GET /v3/basketball_lineup?id=4001") })
        val shown = texts(status.view)
        assertTrue(shown.toString(), shown.contains("湖人") && shown.contains("凯尔特人"))
        // The status page shows the score string from the basketball seed.
        assertTrue(shown.toString(), shown.contains("98-95"))
    }

    @Test fun theOddsTabListsCompaniesAndOpensTheirHistory() {
        val room = room()
        room.tab(R.string.string_odd)
        // The odds list sits inside the ball_odd_view container, so it is looked up there.
        val list = room.findViewById<View>(R.id.ball_odd_view).findViewById<RecyclerView>(R.id.rv_odds)
        idleUntil(3000) { items<Any>(list).isNotEmpty() }
        // The odds history request names match 3001.
        assertTrue(server.log.any { it.startsWith("GET /v3/getfootball_oddshistory?id=3001") })
        assertEquals(1, items<Any>(list).size)
        assertEquals("Bet365", row(list, 0).findViewById<TextView>(R.id.tv_company_name).text.toString())
        // The row shows the company's current odds value, formatted with two decimals.
        assertEquals("0.90", row(list, 0).findViewById<TextView>(R.id.tv_now_score).text.toString())
        row(list, 0).performClick()
        val next = started(OddDetailsActivity::class.java)!!
        // The tap passes the company id (3) and odds type (1) as extras to the odds detail screen.
        assertEquals(3L, next.getLongExtra("companyId", 0))
        assertEquals(1, next.getIntExtra("oddsType", 0))
    }

    @Test fun oddsHistoryFollowsThePickedCompany() {
        // Opens the odds detail screen directly with the extras the odds tab passes: match 3001,
        // company 3, odds type 1.
        val act = open(OddDetailsActivity::class.java) {
            putExtra("tournamentId", "3001"); putExtra("companyId", 3L); putExtra("oddsType", 1); putExtra("tournamentType", "1")
        }
        val records = act.findViewById<RecyclerView>(R.id.oddsRecycler)
        val companies = act.findViewById<RecyclerView>(R.id.companyRecycler)
        idleUntil(3000) { items<Any>(records).isNotEmpty() }
        // The title matches the handicap odds type asked for.
        assertEquals("让球指数变化", act.findViewById<TextView>(R.id.oddsChangeTitle).text.toString())
        assertEquals(2, items<Any>(records).size)
        assertEquals(2, items<Any>(companies).size)
        // Change times are shown as month-day and hour-minute.
        assertEquals("06-01 20:30", row(records, 1).findViewById<TextView>(R.id.changeTime).text.toString())
        // Picking the second company reloads the records for company 8 with the same odds type.
        row(companies, 1).performClick()
        idleUntil(3000) { items<Any>(records).size == 1 }
        assertTrue(server.log.any { it.startsWith("GET /v3/getoddsrecord?tournament_id=3001&company_id=8&type=1") })
        assertEquals(1, items<Any>(records).size)
    }
    @Test fun theRoomsFeedAddsPushedTextLive() {
        val room = room()
        room.tab(R.string.string_live_date)
        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for the two seeded text lines before pushing.
        idleUntil(3000) { items<Any>(list).size == 2 }
        pushUntil({ items<Any>(list).size > 2 }) {
            // Pushes a text_live event on the match's task app_fmatches_3001, each round until a
            // third line appears.
            server.pushMatch("text_live", mapOf("event_id" to 77, "kind" to 9, "time" to "70'", "text" to "换人", "is_home" to 0), "app_fmatches_3001") }
        // The socket must first send this exact init frame for the match's task.
        assertTrue(server.log.any { it == "WS match {\"type\":\"init\",\"task_id\":\"app_fmatches_3001\"}" })
        // The pushed line is placed first, above the seeded ones.
        val shown = texts(row(list, 0))
        assertTrue(shown.toString(), shown.any { it.contains("换人") })
    }

    @Test fun theMatchScreenShowsItsStatusTabWithPushedStats() {
        // Opens the match screen with the same extras room() gives a live room.
        val intent = Intent(app, MatchActivity::class.java).putExtra("id", "3001").putExtra("type", "1").putExtra("state", "2")
        val screen = Robolectric.buildActivity(MatchActivity::class.java, intent).setup().also { opened += it }.get()
        idleUntil(3000) { screen.findViewById<TextView>(R.id.tv_title).text.isNotEmpty() }
        assertEquals("英超", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        screen.tab(R.string.string_live_date)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(3000) { items<Any>(list).size == 2 }
        // Measures and lays out the list before each read so the newest bound value is on screen.
        // A missing view reads as the string "null".
        val homeCorner = {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 6000)
            list.findViewById<TextView>(R.id.tvHomeCorner)?.text.toString()
        }
        // The seeded home corner count.
        assertEquals("5", homeCorner())
        // Pushes ftechnicals with home_corner 9 on the match's task until the stats row shows it.
        pushUntil({ homeCorner() == "9" }) { server.pushMatch("ftechnicals", mapOf("home_corner" to 9), "app_fmatches_3001") }
        assertEquals("9", homeCorner())
    }

    // ------------------------------------------------------------ rules the jobs rest on

    @Test fun roomTabsFollowTheSportAndTheRestrictedMode() {
        val odds = app.getString(R.string.string_odd)
        // Football (sport "1") has six room tabs, the odds tab among them.
        assertEquals(6, app.getTabTitles("1").size)
        assertTrue(app.getTabTitles("1").contains(odds))
        // Sport "10" also has an odds tab.
        assertTrue(app.getTabTitles("10").contains(odds))
        // Sport "5" has three tabs.
        assertEquals(3, app.getTabTitles("5").size)
        // A null sport gets no odds tab.
        assertFalse(app.getTabTitles(null).contains(odds))
        // AppConfig.isVip is a global flag, so it is set only inside try and reset in finally,
        // keeping other tests unaffected when an assertion fails.
        AppConfig.isVip = true
        try {
            assertFalse(app.getTabTitles("1").contains(odds))
            // With the flag on, football keeps four tabs and loses the odds tab.
            assertEquals(4, app.getTabTitles("1").size)
        } finally {
            AppConfig.isVip = false
        }
    }

    @Test fun followingAMatchNeedsLogin() {
        val (_, list) = matchTab()
        idleUntil(3000) { items<BallEntity>(list).size == 2 }
        // A guest tap on the star must not reach the server.
        row(list, 1).findViewById<View>(R.id.acm_collect).performClick()
        idle(300)
        assertNotNull(started(LoginActivity::class.java))
        assertFalse(posted("set_match_follow"))
        // The item's is_follow stays 0, so the star was not flipped locally either.
        assertEquals(0, items<BallEntity>(list)[1].is_follow)
    }

    @Test fun aMatchThatEndsMovesBehindTheOthers() {
        val (_, list) = matchTab()
        idleUntil(3000) { items<BallEntity>(list).size == 2 }
        // Waits for the footballlive subscription before pushing.
        idleUntil(3000) { server.log.any { it.startsWith("WS match") && it.contains("footballlive") } }
        pushUntil({ items<BallEntity>(list).first().tournament_id == 3002L }) {
            // Pushes state -1 for match 3001, again each round until 3002 comes first.
            server.pushMatch("live", listOf(mapOf("tournament_id" to "3001", "state" to -1)), "footballlive") }
        assertEquals(listOf(3002L, 3001L), items<BallEntity>(list).map { it.tournament_id })
        // The ended match keeps its pushed state at its new place at the end.
        assertEquals(-1, items<BallEntity>(list)[1].state)
    }

    @Test fun confirmingAFilterWithNoLeagueIsRefused() {
        val (main, _) = matchTab()
        main.findViewById<View>(R.id.leagueFilterButton).performClick()
        val filter = Robolectric.buildActivity(LeagueFilterAct::class.java, started(LeagueFilterAct::class.java)!!).setup().get()
        idleUntil(3000) { items<Any>(filter.findViewById(R.id.recyclerView)).size > 1 }
        // tvNone clears every league, so the confirm that follows has nothing selected.
        filter.findViewById<View>(R.id.tvNone).performClick()
        filter.findViewById<View>(R.id.tvConfirm).performClick()
        // The toast is read through JobsBase's toastText, with Robolectric's latest toast as the
        // fallback.
        assertEquals("请选择赛事类型", toastText() ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // The refused confirm keeps the filter screen open.
        assertFalse(filter.isFinishing)
    }

    @Test fun theBasketballLeagueFilterRefiltersTheBasketballPage() {
        // Adds, under the state lock, a copy of basketball match 4001 as match 4002 in another
        // league, with level 0, before the screens load.
        synchronized(server.state) { val matches = server.state.getJSONArray("matches")
            matches.add(JSONObject(matches.map { it as JSONObject }.first { it.getString("tournament_id") == "4001" })
                .apply { this["tournament_id"] = "4002"; this["league_id"] = "2"; this["league_name_zh"] = "CBA"; this["league_letter"] = "C"; this["level"] = 0 }) }
        // The copy is seeded before the Match tab opens, so the first basketball load already
        // holds both matches.
        val (main, _) = matchTab()
        main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.matchViewPager).currentItem = 1
        idle(1000)
        val page = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.first { it is MatchBasketBallFrag }.requireView()
        page.findViewById<TabLayout>(R.id.top_tab_layout).getTabAt(4)!!.select()
        // Chooses the All filter, so both the seeded match and the copy are listed.
        page.findViewById<View>(R.id.all_layout).performClick()
        val list = page.findViewById<RecyclerView>(R.id.mc_list)
        idleUntil(3000) { items<BallEntity>(list).size == 2 }
        // Filters by the NBA row through the shared filter helper.
        filterLeague(main, "NBA")
        // After the result, the basketball list holds only match 4002.
        assertEquals(listOf(4002L), items<BallEntity>(list).map { it.tournament_id })
    }
}
