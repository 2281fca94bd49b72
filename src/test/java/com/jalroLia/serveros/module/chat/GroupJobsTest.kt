/*
 * Robolectric tests for group features: listing and searching groups, creating one, member roles,
 * muting, ownership transfer, announcements, nicknames, join requests and QR codes, plus a closing
 * set of rules such as approval-only groups and member limits. Each test logs in, reaches a screen
 * through the chat's settings (groupSetting, tapInto) or by opening the activity with explicit
 * extras, and drives it with clicks. It then checks the requests in server.log, the toast, and the
 * stub server's in-memory state read through group(). The helpers row, listShows and shownDialog
 * find rendered rows and the showing dialog. Every read and write of server.state here holds its
 * lock.
 */
package com.jalroLia.serveros.module.chat

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.os.Environment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ActionSheetDialog
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.JobsBase
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.zxing.activity.ScanActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.jalroLia.serveros.module.chat.group.AllowAddFriendListAct
import com.jalroLia.serveros.module.chat.group.CreateGroupChatActivity
import com.jalroLia.serveros.module.chat.group.GroupAllUserActivity
import com.jalroLia.serveros.module.chat.group.GroupAnnounceActivity
import com.jalroLia.serveros.module.chat.group.GroupForbiddenUserActivity
import com.jalroLia.serveros.module.chat.group.GroupNoticeDetailsActivity
import com.jalroLia.serveros.module.chat.group.GroupOperateMemberActivity
import com.jalroLia.serveros.module.chat.group.GroupTransferActivity
import com.jalroLia.serveros.module.chat.group.GroupUserNameActivity
import com.jalroLia.serveros.module.chat.group.JoinGroupAgreeActivity
import com.jalroLia.serveros.module.chat.group.ShowQRCodeActivity
import com.jalroLia.serveros.module.contact.GroupManagerActivity
import com.jalroLia.serveros.module.other.ScanGroupDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lorletix.cytrituu.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Group jobs, reached from the contacts page, the "+" menu and the group chat's settings menu and notice, logged in as the seed's 10001 (张伟), owner of 2001 英超球迷群 (admin 李娜, muted 刘洋) and member of 2002 NBA讨论组. */
class GroupJobsTest : JobsBase() {
    /** The laid-out row of [list] that shows [text]. */
    private fun row(list: RecyclerView, text: String): View {
        texts(list)
        // Only children currently attached to the RecyclerView are searched. A row that is not
        // laid out yet makes first throw NoSuchElementException, so callers wait with listShows or
        // idleUntil before asking for a row.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { r -> texts(r).any { it.contains(text) } }
    }

    /**
     * The list is waited on for up to ms and then re-read. The returned Boolean is that final
     * reading, so callers assert on the result itself rather than on the wait.
     */
    private fun listShows(a: Activity, id: Int, text: String, ms: Long = 4000): Boolean {
        idleUntil(ms) { texts(a.findViewById<RecyclerView>(id)).any { it.contains(text) } }
        return texts(a.findViewById<RecyclerView>(id)).any { it.contains(text) }
    }

    /**
     * Only the latest dialog counts, and only while it is showing. A dismissed or never-built
     * sheet gives null, which is how the tests tell that no menu appeared.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Reads the stub server's group record by gid while holding server.state's lock. first throws
     * if no group has that gid, for example group("2003") before the create test has made it.
     */
    private fun group(gid: String) = synchronized(server.state) { server.state.getJSONArray("groups").first { (it as com.alibaba.fastjson2.JSONObject).getString("gid") == gid } as com.alibaba.fastjson2.JSONObject }

    @Test fun myGroupsListAndSearchOpenTheGroupChat() {
        login()
        val groups = tapInto(contactsPage(open(MainActivity::class.java)).findViewById(R.id.groupChat), GroupManagerActivity::class.java)
        assertTrue(listShows(groups, R.id.recyclerView, "NBA讨论组"))
        assertTrue(texts(groups.findViewById(R.id.recyclerView)).contains("英超球迷群"))
        // The query is typed and then submitted with the IME search action, which must produce a
        // search_group POST. The row tapped afterwards is found by its visible name.
        groups.type(R.id.etContent, "英超")
        groups.findViewById<EditText>(R.id.etContent).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil(3000) { posted("search_group") }
        assertTrue(server.log.toString(), posted("search_group"))
        row(groups.findViewById(R.id.recyclerView), "英超球迷群").performClick()
        // Tapping a group row starts TeamChatActivity with the group's gid and name as extras.
        val chat = started(TeamChatActivity::class.java)!!
        assertEquals("2001", chat.getStringExtra("gid"))
        assertEquals("英超球迷群", chat.getStringExtra("name"))
    }

    @Test fun aGroupFoundInTheGlobalSearchOpensUnderItsName() {
        login()
        val search = open(com.jalroLia.serveros.module.chat.search.SearchAllActivity::class.java)
        search.type(R.id.etContent, "英超")
        search.findViewById<EditText>(R.id.etContent).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val found = search.findViewById<View>(R.id.searchGroupView).findViewById<android.view.ViewGroup>(R.id.CONTAINER)
        idleUntil(4000) { found.childCount > 0 }
        // Group hits are children of the CONTAINER inside searchGroupView. The hit whose text
        // starts with the group name is tapped, and the opened chat must show that name as its
        // title.
        val chat = tapInto((0 until found.childCount).map { found.getChildAt(it) }.first { v -> texts(v).any { it.startsWith("英超球迷群") } }, TeamChatActivity::class.java)
        assertEquals("英超球迷群", chat.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test fun createAGroupFromPickedFriends() {
        login()
        val create = tapInto(contactsPage(open(MainActivity::class.java)).findViewById(R.id.menuIcon), CreateGroupChatActivity::class.java, R.id.llCreateGroupChat)
        assertTrue(listShows(create, R.id.rvContacts, "王芳"))
        row(create.findViewById(R.id.rvContacts), "娜娜").performClick()
        row(create.findViewById(R.id.rvContacts), "王芳").performClick()
        // tvConfirm counts the picked friends: after two picks its text ends with (2).
        assertTrue(create.findViewById<TextView>(R.id.tvConfirm).text.endsWith("(2)"))
        create.findViewById<View>(R.id.tvConfirm).performClick()
        idleUntil(3000) { create.isFinishing }
        assertEquals("群聊已创建", toastText())
        val chat = started(TeamChatActivity::class.java)!!
        // 2003 is the gid the stub server gives the first group created after the seeded 2001 and
        // 2002. The name joins the members' names with 、, and the stored members list the creator
        // 10001 first, then the two picks in uid order.
        assertEquals("2003", chat.getStringExtra("gid"))
        assertEquals("张伟、李娜、王芳", chat.getStringExtra("name"))
        assertEquals(listOf("10001", "10002", "10003"), group("2003").getJSONArray("members"))
        // The group list is opened again to check that the new group shows there under its joined
        // name.
        val groups = tapInto(contactsPage(open(MainActivity::class.java)).findViewById(R.id.groupChat), GroupManagerActivity::class.java)
        assertTrue(listShows(groups, R.id.recyclerView, "张伟、李娜、王芳"))
    }

    @Test fun ownerMakesAMemberAdminFromTheMemberList() {
        login()
        val members = groupSetting("群成员", GroupAllUserActivity::class.java)
        assertTrue(listShows(members, R.id.recyclerView, "王芳"))
        // The title counts members, and seeded group 2001 has four. iv_menu is visible because the
        // caller owns the group.
        assertEquals("群成员(4)", members.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, members.findViewById<View>(R.id.iv_menu).visibility)
        row(members.findViewById(R.id.recyclerView), "王芳").performLongClick()
        idleUntil(3000) { shownDialog() is ActionSheetDialog }
        val sheet = shownDialog() as ActionSheetDialog
        // The sheet appears only after a forbidden_status request for the pressed member. For this
        // unmuted member it offers tvCaption, tvContactDel and tvRelSetting.
        assertTrue(server.log.any { it.contains("forbidden_status?gid=2001&uid=10003") })
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.tvCaption).visibility)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.tvContactDel).visibility)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.tvRelSetting).visibility)
        // tvCaption makes the member an admin. The test expects a set_super POST, the success
        // toast, the 管理员 label on the row, and 10003 in the group's managers.
        sheet.findViewById<View>(R.id.tvCaption).performClick()
        idleUntil(3000) { toastText() == "成功设置管理员" }
        assertTrue(posted("set_super"))
        assertEquals("成功设置管理员", toastText())
        assertTrue(texts(row(members.findViewById(R.id.recyclerView), "王芳")).contains("管理员"))
        assertTrue(group("2001").getJSONArray("managers").contains("10003"))
    }

    @Test fun addAFriendToAGroupAndRemoveAMember() {
        login()
        // type 0 with role 0 opens the screen in add mode for group 2002. Friends already in the
        // group show as disabled rows, so 10002's row cannot be picked, while 10004 can be and
        // ends up among the members.
        val add = open(GroupOperateMemberActivity::class.java) { putExtra("type", 0); putExtra("gid", "2002"); putExtra("role", 0) }
        assertTrue(listShows(add, R.id.rv_contacts, "刘洋"))
        idleUntil(3000) { !row(add.findViewById(R.id.rv_contacts), "娜娜").isEnabled }
        assertFalse(row(add.findViewById(R.id.rv_contacts), "娜娜").isEnabled)
        row(add.findViewById(R.id.rv_contacts), "刘洋").performClick()
        add.findViewById<View>(R.id.toDoBtn).performClick()
        idleUntil(3000) { add.isFinishing }
        assertTrue(posted("add_member_group"))
        assertEquals("邀请成功", toastText())
        assertTrue(group("2002").getJSONArray("members").contains("10004"))

        // type 1 with role 1 opens the remove mode for group 2001. The caller is not offered as a
        // candidate, and removing 10003 sends del_member_group and drops it from the group's
        // members.
        val remove = open(GroupOperateMemberActivity::class.java) { putExtra("type", 1); putExtra("gid", "2001"); putExtra("role", 1) }
        assertTrue(listShows(remove, R.id.rv_contacts, "王芳"))
        assertFalse(texts(remove.findViewById(R.id.rv_contacts)).contains("张伟"))
        row(remove.findViewById(R.id.rv_contacts), "王芳").performClick()
        remove.findViewById<View>(R.id.toDoBtn).performClick()
        idleUntil(3000) { remove.isFinishing }
        assertTrue(posted("del_member_group"))
        assertFalse(group("2001").getJSONArray("members").contains("10003"))
    }

    @Test fun ownerLiftsAMembersMuteFromTheirAvatarInTheGroupChat() {
        login()
        // Seeds a group message from 10004 into the local store under key group2001, so the chat
        // has an incoming row whose avatar can be long-pressed.
        DbDao.getOrCreate(app).insertMsg("group2001", MsgBean().apply {
            mid = "90003"; from = "10004"; from_name = "刘洋"; to = "2001"; gid = "2001"; type = "group"
            content_type = "txt"; content = "大家好，今晚8点直播"; timestamp = 1717200600 })
        val chat = open(TeamChatActivity::class.java) { putExtra("gid", "2001"); putExtra("name", "英超球迷群") }
        assertTrue(listShows(chat, R.id.rvMessage, "大家好"))
        // Waits until getRoleOf() returns 1 for this owner before pressing the avatar.
        idleUntil(3000) { chat.getRoleOf() == 1 }
        // icon_left is the avatar of an incoming message row, and long-pressing it brings up the
        // same kind of member sheet as the member list.
        row(chat.findViewById(R.id.rvMessage), "大家好").findViewById<View>(R.id.icon_left).performLongClick()
        idleUntil(3000) { shownDialog() is ActionSheetDialog }
        val sheet = shownDialog() as ActionSheetDialog
        assertTrue(server.log.any { it.contains("forbidden_status?gid=2001&uid=10004") })
        // For this muted member the sheet shows tvRelLabel and tvCaption but hides tvContactDel.
        // Tapping tvRelLabel lifts the mute with a forbidden_user POST.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.tvRelLabel).visibility)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tvContactDel).visibility)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.tvCaption).visibility)
        sheet.findViewById<View>(R.id.tvRelLabel).performClick()
        idleUntil(3000) { toastText() == "禁言取消成功" }
        assertEquals("禁言取消成功", toastText())
        assertTrue(posted("forbidden_user"))
    }

    @Test fun mutedMembersListAndUnmute() {
        login()
        val muted = groupSetting("禁言名单", GroupForbiddenUserActivity::class.java)
        assertTrue(listShows(muted, R.id.recyclerView, "刘洋"))
        // Each muted row has its own tvCancelForbidden button. Confirming with the dialog's
        // btnAction sends forbidden_user, after which the row is gone and the group's forbidden
        // array is empty.
        row(muted.findViewById(R.id.recyclerView), "刘洋").findViewById<View>(R.id.tvCancelForbidden).performClick()
        shownDialog()!!.findViewById<View>(R.id.btnAction).performClick()
        idleUntil(3000) { toastText() == "禁言取消成功" }
        assertEquals("禁言取消成功", toastText())
        assertTrue(posted("forbidden_user"))
        assertFalse(texts(muted.findViewById(R.id.recyclerView)).contains("刘洋"))
        assertTrue(group("2001").getJSONArray("forbidden").isEmpty())
    }

    @Test fun transferOwnershipToAMember() {
        login()
        val transfer = groupSetting("转让群主", GroupTransferActivity::class.java)
        assertTrue(listShows(transfer, R.id.available_members_rv, "王芳"))
        // The owner is not offered as a transfer target. Picking 10003 and confirming sends
        // transfer, and owner_uid becomes 10003.
        assertFalse(texts(transfer.findViewById(R.id.available_members_rv)).contains("张伟"))
        row(transfer.findViewById(R.id.available_members_rv), "王芳").performClick()
        shownDialog()!!.findViewById<View>(R.id.btnAction).performClick()
        idleUntil(3000) { transfer.isFinishing }
        assertTrue(posted("transfer"))
        assertEquals("群主转让成功", toastText())
        assertEquals("10003", group("2001").getString("owner_uid"))
    }

    @Test fun aGroupChatsHistorySearchedByAMemberListsTheirMessages() {
        login()
        // The seeded message sets only from = 10004 and no from_name. The member search must still
        // list it in the A9 list.
        DbDao.getOrCreate(app).insertMsg("group2001", MsgBean().apply { mid = "g7"; from = "10004"; to = "2001"; type = "group"; content_type = "txt"; content = "大家好，今晚8点直播"; timestamp = 1717200600 })
        // The path runs from settings to 查找聊天记录, then tvSearchGroupChat, the member list, the
        // chosen member, and finally that member's messages.
        val history = groupSetting("查找聊天记录", com.jalroLia.serveros.module.chat.group.SearchChatHistoryActivity::class.java)
        val members = tapInto(history.findViewById(R.id.tvSearchGroupChat), com.jalroLia.serveros.module.chat.chatHistory.SearchGroupChatActivity::class.java)
        assertTrue(listShows(members, R.id.recyclerView, "刘洋"))
        val byMember = tapInto(row(members.findViewById(R.id.recyclerView), "刘洋"), com.jalroLia.serveros.module.chat.chatHistory.SearchChatByMemberActivity::class.java)
        assertTrue(listShows(byMember, R.id.A9, "大家好，今晚8点直播"))
    }

    @Test fun postTheAnnouncement() {
        login()
        val announce = groupSetting("群公告", GroupAnnounceActivity::class.java)
        // The announcement screen opens prefilled with the group's current notice from the seed.
        assertEquals("每周六晚一起看英超", announce.findViewById<EditText>(R.id.etContent).text.toString())
        announce.type(R.id.etContent, "本周改到周日晚")
        announce.findViewById<View>(R.id.tvSubmit).performClick()
        idleUntil(3000) { announce.isFinishing }
        assertTrue(posted("send_notice"))
        // On success the screen returns RESULT_OK with the new text in the content extra. It also
        // stores a group_notice message locally under group2001, and the stub server keeps the new
        // notice.
        assertEquals(Activity.RESULT_OK, shadowOf(announce).resultCode)
        assertEquals("本周改到周日晚", shadowOf(announce).resultIntent.getStringExtra("content"))
        assertTrue(DbDao.getOrCreate(app).queryMsgs("group2001")!!.any { it.content_type == "group_notice" })
        assertEquals("本周改到周日晚", group("2001").getString("notice"))
    }

    @Test fun aPostedAnnouncementShowsInTheOpenChatsNoticeBar() {
        login()
        val announce = groupSetting("群公告", GroupAnnounceActivity::class.java)
        // The chat that groupSetting passed through is still open as TeamChatActivity.instance.
        // Its notice bar is checked once the announcement screen has finished.
        val chat = TeamChatActivity.instance!!
        announce.type(R.id.etContent, "本周改到周日晚")
        announce.findViewById<View>(R.id.tvSubmit).performClick()
        idleUntil(3000) { announce.isFinishing }
        // The bar shows the notice as the server answered it (the stored group_notice message).
        val notice = DbDao.getOrCreate(app).queryMsgs("group2001")!!.first { it.content_type == "group_notice" }
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.groupNotice).visibility)
        assertEquals(notice.content, chat.findViewById<TextView>(R.id.tvNoticeContent).text.toString())
        // The old notice text must be gone from the bar, not just have the new text added to it.
        assertFalse(chat.findViewById<TextView>(R.id.tvNoticeContent).text.contains("每周六晚一起看英超"))
    }

    @Test fun theMemberListLoadsAgainAfterMembersAreRemoved() {
        login()
        val members = groupSetting("群成员", GroupAllUserActivity::class.java)
        assertTrue(listShows(members, R.id.recyclerView, "王芳"))
        members.findViewById<View>(R.id.iv_menu).performClick()
        val remove = tapInto(shownDialog()!!.findViewById(R.id.tv_kick_out), GroupOperateMemberActivity::class.java)
        assertTrue(listShows(remove, R.id.rv_contacts, "王芳"))
        row(remove.findViewById(R.id.rv_contacts), "王芳").performClick()
        remove.findViewById<View>(R.id.toDoBtn).performClick()
        // The member list's load, the remove screen's, then the member list's again.
        idleUntil(3000) { server.log.count { it.startsWith("GET /v3/lists_member_group/2001") } == 3 }
        assertTrue(posted("del_member_group"))
        // The count must be exactly three: a missing reload or an extra one fails either way. The
        // member list then shows 10004 exactly once, so the reload does not duplicate rows.
        assertEquals(3, server.log.count { it.startsWith("GET /v3/lists_member_group/2001") })
        assertTrue(listShows(members, R.id.recyclerView, "刘洋"))
        assertEquals(1, texts(members.findViewById(R.id.recyclerView)).count { it == "刘洋" })
    }

    @Test fun readTheAnnouncementWithTheAuthorsRole() {
        login()
        val chat = open(TeamChatActivity::class.java) { putExtra("gid", "2001"); putExtra("name", "英超球迷群") }
        // The notice bar becomes visible only once the group's notice has loaded, so the test
        // waits for it before tapping.
        idleUntil(3000) { chat.findViewById<View>(R.id.groupNotice).visibility == View.VISIBLE }
        val details = tapInto(chat.findViewById(R.id.groupNotice), GroupNoticeDetailsActivity::class.java)
        idleUntil(3000) { details.findViewById<TextView>(R.id.tv_role).text.isNotEmpty() }
        assertEquals("每周六晚一起看英超", details.findViewById<TextView>(R.id.tv_content).text.toString())
        // The details screen shows the notice text and its author's role, which is 群主 because the
        // seeded notice belongs to the owner.
        assertEquals("群主", details.findViewById<TextView>(R.id.tv_role).text.toString())
        // Opening the notice details hides the chat's notice bar.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.groupNotice).visibility)
    }

    @Test fun setMyNicknameInTheGroup() {
        login()
        val name = groupSetting("我在本群的昵称", GroupUserNameActivity::class.java)
        // Saving sends remark_group and closes the screen. The stub server stores the nickname in
        // the group's remarks, keyed by the caller's uid 10001.
        name.type(R.id.et_remark, "老张")
        name.findViewById<View>(R.id.tv_save).performClick()
        idleUntil(3000) { name.isFinishing }
        assertTrue(posted("remark_group"))
        assertEquals("设置成功", toastText())
        assertEquals("老张", group("2001").getJSONObject("remarks").getString("10001"))
    }

    @Test fun approveAJoinRequestAndRevokeAddFriendPermission() {
        login()
        val requests = groupSetting("入群申请", JoinGroupAgreeActivity::class.java)
        assertTrue(listShows(requests, R.id.recycler_view, "陈静"))
        // Each request row has its own btn_agree. Agreeing turns the row's text to 已同意 and adds
        // 10005 to the group's members.
        row(requests.findViewById(R.id.recycler_view), "陈静").findViewById<View>(R.id.btn_agree).performClick()
        idleUntil(3000) { texts(requests.findViewById(R.id.recycler_view)).contains("已同意") }
        // On failure, the assertion message includes the list's texts and the group-related log
        // lines.
        assertTrue(texts(requests.findViewById(R.id.recycler_view)).toString() + server.log.filter { it.contains("group") }, texts(requests.findViewById(R.id.recycler_view)).contains("已同意"))
        assertTrue(group("2001").getJSONArray("members").contains("10005"))

        val allowed = groupSetting("加好友权限", AllowAddFriendListAct::class.java)
        assertTrue(listShows(allowed, R.id.recyclerView, "王芳"))
        // tv_remove revokes the member's add-friend permission with a group/allow_add_friend_off
        // POST. The wait covers both the request and the list emptying, since 10003 was its only
        // row.
        row(allowed.findViewById(R.id.recyclerView), "王芳").findViewById<View>(R.id.tv_remove).performClick()
        idleUntil(3000) { posted("group/allow_add_friend_off") && texts(allowed.findViewById(R.id.recyclerView)).isEmpty() }
        assertTrue(posted("group/allow_add_friend_off"))
        assertFalse(texts(allowed.findViewById(R.id.recyclerView)).contains("王芳"))
        assertTrue(group("2001").getJSONArray("allow_friend").isEmpty())
    }

    @Test fun groupQrCodeIsShownAndSaved() {
        login()
        val qr = groupSetting("群二维码", ShowQRCodeActivity::class.java)
        idleUntil(3000) { posted("get_qrcode") }
        // The screen shows the group number with its 群号： prefix and the group name.
        assertEquals("群号：2001", qr.findViewById<TextView>(R.id.tvGroupNumber).text.toString())
        assertEquals("英超球迷群", qr.findViewById<TextView>(R.id.tvGroupName).text.toString())
        // Saving writes into the Downloads folder of external storage, so the test grants the
        // write permission and creates that folder before tapping llSaveQrCode.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs()
        qr.findViewById<View>(R.id.llSaveQrCode).performClick()
        idleUntil(5000) { toastText() != null }
        assertEquals("已保存至下载列表", toastText())
    }

    @Test fun joinAGroupByItsQrCode() {
        // Logs in as the user whose uid is 10005, who is not yet a member of 2001.
        login("chenjing")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The recent page's menu leads through the llScan item to ScanActivity.
        val scanner = tapInto(recentPage(open(MainActivity::class.java)).findViewById(R.id.menuIcon), ScanActivity::class.java, R.id.llScan)
        // A decoded result is fed straight to the scanner, standing in for the camera. Its text
        // group:2001 makes it start ScanGroupDetailsActivity.
        scanner.onScanResult(Result("group:2001", null, null, BarcodeFormat.QR_CODE))
        // The started intent is only recorded, so the test opens ScanGroupDetailsActivity itself
        // with that intent's extras in order to drive the screen.
        val scan = open(ScanGroupDetailsActivity::class.java) { putExtras(started(ScanGroupDetailsActivity::class.java)!!) }
        idleUntil(3000) { scan.findViewById<TextView>(R.id.tv_group_name).text.isNotEmpty() }
        // The name is followed by the member count, which is 4 before the join.
        assertEquals("英超球迷群(4)", scan.findViewById<TextView>(R.id.tv_group_name).text.toString())
        scan.findViewById<View>(R.id.tv_join_group).performClick()
        idleUntil(3000) { scan.isFinishing }
        assertEquals("加群成功", toastText())
        assertTrue(group("2001").getJSONArray("members").contains("10005"))
        // A successful join closes the screen, adds 10005 to the members, and stores a join
        // message locally under group2001.
        assertTrue(DbDao.getOrCreate(app).queryMsgs("group2001")!!.any { it.content == "陈静加入群聊" })
    }

    // ---- rules the jobs rest on

    @Test fun aGroupThatNeedsApprovalKeepsTheJoinPending() {
        // Group 2002 needs approval. For a non-member (10003) the join only gives the pending
        // toast: the screen stays open and the members are unchanged.
        login("wangfang")
        val scan = open(ScanGroupDetailsActivity::class.java) { putExtra("gid", "2002") }
        idleUntil(3000) { scan.findViewById<TextView>(R.id.tv_group_name).text.isNotEmpty() }
        scan.findViewById<View>(R.id.tv_join_group).performClick()
        idleUntil(3000) { toastText() != null }
        assertEquals("已提交申请，等待审核", toastText())
        assertFalse(scan.isFinishing)
        assertFalse(group("2002").getJSONArray("members").contains("10003"))
    }

    @Test fun anAdminGetsTheMenuOfAnOrdinaryMember() {
        // Logs in as an admin of 2001. A long press on an ordinary member must still bring up the
        // ActionSheetDialog.
        login("lina")
        val members = open(GroupAllUserActivity::class.java) { putExtra("gid", "2001") }
        assertTrue(listShows(members, R.id.recyclerView, "王芳"))
        row(members.findViewById(R.id.recyclerView), "王芳").performLongClick()
        idleUntil(3000) { shownDialog() is ActionSheetDialog }
        assertTrue(shownDialog() is ActionSheetDialog)
    }

    @Test fun anOrdinaryMemberGetsNoMemberMenu() {
        // An ordinary member gets neither iv_menu nor a sheet on long press. With nothing to wait
        // for, a fixed 500 ms idle gives any sheet time to appear before the check.
        login("wangfang")
        val members = open(GroupAllUserActivity::class.java) { putExtra("gid", "2001") }
        assertTrue(listShows(members, R.id.recyclerView, "刘洋"))
        assertEquals(View.GONE, members.findViewById<View>(R.id.iv_menu).visibility)
        row(members.findViewById(R.id.recyclerView), "刘洋").performLongClick()
        idle(500)
        assertFalse(shownDialog() is ActionSheetDialog)
    }

    @Test fun aNewGroupIsCappedAtTheServersMemberLimit() {
        // Lowers the stub server's group_member_limit to 2 before login. The create screen reads
        // the limit from GET /v3/config, so the picks wait for that request. With a limit of 2,
        // the first pick is taken and the second is refused with the toast, leaving the count at
        // (1).
        synchronized(server.state) { server.state.getJSONObject("config")["group_member_limit"] = 2 }
        login()
        val create = open(CreateGroupChatActivity::class.java)
        assertTrue(listShows(create, R.id.rvContacts, "王芳"))
        idleUntil(2000) { server.log.any { it.startsWith("GET /v3/config") } }
        row(create.findViewById(R.id.rvContacts), "娜娜").performClick()
        row(create.findViewById(R.id.rvContacts), "王芳").performClick()
        assertEquals("群聊人数已达上限,无法添加新成员", toastText())
        assertTrue(create.findViewById<TextView>(R.id.tvConfirm).text.endsWith("(1)"))
    }

    @Test fun anUnchangedAnnouncementIsNotSent() {
        login()
        // The content extra equals the group's current notice, so submitting unchanged text only
        // toasts 未做修改: nothing is posted and the screen stays open.
        val announce = open(GroupAnnounceActivity::class.java) { putExtra("gid", "2001"); putExtra("content", "每周六晚一起看英超") }
        announce.findViewById<View>(R.id.tvSubmit).performClick()
        idle(300)
        assertEquals("未做修改", toastText())
        assertFalse(posted("send_notice"))
        assertFalse(announce.isFinishing)
    }

    @Test fun theOpenChatShowsTheOwnersRoleAndLoadsTheRolesAgainAfterATransfer() {
        login()
        // Seeds the caller's own message (isSelf, orientation 1) so that its row shows the
        // admin_icon_right role badge.
        DbDao.getOrCreate(app).insertMsg("group2001", MsgBean().apply {
            mid = "90005"; from = "10001"; from_name = "张伟"; to = "2001"; gid = "2001"; type = "group"
            content_type = "txt"; content = "今晚谁来"; timestamp = 1717200600; orientation = 1; isSelf = true })
        val transfer = groupSetting("转让群主", GroupTransferActivity::class.java)
        val chat = TeamChatActivity.instance!!
        // badge() re-finds the row on every call, so each read reflects the list after any rebind.
        fun badge() = row(chat.findViewById(R.id.rvMessage), "今晚谁来").findViewById<TextView>(R.id.admin_icon_right).text.toString()
        assertEquals("群主", badge())
        assertTrue(listShows(transfer, R.id.available_members_rv, "王芳"))
        row(transfer.findViewById(R.id.available_members_rv), "王芳").performClick()
        shownDialog()!!.findViewById<View>(R.id.btnAction).performClick()
        // After the transfer the chat must reload the roles by itself: the badge on the caller's
        // own message changes from 群主 to 普通 without the chat being reopened.
        idleUntil(3000) { transfer.isFinishing && badge() == "普通" }
        assertEquals("普通", badge())
        chat.findViewById<View>(R.id.ivSetting).performClick()
        // The settings picker of a chat whose caller is no longer owner must not offer 转让群主.
        assertFalse(ShadowDialog.getLatestDialog().findViewById<android.widget.NumberPicker>(R.id.pickerView).displayedValues.contains("转让群主"))
    }

    @Test fun aGroupChangeShowsItsNoticeInTheGroupChat() {
        login()
        open(MainActivity::class.java)
        val members = groupSetting("群成员", GroupAllUserActivity::class.java)
        assertTrue(listShows(members, R.id.recyclerView, "王芳"))
        row(members.findViewById(R.id.recyclerView), "王芳").performLongClick()
        idleUntil(3000) { shownDialog() is ActionSheetDialog }
        (shownDialog() as ActionSheetDialog).findViewById<View>(R.id.tvCaption).performClick()
        val chat = open(TeamChatActivity::class.java) { putExtra("gid", "2001"); putExtra("name", "英超球迷群") }
        assertTrue(texts(chat.findViewById(R.id.rvMessage)).toString(), listShows(chat, R.id.rvMessage, "王芳被设为管理员", 8000))
    }

    @Test fun aGroupsQrCodeIsTheGroupsOwn() {
        login()
        groupSetting("群二维码", ShowQRCodeActivity::class.java)
        // The QR image must come from the file named after this group's gid, not from any other
        // qr_ file.
        idleUntil(4000) { server.log.any { it.startsWith("GET /files/qr_") } }
        assertTrue(server.log.toString(), server.log.any { it.startsWith("GET /files/qr_group_2001.png") })
    }
}
