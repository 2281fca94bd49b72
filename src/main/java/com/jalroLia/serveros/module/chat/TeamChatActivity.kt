/*
 * Runs a group chat screen. It reads the chat's stored messages from DbDao into one newest-first
 * list, shown in a reversed RecyclerView. It asks the server for the owner and admins to set this
 * user's role, which decides the extra settings entries. Every outgoing message goes through
 * newMsg, which stores it, puts it at the top of the list and returns it for SocketThread to send.
 * EventBus handlers on the main thread add incoming messages and react to send results, role
 * changes and new notices. The static instance and currentChatId are set in initData and cleared
 * in onDestroy only by the same activity.
 */
package com.jalroLia.serveros.module.chat

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.event.EmptyHeartbeatEvent
import app.event.FriendInfo
import app.event.MemberInfo
import app.event.MsgEvent
import app.event.MsgHolder
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.shared.base.listener.MsgActionListener
import app.util.callback.ChatActionListener
import app.util.time.TimeFormatter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.entity.AdminBean
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.server.SocketThread
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.lorletix.cytrituu.R
import java.util.UUID
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.frag.AppConfig
import app.dialog.NumberPickerDialog
import app.util.CommonUtils
import app.util.FileUtils
import app.util.AudioPlayer
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.GroupDetailsBean
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.group.GroupInfoData
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.chat.group.AllowAddFriendListAct
import com.jalroLia.serveros.module.chat.group.GroupAllUserActivity
import com.jalroLia.serveros.module.chat.group.GroupAnnounceActivity
import com.jalroLia.serveros.module.chat.group.GroupForbiddenUserActivity
import com.jalroLia.serveros.module.chat.group.GroupTransferActivity
import com.jalroLia.serveros.module.chat.group.GroupUserNameActivity
import com.jalroLia.serveros.module.chat.group.JoinGroupAgreeActivity
import com.jalroLia.serveros.module.chat.group.SearchChatHistoryActivity
import com.jalroLia.serveros.module.chat.group.ShowQRCodeActivity
import com.jalroLia.serveros.module.chat.group.VoiceCallSelectActivity
import com.jalroLia.serveros.module.contact.commonGroup.CommonGroupAct
import com.jalroLia.serveros.widget.CustomEditText
import com.jalroLia.serveros.widget.GroupNoticeView
import com.jalroLia.serveros.widget.TransLayout
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 团队聊天 Activity
 */
class TeamChatActivity : BaseAct(), ChatActionListener, MsgActionListener {

    /**
     * Static state shared with other screens; onDestroy clears both only when the destroyed
     * activity is still the stored instance, so a newer chat screen keeps its values when an older
     * one closes.
     */
    companion object {
        /** The open group chat screen, if any. */
        @JvmStatic
        var instance: TeamChatActivity? = null

        /** Group id of the open chat; MainActivity sets it before opening a chat from a push. */
        @JvmStatic
        var currentChatId: String? = null
    }

    /**
     * Newest message sits at index 0; the adapter and msgList use this same list, so each change
     * here must be followed by a notify call.
     */
    private val mData by lazy { ArrayList<MsgBean>() }

    /** extras: "gid", "name", optional "geId" (id of a message to scroll to). */
    private var gid: String = ""
    /**
     * DbDao key of this chat, e.g. gid "42" gives "group42"; used for queries, inserts,
     * recent-list updates and the history search.
     */
    private val key get() = "group$gid"
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Index 0 is always the owner (manager_uid), the rest are supervise_uid; stays empty until
     * loadAdmins succeeds, so the role checks read as a plain member before that.
     */
    private val adminUids = mutableListOf<String>()
    private var role = 0
    private var selectMode = false
    private var selectedCount = 0
    /**
     * Starts false and is only read in the shown code, so the member list is opened with
     * isAllowAdd true.
     */
    private var addFriendDisabled = false
    /**
     * Both are filled by loadAdmins; notice is also replaced by onNotice.
     */
    private var group: GroupDetailsBean? = null
    private var notice: MsgBean? = null
    lateinit var adapter: BaseItemAdapter<MsgBean>
    val msgList: ArrayList<MsgBean> get() = mData

    lateinit var inputPanel: InputPanel

    override fun getLayoutId(): Int = R.layout.activity_team_chat

    override fun initData() {
        instance = this
        gid = intent.getStringExtra("gid") ?: ""
        currentChatId = gid
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("name") ?: ""
        adapter = TeamChatAdapter(this, R.layout.item_team_msg, mData)
        findViewById<RecyclerView>(R.id.rvMessage).apply {
            // reverseLayout puts position 0 at the bottom, so prepending at index 0 shows the
            // newest message at the bottom and scrollTo(0) shows it.
            layoutManager = LinearLayoutManager(this@TeamChatActivity, RecyclerView.VERTICAL, true)
            adapter = this@TeamChatActivity.adapter
        }
        inputPanel = InputPanel(window.decorView, this, this, gid)
        loadMsgs()
        loadAdmins()
    }

    override fun initListeners() {
        // Paired with the unregister in onDestroy; the @Subscribe methods below only fire while
        // registered.
        EventBus.getDefault().register(this)
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tvSend).setOnClickListener { sendTextMessage() }
        findViewById<View>(R.id.ivSetting).setOnClickListener { showSettings() }
        bindSelectBar(mData, ::exitSelectMode)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        inputPanel.releaseRecorder()
        if (instance === this) {
            instance = null
            currentChatId = null
        }
    }

    /**
     * Hits are memoized; a null lookup is not cached, so a missing id calls findViewById again
     * each time.
     */
    fun getCachedView(id: Int): View? = viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with data is handled: the first lambda sends media by type,
        // path and remark; the trailing one builds a new message from the returned item's
        // content_type, content and remark and sends it as is.
        if (resultCode == RESULT_OK && data != null) onChatInputResult(requestCode, data, { type, path, remark -> callSendMessage(type, path, remark) }) {
            SocketThread.getData().sendMessage(newMsg(it.content_type, it.content, it.remark))
        }
    }

    /** The newest 50 messages, newest first, or the whole chat when a message to show ("geId") is given. */
    private fun loadMsgs() {
        val geId = intent.getSerializableExtra("geId")?.toString()
        lifecycleScope.launch(Dispatchers.IO) {
            val dao = DbDao.getOrCreate(applicationContext)
            // Without geId only the 50 newest come back; with it the whole chat is sorted
            // ascending by timestamp then id and reversed to match mData's newest-first order,
            // e.g. (ts 10,id 3),(10,5),(12,1) becomes (12,1),(10,5),(10,3).
            val list = if (geId == null) dao.queryMsgs(key, null, null, 50)
            else dao.getMsgsByKey(key)?.sortedWith(compareBy({ it.timestamp }, { it.id }))?.reversed()
            // The list and adapter are touched only on the main thread; the database work stays on
            // IO.
            launch(Dispatchers.Main) {
                mData.clear()
                list?.let { mData.addAll(it) }
                adapter.notifyDataSetChanged()
                // Index of the message named by geId; when it is absent or not found the screen
                // falls back to the newest message at 0.
                val pos = if (geId == null) -1 else mData.indexOfFirst { it.id?.toString() == geId }
                scrollTo(if (pos >= 0) pos else 0)
            }
        }
    }

    private fun scrollTo(pos: Int) {
        // Negative positions are ignored, so a failed lookup never reaches the RecyclerView.
        if (pos >= 0) findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(pos)
    }

    /** The owner (first) and the admins of the group, and this user's role in it: 1 owner, 2 admin, 0 member. */
    private fun loadAdmins() {
        OkClientHelper.get(this, "detail_group/$gid", GroupInfoData::class.java, object : ObjectCallback {
            // Errors are dropped: the admin list, role and notice keep their previous values.
            override fun onError(o: Any?) {}
            override fun onSuccess(o: Any?) {
                val data = (o as GroupInfoData).data ?: return
                adminUids.clear()
                adminUids.add(data.manager_uid)
                data.supervise_uid?.let { adminUids.addAll(it) }
                // E.g. App.uid equal to manager_uid gives 1, found only in supervise_uid gives 2,
                // otherwise 0; adminUids[0] exists because it was added two lines above.
                role = if (adminUids[0] == App.uid) 1 else if (adminUids.contains(App.uid)) 2 else 0
                // The rows are redrawn so they follow the new admin list and role.
                adapter.notifyDataSetChanged()
                group = data.group
                notice = data.noticeBean
                // The latest notice shows until it is read or closed (GroupNoticeView keeps its mid).
                notice?.takeIf { it.mid != DbDao.getOrCreate(applicationContext).getGroupDetailsByGid(gid)?.nearbyNoticeMid }
                    ?.let { findViewById<GroupNoticeView>(R.id.groupNotice).bind(it) }
            }
        })
    }

    /** The group's settings: each entry opens its screen with the extras it reads; the managing ones only for the owner or an admin. */
    private fun showSettings() {
        // An empty remark counts as no remark, so the screens opened below receive null.
        val name = group?.user_remark?.takeIf { it.isNotEmpty() }
        // Each label is paired with its action so the picked index maps straight back to the
        // action.
        val entries = mutableListOf<Pair<String, () -> Unit>>(
            "群成员" to { startActivity<GroupAllUserActivity>("gid" to gid, "isAllowAdd" to !addFriendDisabled) },
            "群公告" to { startActivity<GroupAnnounceActivity>("gid" to gid, "content" to (notice?.content ?: group?.groupnotice), "userRemark" to name) },
            "我在本群的昵称" to { startActivity<GroupUserNameActivity>("gid" to gid, "name" to name) },
            "群二维码" to { startActivity<ShowQRCodeActivity>("gid" to gid, "groupId" to group?.gaccount, "groupName" to intent.getStringExtra("name")) },
            "查找聊天记录" to { startActivity<SearchChatHistoryActivity>("id" to key) },
            "群语音通话" to { startActivity<VoiceCallSelectActivity>("gid" to gid) },
            "共同群聊" to { startActivity<CommonGroupAct>() })
        // Counts by role: a member sees 7 entries, an admin 10, the owner 11.
        if (role != 0) entries += listOf<Pair<String, () -> Unit>>(
            "禁言名单" to { startActivity<GroupForbiddenUserActivity>("gid" to gid) },
            "入群申请" to { startActivity<JoinGroupAgreeActivity>("gid" to gid) },
            "加好友权限" to { startActivity<AllowAddFriendListAct>("gid" to gid) })
        if (role == 1) entries += "转让群主" to { startActivity<GroupTransferActivity>("gid" to gid) }
        // The picker shows only the labels; onPicked runs the action at the same index.
        NumberPickerDialog(this).setItems(entries.map { it.first }, null).setListener(object : NumberPickerDialog.PickListener {
            override fun onPicked(index: Int, value: String) = entries[index].second()
        }).show()
    }

    /** The server's answer to a message of this chat (MsgSendCallback): its row shows it sent or failed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendResult(event: FriendInfo) {
        // FriendInfo is matched on uid == gid; the whole list is redrawn, since the changed row is
        // not located.
        if (event.uid == gid) adapter.notifyDataSetChanged()
    }

    /** The owner was transferred or a join request answered (GroupTransferActivity, JoinGroupAgreeActivity): the roles load again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupChanged(event: EmptyHeartbeatEvent) = loadAdmins()

    /** A notice this user posted (GroupAnnounceActivity) shows in the notice bar. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotice(event: MsgHolder) {
        if (event.data.to != gid) return
        notice = event.data
        findViewById<GroupNoticeView>(R.id.groupNotice).bind(event.data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: MsgEvent) {
        // Messages of other chats and ones already listed (same mid) are dropped, so a repeated
        // event never adds a duplicate row.
        if (event.msg.key != key || mData.any { it.mid == event.msg.mid }) return
        mData.add(0, event.msg)
        adapter.notifyDataSetChanged()
        showNewMessage()
    }

    /** A message of this device: shown at once, stored, then handed to SocketThread. */
    private fun newMsg(contentType: String, content: String, remark: String?, quote: String? = null): MsgBean {
        // mid and sendId start as the same random UUID; onMsgEvent dedups by mid, so an event
        // carrying this mid is not added again.
        val localId = UUID.randomUUID().toString()
        val msg = MsgBean()
        msg.mid = localId
        msg.sendId = localId
        msg.from = App.uid
        msg.to = gid
        msg.gid = gid
        msg.type = "group"
        msg.content_type = contentType
        msg.content = content
        msg.remark = remark
        msg.quote = quote
        // Seconds, not milliseconds, e.g. 1700000000123 ms becomes 1700000000.
        msg.timestamp = (System.currentTimeMillis() / 1000).toInt()
        msg.orientation = 1
        msg.isSelf = true
        msg.isRead = true
        // The same status that callSendExisting sets again when resending.
        msg.msgStatus = 1
        msg.to_name = intent.getStringExtra("name")
        val dao = DbDao.getOrCreate(applicationContext)
        // The message is stored and the recent-chat entry updated before it is shown, so a later
        // delete or revoke finds it in the database.
        dao.insertMsg(key, msg)
        dao.updateRecentFromId(key, msg.timestamp, msg = msg)
        mData.add(0, msg)
        adapter.notifyDataSetChanged()
        scrollTo(0)
        return msg
    }

    /** Media message (resUri): type 1 image, 2 voice, 3 video, else file. */
    fun callSendMessage(type: Int, path: String, remark: String?, localPath: String? = null) {
        // E.g. type 2 gives "voice"; any number other than 1, 2 or 3 is sent as "file".
        val contentType = when (type) { 1 -> "img"; 2 -> "voice"; 3 -> "video"; else -> "file" }
        // localPath wins over path when given; resUri passes the same path as both for images.
        val file = localPath ?: path
        lifecycleScope.launch(Dispatchers.Main) {
            val msg = newMsg(contentType, file, remark)
            // Kept for every media type, not only voice: callSendExisting resends from this path,
            // falling back to content.
            msg.localAudioPath = file
            SocketThread.getData().sendMediaMessage(MemberInfo("2", contentType, file, msg.mid, gid, remark, msg.sendId))
        }
    }

    /** Sends a failed message again (TeamChatAdapter's resend mark). */
    fun callSendExisting(item: MsgBean) {
        item.msgStatus = 1
        // Text is resent as the stored bean; other types rebuild the media request with the same
        // mid and sendId, so the existing row is reused, not a new one.
        if (item.content_type == "txt") SocketThread.getData().sendMessage(item)
        else SocketThread.getData().sendMediaMessage(MemberInfo("2", item.content_type, item.localAudioPath ?: item.content, item.mid, gid, item.remark, item.sendId))
        adapter.notifyDataSetChanged()
    }

    fun getAdminUidsOf(): MutableList<String> = adminUids
    /**
     * firstOrNull means an empty admin list gives isOwner false, before loadAdmins has answered.
     */
    fun getAdminBeanOf(): AdminBean = AdminBean().apply {
        isAdmin = adminUids.contains(App.uid)
        isOwner = adminUids.firstOrNull() == App.uid
    }
    fun isAdminOf(): Boolean = adminUids.contains(App.uid)
    fun getRoleOf(): Int = role
    fun isSelectModeOf(): Boolean = selectMode
    fun getSelectedCountOf(): Int = selectedCount
    fun setSelectedCount(count: Int) { selectedCount = count }
    fun isAddFriendDisabled(): Boolean = addFriendDisabled
    fun getGroupIdOf(): String? = gid
    fun getAdapterOf(): BaseItemAdapter<MsgBean> = adapter
    /**
     * Created on first use; each play-state change redraws the voice rows through TeamChatAdapter.
     */
    private val audioPlayer by lazy { AudioPlayer(this).apply { trackPlayState { (adapter as TeamChatAdapter).refreshAudioViews(false) } } }
    fun getAudioPlayerOf(): AudioPlayer = audioPlayer

    /** Asks before removing the sender from the group. */
    fun callShowKickConfirm(item: MsgBean) {
        // The name falls back from the remark to from_name to nickname.
        AlertDialog.Builder(this).setMessage("确定将${item.from_name_remark ?: item.from_name ?: item.nickname}移出群聊？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> removeGroupMembers(gid, item.from) { _, msg -> showToast(msg) } }
            .show()
    }

    /** Forbids the sender for time (0 lifts it, Int.MAX_VALUE is for good). */
    fun callForbidItem(item: MsgBean, time: Int) = forbidUser(gid, item.from, time) { msg, _ -> showToast(msg) }

    override fun onVoiceButtonTouch() {}

    override fun sendTextMessage() {
        val et = findViewById<EditText>(R.id.etContent)
        val text = et.text.toString()
        if (text.isBlank()) return
        // The mentioned uids ("[0]" for 所有人) go as the remark, which the members' apps read for the @ reminder.
        val mentions = et.text.getSpans(0, et.length(), CustomEditText.MentionSpan::class.java).map { it.uid }.ifEmpty { null }?.toString()
        // The input is cleared before the quote is read, and the quote is cleared once it is
        // taken, so neither is sent twice.
        et.setText("")
        val quote = inputPanel.buildQuoteJson().ifEmpty { null }
        inputPanel.clearQuote()
        SocketThread.getData().sendMessage(newMsg("txt", text, mentions, quote))
    }

    override fun sendMedia(uris: List<Uri>) = resUri(uris, this)

    override fun sendVoice(path: String?, seconds: Int) {
        // The voice length in seconds travels as the remark; a null path sends nothing.
        if (path != null) callSendMessage(2, path, seconds.toString())
    }

    /** One of the user's own emoji (the emoji panel's sticker, InputPanel): sent as a picture, its url and size json. */
    override fun onStickerSend(url: String?, sizeJson: String?) {
        if (url != null) SocketThread.getData().sendMessage(newMsg("img", url, sizeJson))
    }

    override fun onToast(str: String?) = showToast(str)

    /** The bubbles carry their own long-press menus (copy, quote, forward, collect, delete, withdraw). */
    override fun onMsgLongClick(bean: MsgBean?) {}

    override fun onDeleteMsg(bean: MsgBean?) {
        bean ?: return
        // Removal order: database row, then the recent-chat entry, then the shown list.
        DbDao.getOrCreate(applicationContext).deleteMsgByMid(bean.mid)
        refreshRecent(key)
        mData.remove(bean)
        adapter.notifyDataSetChanged()
    }

    override fun onMediaClick(bean: MsgBean?, position: Int) {
        if (bean?.content_type == "img") startActivity<ShowPicActivity>("path" to bean.content)
        else if (bean?.content_type == "video") startActivity<ShowVideoActivity>("video" to bean.content)
    }

    override fun onForwardMsg(bean: MsgBean?) {
        if (bean != null) startActivity<ForwardActivity>("data" to bean)
    }

    override fun onRevoke(bean: MsgBean?) {
        bean ?: return
        // The revoke request names the chat (gid), type "2" and the message mid; RecallCallback
        // updates the row when the server answers.
        val body = FormBody.Builder().add("to", gid).add("type", "2").add("mid", bean.mid).build()
        OkClientHelper.post(this, "revoke", body, BaseResData::class.java, RecallCallback(bean, this))
    }

    override fun onCollect(bean: MsgBean?) {
        if (bean != null) addCollection(bean)
    }

    override fun onDeleteOther(bean: MsgBean?) {
        bean ?: return
        // The server-side delete is requested first, then the message is removed locally through
        // onDeleteMsg.
        applicationContext.deleteGroupMessage(gid, bean.mid)
        onDeleteMsg(bean)
    }

    override fun enterSelectMode() {
        selectMode = true
        // Select mode starts with one item counted, the message that opened it.
        selectedCount = 1
        showSelectBar(true, mData)
        adapter.notifyDataSetChanged()
    }

    /** Leaves select mode (取消, back, or after forwarding or deleting): the ticks are cleared. */
    private fun exitSelectMode() {
        selectMode = false
        selectedCount = 0
        showSelectBar(false, mData)
        adapter.notifyDataSetChanged()
    }

    /**
     * Back first leaves select mode; only a second press closes the screen.
     */
    override fun onBackPressed() = if (selectMode) exitSelectMode() else super.onBackPressed()

    /** Quote (bubble menu): shown above the input until sent or closed. */
    override fun onQuote(bean: MsgBean?) = inputPanel.setQuote(bean)

    /**
     * 延迟指定毫秒后切换到主线程执行 action
     */
    private fun delayTask(time: Long, action: () -> Unit) {
        // Waits off the main thread, then runs action on Main.
        GlobalScope.launch {
            delay(time)
            launch(Dispatchers.Main) { action() }
        }
    }

    /**
     * 处理选中的多媒体资源，逐个发送
     */
    private fun resUri(imgPathList: List<Uri>?, activity: TeamChatActivity) {
        // The uris are sent one after another on IO; each failure is caught and logged, so one bad
        // file does not stop the rest.
        GlobalScope.launch(Dispatchers.IO) {
            if (imgPathList != null) {
                var type: String?
                for (imgPath in imgPathList) {
                    try {
                        type = activity.contentResolver.getType(imgPath)
                        // The content is copied to a file first, and that file's path is what gets
                        // sent.
                        val path = FileUtils.saveUriToExternalFile(activity, imgPath)
                        // 判断是否为视频
                        if (type != null && type.contains("video", true)) {
                            // 检查文件大小，超出上限的视频不发送
                            if (File(path).length() < AppConfig.maxFileSize) {
                                // A video's remark is this fixed string; its size limit is checked
                                // just above.
                                activity.callSendMessage(3, path, "?vframe/jpg/offset/0")
                            }
                        } else {
                            // 发送图片
                            val json = CommonUtils.helper.getImageSizeJson(path)
                            // Images carry their size json as the remark and the saved path also
                            // as localPath, used if the message is resent.
                            activity.callSendMessage(1, path, json, path)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * 权限检查结果回调：先收起 TransLayout，再交给所属对象处理
     */
    private class PermissionCallback(
        private val activity: TeamChatActivity,
        private val handlePermission: (MsgBean, Int) -> Unit,
        private val msg: MsgBean
    ) : (Int) -> Unit {
        /**
         * The loading overlay is hidden before the result is handed on, so it is gone whatever the
         * handler does.
         */
        fun onPermissionResult(count: Int) {
            (activity.getCachedView(ViewIds.vc) as TransLayout).hideLoading()
            handlePermission(msg, count)
        }
        override fun invoke(count: Int) {
            onPermissionResult(count)
        }
    }

    /**
     * 取消息的 mid
     */
    private object MsgMidSelector : (MsgBean) -> CharSequence {
        override fun invoke(m: MsgBean): CharSequence = m.mid
    }

    /**
     * 取消息的 mid
     */
    private object MidSelector : (MsgBean) -> CharSequence {
        override fun invoke(m: MsgBean): CharSequence = m.mid
    }

    /**
     * 撤回消息回调
     */
    private class RecallCallback(
        private val message: MsgBean,
        private val activity: TeamChatActivity
    ) : ObjectCallback {
        override fun onError(o: Any?) {}
        override fun onSuccess(o: Any?) {
            val data = o as BaseResData
            // Only code 200 turns the message into a "notice" row with the withdrawn text, saved
            // through DbDao and reflected in the recent list; any other code just shows the
            // server's msg, and onError does nothing.
            if (data.code == 200) {
                message.content_type = "notice"
                message.sub_type = "notice"
                message.content = "此消息已撤回"
                DbDao.getInstance(activity.applicationContext).updateMsg(message)
                activity.refreshRecent(message.key)
                activity.adapter.notifyDataSetChanged()
            } else {
                activity.showToast(data.msg)
            }
        }
    }
    
}
