/*
 * Shows a live room's chat list and a match header, and sends and moderates room messages. History
 * comes from "room/message/history" into mData, with the newest row at index 0. The RecyclerView
 * lays rows out in reverse, so index 0 sits at the bottom. Live rows, deletions, bans and friend
 * changes arrive through EventBus subscribers registered in initData and unregistered in
 * onDestroy. setData binds the room and header and then starts the first load. System join
 * messages become a short banner; those with level above 20 go through FixedIntervalQueue to a
 * sliding banner, and the room notice scrolls sideways in a coroutine loop run by start.
 */
package com.jalroLia.serveros.module.live

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.lorletix.cytrituu.R
import app.base.frag.AppConfig
import app.base.frag.BaseViewFragment
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.chat.util.ChatMsgUtils
import app.dialog.InputDialog
import app.dialog.MessageDialog2
import app.dialog.UserForbiddenDialog
import app.dialog.showNoticeDialog
import app.event.ChatMessage
import app.event.ForbiddenUserEvent
import app.event.LoginSuccessEvent
import app.event.RoomHolder
import app.event.RoomIdHolder
import app.event.SocketEventWrapper
import app.util.callback.SelectionListener
import app.util.callback.SimpleTextWatcher
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.login.checkLogin
import app.live.odds.sendRoomMessage
import app.util.CommonUtils
import app.util.PrefsUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.RoomBean
import com.jalroLia.serveros.entity.RoomDeleteMsgEvent
import com.jalroLia.serveros.entity.live.ChatRoomData
import com.jalroLia.serveros.entity.live.LiveDetailsData
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.CircleImageView
import com.jalroLia.serveros.widget.EmojiSplitTextView
import com.jalroLia.serveros.widget.EnterSendEditText
import com.jalroLia.serveros.widget.RoomSnapView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.json.JSONObject
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements SelectionListener: onSelected(0) restarts the notice scroll, and onToggled switches
 * the input extras and scrolls to the newest row.
 */
class ChatRoomFrag : BaseViewFragment(), SelectionListener {

    /**
     * Used in every history, delete and ban request, and to drop RoomHolder and RoomIdHolder
     * events for other rooms; null or empty keeps initData from loading.
     */
    private var roomId: String? = null
    /**
     * Compared with App.uid in setData, loginEvent and onToggled to hide the RoomSnapView from the
     * room's own host.
     */
    private var hostUid: String? = null
    /**
     * When true, onRoomEvent drops every system message, so no join banner is shown; persisted per
     * account under "roomChatJoinHint" + App.uid.
     */
    private var joinHintEnabled = false
    private var liveKey: String? = null
    /**
     * 0/1 flags refreshed by history loads of type 0, 2 and 3; when either is 1, tapping a
     * non-staff row opens the moderation dialog.
     */
    private var isBan = 0
    private var isDel = 0
    /**
     * Sent along with chat messages and ban requests; set only by setData.
     */
    private var yxRoomId: String? = null
    /**
     * Friend flags on this object are updated in place by operatorEvent and read when choosing
     * between opening a P2P chat and sending a friend request.
     */
    private var liveDetails: LiveDetailsData.LiveDetailsBean? = null
    /**
     * True when setData ran before the view existed, so a later call for the same room still binds
     * the header instead of returning early.
     */
    private var viewDataPending = false
    /**
     * Created in initData; removeMessagesByExt, updateName and the other list methods touch it and
     * need initData to have run first.
     */
    private lateinit var adapter: BaseItemAdapter<RoomBean>

    override fun getLayoutId(): Int = R.layout.frag_chat_room

    override fun initView() {
        // The layout is reversed, so index 0 of mData is drawn at the bottom; new rows inserted at
        // 0 appear under the older ones.
        rootView!!.findViewById<RecyclerView>(R.id.rvChat).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, true).apply {
                stackFromEnd = true
                reverseLayout = true
            }
        // The key includes App.uid, so each account keeps its own choice; the ImageView's selected
        // state mirrors it.
        joinHintEnabled = PrefsUtil.getBoolean(activity, "roomChatJoinHint" + App.uid, false)
        rootView!!.findViewById<ImageView>(R.id.ivJoinHint).isSelected = joinHintEnabled
        // With this preference the keyboard shows a Send action and the field is a single-line
        // text class, so Enter reaches the editor action listener below instead of adding a
        // newline.
        if (PrefsUtil.getBoolean(activity, "enterSendMsg" + App.uid, false)) {
            rootView!!.findViewById<EnterSendEditText>(R.id.etContent).imeOptions = EditorInfo.IME_ACTION_SEND
            rootView!!.findViewById<EnterSendEditText>(R.id.etContent).inputType = InputType.TYPE_CLASS_TEXT
        }
        rootView?.findViewById<TextView>(R.id.tvRoomNotice)?.requestFocus()
        // Needed so the links that setNotice puts into the notice text react to taps.
        rootView?.findViewById<TextView>(R.id.tvRoomNotice)?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initListener() {
        // Flips the selected state, the field and the stored preference together; a selected icon
        // means system join messages are dropped in onRoomEvent.
        rootView!!.findViewById<ImageView>(R.id.ivJoinHint).setOnClickListener {
            val joinHintView = rootView!!.findViewById<ImageView>(R.id.ivJoinHint)
            joinHintView.isSelected = !joinHintView.isSelected
            joinHintEnabled = joinHintView.isSelected
            PrefsUtil.putBoolean(activity, "roomChatJoinHint" + App.uid, joinHintView.isSelected)
            showToast(if (joinHintView.isSelected) "入场通知已关闭" else "入场通知已开启")
        }

        // VIP mode blocks chatting entirely; checkLogin(…, true) stops here for guests, and
        // sendMsg runs when CommonUtils.isInputInvalid reports the field as valid.
        rootView!!.findViewById<TextView>(R.id.tvSend).setOnClickListener {
            if (AppConfig.isVip) {
                showToast("聊天室暂未开放")
                return@setOnClickListener
            }
            if (!checkLogin(requireContext(), true)) return@setOnClickListener
            if (!CommonUtils.isInputInvalid(rootView!!.findViewById<EnterSendEditText>(R.id.etContent), 0)) {
                sendMsg()
            }
        }

        rootView!!.findViewById<RecyclerView>(R.id.rvChat).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Only ACTION_DOWN reacts, so one tap closes the keyboard and the snap panel;
                // returning false lets scrolling and row clicks carry on.
                if (e.action == MotionEvent.ACTION_DOWN) {
                    hideKeyboard()
                    rootView?.findViewById<RoomSnapView>(R.id.roomSnapView)?.hidePanel()
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // Returning true consumes the Send action; blank text after trimming falls through to
        // false, leaving the key to the default handling.
        rootView!!.findViewById<EnterSendEditText>(R.id.etContent).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (AppConfig.isVip) {
                    showToast("聊天室暂未开放")
                    return@setOnEditorActionListener true
                }
                if (!checkLogin(requireContext(), true)) return@setOnEditorActionListener true
                if (!TextUtils.isEmpty(rootView!!.findViewById<EnterSendEditText>(R.id.etContent).text.toString().trim())) {
                    sendMsg()
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        // Jumps to index 0, which the reversed layout shows at the bottom as the newest message.
        rootView!!.findViewById<TextView>(R.id.tvNewMsg).setOnClickListener {
            rootView!!.findViewById<TextView>(R.id.tvNewMsg).visibility = View.GONE
            rootView!!.findViewById<RecyclerView>(R.id.rvChat).smoothScrollToPosition(0)
        }

        rootView!!.findViewById<RecyclerView>(R.id.rvChat).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Once scrolling stops with the first or second row fully visible, the user is at
                // the newest end, so the new-message pill is hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = rootView!!.findViewById<RecyclerView>(R.id.rvChat).layoutManager as LinearLayoutManager
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 1) {
                        rootView!!.findViewById<TextView>(R.id.tvNewMsg).visibility = View.GONE
                    }
                }
            }
        })

        rootView!!.findViewById<EnterSendEditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                try {
                    // The send button shows only while the field holds text; any failure from a
                    // missing view is swallowed.
                    rootView!!.findViewById<TextView>(R.id.tvSend).visibility =
                        if (editable != null && editable.isNotEmpty()) View.VISIBLE else View.GONE
                } catch (e: Exception) {
                }
            }
        })

        rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Pull to refresh pages older messages before lastMid; type 3 also stops the spinner
            // itself.
            loadMessages(3)
        }

        rootView!!.findViewById<ConstraintLayout>(R.id.clChatRoot).setOnClickListener {
            rootView!!.findViewById<RoomSnapView>(R.id.roomSnapView).hidePanel()
        }
        // The queue calls the consumer from an IO coroutine, so the banner update is moved to the
        // UI thread here.
        messageQueue.consumer = { data ->
            requireActivity().runOnUiThread { setAdvancedAnimation(data) }
        }
        // Starts the 2.2 s delivery loop, which runs until onDestroy calls release.
        messageQueue.startFixedConsumePer2s()
    }

    override fun initData() {
        // Registration pairs with the unregister in onDestroy; the @Subscribe methods below
        // receive events on the main thread.
        EventBus.getDefault().register(this)
        adapter = object : BaseItemAdapter<RoomBean>(activity, R.layout.item_chat_room, mData) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: RoomBean) {
                // System rows hide the level badge and show plain orange text; they skip the
                // click, width and fade-in logic of other rows.
                if (item.content_type == "system") {
                    helper.getView(R.id.tv_type).visibility = View.GONE
                    helper.getTextView(R.id.tvContent).text = item.content
                    helper.getTextView(R.id.tvContent).setTextColor(Color.parseColor("#FFA800"))
                    val view = helper.getView(R.id.flContent)
                    view.backgroundResource = R.drawable.bg_chat_content
                } else {
                    var nameColor: String? = null
                    var level = 1
                    var isFollow = false

                    // ext is a JSON string; a bad value keeps the defaults: no custom color, level
                    // 1, not a follow event.
                    try {
                        if (!item.ext.isNullOrEmpty()) {
                            val jsonObject = JSONObject(item.ext)
                            nameColor = jsonObject.optString("color", null)
                            level = jsonObject.optInt("level", 1)
                            isFollow = jsonObject.optString("event", "") == "follow"
                        }
                    } catch (e: Throwable) {
                    }

                    // Rows are recycled, so color, text, visibility, background and margins are
                    // reset on every bind, not just where they differ.
                    helper.getTextView(R.id.tvContent).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_chat_text
                        )
                    )
                    helper.getTextView(R.id.tvContent).text = ""
                    helper.getView(R.id.tv_type).visibility = View.VISIBLE
                    helper.getView(R.id.tvContent).visibility = View.VISIBLE
                    val view = helper.getView(R.id.flContent)
                    view.backgroundResource = if (isFollow) R.drawable.bg_chat_follow else R.drawable.bg_chat_content
                    // Follow rows get 2 dp of top and bottom margin, and other rows get 0, so a
                    // recycled follow row loses its spacing.
                    if (view.layoutParams is RelativeLayout.LayoutParams) {
                        val params = view.layoutParams as RelativeLayout.LayoutParams
                        params.topMargin =
                            if (isFollow) CommonUtils.dpToPx(context, 2f).toInt() else 0
                        params.bottomMargin =
                            if (isFollow) CommonUtils.dpToPx(context, 2f).toInt() else 0
                        view.layoutParams = params
                    }
                    // Staff perms 1, 2, 3 and 7 and perms 5 and 6 get fixed labels; perm 4 and
                    // unknown perms use five-level bands up to 30. For example, perm "4" with
                    // level 12 gives "球客v12", and level 40 falls back to the first band.
                    val levelText = when (item.perm) {
                        "1" -> "管理员"
                        "2" -> "客服"
                        "3" -> "主播"
                        "4" -> {
                            when (level) {
                                in 1..5 -> "球迷v$level"
                                in 6..10 -> "球友v$level"
                                in 11..15 -> "球客v$level"
                                in 16..20 -> "球侠v$level"
                                in 21..25 -> "球霸v$level"
                                in 26..30 -> "球王v$level"
                                else -> "球迷v$level"
                            }
                        }

                        "5" -> "推荐师"
                        "6" -> "老球迷"
                        "7" -> "助理"
                        else -> "球迷v$level"
                    }

                    // Perms 1, 2, 3 and 7 get their own tag; every other perm, 5 and 6 included,
                    // takes its background from the level band, so text and background can come
                    // from different rules.
                    helper.getTextView(R.id.tv_type).backgroundResource = when {
                        item.perm == "1" -> R.drawable.bg_tag_admin
                        item.perm == "2" -> R.drawable.bg_tag_service
                        item.perm == "3" -> R.drawable.bg_tag_anchor
                        item.perm == "7" -> R.drawable.bg_tag_assistant
                        level in 1..5 -> R.drawable.bg_level_fan
                        level in 6..10 -> R.drawable.bg_level_friend
                        level in 11..15 -> R.drawable.bg_level_guest
                        level in 16..20 -> R.drawable.bg_level_hero
                        level in 21..25 -> R.drawable.bg_level_overlord
                        level in 26..30 -> R.drawable.bg_level_king
                        else -> R.drawable.bg_level_fan
                    }

                    val levelView = helper.getTextView(R.id.tv_type)

                    levelView.text = levelText

                    // Badge width is the measured label width plus the background's left and right
                    // padding, raised to the drawable's minimum width. For example, 40 px of text
                    // with 6 px padding on each side gives 52 px; a 60 px minimum width makes it
                    // 60.
                    val levelTextWidth = levelView.paint.measureText(levelText)
                    val paddingRect = Rect()
                    levelView.background?.getPadding(paddingRect)
                    val totalWidth =
                        (levelTextWidth + paddingRect.left + paddingRect.right).toInt()
                    val finalWidth = maxOf(totalWidth, levelView.background?.minimumWidth ?: 0)

                    val contentView = helper.getTextView(R.id.tvContent) as EmojiSplitTextView
                    // Screen width minus 59 dp is the widest the content line may grow; both
                    // widths go to setEmojiText.
                    val maxWidth = CommonUtils.getScreenWidth(requireContext()) - CommonUtils.dpToPx(
                        requireContext(),
                        59f
                    ).toInt()

                    // Follow rows show the nickname plus the follow string; other rows show
                    // "nickname：content". Newlines are stripped from both parts so each message
                    // stays on its own line.
                    val textContent = if (isFollow) {
                        "${
                            item.nickname?.replace(
                                "\n",
                                ""
                            )
                        }${getString(R.string.string_follow_anchor)}"
                    } else {
                        "${item.nickname?.replace("\n", "")}：${
                            item.content.replace(
                                Regex("\\n"),
                                ""
                            )
                        }"
                    }

                    val nickname = item.nickname?.replace("\n", "") ?: ""

                    // The first matching rule wins: staff perms 1, 2, 3 and 7, then a custom ext
                    // color (a bad value gives #0B7FF2), then perm-4 level bands. Any other row
                    // turns teal when it is the current user's own.
                    val color = when {
                        item.perm == "1" -> Color.parseColor("#2464C7")
                        item.perm == "2" -> Color.parseColor("#E9B81E")
                        item.perm == "3" -> Color.parseColor("#5B2CC9")
                        item.perm == "7" -> Color.parseColor("#748DFF")
                        nameColor != null && !nameColor.isEmpty() -> try {
                            Color.parseColor(nameColor)
                        } catch (e: Exception) {
                            Color.parseColor("#0B7FF2")
                        }

                        item.perm == "4" -> {
                            when (level) {
                                in 1..5 -> Color.parseColor("#5F9D62")
                                in 6..10 -> Color.parseColor("#FE57D5")
                                in 11..15 -> Color.parseColor("#3F7A90")
                                in 16..20 -> Color.parseColor("#FC576C")
                                in 21..25 -> Color.parseColor("#A748A3")
                                in 26..30 -> Color.parseColor("#695FC2")
                                else -> Color.parseColor("#5F9D62")
                            }
                        }

                        else -> {
                            // A plain substring test on the raw ext for "uid":"<App.uid>" picks
                            // out the current user's own rows.
                            if (item.ext.contains("\"uid\":\"" + App.uid + "\"")) {
                                Color.parseColor("#1FCDC9")
                            } else {
                                Color.parseColor("#438FE5")
                            }
                        }
                    }

                    contentView.setEmojiText(finalWidth, maxWidth, textContent, nickname, color, isFollow)

                    // Moderation is offered only when the room flags allow it and the author is
                    // not perm 1, 2 or 3. tv_report deletes the message, and tv_top_user asks for
                    // confirmation before banUser.
                    helper.itemView.setOnClickListener {
                        if (item.content_type != "system" && (isBan == 1 || isDel == 1)) {
                            if (item.perm != "1" && item.perm != "2" && item.perm != "3") {
                                UserForbiddenDialog(requireContext())
                                    .setArgs(item.nickname, isBan, isDel)
                                    .setClickListener {
                                        when (it.id) {
                                            R.id.tv_report -> deleteMessage(item)
                                            R.id.tv_top_user -> {
                                                MessageDialog2(requireContext())
                                                    .setContent(
                                                        "是否禁言：${item.nickname}",
                                                        getString(R.string.string_confirm)
                                                    )
                                                    .setClickListener {
                                                        banUser(item)
                                                    }
                                                    .show()
                                            }
                                        }

                                    }.show()
                            }
                        }
                    }

                    // The item view's tag is read as its adapter position; 0 is the newest row.
                    val position = helper.itemView.tag as Int
                    // getAndSet(false) lets only the first non-system bind at position 0 after an
                    // incoming message fade in, so later rebinds of that row do not animate again.
                    if (position == 0 && pendingScroll.getAndSet(false)) {
                        val animView = helper.getView(R.id.flContent)
                        fadeInView(animView)
                    }
                }
            }
        }

        rootView!!.findViewById<RecyclerView>(R.id.rvChat).adapter = adapter
        // setData may have set roomId before the view existed; this catches that case with a full
        // load.
        if (!roomId.isNullOrEmpty()) {
            loadMessages(0)
        }
    }

    /**
     * Newest-first list shared by the adapter, the loaders and the event handlers; every change
     * here is followed by a notify call.
     */
    private val mData by lazy { ArrayList<RoomBean>() }

    /**
     * startJob drives the notice scroll loop; notifyJob hides the small join banner after 3 s;
     * advancedJob clears the level banner after 2 s.
     */
    private var startJob: Job? = null
    private var notifyJob: Job? = null
    private var advancedJob: Job? = null

    @SuppressLint("NotifyDataSetChanged")
    fun removeMessagesByExt(str: String) {
        if (mData.isNotEmpty()) {
            mData.removeAll(mData.filter { bean ->
                bean.ext.contains(":\"$str\",")
            }.toSet())
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Oldest loaded message id, used as the cursor for paging older history; an empty value makes
     * type 3 send no request.
     */
    private var lastMid: String? = ""

    /**
     * Runs the notice scroll loop off the main thread; cancelled in onDestroy, after which start
     * launches nothing.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val messageQueue = FixedIntervalQueue<RoomBean>()
    /**
     * Set by onRoomEvent just before a new row goes in at index 0, and cleared by the bind that
     * fades that row in.
     */
    private val pendingScroll = AtomicBoolean(false)

    /**
     * type 0 replaces the list, type 1 prepends newer rows, type 2 refreshes only the ban and
     * delete flags, and type 3 appends older rows. VIP mode skips every request.
     */
    fun loadMessages(type: Int) {
        when (type) {
            0 -> {
                if (AppConfig.isVip) {
                    return
                }
                OkClientHelper.get(
                    activity,
                    "room/message/history?room_id=$roomId",
                    ChatRoomData::class.java,
                    object : ObjectCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onSuccess(listEntity: Any?) {
                            listEntity as ChatRoomData
                            // Only a 200 code changes anything; other codes and onError leave the
                            // list and flags as they were.
                            if (listEntity.code == 200) {
                                isBan = listEntity.data.is_ban
                                isDel = listEntity.data.is_del
                                listEntity.data?.run {
                                    mData.clear()
                                    // The server list runs oldest to newest, so reversing it puts
                                    // the newest row at index 0.
                                    mData.addAll(data.reversed())
                                    adapter.notifyDataSetChanged()
                                    // The 200 ms delay lets the new data lay out before jumping to
                                    // the newest row.
                                    rootView!!.findViewById<RecyclerView>(R.id.rvChat).postDelayed({
                                        rootView!!.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
                                    }, 200)

                                    if (data.isNotEmpty()) {
                                        // data[0] is the oldest message in the page and becomes
                                        // the cursor for pull-to-refresh paging.
                                        lastMid = data[0].mid
                                    }
                                }
                            }
                        }

                        override fun onError(listEntity: Any?) {}
                    }
                )
            }

            1 -> {
                if (AppConfig.isVip) {
                    return
                }
                // The request uses the newest text message as its cursor, or an empty mid when the
                // list is empty. The result is prepended, so it lands at the newest end; messages
                // the full load (type 0) already shows are left out.
                val mid = if (mData.size == 0) "" else lastTextMid()
                OkClientHelper.get(
                    activity,
                    "room/message/history?room_id=$roomId&mid=$mid",
                    ChatRoomData::class.java,
                    object : ObjectCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onSuccess(listEntity: Any?) {
                            listEntity as ChatRoomData
                            if (listEntity.code == 200) {
                                listEntity.data?.run {
                                    // Rows whose mid is already in mData are dropped before
                                    // insertion. For example, with mids 7 and 8 returned and 7
                                    // already present, only 8 is added at index 0.
                                    mData.addAll(0, data.reversed().filter { m -> mData.none { it.mid == m.mid } })
                                    adapter.notifyDataSetChanged()
                                    rootView!!.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
                                }
                            }
                        }

                        override fun onError(listEntity: Any?) {}
                    }
                )
            }

            2 -> {
                if (AppConfig.isVip) {
                    return
                }
                OkClientHelper.get(
                    activity,
                    "room/message/history?room_id=$roomId",
                    ChatRoomData::class.java,
                    object : ObjectCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onSuccess(listEntity: Any?) {
                            listEntity as ChatRoomData
                            if (listEntity.code == 200) {
                                // Used after login, so moderation rights match the new account
                                // without reloading the list.
                                isBan = listEntity.data.is_ban
                                isDel = listEntity.data.is_del
                            }
                        }

                        override fun onError(listEntity: Any?) {}
                    }
                )
            }

            3 -> {
                // Sends a request only with a cursor and outside VIP mode; otherwise the spinner
                // is stopped right away at the end of this branch.
                if (!AppConfig.isVip && !lastMid.isNullOrEmpty()) {
                    OkClientHelper.get(
                        activity,
                        "room/message/history?room_id=$roomId&mid=$lastMid&compare=desc",
                        ChatRoomData::class.java,
                        object : ObjectCallback {
                            override fun onError(listEntity: Any?) {
                                rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                                    false
                            }

                            @SuppressLint("NotifyDataSetChanged")
                            override fun onSuccess(listEntity: Any?) {
                                listEntity as ChatRoomData
                                if (listEntity.code == 200) {
                                    isBan = listEntity.data.is_ban
                                    isDel = listEntity.data.is_del
                                    listEntity.data?.run {
                                        try {
                                            // The first item of the new page, its oldest, becomes
                                            // the next cursor; on an empty page it falls back to
                                            // mData[0]. An exception from an empty mData is
                                            // swallowed and leaves lastMid as it was.
                                            lastMid = data?.firstOrNull()?.mid ?: mData[0].mid
                                        } catch (e: Exception) {
                                        }
                                        // Older messages go to the end of mData, which the
                                        // reversed layout draws at the top.
                                        mData.addAll(data.reversed())
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                                // Runs after both success and a non-200 code, so the spinner does
                                // not stay on.
                                rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                                    false
                            }
                        }
                    )
                    return
                }
                rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            }
        }
    }

    /**
     * The target uid goes into the request path and the user's text into "msg".
     */
    fun sendFriendRequest(content: String, uid: String?) {
        OkClientHelper.post(
            activity,
            "apply_friend/$uid",
            FormBody.Builder()
                .add("msg", content)
                .build(),
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onError(listEntity: Any?) {

                }

                override fun onSuccess(listEntity: Any?) {
                    listEntity as BaseResData
                    if (listEntity.code == 200) {
                        showToast("好友请求发送成功")
                    } else {
                        // showNoticeDialog gets the first chance to handle the error code; the raw
                        // server message is shown only when it does not return true.
                        if (activity?.showNoticeDialog(listEntity.code) != true) {
                            showToast(listEntity.msg)
                        }
                    }
                }
            })
    }

    fun sendMsg() {
        // The field is cleared before the result is known, so a failed send shows the error toast
        // but does not put the text back.
        val message = rootView!!.findViewById<EnterSendEditText>(R.id.etContent).text.toString()
        rootView!!.findViewById<EnterSendEditText>(R.id.etContent).setText("")
        requireActivity().sendRoomMessage(roomId, message, yxRoomId) { code, _, errorMessage ->
            if (code != 200) {
                showToast(errorMessage)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun setAdvancedAnimation(msg: RoomBean) {
        var realContent = msg.content
        var level = 1

        // Cuts the "加入聊天室" suffix so only the text before it goes into the welcome string.
        if (realContent.endsWith("加入聊天室")) {
            realContent = msg.content.substring(0, msg.content.indexOf("加入聊天室"))

        } else {
            realContent = msg.content
        }
        // Missing or malformed ext, or a non-integer level, leaves level at 1.
        try {
            if (!msg.ext.isNullOrEmpty()) {
                val jsonObject = JSONObject(msg.ext)
                if (jsonObject.has("level")) {
                    level = jsonObject.getInt("level")
                }
            }
        } catch (e: Exception) {
            level = 1
        }
        when (level) {
            in 21..25 -> {
                rootView?.findViewById<TextView>(R.id.tvAdvancedLevel)?.text = "球霸v$level"
                rootView?.findViewById<TextView>(R.id.tvAdvancedLevel)?.backgroundResource = R.drawable.bg_level_overlord
                rootView?.findViewById<LinearLayout>(R.id.llAdvancedLevel)?.backgroundResource = R.drawable.bg_advanced_overlord
                rootView?.findViewById<TextView>(R.id.tvJoinNotice)?.visibility = View.GONE
                rootView?.findViewById<LinearLayout>(R.id.llAdvancedLevel)?.visibility = View.VISIBLE
            }

            in 26..30 -> {
                rootView?.findViewById<TextView>(R.id.tvAdvancedLevel)?.text = "球王v$level"
                rootView?.findViewById<TextView>(R.id.tvAdvancedLevel)?.backgroundResource = R.drawable.bg_level_king
                rootView?.findViewById<LinearLayout>(R.id.llAdvancedLevel)?.backgroundResource = R.drawable.bg_advanced_king
                rootView?.findViewById<TextView>(R.id.tvJoinNotice)?.visibility = View.GONE
                rootView?.findViewById<LinearLayout>(R.id.llAdvancedLevel)?.visibility = View.VISIBLE
            }
        }
        rootView?.findViewById<TextView>(R.id.tvAdvancedName)?.text =
            getString(R.string.string_advanced_welcome, realContent)
        // Animations start only when the banner is hidden; while it is showing, a new message just
        // replaces the name and moves the hide timer.
        if (rootView?.findViewById<LinearLayout>(R.id.llAdvancedNotice)?.visibility != View.VISIBLE) {
            rootView?.findViewById<LinearLayout>(R.id.llAdvancedNotice)?.visibility = View.VISIBLE
            rootView?.findViewById<LinearLayout>(R.id.llAdvancedNotice)?.let { fadeIn(it) }
            rootView?.findViewById<LinearLayout>(R.id.llAdvancedLevel)?.let { advancedAnimation(it) {} }
        }
        // Each call restarts the 2 s timer, so the banner is cleared 2 s after the latest message;
        // advancedStep runs on the main thread.
        advancedJob?.cancel()
        advancedJob = lifecycleScope.launch(Dispatchers.IO) {
            delay(2000)
            launch(Dispatchers.Main) {
                advancedStep()
            }
        }
    }

    // Slides the view in from the right, holds it for a second, then slides it out to the left
    fun advancedAnimation(view: LinearLayout, onEnd: (() -> Unit)?) {
        try {
            // Returns without animating once the fragment has no activity.
            if (activity == null) {
                return
            }
            // Cancelling first makes a restart begin from off-screen rather than from the middle
            // of a running slide.
            view.animate().cancel()
            val screenWidth = requireContext().resources.displayMetrics.widthPixels.toFloat()
            view.alpha = 0f
            view.translationX = screenWidth
            view.visibility = View.VISIBLE
            view.animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(600)
                .withEndAction {
                    // Total run time is 600 ms in, 1000 ms hold and 400 ms out; onEnd fires after
                    // the last step.
                    view.postDelayed({
                        view.animate()
                            .alpha(0f)
                            .translationX(-screenWidth)
                            .setDuration(400)
                            .setInterpolator(AccelerateInterpolator())
                            .withEndAction {
                                // Position and alpha are restored after hiding so the next run
                                // starts from a known state.
                                view.visibility = View.GONE
                                view.translationX = 0f
                                view.alpha = 1f
                                onEnd?.invoke()
                            }
                            .start()
                    }, 1000)
                }
                .start()
        } catch (e: Throwable) {
        }
    }

    /**
     * Fades the view in over 600 ms, holds it for 1200 ms, fades it out over 200 ms, then hides it
     * with alpha left at 0.
     */
    fun fadeIn(view: LinearLayout) {
        try {
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate()
                .alpha(1f)
                .setDuration(600)
                .withEndAction {
                    view.postDelayed({
                        view.animate()
                            .alpha(0f)
                            .setDuration(200)
                            .withEndAction {
                                view.visibility = View.GONE
                                view.alpha = 0f
                            }
                            .start()
                    }, 1200)
                }
                .start()
        } catch (e: Throwable) {
        }
    }


    @SuppressLint("SetTextI18n")
    fun setData(
        roomId: String?,
        hostUid: String,
        liveKey: String?,
        yxRoomId: String?,
        liveDetails: LiveDetailsData.LiveDetailsBean?
    ) {
        // The parameter and this field point to the same object, so in-place flag changes from
        // operatorEvent show through both.
        this.liveDetails = liveDetails
        // liveDetails is stored even for the same room, so friend flags and the snap view see
        // current data. Everything else is skipped when the room has not changed and the view
        // already shows it.
        if (this.roomId == roomId && !viewDataPending) {
            return
        }
        this.roomId = roomId
        this.yxRoomId = yxRoomId
        this.hostUid = hostUid
        this.liveKey = liveKey
        // A new room starts with no paging cursor until its full load fills one in.
        lastMid = ""
        try {
            // Without a view nothing can be bound; the pending flag makes the next call for this
            // room run in full.
            if (rootView == null) {
                viewDataPending = true
                return
            }
            viewDataPending = false
            rootView?.findViewById<RoomSnapView>(R.id.roomSnapView)?.visibility =
                if (this.hostUid == App.uid) View.GONE else View.VISIBLE
            rootView?.findViewById<TextView>(R.id.tvNewMsg)?.visibility = View.GONE
            setNotice(liveDetails?.room_notice_new)
            rootView?.findViewById<TextView>(R.id.tvHomeName)?.text =
                if (liveDetails?.home_name_zh != null) liveDetails?.home_name_zh else liveDetails?.home_team_zh
            rootView?.findViewById<TextView>(R.id.tvAwayName)?.text =
                if (liveDetails?.away_name_zh != null) liveDetails?.away_name_zh else liveDetails?.away_team_zh
            // Card counts are shown only for type "1" with a count above 0; the text is set even
            // while the view stays hidden.
            if ((liveDetails?.away_red ?: 0) > 0 && liveDetails?.type == "1") {
                rootView?.findViewById<TextView>(R.id.tvAwayRed)?.visibility = View.VISIBLE
            }
            rootView?.findViewById<TextView>(R.id.tvAwayRed)?.text =
                liveDetails?.away_red?.toString() ?: "0"
            if ((liveDetails?.home_yellow ?: 0) > 0 && liveDetails?.type == "1") {
                rootView?.findViewById<TextView>(R.id.tvHomeYellow)?.visibility = View.VISIBLE
            }
            rootView?.findViewById<TextView>(R.id.tvHomeYellow)?.text =
                liveDetails?.home_yellow?.toString() ?: "0"
            if ((liveDetails?.away_yellow ?: 0) > 0 && liveDetails?.type == "1") {
                rootView?.findViewById<TextView>(R.id.tvAwayYellow)?.visibility = View.VISIBLE
            }
            rootView?.findViewById<TextView>(R.id.tvAwayYellow)?.text =
                liveDetails?.away_yellow?.toString() ?: "0"
            if ((liveDetails?.home_red ?: 0) > 0 && liveDetails?.type == "1") {
                rootView?.findViewById<TextView>(R.id.tvHomeRed)?.visibility = View.VISIBLE
            }
            rootView?.findViewById<TextView>(R.id.tvHomeRed)?.text =
                liveDetails?.home_red?.toString() ?: "0"
            // The match strip is hidden for a room that is not live and has no url.
            if (liveDetails?.is_live == 0 && liveDetails?.url == null) {
                rootView?.findViewById<ConstraintLayout>(R.id.clMatchInfo)?.visibility = View.GONE
            }
            Glide.with(requireContext().applicationContext)
                .load(liveDetails?.home_logo)
                .apply(
                    RequestOptions()
                        .placeholder(
                            when (liveDetails?.type) {
                                "1" -> R.mipmap.ic_football_team
                                "2" -> R.mipmap.ic_basketball_team
                                else -> R.mipmap.ic_default_team
                            }
                        )
                )
                .into(rootView!!.findViewById<CircleImageView>(R.id.ivHomeLogo))
            Glide.with(requireContext().applicationContext)
                .load(liveDetails?.away_logo)
                .apply(
                    RequestOptions()
                        .placeholder(
                            when (liveDetails?.type) {
                                "1" -> R.mipmap.ic_football_team
                                "2" -> R.mipmap.ic_basketball_team
                                else -> R.mipmap.ic_default_team
                            }
                        )
                )
                .into(rootView!!.findViewById<CircleImageView>(R.id.ivAwayLogo))
            // The selected state of the score views marks types "1", "2", "8", "9", "10" and "11"
            // as having scores; the visibility check below reads it back.
            if (liveDetails?.type in listOf("1", "2", "8", "9", "10", "11")) {
                rootView?.findViewById<TextView>(R.id.tvHomeScore)?.isSelected = true
                rootView?.findViewById<TextView>(R.id.tvAwayScore)?.isSelected = true
            } else {
                rootView?.findViewById<TextView>(R.id.tvHomeScore)?.isSelected = false
                rootView?.findViewById<TextView>(R.id.tvAwayScore)?.isSelected = false
            }
            if (liveDetails?.state != 0 &&
                (rootView?.findViewById<TextView>(R.id.tvHomeScore)?.isSelected == true)
            ) {
                rootView?.findViewById<TextView>(R.id.tvHomeScore)?.visibility = View.VISIBLE
                rootView?.findViewById<TextView>(R.id.tvAwayScore)?.visibility = View.VISIBLE
            }
            val face = Typeface.createFromAsset(context?.assets, "fonts/Crunch_SemiBold_2.ttf")
            rootView?.findViewById<TextView>(R.id.tvHomeScore)?.typeface = face
            rootView?.findViewById<TextView>(R.id.tvAwayScore)?.typeface = face
            // The higher score gets the lead color and a tie leaves both normal. For example, 2–1
            // colors home as leading and away as normal; a missing score counts as 0.
            rootView?.findViewById<TextView>(R.id.tvHomeScore)?.textColor =
                resources.getColor(
                    if (liveDetails?.home_score ?: 0 > liveDetails?.away_score ?: 0) R.color.color_score_lead else R.color.color_score_normal
                )
            rootView?.findViewById<TextView>(R.id.tvAwayScore)?.textColor =
                resources.getColor(
                    if (liveDetails?.home_score ?: 0 < liveDetails?.away_score ?: 0) R.color.color_score_lead else R.color.color_score_normal
                )
            rootView?.findViewById<TextView>(R.id.tvHomeScore)?.text =
                liveDetails?.home_score?.toString() ?: "0"
            rootView?.findViewById<TextView>(R.id.tvAwayScore)?.text =
                liveDetails?.away_score?.toString() ?: "0"
            // The callback uses the liveDetails captured from this call. It opens a P2P chat when
            // the current user is already a friend of the relevant account, and otherwise asks for
            // a message and sends a friend request.
            rootView?.findViewById<RoomSnapView>(R.id.roomSnapView)?.setData {
                try {
                    if (!checkLogin(requireActivity(), true)) {
                        return@setData
                    }

                    // With is_authorized "1" the authorized account and its friend flag count;
                    // otherwise the plain uid and is_friend do.
                    if (liveDetails?.is_authorized == "1" && liveDetails?.is_friend_authorized == 1 ||
                        liveDetails?.is_authorized != "1" && liveDetails?.is_friend == 1
                    ) {
                        val b = liveDetails ?: return@setData
                        val uid =
                            if (b.is_authorized == "1" && b.is_friend_authorized == 1) b.uid_authorized else b.uid
                        activity?.startActivity<P2PActivity>(
                            "uid" to uid,
                            "name" to b.nickname
                        )
                    } else {
                        val invitationDialog = InputDialog(requireContext())
                        invitationDialog.withContent(getString(R.string.string_apply_friend_hint))
                            .withListener(object : InputDialog.InputListener { override fun onInput(content: String) {
                                sendFriendRequest(
                                    content,
                                    if (liveDetails?.is_authorized == "1") liveDetails?.uid_authorized else liveDetails?.uid
                                )
                            } })
                            .show()
                    }
                } catch (e: Exception) {

                }

            }
            // The room or view has changed, so the list is reloaded in full.
            loadMessages(0)
        } catch (e: Throwable) {
        }
    }

    private fun setNotice(notice: String?) {
        rootView?.findViewById<TextView>(R.id.tvRoomNotice)?.run {
            // A null result from linkifyHtml falls back to the fixed warning text.
            text = with(ChatMsgUtils) { requireContext().linkifyHtml(notice) }
                ?: "传播任何广告诈骗、敏感词汇等信息的，封号处理。"
        }
        // Restarts the scroll loop from the current position for the new text.
        startJob?.cancel()
        start()
        // Runs once after the next layout: the listener removes itself, then checks the measured
        // width.
        rootView?.findViewById<TextView>(R.id.tvRoomNotice)?.viewTreeObserver
            ?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rootView?.findViewById<TextView>(R.id.tvRoomNotice)?.viewTreeObserver
                    ?.removeOnGlobalLayoutListener(this)
                val textWidth = rootView?.findViewById<TextView>(R.id.tvRoomNotice)?.width ?: 0
                // A notice narrower than the screen does not need to scroll
                if (textWidth < resources.displayMetrics.widthPixels) {
                    startJob?.cancel()
                }
            }
        })
    }

    /**
     * Each round waits 20 ms, moves the notice 1 px on the main thread, and calls start again. At
     * the end of the text it waits 2 s, scrolls back to 0 and starts over.
     */
    fun start() {
        startJob?.cancel()
        // Stops the loop once the fragment is detached or its view is gone.
        if (!isAdded || context == null || rootView == null) {
            return
        }
        startJob = scope.launch {
            delay(20)
            val shouldReset = withContext(Dispatchers.Main) {
                shouldReset()
            } ?: run {
                startJob?.cancel()
                return@launch
            }
            if (shouldReset) {
                delay(2000)
                withContext(Dispatchers.Main) {
                    reset()
                }
                // Checked again after the 2 s wait, since the fragment may have been detached
                // meanwhile.
                if (!isAdded || context == null || rootView == null) {
                    return@launch
                }
                start()
            } else {
                if (!isAdded || context == null || rootView == null) {
                    return@launch
                }
                start()
            }
        }
    }

    // Moves the notice one pixel further; null when the notice view is gone, true once its end is shown
    private fun shouldReset(): Boolean? {
        val noticeView = rootView?.findViewById<TextView>(R.id.tvRoomNotice) ?: return null
        // For example, with 800 px of text in a 300 px view, the end is reached once scrollX
        // reaches 500.
        val textWidth = noticeView.paint.measureText(noticeView.text.toString())
        if (noticeView.scrollX + noticeView.width >= textWidth) {
            return true
        }
        noticeView.scrollBy(1, 0)
        return false
    }

    /** Shows [name] for the lines of [uid] (NameCallback). */
    @SuppressLint("NotifyDataSetChanged")
    fun updateName(name: String, uid: String?) {
        // Rows are matched by uid and edited in place, then the whole list is rebound.
        mData.filter { it.uid == uid }.forEach { it.nickname = name }
        adapter.notifyDataSetChanged()
    }

    /** Switches the chat to the room of [bean] and loads its messages (RoomOpener). */
    fun openRoom(bean: RoomBean) {
        // Only roomId changes; yxRoomId, hostUid, lastMid and the header keep the values from
        // setData.
        roomId = bean.room_id
        loadMessages(0)
    }

    private fun reset() {
        // Returns the notice to its first character for the next scroll pass.
        rootView?.findViewById<TextView>(R.id.tvRoomNotice)?.scrollTo(0, 0)
    }

    private fun deleteMessage(item: RoomBean) {
        // The server needs the room, the message id and the author's uid; the row is removed
        // locally only after a 200 reply.
        OkClientHelper.post(
            requireActivity(),
            "room/message/del",
            FormBody.Builder()
                .add("room_id", roomId.toString())
                .add("mid", item.mid)
                .add("from_uid", item.uid)
                .build(),
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onError(listEntity: Any?) {
                    showToast(ResponseMessages.messageOf(listEntity))
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(listEntity: Any?) {
                    listEntity as BaseResData
                    if (listEntity.code == 200) {
                        // Removes by equality with the tapped item; other codes show the server
                        // message instead.
                        mData.remove(item)
                        adapter.notifyDataSetChanged()
                    } else {
                        showToast(listEntity.msg)
                    }
                }
            }
        )
    }

    override fun onSelected(p: Int) {
        // Position 0 restarts the notice scroll; other positions leave it as it is.
        if (p == 0) {
            startJob?.cancel()
            start()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun deleteMsgEvent(event: SocketEventWrapper) {
        try {
            if (event.bean.uid != null) {
                removeMessagesByExt(event.bean.uid)
            }
        } catch (e: Exception) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun deleteRoomEvent(event: RoomDeleteMsgEvent) {
        if (mData.isNotEmpty()) {
            mData.removeAll(mData.filter { bean ->
                event.bean.mid.contains(bean.mid) == true
            }.toSet())
            adapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeMessagesByUid(str: String) {
        try {
            if (mData.isNotEmpty()) {
                mData.removeAll(mData.filter { bean ->
                    bean.uid == str
                }.toSet())
                adapter.notifyDataSetChanged()
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Shows the view and fades it from transparent to opaque; setListener(null) clears any
     * listener left on the view's animator by earlier animations.
     */
    fun fadeInView(
        view: View,
        duration: Long = 800
    ) {
        try {
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(null)
        } catch (e: Throwable) {
        }
    }

    fun banUser(item: RoomBean) {
        if (item.ext.isNullOrEmpty()) {
            return
        }
        // ext must hold uid and platform. If either is missing or ext is not JSON, nothing is sent.
        val accUid: String
        val accPlatform: String
        try {
            val jsonObject = JSONObject(item.ext)
            accUid = jsonObject.getString("uid")
            accPlatform = jsonObject.getString("platform")
        } catch (e: Exception) {
            return
        }
        // ban_uid is the row's uid, while acc_uid and acc_platform come from the row's ext.
        OkClientHelper.post(
            requireActivity(),
            "room/ban_user",
            FormBody.Builder()
                .add("ban_uid", item.uid)
                .add("acc_uid", accUid)
                .add("acc_platform", accPlatform)
                .add("yx_room_id", yxRoomId.toString())
                .add("room_id", roomId.toString())
                .build(),
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onError(listEntity: Any?) {
                    showToast(ResponseMessages.messageOf(listEntity))
                }

                override fun onSuccess(listEntity: Any?) {
                    listEntity as BaseResData
                    // On success the banned user's rows vanish locally; the server message is
                    // shown in both cases.
                    if (listEntity.code == 200) {
                        removeMessagesByUid(item.uid)
                    }
                    showToast(listEntity.msg)
                }
            }
        )
    }

    /**
     * Searches from the newest end for a "txt" row; with none found the result is "", which
     * loadMessages(1) sends as an empty cursor.
     */
    fun lastTextMid(): String = mData.firstOrNull { bean ->
        bean.content_type == "txt"
    }?.mid ?: ""


    /**
     * Uses the input field's window token; needs the activity and view to exist.
     */
    fun hideKeyboard() {
        val inputManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            rootView!!.findViewById<EnterSendEditText>(R.id.etContent).windowToken,
            0
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(loginSuccessEvent: LoginSuccessEvent) {
        // After login App.uid may now equal hostUid, so the snap view's visibility is worked out
        // again and the moderation flags are refreshed.
        if (loginSuccessEvent.isLogin) {
            rootView?.findViewById<RoomSnapView>(R.id.roomSnapView)?.visibility =
                if (hostUid == App.uid) View.GONE else View.VISIBLE
            loadMessages(2)
        }
    }

    /**
     * p true hides the join-hint toggle and the snap view, closing its panel; p false shows the
     * toggle, and the snap view unless the user is the host.
     */
    override fun onToggled(p: Boolean, index: Int) {
        try {
            rootView?.let { view ->
                view.findViewById<RecyclerView>(R.id.rvChat).postDelayed({
                    rootView!!.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
                    if (p && isResumed) {
                        rootView!!.findViewById<TextView>(R.id.tvNewMsg).visibility = View.GONE
                    }
                }, 50)
                view.findViewById<ImageView>(R.id.ivJoinHint).visibility = if (p) View.GONE else View.VISIBLE
                view.findViewById<RoomSnapView>(R.id.roomSnapView).visibility =
                    if (!p && hostUid != App.uid) View.VISIBLE else View.GONE
                if (p && hostUid != App.uid) {
                    view.findViewById<RoomSnapView>(R.id.roomSnapView).hidePanel()
                }
            }

        } catch (e: Exception) {
        }
    }


    override fun onDestroy() {
        // The scroll loop and its scope stop first; the EventBus registration, the banner timers
        // and the queue's own scope are released after super.onDestroy.
        startJob?.cancel()
        scope.cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        notifyJob?.cancel()
        advancedJob?.cancel()
        messageQueue.release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onForbiddenEvent(event: ForbiddenUserEvent) {
        try {
            if (mData.isNotEmpty()) {
                // type 1 applies to this room only, and type 2 removes the user's rows whatever
                // the room.
                if ((event.type == 1 && event.roomId == roomId) || event.type == 2) {
                    mData.removeAll(mData.filter { bean ->
                        bean.uid == event.uid
                    }.toSet())
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onRoomEvent(event: RoomHolder) {
        // Defaults for the banner's background and name colors; the system message's ext can
        // replace them.
        var nameColor = "#438FE5"
        var bgColor = "#0B7FF2"
        if (AppConfig.isVip) {
            return
        }
        val msg = event.msg
        if (msg.room_id != roomId) {
            return
        }
        // With the join hint toggle selected, system messages are dropped before any parsing.
        if (joinHintEnabled && msg.content_type == "system") {
            return
        }
        if (msg.content_type == "system") {
            var realContent = msg.content
            var level = 1
            if (realContent.endsWith("加入聊天室")) {
                realContent = msg.content.substring(0, msg.content.indexOf("加入聊天室"))

            } else {
                realContent = msg.content
            }
            // A bad JSON value or a non-integer level sets level back to 1; colors read before the
            // failure are kept.
            try {
                if (!msg.ext.isNullOrEmpty()) {
                    val jsonObject = JSONObject(msg.ext)
                    if (jsonObject.has("bg_color")) {
                        bgColor = jsonObject.getString("bg_color")
                    }
                    if (jsonObject.has("name_color")) {
                        nameColor = jsonObject.getString("name_color")
                    }
                    if (jsonObject.has("level")) {
                        level = jsonObject.getInt("level")
                    }
                }
            } catch (e: Exception) {
                level = 1
            }
            // Levels above 20 wait in the queue for the larger animated banner; others use the
            // small banner right away.
            if (level > 20) {
                messageQueue.add(msg)
            } else {
                rootView?.findViewById<TextView>(R.id.tvJoinNotice)?.visibility = View.VISIBLE
                // Each value is HTML-escaped before it goes into the template, so text from ext or
                // the message is not read as markup.
                rootView?.findViewById<TextView>(R.id.tvJoinNotice)?.text =
                    Html.fromHtml(
                        String.format(
                            getString(R.string.string_room_notice),
                            TextUtils.htmlEncode(bgColor),
                            TextUtils.htmlEncode(nameColor),
                            TextUtils.htmlEncode(realContent.replace("欢迎", " "))
                        )
                    )
                // On the first showing, the 31 dp spacer makes room for the banner, the list stays
                // on the newest row if it was there, and the banner slides in.
                if (rootView?.findViewById<RelativeLayout>(R.id.rlJoinNotice)?.visibility != View.VISIBLE) {
                    rootView!!.findViewById<Space>(R.id.spaceJoinNotice).visibility = View.VISIBLE
                    rootView!!.findViewById<Space>(R.id.spaceJoinNotice).run {
                        val params = layoutParams
                        params.height =
                            CommonUtils.dpToPx(requireContext(), 31f).toInt()
                        layoutParams = params
                    }
                    val firstVisiblePosition =
                        (rootView!!.findViewById<RecyclerView>(R.id.rvChat).layoutManager as LinearLayoutManager)
                            .findFirstVisibleItemPosition()
                    if (firstVisiblePosition == 0) {
                        rootView!!.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
                    }
                    rootView?.findViewById<RelativeLayout>(R.id.rlJoinNotice)?.visibility = View.VISIBLE
                    rootView?.findViewById<RelativeLayout>(R.id.rlJoinNotice)
                        ?.setAnimation(
                            AnimationUtils.makeInChildBottomAnimation(requireContext())
                        )
                }
                // Each join restarts the 3 s timer. For example, joins at 0 s and 2 s hide the
                // banner at 5 s.
                notifyJob?.cancel()
                notifyJob = lifecycleScope.launch(Dispatchers.IO) {
                    delay(3000)
                    launch(Dispatchers.Main) {
                        hideJoinNotice()
                    }
                }
            }
        } else {
            // Set before the insert so the bind of index 0 fades the new row in.
            pendingScroll.set(true)
            mData.add(0, msg)
            // When the user has scrolled away from the newest row and the list holds at least 3
            // rows, the pill is shown and the position kept; otherwise the list jumps to the new
            // row.
            if ((rootView!!.findViewById<RecyclerView>(R.id.rvChat).layoutManager as LinearLayoutManager)
                    .findFirstVisibleItemPosition() != 0 && mData.size >= 3
            ) {
                adapter.notifyItemInserted(0)
                rootView!!.findViewById<TextView>(R.id.tvNewMsg).visibility = View.VISIBLE
            } else {
                adapter.notifyItemInserted(0)
                rootView!!.findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
            }
        }
    }

    private fun hideJoinNotice() {
        rootView?.findViewById<RelativeLayout>(R.id.rlJoinNotice)?.visibility = View.GONE
        rootView?.findViewById<Space>(R.id.spaceJoinNotice)?.visibility = View.GONE
    }

    /**
     * Run on the main thread from advancedJob; it clears the name and hides the level banner.
     */
    private suspend fun advancedStep() {
        rootView?.findViewById<TextView>(R.id.tvAdvancedName)?.text = ""
        rootView?.findViewById<LinearLayout>(R.id.llAdvancedNotice)?.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomInit(event: RoomIdHolder) {
        // An init event for this room fetches the messages newer than the list's newest text
        // message.
        if (event.roomId == roomId) {
            loadMessages(1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun operatorEvent(event: ChatMessage) {
        // Only events for the account chosen by is_authorized change a flag: the authorized
        // account's or the plain uid's.
        val targetUid = if (liveDetails?.is_authorized == "1") liveDetails?.uid_authorized else liveDetails?.uid
        if (event.uid == targetUid && event.from == "friend") {
            // type 1 with isDeleteFreind clears the friend flag, and type 6 sets it, which
            // switches the snap view between chat and friend request.
            if (event.type == 1 && event.isDeleteFreind) {
                if (liveDetails?.is_authorized == "1") {
                    liveDetails?.is_friend_authorized = 0
                } else {
                    liveDetails?.is_friend = 0
                }
            } else if (event.type == 6) {
                if (liveDetails?.is_authorized == "1") {
                    liveDetails?.is_friend_authorized = 1
                } else {
                    liveDetails?.is_friend = 1
                }
            }
        }
    }

    // Hands queued items to the consumer one at a time, every 2.2 seconds
    class FixedIntervalQueue<T> {
        /**
         * A concurrent queue, since add is called on the main thread and poll runs in the IO
         * coroutine.
         */
        private val queue = ConcurrentLinkedQueue<T>()
        private var consumerJob: Job? = null
        /**
         * Own scope with a SupervisorJob; release cancels it, after which the queue cannot
         * restart.
         */
        private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        /**
         * Called from the IO dispatcher; callers move UI work to the main thread themselves.
         */
        var consumer: ((T) -> Unit)? = null

        fun add(item: T) {
            queue.offer(item)
        }

        fun poll(): T? {
            return queue.poll()
        }

        fun startFixedConsumePer2s() {
            // A second call while the loop is running does nothing.
            if (consumerJob?.isActive == true) return

            consumerJob = scope.launch {
                // At most one item goes out per tick, and an empty tick still waits. For example,
                // three items added together come out at t, t + 2.2 s and t + 4.4 s.
                while (isActive) {
                    val item = poll()
                    item?.let { consumer?.invoke(it) }

                    delay(2200)
                }
            }
        }

        fun stopConsumer() {
            // Stops delivery but keeps queued items and the scope, so startFixedConsumePer2s can
            // resume it.
            consumerJob?.cancel()
            consumerJob = null
        }

        fun release() {
            stopConsumer()
            scope.cancel()
        }
    }
}
