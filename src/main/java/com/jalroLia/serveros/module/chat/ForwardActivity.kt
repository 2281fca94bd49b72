/*
 * Lets the user pick one or more recent chats and forward a set of messages to them. initData
 * fills shareList either from a single parcelable "data" extra or from comma-separated message ids
 * in "forwards" looked up in DbDao. It then builds the list adapter with a header row and loads
 * recent chats into mData, keeping a full copy in originalRes for search. A row tap in
 * single-select mode, or the multi-select button with a selection, opens a ShareDialog through
 * shareMore. Confirming that dialog converts shareList into messages and posts them, with the
 * chosen chats as targets, to "message/forward". singleSelect, selectedList and each row's
 * isSelected flag are shared state that the click handlers keep in step.
 */
package com.jalroLia.serveros.module.chat

import android.annotation.SuppressLint
import android.app.Dialog
import android.text.Editable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson2.JSONArray
import com.alibaba.fastjson2.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.RecentChatListTable
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper

import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.UrlChecker
import app.chat.util.ChatMsgUtils
import app.dialog.ShareDialog
import app.util.callback.SimpleTextWatcher
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.PrefsUtil

import java.util.Locale

import kotlinx.android.synthetic.main.activity_forward.*
import kotlinx.android.synthetic.main.header_forward_new_chat.*

import okhttp3.FormBody

import org.jetbrains.anko.startActivity

class ForwardActivity : BaseAct() {

    /**
     * Header row inflated in initData and given to the adapter; its new-chat area opens
     * ForwardNewChatActivity with the same messages.
     */
    private lateinit var headView: View

    private lateinit var adapter: BaseItemAdapter<RecentChatListTable>
    //会话列表
    private val mData: ArrayList<RecentChatListTable> by lazy { arrayListOf() }

    /**
     * 转发的消息的列表
     */
    private val shareList: ArrayList<MsgBean> by lazy { arrayListOf() }

    /**
     * 是否是单选（默认单选）
     */
    private var singleSelect = true

    /**
     * 多选时，已选定的会话列表
     */
    private val selectedList: ArrayList<RecentChatListTable> by lazy { arrayListOf() }

    /**
     * 原始的会话列表，用于搜索时的过滤
     */
    private val originalRes: ArrayList<RecentChatListTable> by lazy { arrayListOf() }
    /**
     * Result of parseForwardMsg, assigned in the dialog's confirm handler; buildMessageJson reads
     * it, so it must be set before forwardMessages runs.
     */
    private var messages: List<MsgBean> = emptyList()

    /**
     * The dialog most recently opened by shareMore, kept so the request callbacks and the
     * empty-result path can dismiss it.
     */
    private var shareDialog: Dialog? = null

    /**
     * Raw comma-separated message id string; it stays null when a single "data" message was
     * passed, and the new-chat header only passes it on when it is non-empty.
     */
    private var forwards: String? = null


    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_forward
    }


    override fun initData() {
        // BaseAct runs initData before initViews; the adapter below takes the header.
        recyclerView.layoutManager = LinearLayoutManager(this)
        headView = LayoutInflater.from(this)
            .inflate(R.layout.header_forward_new_chat, recyclerView, false)
        // A "data" extra takes priority; the "forwards" ids are only read when that extra is
        // absent.
        intent.getParcelableExtra<MsgBean>("data")?.let {
            shareList.add(it)
        } ?: kotlin.run {
            //多选 逗号分割的msgId
            forwards = intent.getStringExtra("forwards")
            // Example: "a,,b," splits to ["a","","b",""] and the filter keeps ["a","b"]; a missing
            // extra gives an empty list.
            val forwardMids =
                forwards?.split(",")?.filter { it.isNotEmpty() && it != "," } ?: emptyList()
            // With no usable ids the activity finishes and returns before the adapter is built and
            // loadChats runs.
            if (forwardMids.isEmpty()) {
                showToast("数据异常")
                finish()
                return
            }
            //从表获取消息列表
            DbDao.getInstance(applicationContext).getMsgsByMids(forwardMids)?.let { dbMsgList ->
                shareList.addAll(dbMsgList)
            }
        }


        adapter = object :
            BaseItemAdapter<RecentChatListTable>(this, R.layout.item_recent_lisg_4, mData, headView) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun convert(holder: BaseViewHolder?, item: RecentChatListTable?) {
                // The selection marker is shown only in multi-select mode; the row's click
                // listener, not the marker, changes the selection.
                holder!!.getView(R.id.ivSelector).run {
                    visibility = if (singleSelect) View.GONE else View.VISIBLE
                    isEnabled = false
                }
                // Avatars load as circles, with a friend placeholder for "friend" chats and a
                // group placeholder for every other type.
                Glide.with(this@ForwardActivity)
                    .asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(item!!.avatar))
                    .apply(
                        RequestOptions().circleCrop().placeholder(
                            if (item.type == "friend") R.drawable.placeholder_friend
                            else R.drawable.placeholder_group
                        )
                    )
                    .into(holder.getImageView(R.id.item_ivAvatar))

                holder.getTextView(R.id.item_tvName).text = item.name
                // 显示频道节点标识
                holder.getTextView(R.id.item_tvFromChannel).visibility =
                    if (item.from_channel.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.getTextView(R.id.item_tvFromChannel).text =
                    item.from_channel?.uppercase(Locale.ROOT)

                // Rows are recycled, so each bind restores the marker from the item's own flag.
                holder.getView(R.id.ivSelector).isSelected = item.isSelected

                holder.itemView.setOnClickListener {
                    item.run {

                        //单选
                        if (singleSelect) {
                            selectedList.clear()
                            if (shareList.isEmpty()) {
                                showToast("转发失败")
                                return@setOnClickListener
                            }
                            //单个会话
                            selectedList.add(item)
                            shareMore()
                        } else {
                            //多选
                            if (selectedList.contains(item)) {
                                selectedList.remove(item)
                            } else {
                                if (selectedList.size >= PrefsUtil.getInt(
                                        applicationContext,
                                        "forward_chat_count",
                                        20
                                    )
                                ) {
                                    showToast("最多选择${PrefsUtil.getInt(applicationContext, "forward_chat_count", 20)}条")
                                    return@setOnClickListener
                                }
                                selectedList.add(item)
                            }
                            // The flag is flipped only after selectedList has changed, so the two
                            // stay in step; the early return above skips it.
                            item.isSelected = !item.isSelected
                            holder.getView(R.id.ivSelector).isSelected = item.isSelected
                            // Example: with 3 chats chosen the button reads the curChatSelect
                            // string followed by "(3)"; removing the last one reverts the label.
                            if (selectedList.isNotEmpty()) {
                                tvForwardMultiple.text =
                                    getString(R.string.curChatSelect) + "(" + selectedList.size + ")"
                            } else {
                                tvForwardMultiple.text = "单选"
                            }
                        }
                    }

                }
            }

        }
        recyclerView.adapter = adapter
        loadChats()
    }

    /**
     * Reads recent chats from the database and drops the entry whose id equals App.uid. Unpinned
     * chats (is_top == 0) keep their database order, and pinned ones are inserted ahead of them.
     * All selection flags are cleared, and the result is copied to originalRes.
     */
    private fun loadChats() {
        multipleLayout.showProgress()
        //会话列表
        DbDao.getInstance(applicationContext).getRecentChats(null)?.let { list ->
            mData.addAll(list.filter { it.id != App.uid }.filter { it.is_top == 0 })
            // The comparator puts newer topTime first: for 300 and 100 it returns 100 - 300 =
            // -200, so the chat pinned at 300 comes first.
            mData.addAll(0, list.filter { it.id != App.uid }.filter { it.is_top != 0 }
                .sortedWith { o1, o2 -> (o2.topTime - o1.topTime).toInt() })
            mData.forEach { it.isSelected = false }
            originalRes.addAll(mData)
        }
        multipleLayout.showContent()
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun initListeners() {

        ivClose.setOnClickListener {
            finish()
        }

        // The header is not in the activity's views until the list lays it out.
        headView.layoutNewChat.setOnClickListener {
            // Opening a new chat resets to single-select and clears every selection. It passes the
            // message list under "data" or the id string under "forwards", matching how this
            // activity was started.
            singleSelect = true
            tvForwardMultiple.text = getString(R.string.chatRecords)
            mData.forEach { it.isSelected = false }
            selectedList.clear()
            adapter.notifyDataSetChanged()
            startActivity<ForwardNewChatActivity>(
                if (forwards.isNullOrEmpty()) "data" to shareList else "forwards" to forwards
            )
        }

        // Three cases: in multi-select with nothing chosen it returns to single-select; with a
        // selection it opens the share dialog; in single-select it switches to multi-select. The
        // final notify rebinds rows so markers show or hide.
        tvForwardMultiple.setOnClickListener {
            if (!singleSelect) {
                if (selectedList.isEmpty()) {
                    mData.forEach { it.isSelected = false }
                    singleSelect = true
                    tvForwardMultiple.text = getString(R.string.chatRecords)
                } else {
                    shareMore()

                }
            } else {
                selectedList.clear()
                tvForwardMultiple.text = "单选"
                singleSelect = !singleSelect
            }
            adapter.notifyDataSetChanged()
        }
        // Searches only on the keyboard's search action with input CommonUtils accepts; returning
        // true consumes the action.
        etContent.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !CommonUtils.isInputInvalid(etContent, 0)) {
                searchChats(etContent.text.toString().trim())
                return@setOnEditorActionListener true
            }
            false
        }
        etContent.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    ivClear.visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    // Emptying the field restores the full list from originalRes and hides the
                    // empty-result text; any exception here is swallowed.
                    if (s.isEmpty()) {
                        mData.clear()
                        mData.addAll(originalRes)
                        tvEmpty.visibility = View.GONE
                        adapter.notifyDataSetChanged()
                    }
                } catch (_: Exception) {
                }
            }
        })
        ivClear.setOnClickListener {
            // setText("") also fires the text watcher, which restores the list in the same way.
            etContent.setText("")
            mData.clear()
            mData.addAll(originalRes)
            tvEmpty.visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 生成 to 参数的 JSON：[{"id":...,"type":"friend"}]
     */
    private fun buildToIdsJson(): String {
        // One {id, type} object per selected chat, in selection order.
        val toArray = JSONArray()
        selectedList.forEach {
            val obj = JSONObject()
            obj["id"] = it.id
            obj["type"] = it.type
            toArray.add(obj)
        }
        return toArray.toJSONString()
    }

    private fun buildMessageJson(): String {
        val msgArray = JSONArray()
        messages.forEach {
            val msg = JSONObject()
            // Media types send content when it is a network URL and localAudioPath otherwise;
            // every other type sends content unchanged. A null remark is sent as "".
            when (it.content_type) {
                "video", "voice",
                "img", "file"
                    -> msg["content"] =
                        if (UrlChecker.isNetworkUrl(it.content)) it.content else it.localAudioPath
                else -> msg["content"] = it.content
            }

            msg["content_type"] = it.content_type
            msg["remark"] = it.remark ?: ""
            msgArray.add(msg)
        }
        return msgArray.toJSONString()
    }

    fun forwardMessages(pos: Int = 0) {
        // The form carries the message JSON, the target JSON, and empty uniqueId and verify
        // fields. Either outcome dismisses the dialog. Code 200 finishes the activity; any other
        // code shows the server's msg and stays on this screen.
        OkClientHelper.post(
            this,
            "message/forward",
            FormBody.Builder().run {
                add("message", buildMessageJson())
                add("uniqueId", "")
                add("verify", "")
                add("to", buildToIdsJson())
            }.build(),
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onError(response: Any?) {
                    shareDialog?.dismiss()
                }

                override fun onSuccess(response: Any?) {
                    shareDialog?.dismiss()
                    with((response as BaseResData)) {
                        if (this.code == 200) {
                            finish()
                            return@with
                        }
                        showToast(msg)
                    }
                }
            }
        )
    }

    /**
     * 搜索会话
     *
     * @param key String
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun searchChats(key: String) {
        // Filters originalRes rather than mData, so each search starts from the full list.
        // Matching is case-insensitive on name or nickname, and an exception counts as no match.
        val searchedList = originalRes.filter {
            try {
                it.name.contains(key, true) || it.nickname?.contains(key, true) == true
            } catch (e: Exception) {
                false
            }
        }
        with(mData) {
            clear()
            addAll(searchedList)
        }
        adapter.notifyDataSetChanged()
        // With no match, the key is formatted into the template and parsed as HTML, using
        // FROM_HTML_MODE_LEGACY on Nougat and later.
        if (mData.isEmpty()) {
            tvEmpty.visibility = View.VISIBLE
            // 从 strings.xml 获取模板（兼容占位符）
            val template = String.format(resources.getString(R.string.chat_search_empty_user_regex), key)
            tvEmpty.text = if (isNougatOrLater()) Html.fromHtml(template, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(template)
        } else {
            tvEmpty.visibility = View.GONE
        }

    }

    private fun shareMore() {
        // The dialog shows every selected avatar, the first selected chat's name and the message
        // count, and passes a single message bean only when exactly one is shared. Reading
        // selectedList[0] needs at least one chosen chat; both callers ensure this.
        val shareDialog = ShareDialog(this)
            .build(
                singleMsgBean = if (shareList.size == 1) shareList[0] else null,
                contacts = selectedList.map { it.avatar }.toTypedArray(),
                contactName = selectedList[0].let { chatTable ->
                    chatTable.name
                },
                shareCount = shareList.size,
                defaultAvatars = selectedList.map {
                    if (it.type == "friend") R.drawable.placeholder_friend
                    else R.drawable.placeholder_group
                }
            ).setOnConfirmListener {
                // On confirm, shareList is converted by parseForwardMsg. An empty result dismisses
                // the dialog with a toast; otherwise the list is stored in messages for
                // buildMessageJson, then sent.
                parseForwardMsg(shareList) { messages ->
                    this@ForwardActivity.messages = messages
                    if (messages.isEmpty()) {
                        this.shareDialog?.dismiss()
                        showToast("没有可转发的消息")
                        return@parseForwardMsg
                    }
                    forwardMessages(0)
                }
            }
        // Stored in the field so the network callbacks can dismiss it.
        this.shareDialog = shareDialog
        shareDialog?.show()

    }

}
