/*
 * Builds a contact picker for creating a group chat: a friend list with letter headers, a side
 * letter bar and keyword search, a horizontal strip of picked members, and a confirm button that
 * posts the picked uids. The friend list is fetched once into both mData, the rows on screen, and
 * originalRes, the full copy that search filters from and restores. Each pick or removal keeps
 * topData, each bean's isSelected flag and the confirm button's label in step. initListeners must
 * run before initEvent, because initEvent uses the lateinit adapters that initListeners creates.
 * The stored group_member_limit from the config request caps how many members can be picked.
 */
package com.jalroLia.serveros.module.chat.group

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson2.JSONArray
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.ConfigData
import com.jalroLia.serveros.entity.CreateGroupData
import com.jalroLia.serveros.entity.FriendArraysData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.chat.TeamChatActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.SideBar
import com.jalroLia.serveros.widget.StatusTextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import org.lorletix.cytrituu.R
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.base.event.ChatTargetEvent as ConversationEvent
import app.chat.util.rewriteCdnUrl
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.core.base.view.LetterItemDecoration
import app.base.callback.OnTouchingLetterChangedListener
import app.util.callback.SimpleTextWatcher
import app.util.CommonUtils
import app.util.PrefsUtil
import app.util.TimeFormatUtils
import app.util.TopSmoothScroller

/**
 * 创建群聊界面
 * 提供联系人搜索和选择功能，支持多选创建群聊
 */
class CreateGroupChatActivity : BaseAct() {

    // 主列表数据源
    private val mData: ArrayList<ExtUserBean> by lazy { arrayListOf() }
    // 顶部已选列表数据源
    private val topData: ArrayList<ExtUserBean> by lazy { arrayListOf() }
    // 原始数据缓存
    private val originalRes: ArrayList<ExtUserBean> by lazy { arrayListOf() }
    // 联系人列表适配器
    private lateinit var adapter: BaseItemAdapter<ExtUserBean>
    // 已选联系人适配器
    private lateinit var topAdapter: BaseItemAdapter<ExtUserBean>
    // 防止重复点击
    private var creating = false

    override fun getLayoutId(): Int = R.layout.activity_create_group_chat

    /**
     * Only sets layout managers and links the side bar to its letter view; adapters are attached
     * later in initListeners.
     */
    override fun initViews() {
        setStatusBarDarkMode(true)
        // 初始化联系人列表
        findViewById<RecyclerView>(R.id.rvContacts).layoutManager = LinearLayoutManager(this)
        // 初始化已选联系人列表(水平滚动)
        findViewById<RecyclerView>(R.id.rvSelected).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // 关联侧边栏和字母显示
        findViewById<SideBar>(R.id.sideBar).setTextView(findViewById<TextView>(R.id.tvLetter))
    }

    override fun initListeners() {
        // 配置已选联系人适配器
        topAdapter = object : BaseItemAdapter<ExtUserBean>(this, R.layout.item_group_selected_member, topData) {
            // Picked-member chips show only a circular avatar, with the default avatar used both
            // while loading and on failure.
            override fun convert(holder: BaseViewHolder?, data: ExtUserBean?) {
                // 加载头像
                Glide.with(this@CreateGroupChatActivity)
                    .load(data!!.avatar.rewriteCdnUrl())
                    .apply(RequestOptions().circleCrop().placeholder(R.mipmap.ic_default_avatar).error(R.mipmap.ic_default_avatar))
                    .into(holder!!.getImageView(R.id.ivAvatar))
            }
        }
        findViewById<RecyclerView>(R.id.rvSelected).adapter = topAdapter

        // 配置联系人列表适配器
        adapter = object : BaseItemAdapter<ExtUserBean>(this, R.layout.item_group_contact, mData) {
            // Each contact row is bound from its ExtUserBean; the row's click handler closes over
            // that bean and holder, so it is set again on every rebind.
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, data: ExtUserBean?) {
                // 选择框仅作状态显示，点击由整行处理
                holder!!.getView(R.id.ivCheck).visibility = View.VISIBLE
                holder.getView(R.id.ivCheck).isEnabled = false
                // 加载头像
                Glide.with(this@CreateGroupChatActivity)
                    .asBitmap()
                    .load(data!!.avatar.rewriteCdnUrl())
                    .apply(RequestOptions().circleCrop().placeholder(R.mipmap.ic_default_avatar).error(R.mipmap.ic_default_avatar))
                    .into(holder.getImageView(R.id.ivAvatar))
                // 设置显示名称
                holder.getTextView(R.id.tvName).text =
                    if (TextUtils.isEmpty(data.remark)) data.nickname else data.remark

                // 设置来源频道
                holder.getTextView(R.id.tvChannel).visibility =
                    if (data.from_channel.isNullOrEmpty()) View.GONE else View.VISIBLE
                // The channel text is uppercased; a null from_channel leaves null text, but the
                // view is already GONE in that case.
                holder.getTextView(R.id.tvChannel).text = data.from_channel?.uppercase()

                // 选中状态
                holder.getView(R.id.ivCheck).isSelected = data.isSelected

                holder.getView(R.id.viewState).apply {
                    // The state dot is selected for any state other than the exact string
                    // "online", so an unknown or null state is drawn as offline.
                    isSelected = data.state != "online"
                    visibility = View.VISIBLE
                }

                // 在线状态
                holder.getTextView(R.id.tvState).apply {
                    visibility = View.VISIBLE
                    // For offline users the elapsed time is passed in seconds: a current time of
                    // 5000 s and a logout_timestamp of 4400 passes 600.
                    text = if (data.state == "online")
                        "在线"
                    else
                        TimeFormatUtils.formatOnlineStatus(
                            System.currentTimeMillis() / 1000 - data.logout_timestamp)
                }

                // 处理选中/取消选中
                holder.itemView.setOnClickListener {
                    // Whether the bean is already in topData decides the direction of the toggle,
                    // so the same row tap both picks and unpicks.
                    if (topData.contains(data)) {
                        // 已选中则取消
                        holder.getView(R.id.ivCheck).isSelected = false
                        topData.remove(data)
                        data.isSelected = false
                        // The chip strip is fully refreshed after a removal, and it is hidden once
                        // nothing is picked.
                        topAdapter.notifyDataSetChanged()
                        if (topData.isEmpty()) {
                            findViewById<RecyclerView>(R.id.rvSelected).visibility = View.GONE
                        }
                    } else {
                        // 达到上限
                        if (topData.size >= PrefsUtil.getInt(
                                applicationContext, "group_member_limit", 999
                            ) - 1) {
                            showToast("群聊人数已达上限,无法添加新成员")
                            return@setOnClickListener
                        }
                        // The holder's check icon is set directly because the row is not rebound
                        // after a pick.
                        topData.add(data)
                        data.isSelected = true
                        holder.getView(R.id.ivCheck).isSelected = true
                        // 更新已选列表
                        topAdapter.notifyItemInserted(topData.size - 1)
                        // The strip scrolls to the new last chip, and it is made visible in case
                        // this is the first pick.
                        findViewById<RecyclerView>(R.id.rvSelected).scrollToPosition(topData.size - 1)
                        if (findViewById<RecyclerView>(R.id.rvSelected).visibility != View.VISIBLE) {
                            findViewById<RecyclerView>(R.id.rvSelected).visibility = View.VISIBLE
                        }
                    }
                    // 更新确认按钮状态
                    findViewById<StatusTextView>(R.id.tvConfirm).apply {
                        // The button is selected only while something is picked, and its label
                        // gains a count, such as the confirm text followed by (3) for three
                        // members.
                        isSelected = topData.size > 0
                        text = getString(R.string.confirm) +
                                if (topData.size > 0) "(${topData.size})" else ""
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvContacts).adapter = adapter

        // 添加分组标题装饰
        val decoration = object : LetterItemDecoration(this) {
            // Headers read letters from mData, the filtered list, so the grouping follows whatever
            // the search currently shows.
            override fun getLetter(pos: Int): String {
                return mData[pos].letter
            }
        }.apply {
            // The header text is 12 dp converted to pixels.
            setTextSize(CommonUtils.dpToPx(this@CreateGroupChatActivity, 12f).toInt())
            setHeaderColor(ContextCompat.getColor(this@CreateGroupChatActivity, R.color.letter_header_bg))
        }
        findViewById<RecyclerView>(R.id.rvContacts).addItemDecoration(decoration)

        // 加载数据
        loadData(1) // 联系人
        // The friend list and config requests are sent one after the other, and their responses
        // may arrive in either order; until config succeeds, the limit check uses any earlier
        // stored value or 999.
        loadData(2) // 配置
    }

    /**
     * Uses topAdapter and adapter, so it depends on initListeners having run first.
     */
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun initEvent() {
        // 返回按钮点击
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        // 已选列表项删除
        topAdapter.setOnItemClickListener { _, position ->
            val data = topData[position]
            // The flag is cleared before the matching contact row is refreshed, so that row
            // redraws with its check off; the row is found by its index in the current mData.
            data.isSelected = false
            adapter.notifyItemChanged(mData.indexOf(topData[position]))
            topData.removeAt(position)
            // The removal animation is notified, then the whole strip is rebound so later chip
            // positions match topData again.
            topAdapter.notifyItemRemoved(position)
            topAdapter.notifyDataSetChanged()
            findViewById<StatusTextView>(R.id.tvConfirm).apply {
                isSelected = topData.size > 0
                text = getString(R.string.confirm) +
                        if (topData.size > 0) "(${topData.size})" else ""
            }
            // Hides the strip when the last chip is removed, mirroring the row-tap path.
            if (topData.isEmpty()) {
                findViewById<RecyclerView>(R.id.rvSelected).visibility = View.GONE
            }
        }

        // 确认创建群聊
        findViewById<StatusTextView>(R.id.tvConfirm).setOnClickListener {
            // creating blocks repeat taps while a create request is in flight; it is reset only in
            // the error and non-200 paths of loadData(0).
            if (creating) return@setOnClickListener
            creating = true
            findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
            loadData(0)
        }

        // 网络错误重试
        findViewById<MultipleLayout>(R.id.multipleLayout).findViewById<View>(R.id.tvRetry).setOnClickListener {
            // Retry fetches only the friend list, not the config.
            loadData(1)
        }

        // 搜索功能
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Search runs only on the IME search action, and only when
                // CommonUtils.isInputInvalid does not flag the field; otherwise returning false
                // lets default editor handling continue.
                if (!CommonUtils.isInputInvalid(findViewById<EditText>(R.id.etContent), 0)) {
                    filterUsers(findViewById<EditText>(R.id.etContent).text.toString().trim())
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        // 搜索框文本变化监听
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    // Any exception here, including a null Editable, is swallowed, so the clear
                    // icon and the list may simply stay as they were.
                    findViewById<ImageView>(R.id.ivClear).visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    // Emptying the field by any means restores the full list from originalRes and
                    // hides the no-result text.
                    if (s.isEmpty()) {
                        mData.clear()
                        mData.addAll(originalRes)
                        adapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    // 忽略异常
                }
            }
        })

        // 清除搜索按钮
        findViewById<ImageView>(R.id.ivClear).setOnClickListener {
            // setText fires the text watcher above, which restores the list as well; after the
            // lines below, mData equals originalRes either way.
            findViewById<EditText>(R.id.etContent).setText("")
            mData.clear()
            mData.addAll(originalRes)
            findViewById<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
            adapter.notifyDataSetChanged()
        }

        // 侧边栏字母点击
        findViewById<SideBar>(R.id.sideBar).setOnTouchingLetterChangedListener(object : OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String?) {
                try {
                    if (mData.isNotEmpty()) {
                        // The first contact whose letter equals the touched one is the target, and
                        // scrollToPosition jumps there without animation; a letter with no
                        // contacts does nothing.
                        val bean = mData.find { it.letter == s }
                        if (bean != null) {
                            val position = mData.indexOf(bean)
                            findViewById<RecyclerView>(R.id.rvContacts).layoutManager?.scrollToPosition(position)
                        }
                    }
                } catch (e: Exception) {
                    // 忽略异常
                }
            }

            override fun onTouchingLetterReleased(s: String?) {
                // The coroutine runs in lifecycleScope, so a pending delayed scroll is cancelled
                // if the activity is destroyed.
                lifecycleScope.launch(Dispatchers.IO) {
                    // While dragging, onLetterChanged jumps instantly. On release, after 100 ms
                    // and back on the main thread, a smooth scroll targets the first matching item.
                    delay(100)
                    launch(Dispatchers.Main) {
                        try {
                            if (mData.isNotEmpty()) {
                                val bean = mData.find { it.letter == s }
                                if (bean != null) {
                                    val position = mData.indexOf(bean)
                                    // The scroller gets its target position before it is handed to
                                    // the layout manager.
                                    val linearSmoothScroller = TopSmoothScroller(this@CreateGroupChatActivity)
                                    linearSmoothScroller.targetPosition = position
                                    findViewById<RecyclerView>(R.id.rvContacts).layoutManager?.startSmoothScroll(
                                        linearSmoothScroller
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            // 忽略异常
                        }
                    }
                }
            }
        })
    }

    /**
     * 过滤用户
     */
    @SuppressLint("NotifyDataSetChanged")
    fun filterUsers(keyword: String) {
        // Matching ignores case and checks nickname, then remark; a null field counts as no match,
        // so keyword "an" matches nickname "Anna" but no contact whose nickname and remark are
        // both null.
        val filtered = originalRes.filter {
            try {
                it.nickname?.contains(keyword, true) == true ||
                        it.remark?.contains(keyword, true) == true
            } catch (e: Exception) {
                false
            }
        }

        // The filtered result replaces mData but never touches originalRes, so clearing the search
        // can restore every contact.
        mData.clear()
        mData.addAll(filtered)
        adapter.notifyDataSetChanged()

        if (mData.isEmpty()) {
            findViewById<TextView>(R.id.tvSearchEmpty).apply {
                visibility = View.VISIBLE
                // The keyword is inserted into the no-result string and then parsed as HTML; the
                // two-argument fromHtml exists from API 24 (Nougat), so older releases use the
                // one-argument form.
                text = if (isNougatOrLater()) {
                    Html.fromHtml(
                        String.format(resources.getString(R.string.string_search_empty_user), keyword),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user), keyword))
                }
            }
        } else {
            findViewById<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
        }
    }

    /**
     * 加载数据
     * @param type 0=创建群聊 1=获取联系人 2=获取配置
     */
    fun loadData(type: Int) {
        // type 0 posts the new group, 1 fetches friends and 2 fetches config; any other value does
        // nothing.
        when (type) {
            0 -> { // 创建群聊
                findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
                // The members form field carries a JSON array of the picked uids in the order they
                // were picked.
                OkClientHelper.post(
                    this, "create_group",
                    FormBody.Builder()
                        .add("members", getSelectedUidsJson())
                        .build(),
                    CreateGroupData::class.java,
                    object : ObjectCallback {
                        // On failure the content view comes back and creating is cleared, so the
                        // confirm button works again.
                        override fun onError(data: Any?) {
                            showToast(ResponseMessages.errorMessage(data))
                            findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                            creating = false
                        }

                        // In this callback pair, the parsed response arrives in onSuccess, and a
                        // code of 200 is what counts as success. On success the activity finishes
                        // without clearing creating. Only a non-200 response resets it so the user
                        // can try again.
                        override fun onSuccess(data: Any?) {
                            val res = data as CreateGroupData
                            if (res.code == 200) {
                                showToast("群聊已创建")
                                // An event with the id "group-" plus the new gid is posted before
                                // TeamChatActivity opens with the gid and group name, and then
                                // this screen finishes.
                                EventBus.getDefault().post(ConversationEvent("group-${res.data.gid}"))
                                this@CreateGroupChatActivity.startActivity<TeamChatActivity>(
                                    "gid" to res.data.gid,
                                    "name" to res.data.groupname
                                )
                                finish()
                            } else {
                                creating = false
                                showToast(res.msg)
                            }
                            // The content view is restored on both branches, including after
                            // finish() has been called.
                            findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                        }
                    }
                )
            }

            1 -> { // 获取联系人
                OkClientHelper.get(
                    this, "get_friend_list",
                    FriendArraysData::class.java,
                    object : ObjectCallback {
                        override fun onError(data: Any?) {
                            // Errors switch to the offline view only when no network is available;
                            // any other failure leaves the current view in place.
                            if (!CommonUtils.isNetworkAvailable(this@CreateGroupChatActivity)) {
                                findViewById<MultipleLayout>(R.id.multipleLayout).showOffline()
                            }
                        }

                        override fun onSuccess(data: Any?) {
                            // The same list is appended to both mData and originalRes, so search
                            // has a full copy to filter from and restore.
                            val res = (data as FriendArraysData).data
                            if (res != null) {
                                mData.addAll(res.list)
                                originalRes.addAll(res.list)
                                adapter.notifyDataSetChanged()
                            }
                            // The empty view covers both a null data payload and an empty list.
                            if (mData.isEmpty()) {
                                findViewById<MultipleLayout>(R.id.multipleLayout).showEmpty()
                            } else {
                                findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                            }
                        }
                    }
                )
            }

            2 -> { // 获取配置
                OkClientHelper.get(this, "config", ConfigData::class.java, object : ObjectCallback {
                    // A failed config request is ignored, and the limit stays at any stored value
                    // or the 999 fallback.
                    override fun onError(data: Any?) {}

                    override fun onSuccess(data: Any?) {
                        val res = data as ConfigData
                        if (res.code == 200) {
                            // The stored limit is read on each later pick, so it applies only to
                            // taps after this response has been saved.
                            PrefsUtil.putInt(
                                applicationContext, "group_member_limit",
                                res.data.group_member_limit
                            )
                        }
                    }
                })
            }
        }
    }

    /**
     * 获取选中的用户ID列表JSON
     */
    fun getSelectedUidsJson(): String {
        // Uids are serialized with fastjson2 in topData order, and an empty selection gives an
        // empty array.
        return JSONArray().apply {
            topData.forEach { add(it.uid) }
        }.toJSONString()
    }
}
