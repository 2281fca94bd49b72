/*
 * Drives the contact, search, friend request, blacklist, follow, tag and chat-list screens against
 * the stub server, as the default login and sometimes as another seeded account passed to login.
 * When a test needs other seed data, it changes server.state under its lock before logging in. It
 * then opens screens directly or taps into them from MainActivity, waits for lists to fill, and
 * checks both the visible text and what the server recorded. The helpers at the top carry this:
 * search types a query and fires the field's action key, shown and find read a view tree, notice
 * reads the shown dialog's text, and recorded scans the server's request log. loginWithChats is
 * used where a screen reads synced messages from the local DbDao.
 */
package com.jalroLia.serveros.module.contact

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson2.JSONObject
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.module.JobsBase
import com.jalroLia.serveros.module.MainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.jalroLia.serveros.module.chat.BlackListActivity
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.module.chat.P2PDetailsActivity
import com.jalroLia.serveros.module.chat.TeamChatActivity
import com.jalroLia.serveros.module.chat.group.SearchChatHistoryActivity
import com.jalroLia.serveros.module.chat.newFriends.NewFriendsActivity
import com.jalroLia.serveros.module.chat.newFriends.SelectFriendsActivity
import com.jalroLia.serveros.module.chat.saerchResult.SearchChatListActivity
import com.jalroLia.serveros.module.chat.search.SearchAllActivity
import com.jalroLia.serveros.module.chat.search.SearchChatResultActivity
import com.jalroLia.serveros.module.chat.search.SearchMoreContactActivity
import com.jalroLia.serveros.module.chat.search.SearchMoreGroupActivity
import com.jalroLia.serveros.module.chat.search.SearMoreChatHistoryActivity
import com.jalroLia.serveros.module.chat.chatHistory.SearchFilesActivity
import com.jalroLia.serveros.module.contact.tags.CreateTagActivity
import com.jalroLia.serveros.module.contact.tags.FriendTagAct
import com.jalroLia.serveros.module.contact.tags.TagActivity
import com.jalroLia.serveros.module.contact.tags.TagDetailAct
import com.jalroLia.serveros.module.contact.tags.TagSendActivity
import com.jalroLia.serveros.module.contact.tags.TagSendHistoryActivity
import com.jalroLia.serveros.module.label.CreateLabelAct
import com.jalroLia.serveros.module.label.LabelInfoAct
import com.jalroLia.serveros.module.label.LabelListAct
import com.jalroLia.serveros.module.user.AnchorInfoActivity
import com.jalroLia.serveros.module.user.AttentionActivity
import com.jalroLia.serveros.widget.StatefulLayout
import com.jalroLia.serveros.widget.TransLayout
import org.robolectric.Robolectric
import com.jalroLia.serveros.module.user.FansActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lorletix.cytrituu.R

/** Contacts, search, friend requests, blacklist, follows, tags and chat lists, logged in as the seed's 10001 (张伟). */
class ContactJobsTest : JobsBase() {

    /**
     * Types the query, then presses the action key as a keyboard would and idles 300 ms. Callers
     * that wait on server results add their own idleUntil afterwards.
     */
    private fun Activity.search(id: Int, text: String) {
        findViewById<EditText>(id).setText(text)
        // The keyboard's action key: the action the field's layout offers (none offered: no search).
        val offered = EditorInfo().also { findViewById<EditText>(id).onCreateInputConnection(it) }.imeOptions and EditorInfo.IME_MASK_ACTION
        findViewById<EditText>(id).onEditorAction(offered)
        idle(300)
    }

    /**
     * Texts of the view with the given id in this activity.
     */
    private fun Activity.shown(id: Int) = texts(findViewById(id))

    /** Logs in and opens the main screen, which syncs the chats the user missed into the local database. */
    private fun loginWithChats(): MainActivity {
        // Chats older than a month are cleared at start: the seeded ones are made recent.
        synchronized(server.state) { server.state.getJSONArray("messages").forEachIndexed { i, m -> (m as JSONObject)["timestamp"] = System.currentTimeMillis() / 1000 - 600 + i } }
        login()
        val main = open(MainActivity::class.java).also { recentPage(it) }
        // The first synced message of the chat with 10002 in the local database shows that the
        // sync has run; the assertion turns a timeout into a labelled failure.
        idleUntil(10000) { !DbDao.getInstance(app).getMsgsByKey("friend10002").isNullOrEmpty() }
        assertFalse("chats synced", DbDao.getInstance(app).getMsgsByKey("friend10002").isNullOrEmpty())
        return main
    }

    /** The text of the shown notice dialog (TextDialog), if any. */
    private fun notice() = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.tvContent)?.text?.toString() }.lastOrNull()

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its children in order; a non-group view that does not match gives null.
     */
    private fun find(v: View, match: (View) -> Boolean): View? = if (match(v)) v else
        (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    /**
     * A prefix match on "METHOD /v3/path", so recorded("POST", "search") is also true for logged
     * search_friend or search_group requests.
     */
    private fun recorded(method: String, path: String) = server.log.any { it.startsWith("$method /v3/$path") }

    // ---------------------------------------------------------------- search (67-70)

    @Test fun globalSearchFindsContactsGroupsAndMessages() {
        // The search screen is reached by tapping the search view on the recent-chats page.
        val act = tapInto(recentPage(loginWithChats()).findViewById(R.id.search), SearchAllActivity::class.java)
        act.search(R.id.etContent, "曼联")
        // Results come from the server and the local database, so the test waits for the
        // chat-history section to appear.
        idleUntil(6000) { act.findViewById<View>(R.id.searchChatHistoryView).visibility == View.VISIBLE }
        val history = act.shown(R.id.searchChatHistoryView)
        assertTrue(history.toString(), history.any { it.contains("娜娜") || it.contains("李娜") })
        assertTrue(history.toString(), history.any { it.contains("1条相关聊天记录") })
        // The first query matches only messages, so the contact section stays hidden.
        assertEquals(View.GONE, act.findViewById<View>(R.id.searchContactView).visibility)
        // Taps the first SearchContentItem in the history section; the screen it starts must carry
        // the query as "tag".
        find(act.findViewById(R.id.searchChatHistoryView)) { it is com.jalroLia.serveros.widget.SearchContentItem }!!.performClick()
        assertEquals("曼联", started(SearchChatResultActivity::class.java)!!.getStringExtra("tag"))
        // A second query on the same screen that matches a contact this time.
        act.search(R.id.etContent, "王芳")
        idle(500)
        assertTrue(act.shown(R.id.searchContactView).toString(), act.shown(R.id.searchContactView).any { it.contains("王芳") })
        // A global search also sends the group search request.
        assertTrue(recorded("POST", "search_group"))
    }

    @Test fun moreContactsGroupsAndChatsOpenTheirFullLists() {
        synchronized(server.state) {
            // Everyone came from the "qq" channel and the groups are named after it, which the search matches; a third group
            // shows the groups' "more" row too.
            listOf("users", "messages").forEach { k -> server.state.getJSONArray(k).forEach { (it as JSONObject)["from_channel"] = "qq" } }
            server.state.getJSONArray("groups").forEach { (it as JSONObject)["groupname"] = "qq" + it.getString("groupname") }
            // A third group, 2003, owned by 10002 with members 10001 and 10002.
            server.state.getJSONArray("groups").add(JSONObject.parseObject("""{"gid":"2003","groupname":"qq球迷三群","owner_uid":"10002","managers":[],"members":["10001","10002"]}"""))
        }
        // Logged in after the state change, so the synced users, messages and groups carry the
        // altered fields.
        loginWithChats()
        val act = open(SearchAllActivity::class.java)
        act.search(R.id.etContent, "qq")
        idleUntil(6000) { act.findViewById<View>(R.id.searchGroupView).visibility == View.VISIBLE && act.findViewById<View>(R.id.searchChatHistoryView).visibility == View.VISIBLE }
        // Taps the section's MORE_ROW, builds the activity from the intent that tap started, and
        // idles 1000 ms for its list.
        fun more(section: Int, cls: Class<out Activity>): Activity {
            act.findViewById<View>(section).findViewById<View>(R.id.MORE_ROW).performClick()
            return org.robolectric.Robolectric.buildActivity(cls, started(cls)!!).setup().get().also { idle(1000) }
        }
        val contacts = more(R.id.searchContactView, SearchMoreContactActivity::class.java).shown(R.id.recyclerView)
        assertTrue(contacts.toString(), listOf("李娜", "王芳", "刘洋").all { n -> contacts.any { it.contains(n) } })
        val groups = more(R.id.searchGroupView, SearchMoreGroupActivity::class.java).shown(R.id.A9)
        assertTrue(groups.toString(), groups.containsAll(listOf("qq英超球迷群", "qqNBA讨论组", "qq球迷三群")))
        val chats = more(R.id.searchChatHistoryView, SearMoreChatHistoryActivity::class.java)
        // Exactly three conversation rows must read the single-match label.
        assertEquals(chats.shown(R.id.recycler).toString(), 3, chats.shown(R.id.recycler).count { it == "1条相关聊天记录" })
        chats.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).performClick()
        val result = org.robolectric.Robolectric.buildActivity(SearchChatResultActivity::class.java, started(SearchChatResultActivity::class.java)!!).setup().get()
        // Opening the first conversation row shows just its one matching message.
        assertEquals(1, result.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test fun aConversationsFilesAreListed() {
        loginWithChats()
        // A file message is put straight into the local store; its remark JSON holds the name,
        // size and type, and its timestamp is set to now.
        DbDao.getInstance(app).insertMsg("friend10002", com.jalroLia.serveros.entity.msg.MsgBean().apply {
            mid = "7961"; key = "friend10002"; from = "10002"; to = "10001"; type = "friend"; content_type = "file"; sendId = mid
            content = "${server.host}/files/im_file/and_report.txt"; remark = """{"fileName":"and_report.txt","fileSize":12,"fileType":"txt"}"""
            timestamp = (System.currentTimeMillis() / 1000).toInt()
        })
        val history = open(SearchChatHistoryActivity::class.java) { putExtra("id", "friend10002") }
        // tvFile opens the conversation's file list, built from the intent it started.
        history.findViewById<View>(R.id.tvFile).performClick()
        val files = org.robolectric.Robolectric.buildActivity(SearchFilesActivity::class.java, started(SearchFilesActivity::class.java)!!).setup().get()
        idleUntil(3000) { files.shown(R.id.rv_file).contains("and_report.txt") }
        assertTrue(files.shown(R.id.rv_file).toString(), files.shown(R.id.rv_file).contains("and_report.txt"))
    }

    @Test fun searchInsideAConversationOpensTheMessageInContext() {
        loginWithChats()
        val act = open(SearchChatHistoryActivity::class.java) { putExtra("id", "friend10002") }
        // The search inside one conversation runs over that chat's local messages.
        act.search(R.id.etContent, "曼联")
        val rv = act.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(texts(rv).toString(), texts(rv).any { it.contains("今晚看曼联吗") })
        // The first result opens the message-in-context screen with the conversation key.
        rv.getChildAt(0).performClick()
        val next = started(SearchChatListActivity::class.java)
        assertEquals("friend10002", next!!.getStringExtra("key"))
        // A query with no match in this chat shows the empty view.
        act.search(R.id.etContent, "篮球")
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tvEmpty).visibility)
    }

    @Test fun aFoundMessageIsShownWithItsConversation() {
        loginWithChats()
        // Passes the first synced message as the "data" extra, as a search hit would.
        val msg = DbDao.getInstance(app).getMsgsByKey("friend10002")!!.first()
        val act = open(SearchChatListActivity::class.java) { putExtra("key", "friend10002"); putExtra("data", msg) }
        val rv = act.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil(6000) { texts(rv).any { it.contains("今晚看曼联吗") } }
        assertTrue(texts(rv).toString(), texts(rv).any { it.contains("今晚看曼联吗") })
        // The screen stays open once it has loaded the conversation around the message.
        assertFalse(act.isFinishing)
    }

    @Test fun searchFriendsOnTheServerOpensTheProfile() {
        login()
        val act = tapInto(contactsPage(open(MainActivity::class.java)).findViewById(R.id.search), SearchFriendActivity::class.java)
        // A one-character query sent to the server's friend search.
        act.search(R.id.etContent, "王")
        val rv = act.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(6000) { texts(rv).any { it.contains("王芳") } }
        assertTrue(texts(rv).toString(), texts(rv).any { it.contains("王芳") })
        // A seeded user whose name lacks the query character must not appear.
        assertTrue(texts(rv).none { it.contains("陈静") })
        assertTrue(recorded("POST", "search_friend"))
        rv.getChildAt(0).performClick()
        // The first result opens a profile with a uid extra.
        assertNotNull(started(UserDetailsActivity::class.java)!!.getStringExtra("uid"))
    }

    // ---------------------------------------------------------------- friends (72-78)

    @Test fun friendRequestInboxAcceptsARequest() {
        login()
        // The inbox is reached from the new-friend entry on the contacts page.
        val inbox = tapInto(contactsPage(open(MainActivity::class.java)).findViewById(R.id.newFriend), NewNotifyActivity::class.java)
        val rv = inbox.findViewById<RecyclerView>(R.id.rv_data_list)
        idleUntil(6000) { texts(rv).any { it.contains("陈静") } }
        assertTrue(texts(rv).toString(), texts(rv).any { it.contains("我是陈静，一起看球") })
        // The seeded request shows as pending before it is answered.
        assertTrue(texts(rv).toString(), texts(rv).any { it == "待处理" })
        rv.getChildAt(0).performClick()
        val intent = started(UserDetailsActivity::class.java)!!
        // The request id "501" travels to the profile as "nid", so the profile can answer that
        // request.
        assertEquals("501", intent.getStringExtra("nid"))
        val details = org.robolectric.Robolectric.buildActivity(UserDetailsActivity::class.java, intent).setup().get()
        idleUntil(6000) { details.findViewById<View>(R.id.btn_agree).visibility == View.VISIBLE }
        details.findViewById<View>(R.id.btn_agree).performClick()
        // The inbox list is still alive underneath; after the accept, its row changes to the added
        // state.
        idleUntil(6000) { texts(rv).any { it == "已添加" } }
        assertTrue(texts(rv).toString(), texts(rv).any { it == "已添加" })
        assertTrue(recorded("POST", "apply_agree_friend/501"))
        // The server now holds a friend edge whose b side is 10005.
        synchronized(server.state) { assertTrue(server.state.getJSONArray("friends").any { (it as JSONObject).getString("b") == "10005" }) }
    }

    @Test fun findNewPeopleOpensTheirProfile() {
        login()
        val act = tapInto(recentPage(open(MainActivity::class.java)).findViewById(R.id.menuIcon), NewFriendsActivity::class.java, R.id.llAddFriend)
        act.search(R.id.etContent, "陈静")
        val rv = act.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(6000) { texts(rv).any { it.contains("陈静") } }
        assertTrue(recorded("POST", "search"))
        assertTrue(texts(rv).toString(), texts(rv).none { it.contains("李娜") })
        // The row is chosen by its text, not by its position.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { v -> texts(v).any { it.contains("陈静") } }
        row.performClick()
        val next = started(UserDetailsActivity::class.java)!!
        assertEquals("10005", next.getStringExtra("uid"))
        // Profiles opened from this search get type 1.
        assertEquals(1, next.getIntExtra("type", 0))
    }

    @Test fun sendAFriendRequestFromAProfile() {
        login()
        val details = open(UserDetailsActivity::class.java) { putExtra("uid", "10005") }
        // The action button appears only after the profile has loaded from the server.
        idleUntil(6000) { details.findViewById<View>(R.id.btnAction).visibility == View.VISIBLE }
        details.findViewById<View>(R.id.btnAction).performClick()
        val intent = started(RequestNewFriendActivity::class.java)!!
        val req = org.robolectric.Robolectric.buildActivity(RequestNewFriendActivity::class.java, intent).setup().get()
        req.type(R.id.etContent, "我是张伟")
        req.findViewById<View>(R.id.tv_apply_request).performClick()
        // The request screen finishes after the server accepts the request.
        idleUntil(6000) { req.isFinishing }
        assertEquals("好友请求发送成功", toastText())
        assertTrue(recorded("POST", "apply_friend/10005"))
    }

    @Test fun blacklistListsBlockedUsersAndFilters() {
        // Blocks 10005 for 10001 in the seed before logging in.
        synchronized(server.state) { server.state.getJSONArray("blacklist").add(JSONObject(mapOf("uid" to "10001", "black_uid" to "10005"))) }
        login()
        val act = open(BlackListActivity::class.java)
        val rv = act.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil(6000) { texts(rv).any { it.contains("陈静") } }
        assertTrue(texts(rv).toString(), texts(rv).any { it.contains("陈静") })
        // A filter matching no blocked user leaves no rows, while the items view stays visible.
        act.search(R.id.etContent, "王")
        assertTrue(texts(rv).isEmpty())
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.items).visibility)
        // Clearing the filter brings the blocked user back as the first row.
        act.findViewById<EditText>(R.id.etContent).setText("")
        idle(200)
        rv.getChildAt(0).performClick()
        val next = started(UserDetailsActivity::class.java)!!
        assertEquals("10005", next.getStringExtra("uid"))
        // Profiles opened from the blacklist carry isFromBlacklist.
        assertTrue(next.getBooleanExtra("isFromBlacklist", false))
    }

    @Test fun oneToOneChatSettings() {
        login()
        val chat = open(P2PActivity::class.java) { putExtra("uid", "10002"); putExtra("name", "娜娜") }
        chat.findViewById<View>(R.id.ivSetting).performClick()
        val intent = started(P2PDetailsActivity::class.java)!!
        assertEquals("10002", intent.getStringExtra("uid"))
        val act = org.robolectric.Robolectric.buildActivity(P2PDetailsActivity::class.java, intent).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.rvUser)
        // The friend's tile (named from the local user table or, without one, from get_friend_info's remark) and "+".
        idleUntil(6000) { texts(rv).any { it == "娜娜" || it == "李娜" } }
        // Two tiles: the friend first, then the add tile.
        assertEquals(2, rv.childCount)
        rv.getChildAt(0).performClick()
        assertEquals("10002", started(UserDetailsActivity::class.java)!!.getStringExtra("uid"))
        rv.getChildAt(1).performClick()
        // The add tile starts group creation with the friend's uid.
        assertEquals("10002", started(SelectFriendsActivity::class.java)!!.getStringExtra("uid"))
        // Do-not-disturb shows as selected once the disturb_chat request has been answered.
        act.findViewById<View>(R.id.isDisturb).performClick()
        idleUntil(6000) { act.findViewById<View>(R.id.isDisturb).isSelected }
        assertTrue(act.findViewById<View>(R.id.isDisturb).isSelected)
        assertTrue(recorded("POST", "disturb_chat"))
        // The special-follow switch goes through friends/focused the same way.
        act.findViewById<View>(R.id.tob).performClick()
        idleUntil(6000) { act.findViewById<View>(R.id.tob).isSelected }
        assertTrue(recorded("POST", "friends/focused"))
        act.findViewById<View>(R.id.layoutHistorySearch).performClick()
        // The history search gets the chat's key as "id".
        assertEquals("friend10002", started(SearchChatHistoryActivity::class.java)!!.getStringExtra("id"))
    }

    @Test fun createAGroupFromAOneToOneChat() {
        login()
        val act = open(SelectFriendsActivity::class.java) { putExtra("uid", "10002") }
        val rv = act.findViewById<RecyclerView>(R.id.rvContact)
        idleUntil(6000) { texts(rv).any { it.contains("王芳") } }
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { v -> texts(v).any { it.contains("王芳") } }
        row.performClick()
        // Creates a group from the friend passed in plus the one picked above.
        act.findViewById<View>(R.id.tvCreate).performClick()
        idleUntil(6000) { recorded("POST", "create_group") && act.isFinishing }
        val next = started(TeamChatActivity::class.java)!!
        // The test expects the stub server to return gid 2003, and the new group chat opens with
        // it.
        assertEquals("2003", next.getStringExtra("gid"))
    }

    @Test fun followedAnchorsAndFans() {
        login()
        val follows = open(AttentionActivity::class.java)
        idleUntil(6000) { follows.shown(R.id.rvAttention).any { it.contains("刘洋") } }
        assertTrue(follows.shown(R.id.rvAttention).toString(), follows.shown(R.id.rvAttention).any { it.contains("刘洋") })
        // Logs in again as the followed anchor, whose fans list must contain the first user.
        login("liuyang")
        val fans = open(FansActivity::class.java)
        idleUntil(6000) { fans.shown(R.id.rvFans).any { it.contains("张伟") } }
        assertTrue(fans.shown(R.id.rvFans).toString(), fans.shown(R.id.rvFans).any { it.contains("张伟") })
    }

    @Test fun unfollowAnAnchorFromItsMenu() {
        login()
        val follows = open(AttentionActivity::class.java)
        idleUntil(6000) { follows.shown(R.id.rvAttention).any { it.contains("刘洋") } }
        // The row's more icon opens a menu dialog holding the unfollow option.
        follows.findViewById<RecyclerView>(R.id.rvAttention).getChildAt(0).findViewById<View>(R.id.ivMore).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUnfollow).performClick()
        // Waits for both the request and the row's removal.
        idleUntil(4000) { recorded("POST", "follow_anchor") && follows.shown(R.id.rvAttention).none { it.contains("刘洋") } }
        assertTrue(recorded("POST", "follow_anchor"))
        assertFalse(follows.shown(R.id.rvAttention).any { it.contains("刘洋") })
    }

    @Test fun anAnchorsProfileShowsTheLiveItStartedSinceTheLastVisit() {
        login()
        // The first anchor is marked not live before its profile opens, so the lives area starts
        // empty.
        server.state.getJSONArray("anchors").getJSONObject(0)["is_live"] = 0
        val follows = open(AttentionActivity::class.java)
        idleUntil(6000) { follows.shown(R.id.rvAttention).any { it.contains("刘洋") } }
        follows.findViewById<RecyclerView>(R.id.rvAttention).getChildAt(0).findViewById<View>(R.id.ivAvatar).performClick()
        val profile = Robolectric.buildActivity(AnchorInfoActivity::class.java, started(AnchorInfoActivity::class.java)).setup()
        val lives = profile.get().findViewById<TransLayout>(R.id.transLayout)
        idleUntil(4000) { lives.state == StatefulLayout.State.EMPTY }
        assertEquals(StatefulLayout.State.EMPTY, lives.state)
        server.state.getJSONArray("anchors").getJSONObject(0)["is_live"] = 1
        // Pausing and resuming the profile makes it load again, and it now shows the live set up
        // above.
        profile.pause().resume()
        idleUntil(4000) { lives.state == StatefulLayout.State.CONTENT }
        assertEquals(StatefulLayout.State.CONTENT, lives.state)
        assertTrue(texts(profile.get().findViewById(R.id.viewPager)).toString(), texts(profile.get().findViewById(R.id.viewPager)).contains("英超 曼联 VS 利物浦"))
    }

    // ---------------------------------------------------------------- tags (92-97)

    @Test fun tagListCreateAndOpen() {
        login()
        // The tag list is reached from the tag entry on the contacts page.
        val act = tapInto(contactsPage(open(MainActivity::class.java)).findViewById(R.id.tag), TagActivity::class.java)
        val rv = act.findViewById<RecyclerView>(R.id.act_tags_list)
        idleUntil(6000) { texts(rv).any { it.contains("球友") } }
        assertTrue(texts(rv).toString(), texts(rv).any { it.contains("李娜") && it.contains("王芳") })
        // Each tag row shows its member count in brackets.
        assertTrue(texts(rv).toString(), texts(rv).contains("(2)"))
        act.findViewById<View>(R.id.act_tags_create).performClick()
        // The create button opens a dialog; the name typed there is submitted to tag/create_title.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etRemark).setText("同事")
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        idleUntil(6000) { texts(rv).any { it.contains("同事") } }
        assertTrue(recorded("POST", "tag/create_title"))
        assertTrue(texts(rv).toString(), texts(rv).any { it.contains("同事") })
        // The first row opens the tag detail with tag id "1".
        rv.getChildAt(0).performClick()
        assertEquals("1", started(TagDetailAct::class.java)!!.getStringExtra("id"))
    }

    @Test fun tagDetailShowsMembersAddsAndDeletes() {
        login()
        val act = open(TagDetailAct::class.java) { putExtra("id", "1") }
        // The title joins the tag name and its member count.
        idleUntil(6000) { act.findViewById<TextView>(R.id.tvTitle).text.toString() == "球友(2)" }
        assertEquals("球友(2)", act.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(act.shown(R.id.rvList).toString(), act.shown(R.id.rvList).containsAll(listOf("李娜", "王芳")))
        act.findViewById<View>(R.id.tvAddMember).performClick()
        // Adding members passes the current members' uids joined by commas; order is ignored by
        // comparing sets.
        assertEquals(setOf("10002", "10003"), started(CreateTagActivity::class.java)!!.getStringExtra("uids")!!.split(",").toSet())
        act.findViewById<View>(R.id.ivMore).performClick()
        // Deleting takes two dialogs, the menu and then a confirmation.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDeleteTag).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        idleUntil(6000) { act.isFinishing }
        assertTrue(recorded("POST", "tag/delete"))
        assertTrue(act.isFinishing)
        // Deleting the only seeded tag leaves the server's tag list empty.
        synchronized(server.state) { assertTrue(server.state.getJSONArray("tags").isEmpty()) }
    }

    @Test fun pickTagMembersReturnsTheChosenUids() {
        login()
        // 10002 arrives preselected through "uids".
        val act = open(CreateTagActivity::class.java) { putExtra("uids", "10002") }
        val rv = act.findViewById<RecyclerView>(R.id.mRvUsers)
        idleUntil(6000) { texts(rv).any { it.contains("刘洋") } }
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { v -> texts(v).any { it.contains("刘洋") } }
        row.performClick()
        act.findViewById<View>(R.id.mTvConfirm).performClick()
        assertTrue(act.isFinishing)
        // The result joins the preselected uid and the one tapped (10004) with commas; order is
        // ignored.
        assertEquals(setOf("10002", "10004"), shadowOf(act).resultIntent.getStringExtra("uid")!!.split(",").toSet())
    }

    @Test fun putTagsOnAFriend() {
        login()
        val details = open(UserDetailsActivity::class.java) { putExtra("uid", "10004") }
        idleUntil(6000) { details.findViewById<View>(R.id.tag).visibility == View.VISIBLE }
        val act = tapInto(details.findViewById(R.id.tag), FriendTagAct::class.java)
        idleUntil(6000) { act.shown(R.id.flowTablesAll).contains("球友") }
        // The first chip of all tags is the seeded tag.
        val chip = act.findViewById<android.view.ViewGroup>(R.id.flowTablesAll).getChildAt(0)
        assertEquals(listOf("球友"), texts(chip))
        chip.performClick()
        // Tapping a chip adds it to the selected row.
        assertEquals(listOf("球友"), act.shown(R.id.flowTablesSelected))
        act.findViewById<View>(R.id.tvSave).performClick()
        idleUntil(6000) { act.isFinishing }
        assertTrue(recorded("POST", "tag/bind_tag"))
        synchronized(server.state) { assertTrue(server.state.getJSONArray("tags").getJSONObject(0).getJSONArray("users").contains("10004")) }
        // The result carries the chosen tag ids, here "1".
        assertEquals("1", shadowOf(act).resultIntent.getStringExtra("tags"))
        // The picker's result is fed back to the profile, which then shows the tag's title.
        shadowOf(details).receiveResult(Intent(app, FriendTagAct::class.java), Activity.RESULT_OK, shadowOf(act).resultIntent)
        assertEquals("球友", (details.findViewById<View>(R.id.tag) as com.jalroLia.serveros.widget.ViewUserDetails).second)
    }

    @Test fun aFriendsTagsShowOnTheProfileAndInTheTagScreen() {
        login()
        val details = open(UserDetailsActivity::class.java) { putExtra("uid", "10002") }
        idleUntil(6000) { details.findViewById<View>(R.id.tag).visibility == View.VISIBLE }
        assertEquals("球友", (details.findViewById<View>(R.id.tag) as com.jalroLia.serveros.widget.ViewUserDetails).second)
        val act = tapInto(details.findViewById(R.id.tag), FriendTagAct::class.java)
        idleUntil(6000) { act.shown(R.id.flowTablesSelected).isNotEmpty() }
        assertEquals(listOf("球友"), act.shown(R.id.flowTablesSelected))
    }

    @Test fun broadcastATextToATag() {
        login()
        val act = open(TagSendActivity::class.java) { putExtra("id", "1") }
        // The info line counts the tag's members.
        idleUntil(6000) { act.findViewById<TextView>(R.id.tvInfo).text.contains("2位") }
        assertEquals("您即将发给以下2位朋友", act.findViewById<TextView>(R.id.tvInfo).text.toString())
        act.type(R.id.etContent, "周六一起看球")
        act.findViewById<View>(R.id.tvSend).performClick()
        idleUntil(6000) { act.isFinishing }
        assertTrue(recorded("POST", "tag/send_message"))
        // The sent text shows in the send history with its recipient count.
        val history = open(TagSendHistoryActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(6000) { texts(history).contains("周六一起看球") }
        assertTrue(texts(history).toString(), texts(history).containsAll(listOf("周六一起看球", "共2位接收人")))
    }

    @Test fun broadcastHistoryResends() {
        login()
        val act = open(TagSendHistoryActivity::class.java)
        val rv = act.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(6000) { texts(rv).any { it.contains("周六晚上八点看球") } }
        // The history row joins the recipients' names with "、".
        assertTrue(texts(rv).toString(), texts(rv).containsAll(listOf("周六晚上八点看球", "共2位接收人", "李娜、王芳")))
        rv.getChildAt(0).findViewById<View>(R.id.btnSendAgain).performClick()
        // Resending opens the send screen for the same tag id.
        assertEquals("1", started(TagSendActivity::class.java)!!.getStringExtra("id"))
    }

    // ---------------------------------------------------------------- chat lists (98-100)

    @Test fun chatListsShowAndOpen() {
        login()
        val act = open(LabelListAct::class.java)
        val rv = act.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(6000) { texts(rv).any { it.contains("看球") } }
        // The seeded list shows its name and member count.
        assertTrue(texts(rv).toString(), texts(rv).containsAll(listOf("看球", "2")))
        // The first row is the create entry, not a list.
        rv.getChildAt(0).performClick()
        assertNotNull(started(CreateLabelAct::class.java))
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { v -> texts(v).contains("看球") }
        row.performClick()
        val next = started(LabelInfoAct::class.java)!!
        // The id extra is an Int here, unlike the tag screens' String ids.
        assertEquals(1, next.getIntExtra("id", 0))
        assertEquals("看球", next.getStringExtra("name"))
    }

    @Test fun createAChatList() {
        login()
        val act = open(CreateLabelAct::class.java)
        act.findViewById<View>(R.id.tvToCreate).performClick()
        // Creating with no name is refused with a toast.
        assertEquals("列表名称", toastText())
        val rv = act.findViewById<RecyclerView>(R.id.recyclerView)
        // The first row opens the member picker.
        texts(rv); rv.getChildAt(0).performClick()
        val picker = act.findViewById<RecyclerView>(R.id.memberList)
        idleUntil(6000) { texts(picker).containsAll(listOf("王芳", "英超球迷群")) }
        // Picks one friend and one group by their shown text.
        for (name in listOf("王芳", "英超球迷群")) (0 until picker.childCount).map { picker.getChildAt(it) }.first { v -> texts(v).contains(name) }.performClick()
        act.findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(texts(rv).toString(), texts(rv).containsAll(listOf("王芳", "英超球迷群")))
        act.type(R.id.edtAccountName, "周末看球")
        act.findViewById<View>(R.id.tvToCreate).performClick()
        idleUntil(6000) { act.isFinishing }
        assertTrue(recorded("POST", "labels/create"))
        // The new list follows the seeded one at index 1.
        val label = synchronized(server.state) { server.state.getJSONArray("labels").getJSONObject(1) }
        assertEquals("周末看球", label.getString("label_name"))
        // Members are stored as "uid:" and "gid:" entries in the order picked.
        assertEquals(listOf("uid:10003", "gid:2001"), label.getJSONArray("members"))
    }

    @Test fun editAChatListAndDeleteIt() {
        login()
        val act = open(LabelInfoAct::class.java) { putExtra("id", 1) }
        val rv = act.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(6000) { texts(rv).contains("英超球迷群") }
        assertTrue(texts(rv).toString(), texts(rv).containsAll(listOf("娜娜", "英超球迷群")))
        // Leaving the edit by back puts a removed member back.
        act.findViewById<View>(R.id.editButton).performClick()
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { v -> texts(v).contains("娜娜") }.findViewById<View>(R.id.removeButton).performClick()
        // Back leaves edit mode without saving.
        act.findViewById<View>(R.id.backButton).performClick()
        assertTrue(texts(rv).toString(), texts(rv).contains("娜娜"))
        act.findViewById<View>(R.id.editButton).performClick()
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { v -> texts(v).contains("娜娜") }
        row.findViewById<View>(R.id.removeButton).performClick()
        // A second tap on edit saves, sending the member removal.
        act.findViewById<View>(R.id.editButton).performClick()
        idleUntil(6000) { recorded("POST", "labels/1/members/remove") }
        assertTrue(texts(rv).toString(), texts(rv).none { it == "娜娜" })
        act.findViewById<View>(R.id.deleteButton).performClick()
        // Deleting needs the dialog's action button, and it sends DELETE labels/1.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAction).performClick()
        idleUntil(6000) { act.isFinishing }
        assertTrue(recorded("DELETE", "labels/1"))
        synchronized(server.state) { assertTrue(server.state.getJSONArray("labels").isEmpty()) }
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test fun rules_friendRequests() {
        // In the seed, 10005 blocks 10001.
        synchronized(server.state) { server.state.getJSONArray("blacklist").add(JSONObject(mapOf("uid" to "10005", "black_uid" to "10001"))) }
        login()
        // The peer has blocked me: the request is refused with 3102, shown as a notice, and the screen stays.
        val req = open(RequestNewFriendActivity::class.java) { putExtra("uid", "10005") }
        req.type(R.id.etContent, "你好")
        req.findViewById<View>(R.id.tv_apply_request).performClick()
        idleUntil(6000) { notice() != null }
        // The notice shows the app's text for code 3102.
        assertEquals(app.getString(R.string.notice3102), notice())
        assertFalse(req.isFinishing)
        // The refused request adds nothing, so only the seeded apply remains.
        synchronized(server.state) { assertEquals(1, server.state.getJSONArray("applies").size) }
        // A request already answered opens the profile without accept or refuse.
        val handled = open(UserDetailsActivity::class.java) { putExtra("uid", "10005"); putExtra("type", 2); putExtra("nid", "") }
        assertEquals(View.GONE, handled.findViewById<View>(R.id.btn_agree).visibility)
        // Refusing a pending request marks it refused on the server and adds no friend.
        val pending = open(UserDetailsActivity::class.java) { putExtra("uid", "10005"); putExtra("type", 2); putExtra("nid", "501") }
        // Refusing hides the refuse button once the server has answered.
        pending.findViewById<View>(R.id.btn_refuse).performClick()
        idleUntil(6000) { pending.findViewById<View>(R.id.btn_refuse).visibility == View.GONE }
        synchronized(server.state) {
            assertEquals("refuse", (server.state.getJSONArray("applies")[0] as JSONObject).getString("operation"))
            assertTrue(server.state.getJSONArray("friends").none { (it as JSONObject).getString("b") == "10005" })
        }
    }

    @Test fun rules_tagDeleteNeedsATickedTag() {
        login()
        val act = open(TagActivity::class.java)
        val rv = act.findViewById<RecyclerView>(R.id.act_tags_list)
        idleUntil(6000) { texts(rv).any { it.contains("球友") } }
        // Edit mode shows the delete button.
        act.findViewById<View>(R.id.act_tags_edit).performClick()
        // Deleting with nothing ticked gives a toast and sends no request.
        act.findViewById<View>(R.id.act_tags_delete).performClick()
        assertEquals("请选择要删除的标签", toastText())
        assertFalse(recorded("POST", "tag/delete"))
        // Ticks the first row; deleting then asks for confirmation and removes the tag.
        texts(rv); rv.getChildAt(0).performClick()
        act.findViewById<View>(R.id.act_tags_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        idleUntil(6000) { recorded("POST", "tag/delete") && texts(rv).none { it.contains("球友") } }
        assertTrue(recorded("POST", "tag/delete"))
        assertTrue(texts(rv).toString(), texts(rv).none { it.contains("球友") })
    }

    @Test fun anEmptyTagSaysItHasNoMembers() {
        // A second tag, id 2, with no users.
        synchronized(server.state) { server.state.getJSONArray("tags").add(JSONObject(mapOf("tag_id" to "2", "uid" to "10001", "title" to "同事", "users" to com.alibaba.fastjson2.JSONArray()))) }
        login()
        val act = open(TagDetailAct::class.java) { putExtra("id", "2") }
        // Waits until the empty tip is actually on screen.
        idleUntil(6000) { act.findViewById<View>(R.id.tvEmptyTip).isShown }
        assertEquals("暂无成员", act.findViewById<TextView>(R.id.tvEmptyTip).text.toString())
    }

    @Test fun savingAFriendsTagsReloadsTheTagsPageBeneath() {
        login()
        // The tags page is opened first and stays beneath the profile.
        val tags = open(TagActivity::class.java).findViewById<RecyclerView>(R.id.act_tags_list)
        idleUntil(6000) { texts(tags).any { it.contains("球友") } }
        val details = open(UserDetailsActivity::class.java) { putExtra("uid", "10004") }
        idleUntil(6000) { details.findViewById<View>(R.id.tag).visibility == View.VISIBLE }
        val act = tapInto(details.findViewById(R.id.tag), FriendTagAct::class.java)
        idleUntil(6000) { act.shown(R.id.flowTablesAll).contains("球友") }
        act.findViewById<android.view.ViewGroup>(R.id.flowTablesAll).getChildAt(0).performClick()
        act.findViewById<View>(R.id.tvSave).performClick()
        // After the save, the page beneath reloads without being reopened and lists the newly
        // tagged friend.
        idleUntil(6000) { texts(tags).any { it.contains("刘洋") } }
        assertTrue(texts(tags).toString(), texts(tags).any { it.contains("刘洋") })
    }

    @Test fun aFriendRequestsMessageShowsInTheReceiversNewFriends() {
        login()
        val req = open(RequestNewFriendActivity::class.java) { putExtra("uid", "10006") }
        req.type(R.id.etContent, "我是张伟，周末一起看球")
        req.findViewById<View>(R.id.tv_apply_request).performClick()
        idleUntil(6000) { req.isFinishing }
        // Switches to the receiving account, 10006.
        login("zhaolei")
        val rv = open(NewNotifyActivity::class.java).findViewById<RecyclerView>(R.id.rv_data_list)
        idleUntil(6000) { texts(rv).any { it.contains("张伟") } }
        assertTrue(texts(rv).toString(), texts(rv).contains("我是张伟，周末一起看球"))
    }

    @Test fun aFriendsSpecialFollowIsKeptOnReopening() {
        login()
        val act = open(P2PDetailsActivity::class.java) { putExtra("uid", "10002") }
        act.findViewById<View>(R.id.tob).performClick()
        idleUntil(6000) { act.findViewById<View>(R.id.tob).isSelected }
        // A fresh screen for the same friend must show the follow as selected.
        val again = open(P2PDetailsActivity::class.java) { putExtra("uid", "10002") }
        idleUntil(6000) { again.findViewById<View>(R.id.tob).isSelected }
        assertTrue(again.findViewById<View>(R.id.tob).isSelected)
    }

    @Test fun anAddedPresetListIsNoLongerOffered() {
        login()
        val rv = open(LabelListAct::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(6000) { texts(rv).contains("未读 (预设)") }
        (find(rv) { (it as? TextView)?.text?.toString() == "未读 (预设)" }!!.parent as View).findViewById<View>(R.id.avatar_icon).performClick()
        idleUntil(6000) { recorded("POST", "labels/create") }
        val again = open(LabelListAct::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for another preset row so the page is known to have loaded.
        idleUntil(6000) { texts(again).contains("群聊 (预设)") }
        // In use now (a list row), and no longer among the presets offered below the lists.
        assertNull(texts(again).toString(), find(again) { it.id == R.id.avatar_label && (it as TextView).text.toString() == "未读 (预设)" })
    }
}
