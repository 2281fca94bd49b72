/*
 * The one-to-one chat screen, which keeps every message of the chat in msgList, newest first. It
 * loads stored messages on an IO coroutine and renders them with a reversed LinearLayoutManager,
 * so index 0 sits at the bottom. Messages this device sends go through newMsg, which stores each
 * one in DbDao and inserts it at index 0 before it is handed to SocketThread. Incoming messages
 * arrive as an EventBus MsgEvent, are filtered by the chat key and mid, and are also inserted at
 * index 0. The static instance and currentChatId are set in initData and cleared in onDestroy only
 * while they still point at this activity.
 */
package com.jalroLia.serveros.module.chat

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.event.FriendInfo
import app.event.GroupEvent
import app.event.MemberInfo
import app.event.MsgEvent
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.shared.base.listener.MsgActionListener
import app.util.callback.ChatActionListener
import app.util.time.TimeFormatter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.msgType.MsgAudio
import com.jalroLia.serveros.msgType.MsgCall
import com.jalroLia.serveros.msgType.MsgFile
import com.jalroLia.serveros.msgType.MsgNotify
import com.jalroLia.serveros.msgType.MsgPhoto
import com.jalroLia.serveros.msgType.MsgText
import com.jalroLia.serveros.msgType.MsgVideo
import app.util.AudioPlayer
import app.util.CacheHelper
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.server.SocketThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.lorletix.cytrituu.R
import java.util.UUID

/**
 * 单聊页面: extras "uid" (peer), "name" (remark or nickname), optional "geId" (id of a message to
 * scroll to). Messages of the chat are stored under the key "friend<uid>"; new ones arrive from
 * SocketThread as MsgEvent.
 */
class P2PActivity : BaseAct(), ChatActionListener, MsgActionListener {

    companion object {
        /** The open 1:1 chat screen, if any. */
        @JvmStatic
        var instance: P2PActivity? = null

        /**
         * A read-only alias of instance, for Java callers.
         */
        @JvmStatic
        val currentInstance: P2PActivity? get() = instance

        /** Peer uid of the open chat; MainActivity sets it before opening a chat from a push. */
        @JvmStatic
        var currentChatId: String? = null
    }

    /**
     * Empty when the "uid" extra is missing, which gives the key "friend".
     */
    private var uid: String = ""
    private val msgList = ArrayList<MsgBean>()
    lateinit var adapter: BaseItemAdapter<MsgBean>
    /**
     * Built from uid on every read, so it is only meaningful after initData: uid "42" gives
     * "friend42".
     */
    private val key get() = "friend$uid"
    private var selectMode = false
    /**
     * Kept by tickMsg, which takes the current count and returns the new one; enterSelectMode
     * starts it at 1 and exitSelectMode resets it to 0.
     */
    private var selectedCount = 0

    lateinit var inputPanel: InputPanel

    override fun getLayoutId(): Int = R.layout.activity_p2p

    /**
     * Must run before loadMsgs, because loadMsgs and every DbDao call read key from uid.
     */
    override fun initData() {
        instance = this
        uid = intent.getStringExtra("uid") ?: ""
        currentChatId = uid
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("name") ?: uid
        // The adapter wraps msgList itself, so each change to the list needs a notify call on it.
        adapter = object : BaseItemAdapter<MsgBean>(this, R.layout.item_p2p_msg, msgList) {
            override fun convert(holder: BaseViewHolder, item: MsgBean) = bindMsg(holder, item)
        }
        findViewById<RecyclerView>(R.id.rvMessage).apply {
            // A reverse layout draws index 0, the newest message, at the bottom, so scrollTo(0)
            // shows the latest message.
            layoutManager = LinearLayoutManager(this@P2PActivity, RecyclerView.VERTICAL, true)
            adapter = this@P2PActivity.adapter
        }
        inputPanel = InputPanel(window.decorView, this, this).apply { setTargetUid(uid) }
        loadMsgs()
    }

    override fun initListeners() {
        // Registered here and unregistered in onDestroy; until then the onSendResult,
        // onHistoryCleared and onMsgEvent subscribers receive events.
        EventBus.getDefault().register(this)
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tvSend).setOnClickListener { sendTextMessage() }
        findViewById<View>(R.id.ivCall).setOnClickListener {
            startActivity<VoiceCallActivity>("id" to uid, "type" to "friend")
        }
        findViewById<View>(R.id.ivSetting).setOnClickListener { startActivity<P2PDetailsActivity>("uid" to uid) }
        bindSelectBar(msgList, ::exitSelectMode)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Releases the recorder that InputPanel holds for voice messages.
        inputPanel.releaseRecorder()
        // The identity check stops an older chat from clearing a newer one. UserDetailsActivity
        // finishes the old instance and starts a new P2PActivity, and the new one's initData can
        // run before the old one's onDestroy.
        if (instance === this) {
            instance = null
            currentChatId = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results that carry data are handled: media results go to sendFile, and
        // other results become a message built from their content_type, content and remark.
        if (resultCode == RESULT_OK && data != null) onChatInputResult(requestCode, data, ::sendFile) {
            SocketThread.getData().sendMessage(newMsg(it.content_type, it.content, it.remark))
        }
    }

    /** The newest 50 messages, newest first, or the whole chat when a message to show ("geId") is given. */
    private fun loadMsgs() {
        // Read as Serializable and turned into text, so a numeric or a string id both compare with
        // it.id?.toString().
        val geId = intent.getSerializableExtra("geId")?.toString()
        lifecycleScope.launch(Dispatchers.IO) {
            val dao = DbDao.getOrCreate(applicationContext)
            // Without geId only the newest 50 are read. With geId the whole chat is sorted
            // ascending by timestamp and then id, then reversed to put the newest first. Example:
            // (10,3) and (10,5) become [(10,5),(10,3)].
            val list = if (geId == null) dao.queryMsgs(key, null, null, 50)
            else dao.getMsgsByKey(key)?.sortedWith(compareBy({ it.timestamp }, { it.id }))?.reversed()
            // msgList and the adapter are changed only on the main thread.
            launch(Dispatchers.Main) {
                msgList.clear()
                list?.let { msgList.addAll(it) }
                adapter.notifyDataSetChanged()
                // indexOfFirst returns -1 when the message is not found, and the next line then
                // falls back to position 0.
                val pos = if (geId == null) -1 else msgList.indexOfFirst { it.id?.toString() == geId }
                scrollTo(if (pos >= 0) pos else 0)
                // The first peer message in this newest-first list is the peer's latest, so that
                // mid is the one reported as read.
                msgList.firstOrNull { it.from == uid }?.let { markMessageRead(applicationContext, uid, it.mid) }
            }
        }
    }

    private fun scrollTo(pos: Int) {
        // Negative positions are ignored.
        if (pos >= 0) findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(pos)
    }

    private fun bindMsg(holder: BaseViewHolder, item: MsgBean) {
        // Messages whose sender is the logged-in user go on the right side.
        val own = item.from == App.uid
        // Notices (a withdrawn message) are centred with no avatars, as in group chats.
        val notice = item.isNotice
        holder.getTextView(R.id.show_time).text = TimeFormatter.formatTimestamp(item.timestamp)
        (holder.getView(R.id.msg_container) as LinearLayout).gravity = if (notice) Gravity.CENTER else if (own) Gravity.END else Gravity.START
        // The avatar view is chosen before visibility is set. For a notice both avatars are
        // hidden, but the image still loads into the left or right one.
        val avatar = holder.getImageView(if (own) R.id.icon_right else R.id.icon_left)
        holder.getImageView(R.id.icon_left).visibility = if (own || notice) View.GONE else View.VISIBLE
        holder.getImageView(R.id.icon_right).visibility = if (own && !notice) View.VISIBLE else View.GONE
        // from_avatar wins; avatar is the fallback when it is null.
        Glide.with(this).load(item.from_avatar ?: item.avatar)
            .apply(RequestOptions().circleCrop().placeholder(R.mipmap.ic_default_avatar).error(R.mipmap.ic_default_avatar))
            .into(avatar)
        (holder.getView(R.id.bubble_container) as FrameLayout).apply { removeAllViews(); addView(bubbleOf(item)) }
        // A text quoting a message shows the quote below its bubble (as TeamChatAdapter's rows).
        val quoted = !item.quote.isNullOrEmpty() && item.content_type == "txt"
        (holder.getView(R.id.quote_layout) as LinearLayout).apply { visibility = if (quoted) View.VISIBLE else View.GONE; gravity = if (own) Gravity.END else Gravity.START }
        // quoted is only true once quote has been checked as non-empty, which is why the !! is
        // reached only with a value.
        if (quoted) bindQuote(item.quote!!, holder.getTextView(R.id.tvQuote), holder.getImageView(R.id.ivQuote))
        // Only status 2 shows the failure mark; newMsg starts every message at 1.
        holder.getView(R.id.msg_failed).visibility = if (item.msgStatus == 2) View.VISIBLE else View.GONE
        holder.getView(R.id.multi_select_layout).visibility = if (selectMode) View.VISIBLE else View.GONE
        // In select mode every row shows its select area, but only content types in
        // SELECTABLE_TYPES get a checkbox.
        holder.getView(R.id.check_view).visibility = if (selectMode && item.content_type in SELECTABLE_TYPES) View.VISIBLE else View.GONE
        holder.getView(R.id.check_view).isSelected = item.isChecked
        // Each tap toggles the item through tickMsg, and the count it returns is stored back into
        // selectedCount.
        holder.getView(R.id.multi_select_layout).setOnClickListener { selectedCount = tickMsg(item, holder.getView(R.id.check_view), selectedCount) }
    }

    /**
     * Created on the first voice bubble. Each change in play state redraws every row, so voice
     * bubbles show their playing state.
     */
    private val audioPlayer by lazy { AudioPlayer(this).apply { trackPlayState { adapter.notifyDataSetChanged() } } }

    /**
     * A notice is a message whose sub_type or content_type is "notice".
     */
    private val MsgBean.isNotice get() = sub_type == "notice" || content_type == "notice"

    /** The message bubble of the content type (as TeamChatAdapter builds them). */
    private fun bubbleOf(item: MsgBean): View = when {
        // Checked first, so a notice whose content_type is "txt" still renders as MsgNotify.
        item.isNotice -> MsgNotify(this, item)
        item.content_type == "txt" -> MsgText(this, item)
        // Only the newest message (index 0) gets isAuto. indexOf scans the list on each bind.
        item.content_type == "img" -> MsgPhoto(this, item, isAuto = msgList.indexOf(item) == 0)
        item.content_type == "voice" -> MsgAudio(this, item, soundPlay = audioPlayer)
        item.content_type == "video" -> MsgVideo(this, item)
        item.content_type == "file" -> MsgFile(this, item)
        item.content_type == "call" -> MsgCall(this, item, uid)
        // 未知类型（如通话邀请 VOICE_CALL），与群聊一样临时占位
        else -> View(this)
    }

    /** The server's answer to a message of this chat (MsgSendCallback): its row shows it sent or failed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendResult(event: FriendInfo) {
        // Only this chat's results cause a redraw; the rows read their status from the beans.
        if (event.uid == uid) adapter.notifyDataSetChanged()
    }

    /** The chat's history was cleared in its settings (P2PDetailsActivity). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHistoryCleared(event: GroupEvent) {
        // Acts only on a "friend" clear whose list field equals this chat's uid.
        if (event.type != "friend" || event.list != uid) return
        msgList.clear()
        adapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: MsgEvent) {
        // Messages of other chats are dropped here, as are messages whose mid is already listed,
        // so an event that repeats a shown message adds no second row.
        if (event.msg.key != key || msgList.any { it.mid == event.msg.mid }) return
        msgList.add(0, event.msg)
        adapter.notifyItemInserted(0)
        showNewMessage()
        // Only the peer's messages are reported as read; own echoes are not.
        if (event.msg.from == uid) markMessageRead(applicationContext, uid, event.msg.mid)
    }

    /** A message of this device: shown at once, stored, then handed to SocketThread. */
    private fun newMsg(contentType: String, content: String, remark: String?, quote: String? = null): MsgBean {
        // One UUID serves as both mid and sendId of the local copy.
        val localId = UUID.randomUUID().toString()
        val msg = MsgBean()
        msg.mid = localId
        msg.sendId = localId
        msg.from = App.uid
        msg.to = uid
        msg.type = "friend"
        msg.content_type = contentType
        msg.content = content
        msg.remark = remark
        msg.quote = quote
        // Stored in seconds: 1700000000123 ms becomes 1700000000.
        msg.timestamp = (System.currentTimeMillis() / 1000).toInt()
        msg.orientation = 1
        msg.isSelf = true
        msg.isRead = true
        // Status 1 while sending; bindMsg marks a row as failed only at 2.
        msg.msgStatus = 1
        msg.to_name = intent.getStringExtra("name")
        // The sender's name, as the call record carries it (a favourite of the message names its sender).
        msg.nickname = CacheHelper.getObject(this, "userCache", ExtUserBean::class.java)?.nickname
        // Stored and inserted before returning, so the caller sends a message that is already
        // saved and shown. Because this changes msgList, it must be called on the main thread.
        val dao = DbDao.getOrCreate(applicationContext)
        dao.insertMsg(key, msg)
        dao.updateRecentFromMsg(msg)
        msgList.add(0, msg)
        adapter.notifyItemInserted(0)
        scrollTo(0)
        return msg
    }

    /** Media message: type 1 image, 2 voice, 3 video, else file. */
    private fun sendFile(type: Int, path: String, remark: String?) {
        // Type 2 maps to "voice"; any number outside 1 to 3, such as 4, is sent as "file".
        val contentType = when (type) { 1 -> "img"; 2 -> "voice"; 3 -> "video"; else -> "file" }
        // ResUriTask calls from the IO dispatcher; the list is changed on the main thread.
        lifecycleScope.launch(Dispatchers.Main) {
            val msg = newMsg(contentType, path, remark)
            // Set for every media type, not only for voice.
            msg.localAudioPath = path
            // The upload is given the path, the message's mid and sendId, the peer uid and the
            // remark.
            SocketThread.getData().sendMediaMessage(MemberInfo("1", contentType, path, msg.mid, uid, remark, msg.sendId))
        }
    }

    /** Video (ResUriTask): remark is the cover suffix. */
    fun sendMediaMessage(type: Int, path: String, remark: String?) = sendFile(type, path, remark)

    /** Image (ResUriTask): remark is the size JSON, localPath the copied file. */
    fun sendMessageOf(type: Int, path: String, remark: String?, localPath: String?) = sendFile(type, localPath ?: path, remark)

    override fun onVoiceButtonTouch() {}

    override fun sendTextMessage() {
        val et = findViewById<EditText>(R.id.etContent)
        val text = et.text.toString()
        // Blank input sends nothing and leaves the text in place.
        if (text.isBlank()) return
        et.setText("")
        // An empty quote JSON becomes null, so a plain text stores no quote. The quote is cleared
        // before sending, so it goes with only this message.
        val quote = inputPanel.buildQuoteJson().ifEmpty { null }
        inputPanel.clearQuote()
        SocketThread.getData().sendMessage(newMsg("txt", text, null, quote))
    }

    override fun sendMedia(uris: List<Uri>) {
        // resolveUris runs on IO and comes back through sendMediaMessage or sendMessageOf, which
        // switch to Main in sendFile.
        lifecycleScope.launch(Dispatchers.IO) { resolveUris(uris, this@P2PActivity) }
    }

    override fun sendVoice(path: String?, seconds: Int) {
        // The duration in seconds travels as the remark; a null path sends nothing.
        if (path != null) sendFile(2, path, seconds.toString())
    }

    /** One of the user's own emoji (the emoji panel's sticker, InputPanel): sent as a picture, its url and size json. */
    override fun onStickerSend(url: String?, sizeJson: String?) {
        if (url != null) SocketThread.getData().sendMessage(newMsg("img", url, sizeJson))
    }

    override fun onToast(str: String?) = showToast(str)

    /** The bubbles carry their own long-press menus (copy, quote, forward, collect, delete, withdraw). */
    override fun onMsgLongClick(bean: MsgBean?) {}

    /**
     * Removes the message from this device only: the DB row goes, the recent entry of the key is
     * refreshed, and the row leaves the list.
     */
    override fun onDeleteMsg(bean: MsgBean?) {
        bean ?: return
        DbDao.getOrCreate(applicationContext).deleteMsgByMid(bean.mid)
        refreshRecent(key)
        msgList.remove(bean)
        adapter.notifyDataSetChanged()
    }

    override fun onMediaClick(bean: MsgBean?, position: Int) {
        // Only images and videos open a viewer; other types are ignored.
        if (bean?.content_type == "img") startActivity<ShowPicActivity>("path" to bean.content)
        else if (bean?.content_type == "video") startActivity<ShowVideoActivity>("video" to bean.content)
    }

    override fun onForwardMsg(bean: MsgBean?) {
        if (bean != null) startActivity<ForwardActivity>("data" to bean)
    }

    override fun onRevoke(bean: MsgBean?) {
        bean ?: return
        // The revoke request carries the peer uid, the type field and the mid; RecallCallback
        // handles the answer.
        val body = FormBody.Builder().add("to", uid).add("type", "1").add("mid", bean.mid).build()
        OkClientHelper.post(this, "revoke", body, com.jalroLia.serveros.entity.BaseResData::class.java, RecallCallback(bean, this))
    }

    override fun onCollect(bean: MsgBean?) {
        if (bean != null) addCollection(bean)
    }

    override fun onDeleteOther(bean: MsgBean?) {
        bean ?: return
        // Calls deleteMessage for the mid, then does the same local removal as onDeleteMsg.
        applicationContext.deleteMessage(bean.mid)
        onDeleteMsg(bean)
    }

    override fun enterSelectMode() {
        selectMode = true
        // Starts at 1, not 0.
        selectedCount = 1
        showSelectBar(true, msgList)
        adapter.notifyDataSetChanged()
    }

    /** Leaves select mode (取消, back, or after forwarding or deleting): the ticks are cleared. */
    private fun exitSelectMode() {
        selectMode = false
        selectedCount = 0
        showSelectBar(false, msgList)
        adapter.notifyDataSetChanged()
    }

    /**
     * Back leaves select mode before it can close the screen.
     */
    override fun onBackPressed() = if (selectMode) exitSelectMode() else super.onBackPressed()

    /** Quote (bubble menu): shown above the input until sent or closed. */
    override fun onQuote(bean: MsgBean?) = inputPanel.setQuote(bean)

}
