/*
 * Shows the messages that match a keyword search in one conversation, read page by page from the
 * local database and listed newest first in a reversed list, so the newest sits at the bottom. The
 * intent supplies the keyword and a starting MsgBean. loadMessages fills mData, and an anonymous
 * MsgListAdapter binds each item to a bubble view chosen by content type, with time labels, sender
 * name, avatar and group role. Owner and admin ids come from fetchGroupInfo when the keyword
 * contains "group". Voice playback, select mode with forward and delete, and the MsgActionListener
 * actions all edit mData before telling the adapter to redraw.
 */
package com.jalroLia.serveros.module.chat.saerchResult

import android.annotation.SuppressLint
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.shared.base.AnimIds
import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.chat.util.ChatMsgUtils
import app.dialog.ConfirmDialog2
import app.dialog.SingleButtonDialog
import app.event.ChatMessage
import app.shared.base.listener.AudioPlayCallback
import app.shared.base.listener.MsgActionListener
import app.base.callback.ObjectCallback
import app.base.callback.UrlChecker
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.AudioPlayer
import app.util.CommonUtils
import app.util.PrefsUtil
import app.util.time.TimeUtils
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseSensorActivity
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.AdminBean
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.group.GroupInfoData
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.extension.isMarshmallowOrLater
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.chat.ForwardActivity
import com.jalroLia.serveros.module.chat.addCollection
import com.jalroLia.serveros.module.chat.deleteGroupMessage
import com.jalroLia.serveros.module.chat.deleteMessage
import com.jalroLia.serveros.module.chat.getAudioFilePath
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import com.jalroLia.serveros.module.other.MediaShowPicActivity
import com.jalroLia.serveros.msgType.MsgAudio
import com.jalroLia.serveros.msgType.MsgFile
import com.jalroLia.serveros.msgType.MsgGroupNotice
import com.jalroLia.serveros.msgType.MsgNotify
import com.jalroLia.serveros.msgType.MsgPhoto
import com.jalroLia.serveros.msgType.MsgText
import com.jalroLia.serveros.msgType.MsgVideo
import com.jalroLia.serveros.net.OkClientHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.nineoldandroids.animation.ObjectAnimator
import okhttp3.FormBody
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import rx.android.schedulers.AndroidSchedulers

/**
 * Implements MsgActionListener; its callbacks change mData and the database and then redraw
 * through adapter.
 */
class   SearchChatListActivity : BaseSensorActivity(), MsgActionListener {

    /**
     * Newest-first list shared by the adapter, the paging code, the audio callbacks and every
     * delete path. Index 0 is the newest loaded message, and the reversed layout manager draws it
     * at the bottom.
     */
    private val mData: ArrayList<MsgBean> by lazy { ArrayList() }
    /**
     * Created on first use. The same player is handed to every voice bubble and drives the
     * play-state callbacks set in initListeners.
     */
    private val audioPlay: AudioPlayer by lazy { AudioPlayer(this) }
    /**
     * Assigned in initViews. The result handler in loadMessages and RevokeCallback both call it,
     * so it must be set before either runs.
     */
    private lateinit var adapter: MsgListAdapter
    /**
     * Paging cursor, together with lastTimestamp: the id and timestamp of the oldest message in
     * the last full page of 50. It stays null until such a page arrives, and a shorter page leaves
     * it unchanged.
     */
    private var lastMsgId: Long? = null
    /**
     * Search key from the intent extra "key". loadMessages needs it to be non-null, and a value
     * containing "group" marks the chat as a group and shows the sender rows.
     */
    private var keyword: String? = null
    /**
     * Number of checked messages in select mode. enterSelectMode sets it to 1, and it is compared
     * against the "forward_msg_count" preference limit.
     */
    private var selectedCount = 0
    /**
     * Conversation id taken from the start message's to field; it is used for the revoke, group
     * info and group delete requests.
     */
    private var toId: String? = null
    private var inSelectMode = false
    private var isGroup = false//是否是群聊
    /**
     * Filled by fetchGroupInfo with the owner id at index 0 followed by the admin ids. convert
     * relies on that order to pick the role label.
     */
    private var managerUids: ArrayList<String>? = null//群管理员数组
    private var admin: AdminBean? = null
    private var lastTimestamp: Int? = null
    /**
     * Id of the message the search opened on. It is sent as offsetTime on the first load only and
     * then reset to -1, so later loads page by the cursor instead.
     */
    private var startMsgId: Long = -1//起始消息ID

    override fun getLayoutId(): Int {
        return LayoutIds.activity_search_chat_list
    }

    /**
     * Reads the extras, starts the first load, builds the adapter and, for group searches, fetches
     * the roles. A missing "data" extra shows a toast and finishes before anything else is set up.
     */
    override fun initViews() {
        //获取关键字
        keyword = intent.getStringExtra("key")

        val msgBean = intent.getParcelableExtra<MsgBean>("data")
        if (null == msgBean) {
            showToast("数据异常")
            finish()
            return
        }
        toId = msgBean.to
        findViewById<TextView>(ViewIds.tv_title).text = msgBean.to_name
        startMsgId = msgBean.id
        // Starts the query before the adapter exists. The result handler calls adapter, so adapter
        // must already be assigned by the time that handler runs.
        loadMessages()
        adapter = object : MsgListAdapter(this, LayoutIds.item_chat_msg, mData) {
            // Every holder this adapter has bound, kept without duplicates so that setAudioPlaying
            // and refreshMsgState can reach bubbles outside a normal bind.
            val helpers = ArrayList<BaseViewHolder>()
            // Recomputed from the screen size on each read; bindStatus uses these two values as
            // the override size when it preloads images.
            private val photoMaxWidth: Int
                get() = (CommonUtils.getScreenWidth(context) * 0.515625).toInt()

            private val photoMaxHeight: Int
                get() = (CommonUtils.getScreenHeight(context) * 0.2375).toInt()

            // Binds one message: time label, status, alignment and sender row, role badge,
            // selection box, the bubble view for its content type, and the click handlers.
            override fun convert(helper: BaseViewHolder, item: MsgBean) {
                // The holder's tag is read as this item's index in mData. A tag that is not an Int
                // throws here, outside the try below.
                var position: Int = helper.itemView.tag as Int
                try {
                    // Since mData is newest first, mData[position + 1] is the next older message,
                    // drawn just above this one. If both fall in the same time slot the label is
                    // hidden, so one label heads a run of close messages. The oldest loaded
                    // message always shows its time, and any exception falls back to showing it.
                    // Timestamps are in seconds and are multiplied by 1000 for the check.
                    if(position != mData.size - 1) {
                        //上一条消息的时间戳  如果和这条消息的时间戳 一致 就不显示时间
                        if (TimeUtils.isSameTimeSlot(item.timestamp * 1000L, mData[position + 1].timestamp * 1000L)) {
                            helper.getTextView(ViewIds.tv_time).visibility = View.GONE
                        } else {
                            helper.getTextView(ViewIds.tv_time).visibility = View.VISIBLE
                            helper.getTextView(ViewIds.tv_time).text =
                                TimeUtils.TimeFormatter.format(item.timestamp)
                        }
                    }else{
                        helper.getTextView(ViewIds.tv_time).visibility = View.VISIBLE
                        helper.getTextView(ViewIds.tv_time).text =
                            TimeUtils.TimeFormatter.format(item.timestamp)
                    }
                } catch (e: Exception) {
                    helper.getTextView(ViewIds.tv_time).visibility = View.VISIBLE
                    helper.getTextView(ViewIds.tv_time).text =
                        TimeUtils.TimeFormatter.format(item.timestamp)
                }
                helper.getView(ViewIds.msg_failed).visibility = View.GONE
                bindStatus(helper, item)
                //气泡
                val view = helper.getView(ViewIds.msg_content)
                val params = view.layoutParams as FrameLayout.LayoutParams
                // System notices are centred, with both avatars and the sender row hidden and the
                // sender name cleared.
                if (item.sub_type == "notice") {//系统通知
                    params.gravity = Gravity.CENTER_HORIZONTAL
                    helper.getImageView(ViewIds.iv_avatar_left).visibility = View.GONE
                    helper.getImageView(ViewIds.iv_avatar_right).visibility = View.GONE
                    helper.getView(ViewIds.ll_sender).visibility = View.GONE
                    helper.getTextView(ViewIds.tv_sender_name).text = ""
                } else {
                    helper.getView(ViewIds.ll_sender).visibility = View.VISIBLE
                    // Name choice when nickname differs from from_name: the remark wins only for
                    // orientation 1; otherwise a non-empty nickname, else from_name. When the two
                    // match: remark, then nickname, then from_name. Example: nickname "A",
                    // from_name "B", remark "R" and orientation 0 give "A"; with nickname "B" the
                    // result is "R".
                    val fName = if (item.nickname != item.from_name)
                        if (item.orientation == 1 && !TextUtils.isEmpty(item.from_name_remark))
                            item.from_name_remark
                        else
                            if (!TextUtils.isEmpty(item.nickname))
                                item.nickname
                            else
                                item.from_name
                    else
                    //优先原备注 再取原昵称
                        if (!TextUtils.isEmpty(item.from_name_remark))
                            item.from_name_remark
                        else
                            if (!TextUtils.isEmpty(item.nickname))
                                item.nickname
                            else
                                item.from_name

                    helper.getTextView(ViewIds.tv_sender_name).text = fName
                    //设置消息拥有者头像
                    Glide.with(applicationContext).load(item.avatar)
                        .apply(RequestOptions().circleCrop().placeholder(DrawableIds.default_avatar).error(DrawableIds.default_avatar))
                        .into(if (item.orientation == 0) helper.getImageView(ViewIds.iv_avatar_left) else helper.getImageView(
                            ViewIds.iv_avatar_right))
                    //在群聊 并且 当前消息不是系统通知上显示群主或管理员标记
                    if (managerUids.isNullOrEmpty()) {
                        // With no manager list only the left badge is hidden. Otherwise only the
                        // badge on the message's own side shows. Index 0 of managerUids is the
                        // owner and the rest are admins, so with [u1, u5] a message from u5 gets
                        // the admin background and text, and one from u9 keeps the member
                        // background and the default text.
                        helper.getView(ViewIds.tv_role_left).visibility = View.GONE
                    } else {
                        helper.getView(if (item.orientation == 1) ViewIds.tv_role_right else ViewIds.tv_role_left).visibility = View.VISIBLE
                        helper.getView(if (item.orientation != 1) ViewIds.tv_role_right else ViewIds.tv_role_left).visibility = View.GONE
                        val tvRole = helper.getTextView(if (item.orientation == 1) ViewIds.tv_role_right else ViewIds.tv_role_left)
                        var role = "普通"
                        try {
                            if (managerUids!![0] == item.from) {
                                helper.getTextView(if (item.orientation == 1) ViewIds.tv_role_right else ViewIds.tv_role_left).setBackgroundResource(DrawableRes.bg_role_owner)
                                role = "群主"
                            } else if (managerUids!!.contains(item.from)) {
                                helper.getTextView(if (item.orientation == 1) ViewIds.tv_role_right else ViewIds.tv_role_left).setBackgroundResource(DrawableRes.bg_role_admin)
                                role = "管理员"
                            } else {
                                helper.getTextView(if (item.orientation == 1) ViewIds.tv_role_right else ViewIds.tv_role_left).setBackgroundResource(DrawableRes.bg_role_member)
                            }
                        } catch (e: Exception) {
                            helper.getTextView(if (item.orientation == 1) ViewIds.tv_role_right else ViewIds.tv_role_left).setBackgroundResource(DrawableRes.bg_role_member)
                        }
                        tvRole.text = role
                    }
                    // Orientation 0 aligns the sender row and bubble to the left and shows the
                    // left avatar. Any other value aligns them to the right with the right avatar,
                    // which is also where the avatar image was loaded.
                    if (item.orientation == 0) {
                        (helper.getView(ViewIds.ll_sender) as LinearLayout).gravity = Gravity.START
                        params.gravity = Gravity.LEFT
                        helper.getImageView(ViewIds.iv_avatar_left).visibility = View.VISIBLE
                        helper.getImageView(ViewIds.iv_avatar_right).visibility = View.GONE
                    } else {
                        (helper.getView(ViewIds.ll_sender) as LinearLayout).gravity = Gravity.END

                        helper.getImageView(ViewIds.iv_avatar_left).visibility = View.GONE
                        helper.getImageView(ViewIds.iv_avatar_right).visibility = View.VISIBLE
                        params.gravity = Gravity.RIGHT
                    }

                }
                // This check runs after the branches above, so the sender row shows only when the
                // keyword contains "group", whatever those branches set.
                if(keyword?.contains("group") == true){
                    helper.getView(ViewIds.ll_sender).visibility = View.VISIBLE
                }else{
                    helper.getView(ViewIds.ll_sender).visibility = View.GONE
                }
                //选择框
                helper.getView(ViewIds.cb_select).visibility = if ((item.content_type == "file" || item.content_type == "txt" || item.content_type == "img" || item.content_type == "voice" || item.content_type == "video") && inSelectMode)  View.VISIBLE else View.GONE
                helper.getView(ViewIds.select_cover).visibility = if (inSelectMode) View.VISIBLE else View.GONE
                helper.getView(ViewIds.cb_select).isSelected = item.isChecked
                //根据不同的内容类型显示不同的气泡样式
                val vHole = helper.getView(ViewIds.fl_msg_holder) as FrameLayout
                // Holders are reused, so the previous bubble is removed before the new one is
                // added; without this the bubbles would stack.
                vHole.removeAllViews()
                // A notice sub_type wins over content_type. An unknown content type gets an empty
                // View, so the row still has a child.
                val msgView = when {
                    item.sub_type == "notice" -> MsgNotify(this@SearchChatListActivity, item)
                    else -> when (item.content_type) {
                        "group_notice" -> MsgGroupNotice(this@SearchChatListActivity, item)
                        "img" -> MsgPhoto(this@SearchChatListActivity, item, false, false, null, admin)
                        "txt" -> MsgText(this@SearchChatListActivity, item, false, null, admin)
                        "file" -> MsgFile(this@SearchChatListActivity, item, false, null, admin)
                        "video" -> MsgVideo(this@SearchChatListActivity, item, false, admin)
                        "voice" -> MsgAudio(this@SearchChatListActivity, item, audioPlay, false, admin)
                        else -> View(this@SearchChatListActivity)
                    }
                }
                vHole.addView(msgView)

                // 点击头像
                helper.getView(ViewIds.iv_avatar_left).setOnClickListener {
                    // Both avatars open the sender's profile with uid set to item.from.
                    AnkoInternals.internalStartActivity(
                        this@SearchChatListActivity, UserDetailsActivity::class.java,
                        arrayOf("uid" to item.from)
                    )
                }
                helper.getView(ViewIds.iv_avatar_right).setOnClickListener {
                    AnkoInternals.internalStartActivity(
                        this@SearchChatListActivity, UserDetailsActivity::class.java,
                        arrayOf("uid" to item.from)
                    )
                }
                // 点击选择
                helper.getView(ViewIds.select_cover).setOnClickListener {
                    // Toggles the selection. Checking is refused with a dialog once selectedCount
                    // reaches the "forward_msg_count" preference (20 when unset); unchecking is
                    // always allowed. Example: with a limit of 20 and 20 checked, tapping a new
                    // message shows the dialog, while tapping a checked one drops the count to 19.
                    if (item.content_type == "file" || item.content_type == "txt" || item.content_type == "img" || item.content_type=="voice"|| item.content_type=="video") {
                        if (selectedCount >= PrefsUtil.getInt(
                                applicationContext,
                                "forward_msg_count",
                                20
                            ) && !item.isChecked
                        ) {
                            SingleButtonDialog(this@SearchChatListActivity)
                                .setContent("最多可选择${PrefsUtil.getInt(applicationContext, "forward_msg_count", 20)}条信息", "确认")
                                .show()
                            return@setOnClickListener
                        }
                        item.isChecked = !item.isChecked
                        selectedCount = if (item.isChecked) selectedCount + 1 else selectedCount - 1
                        helper.getView(ViewIds.cb_select).isSelected = item.isChecked
                        // Empty text at zero; otherwise the formatted count string is parsed as
                        // HTML, using the flagged fromHtml overload on Android 7.0 and later.
                        findViewById<TextView>(ViewIds.tv_selected_count).text = if (selectedCount == 0) "" else if (isNougatOrLater()) {
                            Html.fromHtml(String.format(resources.getString(StringIds.selected_msg_count), selectedCount), Html.FROM_HTML_MODE_LEGACY)
                        } else
                            Html.fromHtml(
                                String.format(
                                    resources.getString(StringIds.selected_msg_count),
                                    selectedCount
                                )
                            )
                        // Alpha doubles as the enabled state. The forward and delete click
                        // handlers act only when alpha is exactly 1.
                        if (selectedCount == 0) {
                            findViewById<ImageView>(ViewIds.iv_delete).alpha = 0.2f
                            findViewById<TextView>(ViewIds.tv_forward).alpha = 0.2f
                        } else {
                            findViewById<ImageView>(ViewIds.iv_delete).alpha = 1f
                            findViewById<TextView>(ViewIds.tv_forward).alpha = 1f
                        }
                    }
                }

                // Holders are recorded after binding so later audio and status refreshes can find
                // them; the contains check keeps the list free of duplicates.
                if (!helpers.contains(helper)) {
                    helpers.add(helper)
                }
            }

            /***
             * 绑定消息状态
             */
            private fun bindStatus(helper: BaseViewHolder, bean: MsgBean) {
                // Status rules: msgStatus 1 shows the progress spinner except for text, and 2
                // shows the failure mark. Any other value hides both and, for images, warms the
                // image cache by loading the rewritten CDN url as a bitmap through submit. A video
                // bubble already in the holder is asked to load its thumbnail.
                helper.getView(ViewIds.msg_failed).visibility = View.GONE
                helper.getTextView(ViewIds.tv_status).visibility = View.GONE
                 if (bean.msgStatus == 1&&bean.content_type != "txt") {
                    helper.getView(ViewIds.msg_progress).visibility = View.VISIBLE
                } else {
                    if (bean.msgStatus == 2) {
                        helper.getView(ViewIds.msg_failed).visibility = View.VISIBLE

                    } else {
                        // 图片消息预加载
                        if (bean.content_type == "img") {
                            Glide.with(this@SearchChatListActivity.applicationContext).asBitmap()
                                .load(ChatMsgUtils.rewriteCdnUrl(bean.content))
                                .apply(RequestOptions().override(photoMaxHeight, photoMaxWidth))
                                .submit()
                        }
                    }
                    helper.getView(ViewIds.msg_progress).visibility = View.GONE
                }
                if (bean.content_type == "video") {
                    val vHole = helper.getView(ViewIds.fl_msg_holder) as ViewGroup
                    val child = vHole.getChildAt(0)
                    if ( child is MsgVideo) {
                        child.loadThumbnail()
                    }
                }
            }

            // Calls refreshPlayState on every tracked audio bubble. The playing argument is not
            // read, so each bubble re-reads its own state, and exceptions from a single holder are
            // dropped.
            override fun setAudioPlaying(playing: Boolean) {
                for (holder in helpers) {
                    try {
                        val flHole = holder.getView(ViewIds.fl_msg_holder) as ViewGroup
                        if (flHole.getChildAt(0) is MsgAudio) {
                            val msgAudio = flHole.getChildAt(0) as MsgAudio
                            msgAudio.refreshPlayState()
                        }
                    }catch (e : Exception){

                    }
                }
            }

            // Rebinds status only in holders whose photo, text, audio, video or file bubble
            // carries a msgBean equal to bean.
            override fun refreshMsgState(bean: MsgBean?) {
                for (holder in helpers) {
                    val vHole = holder.getView(ViewIds.fl_msg_holder) as ViewGroup
                        val child = vHole.getChildAt(0)
                        if (child is MsgPhoto) {
                            if (child.msgBean == bean) {
                                bindStatus(holder, bean!!)
                            }
                        } else if (child is MsgText) {
                            if (child.msgBean == bean) {
                                bindStatus(holder, bean!!)
                            }
                        } else if (child is MsgAudio) {
                            if (child.msgBean == bean) {
                                bindStatus(holder, bean!!)
                            }
                        } else if (child is MsgVideo) {
                            if (child.msgBean == bean) {
                                bindStatus(holder, bean!!)
                            }
                        } else if (child is MsgFile) {
                            if (child.msgBean == bean) {
                                bindStatus(holder, bean!!)
                            }
                        }
                }
            }
        }
        // Once the adapter is attached, a keyword containing "group" marks the chat as a group and
        // requests the owner and admin ids.
        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = adapter
        //键入关键字以group标识为群聊
        if(keyword?.contains("group")==true){
            isGroup = true
            fetchGroupInfo(0)

        }
    }
    /**
     * Wires pull-to-refresh to loadMessages, plus the back button, the audio callbacks and the
     * select-mode bottom bar.
     */
    override fun initListeners() {
        // 下拉刷新
        findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh).setOnRefreshListener { loadMessages() }
        // 返回
        findViewById<RelativeLayout>(ViewIds.rl_back).setOnClickListener { finish() }

        // 语音播放
        audioPlay.setCallback(object : AudioPlayCallback {
            // Marks the prepared message as playing and asks the audio bubbles to redraw their
            // state.
            override fun onPrepared() {
                val msg = audioPlay.getCurrentMessage()
                if (null != msg) {
                    msg.isPlay = true
                }
                adapter.setAudioPlaying(false)
            }

            // When a clip ends, walks from its index toward index 0, the newer messages, and plays
            // the first incoming (orientation 0) voice message not yet played, marking it as
            // played and saving it first. Example: finishing at index 5 checks 5, 4 and so on down
            // to 0, stopping at the first match. A message not in mData gives index -1 and plays
            // nothing.
            override fun onCompletion() {
                val msg = audioPlay.getCurrentMessage()
                if (null != msg) {
                    msg.isPlay = false
                }
                var index = mData.indexOf(audioPlay.getCurrentMessage())
                if (index >= 0) {
                    do {
                        if (mData[index].content_type == "voice"&&!mData[index].isVoicePlay&&mData[index].orientation==0) {
                            mData[index].isVoicePlay = true
                            DbDao.getInstance(

                                applicationContext
                            ).updateMsg(mData[index])
                            // The player's current message is set before play, so the next
                            // onPrepared and onCompletion act on this message.
                            audioPlay.setCurrentMessage(mData[index])// 同步更新播放器状态
                            // Source order: an existing local file first, then for a network url
                            // the path from getAudioFilePath, else content as it stands. The
                            // stream is then set to the call stream when the per-user "modelEar"
                            // preference is on or lightState is neither 0 nor 1, and to the media
                            // stream otherwise.
                            audioPlay.play(
                                if (!TextUtils.isEmpty(mData[index].localAudioPath)&&File(
                                    mData[index].localAudioPath
                                ).exists()) {
                                    mData[index].localAudioPath
                                } else if (UrlChecker.isNetworkUrl(mData[index].content)) {
                                    val audioFileName = getAudioFilePath(mData[index].content)
                                    audioFileName
                                } else {
                                    mData[index].content
                                }
                            )
                            // 根据听筒模式和光线状态设置音频流
                            audioPlay.setStreamType(if (PrefsUtil.getBoolean(
                                        this@SearchChatListActivity,
                                        "modelEar" + App.uid, false
                                    ) || lightState != 1 && lightState != 0
                                ) AudioManager.STREAM_VOICE_CALL else AudioManager.STREAM_MUSIC)
                            break
                        }
                    } while (--index >= 0)
                }
                adapter.setAudioPlaying(false)
            }

            override fun onStopped() {
                val msg = audioPlay.getCurrentMessage()
                if (null != msg) {
                    msg.isPlay = false
                }
                adapter.setAudioPlaying(false)
            }

            // Same cleanup as onStopped, with any exception swallowed.
            override fun onError(error: String?) {
                try {
                    val msg = audioPlay.getCurrentMessage()
                    if (null != msg) {
                        msg.isPlay = false
                    }
                    adapter.setAudioPlaying(false)
                } catch (e: Exception) {
                    // ignore
                }
            }
        })
        // 退出选择模式
        findViewById<TextView>(ViewIds.tv_cancel).setOnClickListener { exitSelectMode() }
        // 转发
        findViewById<TextView>(ViewIds.tv_forward).setOnClickListener {
            // Forward: collects the checked messages in mData order and passes their mids joined
            // by commas, for example "m1,m2", then leaves select mode.
            if (findViewById<TextView>(ViewIds.tv_forward).alpha == 1f) {
                val selectedMsg = ArrayList<MsgBean>()
                for (msg in mData) {
                    if (msg.isChecked) {
                        selectedMsg.add(msg)
                    }
                }
                AnkoInternals.internalStartActivity(
                    this@SearchChatListActivity, ForwardActivity::class.java,
                    arrayOf("forwards" to selectedMsg.joinToString(",") { it.mid })
                )
                exitSelectMode()
            }
        }
        // 删除
        findViewById<ImageView>(ViewIds.iv_delete).setOnClickListener {
            // Delete: after confirmation, the checked messages are removed from mData and deleted
            // from the database in one transaction, and exitSelectMode then redraws the list.
            if (findViewById<ImageView>(ViewIds.iv_delete).alpha.toDouble() == 1.0) {
                ConfirmDialog2(this@SearchChatListActivity)
                    .setContent("是否确认删除？", getString(StringIds.dialog_confirm))
                    .setOnConfirmListener {
                        val selectedMsg = ArrayList<MsgBean>()
                        for (msg in mData) {
                            if (msg.isChecked) {
                                selectedMsg.add(msg)
                            }
                        }
                        mData.removeAll(selectedMsg)
                        DbDao.getInstance(applicationContext).deleteMsgsInTx(
                            selectedMsg
                        )
                        exitSelectMode()
                    }
                    .show()
            }
        }
    }

    override fun initData() {
        // The constructor's true already reverses the layout. With stackFromEnd as well, index 0
        // (the newest) is drawn at the bottom, and older pages appended to mData extend upward.
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        // 设置布局顺序，从下往上排列
        layoutManager.stackFromEnd = true
        // 设置反向布局
        layoutManager.reverseLayout = true
        findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager = layoutManager
    }

    /**
     * 连接有线耳机或蓝牙耳机时跳过距离感应。
     */
    override fun shouldSkipSensor(): Boolean {
        // On Android 6.0 and later, the output devices are scanned for a wired headset or a
        // Bluetooth SCO or A2DP device, falling back to super when none is found. Older versions
        // answer from the three AudioManager flags alone and never ask super.
        if (isMarshmallowOrLater()) {
            val devices = audioPlay.getAudioManager().getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            if (devices != null && devices.isNotEmpty()) {
                for (device in devices) {
                    if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                        device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                        return true
                    }
                }
            }
        } else {
            if (audioPlay.getAudioManager().isWiredHeadsetOn) return true
            if (audioPlay.getAudioManager().isBluetoothA2dpOn) return true
            if (audioPlay.getAudioManager().isBluetoothScoOn) return true
            return false
        }
        return super.shouldSkipSensor()
    }

    /**
     * Acts only while audio is playing: playback stops and the stream is set for the next play,
     * the media stream for state 1 and the call stream for any other state.
     */
    override fun onLightStateChanged(state: Int) {
        if (state == 1) {
            if (audioPlay.isPlaying) {
                audioPlay.stop()
                audioPlay.setStreamType(AudioManager.STREAM_MUSIC)
            }
        } else {
            if (audioPlay.isPlaying) {
                audioPlay.stop()
                audioPlay.setStreamType(AudioManager.STREAM_VOICE_CALL)
            }
        }
    }

    override fun onToast(str: String?) {
    }

    override fun onMsgLongClick(bean: MsgBean?) {
    }

    /**
     * Removes the message from the list and the database first, then deletes it by mid through
     * deleteMessage.
     */
    override fun onDeleteMsg(bean: MsgBean?) {
        removeMessage(bean)
        applicationContext.deleteMessage(bean?.mid)
    }

    /**
     * The media list holds every img and video message in mData order, but only keyword, the index
     * of bean in that list and its mid are passed on. A bean not in the list gives index -1.
     */
    override fun onMediaClick(bean: MsgBean?, position: Int) {
        // 提取聊天信息里面的所有图片和视频 生成数据集合
        val mediaList = ArrayList<MsgBean>()
        for (msg in mData) {
            if (msg.content_type == "img" || msg.content_type == "video") {
                mediaList.add(msg)
            }
        }
        val index = mediaList.indexOf(bean)
        // 启动大图预览
        AnkoInternals.internalStartActivity(this, MediaShowPicActivity::class.java,
            arrayOf("key" to keyword,
            "index" to index,
            "mid" to bean?.mid))
        overridePendingTransition(AnimIds.enter, 0)
    }

    override fun onForwardMsg(bean: MsgBean?) {
        AnkoInternals.internalStartActivity(this@SearchChatListActivity, ForwardActivity::class.java, arrayOf("data" to bean))
    }

    /**
     * 撤回消息
     */
    override fun onRevoke(bean: MsgBean?) {
        // Revoking requires a non-empty mid, msgStatus 0 and no ":" in the mid; mids containing
        // ":" are treated as unsent. On success, RevokeCallback rewrites the message in place.
        if (bean == null || TextUtils.isEmpty(bean.mid)) {
            return
        }
        if (bean.msgStatus != 0 || bean.mid.contains(":")) {
            showToast("消息未发送成功")
            return
        }

        OkClientHelper.post(
            this@SearchChatListActivity,
            "revoke",
            FormBody.Builder().add("to", toId.toString()).add("type", "2").add("mid", bean.mid).build(),
            BaseResData::class.java,
            RevokeCallback(bean, this@SearchChatListActivity)
        )
    }

    /**
     * A nested class rather than an inner one, so it holds the activity through an explicit
     * reference to reach adapter and showToast.
     */
    class RevokeCallback(
        private val bean: MsgBean,
        private val activity: SearchChatListActivity
    ) : ObjectCallback {
        /**
         * On code 200 the message becomes a notice with the fixed revoked text, stamped with the
         * current time in seconds, saved and redrawn. Any other code shows the server's msg, and
         * errors are ignored.
         */
        override fun onSuccess(obj: Any?) {
            obj as BaseResData
            if (obj.code == 200) {
                bean.content_type = "notice"
                bean.sub_type = "notice"
                bean.content = "此消息已撤回"
                bean.timestamp = (System.currentTimeMillis() / 1000).toInt()
                DbDao.getInstance(activity.applicationContext).updateMsg(bean)
                activity.adapter.notifyDataSetChanged()
            }else{
                activity.showToast(obj.msg)
            }
        }

        override fun onError(error: Any?) {

        }
    }

    /**
     * 添加到收藏
     */
    override fun onCollect(bean: MsgBean?) {
        // A null bean is ignored.
        if (bean != null) {
            addCollection(bean)
        }

    }

    /**
     * 长按消息 在其他设备删除
     */
    override fun onDeleteOther(bean: MsgBean?) {
        // After confirmation the message is always removed locally. The server delete through
        // deleteGroupMessage is sent only for group chats, and any exception there, such as one
        // from a null toId, is swallowed.
        ConfirmDialog2(this)
            .setContent("是否从其他设备删除这条消息？", getString(StringIds.dialog_confirm))
            .setOnConfirmListener {
                removeMessage(bean)
                try {
                    if (isGroup){
                        this@SearchChatListActivity.deleteGroupMessage(toId!!,bean!!.mid)
                    }
                }catch (e:Exception){

                }

            }
            .show()
    }

    /***
     * 获取群信息 群管理员 群主
     */
    @SuppressLint("SetTextI18n")
    fun fetchGroupInfo(index: Int) {
        // The index argument is not read. On code 200 with data, managerUids is rebuilt with
        // manager_uid first and any supervise_uid entries after it, then the list redraws so the
        // badges appear. Failures leave the list unchanged.
        OkClientHelper.get(
            this@SearchChatListActivity,
            "detail_group/$toId",
            GroupInfoData::class.java,
            object : ObjectCallback {
                override fun onSuccess(obj: Any?) {
                    obj as GroupInfoData
                    if (obj.code == 200) {
                        managerUids?.clear()
                        //处理群主和管理员标签显示
                        if (null != obj.data) {
                            managerUids = ArrayList(
                                arrayOf(obj.data!!.manager_uid).asList()
                            )
                            if (null != obj.data!!.supervise_uid) {
                                managerUids?.addAll(obj.data!!.supervise_uid!!)
                            }
                            adapter.notifyDataSetChanged()

                        }

                    }
                }

                override fun onError(error: Any?) {

                }
            })

    }

    /**
     * 从消息列表中移除消息
     */
    @SuppressLint("NotifyDataSetChanged")
    fun removeMessage(bean: MsgBean?) {
        // The database row is deleted only when mid is non-null, but the list removal and the
        // redraw happen either way. The index check runs before mData.remove, because removing
        // first would shift the indexes. Removing the newest loaded message (index 0) posts a type
        // 7 ChatMessage for toId.
        if (bean?.mid != null) {
            DbDao.getInstance(applicationContext).deleteMsgByMid(bean.mid)
            //删除的是第一条消息时发送事件
            if (mData.indexOf(bean)==0){
                EventBus.getDefault().post(ChatMessage(from = "group", uid = toId!!, type = 7))

            }
        }
        mData.remove(bean)
        adapter.notifyDataSetChanged()
    }

    /***
     * 加载联系人聊天消息
     */
    fun loadMessages() {
        // Loads up to 50 messages for keyword. The first call passes startMsgId as offsetTime; any
        // result resets it to -1, so later calls pass null and page by lastMsgId and
        // lastTimestamp.
        DbDao.getInstance(applicationContext).queryMsgsPageRx(
            key = keyword!!,
            fromId = lastMsgId,
            limit = 50,
            offsetTime = if (startMsgId == -1L)
                null
            else {
                startMsgId
            },
            queryTimestamp = lastTimestamp
        )?.list()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh).isRefreshing = false
                // The cursor advances only on a full page of 50, taking the last item's id and
                // timestamp.
                if (it.size >= 50) {
                    lastMsgId = it[it.size - 1].id
                    lastTimestamp = it[it.size - 1].timestamp
                }
                // Sorts newest first, larger timestamp first. On a tie, pairs where either mid
                // contains ":" sort by id descending, the rest by mid descending as strings, and
                // an exception counts as equal. Example: timestamps 200 and 100 put 200 first.
                it.sortWith { o1, o2 ->
                    if(o1.timestamp == o2.timestamp) {
                        try {
                            if (o1.mid.contains(":") || o2.mid.contains(":")) {
                                (o2.id - o1.id).toInt()
                            } else {
                                (o2.mid).compareTo(o1.mid)
                            }
                        } catch (e: Exception) {
                            0
                        }
                    }else{
                        o2.timestamp - o1.timestamp
                    }
                }
                // Each message is unchecked, run through markOwnMessage and prepareForDisplay, and
                // appended after the messages already loaded.
                it.forEach { messagBean ->
                    messagBean.isChecked = false

                   mData.add(with(ChatMsgUtils) { messagBean.markOwnMessage().prepareForDisplay() })
                }

                adapter.notifyDataSetChanged()
                startMsgId = -1
            }
    }

    /**
     * 退出选择模式
     */
    fun exitSelectMode() {
        // Unchecks every selected message, leaves select mode, hides the cancel button and bottom
        // bar, and snaps the bar's translation back to 0. selectedCount is not cleared here;
        // enterSelectMode resets it.
        val selectedMsg = ArrayList<MsgBean>()
                    for (msg in mData) {
                        if (msg.isChecked) {
                            selectedMsg.add(msg)
                        }
                    }
        for (msg in selectedMsg) {
            msg.isChecked = false//选中状态置为未选择
        }
        inSelectMode = false
        adapter.notifyDataSetChanged()
        findViewById<TextView>(ViewIds.tv_cancel).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.ll_bottom_bar).visibility = View.GONE
        ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.ll_bottom_bar), "translationY",0f)
            .setDuration(0).start()
    }

    /**
     * 监听返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // In select mode, back only leaves the mode; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && inSelectMode) {
            // 退出选择模式
            exitSelectMode()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 进入选择模式
     */
    override fun enterSelectMode() {
        // Starts the count at 1 and redraws so the rows show checkboxes and covers. The bar slides
        // from 0 to 120dp over 120ms, then becomes visible with both buttons enabled and slides
        // from 50dp back to 0 over 220ms.
        selectedCount = 1
        inSelectMode = true
        adapter.notifyDataSetChanged()
        findViewById<TextView>(ViewIds.tv_cancel).visibility = View.VISIBLE

        ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.ll_bottom_bar), "translationY", 0f, CommonUtils.dpToPx(this, 120f).toFloat())
                .setDuration(120)
                .apply {
                    this.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<LinearLayout>(ViewIds.ll_bottom_bar).visibility = View.VISIBLE
                            findViewById<ImageView>(ViewIds.iv_delete).alpha = 1f
                            findViewById<TextView>(ViewIds.tv_forward).alpha = 1f
                            ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.ll_bottom_bar), "translationY", CommonUtils.dpToPx(this@SearchChatListActivity, 50f).toFloat(),0f)
                                    .setDuration(220).start()
                        }

                    })
                    this.start()
                }
        findViewById<TextView>(ViewIds.tv_selected_count).text = if (isNougatOrLater()) {
            Html.fromHtml(String.format(resources.getString(StringIds.selected_msg_count), selectedCount), Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(
                String.format(
                    resources.getString(StringIds.selected_msg_count),
                    selectedCount
                )
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops playback when the screen leaves the foreground.
        if (audioPlay.isPlaying) {
            audioPlay.stop()
        }
    }


    /** The message list's adapter: bubbles re-read their play state and rebind their status on request. */
    private abstract class MsgListAdapter(context: android.content.Context, layoutId: Int, data: List<MsgBean>) :
        BaseItemAdapter<MsgBean>(context, layoutId, data) {
        /**
         * Lets the activity's audio callbacks refresh the play state in bound audio bubbles.
         */
        abstract fun setAudioPlaying(playing: Boolean)
        /**
         * Rebinds the status views of whichever bound bubble shows bean.
         */
        abstract fun refreshMsgState(bean: MsgBean?)
    }
}
