/*
 * Lets the user pick one or more groups and forward a set of chat messages to them. The group list
 * is fetched from the server, or read from the local database if the request fails. It is stored
 * in originalRes as the search baseline and in mData, which the adapter displays. Picked groups
 * collect in selectedList: in single-select mode a row tap opens the share dialog at once, while
 * in multi-select mode taps toggle rows and the action button confirms. On confirm, the messages
 * are turned into a JSON form post to message/forward, and a 200 reply closes this screen along
 * with two other forward screens.
 */
package com.jalroLia.serveros.module.chat

import android.annotation.SuppressLint
import android.app.Dialog
import android.text.Editable
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson2.JSONArray
import com.alibaba.fastjson2.JSONObject
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.GroupDetailsBean
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.group.GroupListData
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper

import org.lorletix.cytrituu.R
import app.dialog.ShareDialog
import app.chat.util.ChatMsgUtils
import app.base.callback.ObjectCallback
import app.base.callback.UrlChecker
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.AppForegroundTracker
import app.util.CommonUtils
import app.util.PrefsUtil
import app.util.callback.SimpleTextWatcher

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import okhttp3.FormBody

import java.util.Locale

class ForwardGroupActivity : BaseAct() {
    /**
     * Full, unfiltered group list; search results and search clearing are always rebuilt from this
     * list, never from mData.
     */
    private val originalRes: ArrayList<GroupDetailsBean> by lazy {
        ArrayList<GroupDetailsBean>()
    }
    /**
     * Backing list handed to the adapter constructor, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val mData: ArrayList<GroupDetailsBean> by lazy {
        ArrayList<GroupDetailsBean>()
    }
    /**
     * Groups chosen as forward targets; buildToGroupsJson and showShareDialog read it, and each
     * single-mode tap resets it to one group.
     */
    private val selectedList: ArrayList<GroupDetailsBean> by lazy {
        ArrayList<GroupDetailsBean>()
    }
    /**
     * True hides the row check marks and makes a tap forward at once; the tv_action button flips
     * it.
     */
    var singleSelectMode: Boolean = true
    lateinit var adapter: BaseItemAdapter<GroupDetailsBean>
    /**
     * Filled from the parseForwardMsg callback just before the forward request, and read by
     * buildMessagesJson.
     */
    var messages: List<MsgBean> = emptyList()
    /**
     * Messages to forward, resolved in initListeners either from the intent or from the database
     * by id.
     */
    private var forwardMessages: List<MsgBean>? = null
    private var forwardsExtra: String? = null
    /**
     * Holds the share dialog so both request callbacks and the empty-message path can dismiss it.
     */
    private var progressDialog: Dialog? = null


    /**
     * Each selected group becomes {"id": gid, "type": "group"}, so two selected groups give a
     * two-element array.
     */
    fun buildToGroupsJson(): String {
        val toArray = JSONArray()
        for (g in selectedList) {
            val item = JSONObject()
            item["id"] = g.gid
            item["type"] = "group"
            toArray.add(item)
        }
        return toArray.toJSONString()
    }

    /**
     * For video, voice, img and file messages, content is sent when it is a network URL and
     * localAudioPath is sent otherwise; all other types send content unchanged, and a null remark
     * is sent as "".
     */
    fun buildMessagesJson(): String {
        val msgArray = JSONArray()
        for (msg in messages) {
            val msgJson = JSONObject()
            if (msg.content_type == "video") {
                msgJson["content"] =
                    if (UrlChecker.isNetworkUrl(msg.content)) msg.content else msg.localAudioPath
            } else if (msg.content_type == "voice") {
                msgJson["content"] =
                    if (UrlChecker.isNetworkUrl(msg.content)) msg.content else msg.localAudioPath
            } else if (msg.content_type == "img") {
                msgJson["content"] =
                    if (UrlChecker.isNetworkUrl(msg.content)) msg.content else msg.localAudioPath
            } else if (msg.content_type == "file") {
                msgJson["content"] =
                    if (UrlChecker.isNetworkUrl(msg.content)) msg.content else msg.localAudioPath
            } else {
                msgJson["content"] = msg.content
            }
            msgJson["content_type"] = msg.content_type
            msgJson["remark"] = msg.remark ?: ""
            msgArray.add(msgJson)
        }
        return msgArray.toJSONString()
    }

    // 0：加载群列表 1：转发消息
    private fun loadGroupsOrForward(type: Int) {
        // Type 0 appends to both lists without clearing them first, so each call adds its results
        // to what is already loaded.
        when (type) {
            0 -> {
                OkClientHelper.get(
                    this,
                    "lists_group",
                    GroupListData::class.java,
                    object : ObjectCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onError(result: Any?) {
                            try {
                                // On a failed request the list falls back to locally stored group
                                // details; a database exception is swallowed and the list stays as
                                // it was.
                                DbDao.getInstance(applicationContext).getGroupDetails()?.let {
                                    mData.addAll(it)
                                    // Copies the freshly loaded mData into originalRes so later
                                    // searches and clears have the full set.
                                    originalRes.addAll(mData)
                                    adapter.notifyDataSetChanged()

                                }
                            } catch (e: Exception) {
                                // 忽略数据库异常
                            }
                        }

                        @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                        override fun onSuccess(errorResult: Any?) {
                            (errorResult as GroupListData).data?.let {
                                mData.addAll(it)
                                originalRes.addAll(mData)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    })
            }

            1 -> {
                OkClientHelper.post(
                    this,
                    "message/forward",
                    FormBody.Builder()
                        .add("message", buildMessagesJson())
                        .add("uniqueId", "")
                        .add("verify", "")
                        .add("to", buildToGroupsJson())
                        .build(),
                    BaseResData::class.java, object : ObjectCallback {
                        override fun onError(result: Any?) {
                            // The dialog is closed with no message, so the user can pick again.
                            progressDialog?.dismiss()
                        }

                        override fun onSuccess(errorResult: Any?) {
                            progressDialog?.dismiss()
                            (errorResult as BaseResData).let {
                                // Only code 200 counts as success; the two named forward screens
                                // and this one are closed so the user drops back past the whole
                                // forward flow, and any other code shows the server's msg.
                                if (it.code == 200) {
                                    AppForegroundTracker.getInstance()
                                        .finishActivityByName("ForwardActivity")
                                    AppForegroundTracker.getInstance()
                                        .finishActivityByName("ForwardNewChatActivity")
                                    finish()
                                } else {
                                    showToast(it.msg)
                                }
                            }
                        }
                    })
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun filterGroups(keyword: String) {
        // Case-insensitive substring match against originalRes, so an empty keyword keeps every
        // group. Any exception raised while matching a group just excludes that group.
        val filteredList = originalRes.filter {
            try {
                it.groupname.contains(keyword, ignoreCase = true)
            } catch (e: Exception) {
                false
            }
        }
        mData.clear()
        mData.addAll(filteredList)
        adapter.notifyDataSetChanged()
        // With no match, tvNoChatList shows the search_empty_user_regex string with the keyword
        // formatted in, parsed as HTML. The FROM_HTML_MODE_LEGACY overload needs API 24, so older
        // devices use the single-argument form.
        if (mData.isEmpty()) {
            findViewById<TextView>(R.id.tvNoChatList).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNoChatList).text = if (isNougatOrLater())
                Html.fromHtml(
                    resources.getString(R.string.search_empty_user_regex)
                        .format(keyword),
                    Html.FROM_HTML_MODE_LEGACY

                ) else Html.fromHtml(
                resources.getString(R.string.search_empty_user_regex).format(keyword)

            )
        } else {
            findViewById<TextView>(R.id.tvNoChatList).visibility = View.GONE

        }
    }

    private fun showShareDialog() {
        val dialog = ShareDialog(this)
        // Callers check that forwardMessages is not empty before calling, which the !! relies on;
        // the dialog gets the message itself only when exactly one is being forwarded, and null
        // otherwise.
        val singleMessage = if (forwardMessages!!.size == 1) forwardMessages!![0] else null
        progressDialog = dialog.build(
            singleMessage,
            selectedList.map { it.avatar }.toTypedArray(),
            selectedList[0].groupname,
            forwardMessages!!.size,
            mode = "group"
        ).setOnConfirmListener {
            // The confirm step converts the raw messages first; if nothing forwardable remains,
            // the dialog closes with a toast and no request is sent.
            parseForwardMsg(forwardMessages!!) {
                messages = it
                if (messages.isEmpty()) {
                    progressDialog?.dismiss()
                    showToast("没有可转发的消息")
                    return@parseForwardMsg
                }
                loadGroupsOrForward(1)
            }
        }
        progressDialog?.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_forward_group
    }

    override fun initListeners() {
        // "forwards" carries comma-separated message ids; when it is absent or empty, the messages
        // come as a serialized list under "data".
        forwardsExtra = intent.getStringExtra("forwards")
        forwardMessages = if (forwardsExtra.isNullOrEmpty()) {
            intent.getSerializableExtra("data") as ArrayList<MsgBean>
        } else {
            // Empty pieces are dropped, so "a,,b" gives the ids ["a", "b"].
            val forwardIds = forwardsExtra!!.split(",").filter { it.isNotEmpty() && it != "," }
            DbDao.getInstance(applicationContext).getMsgsByMids(forwardIds)
        }
        adapter = object :
            BaseItemAdapter<GroupDetailsBean>(this, R.layout.item_forward_group, mData) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun convert(holder: BaseViewHolder?, group: GroupDetailsBean?) {
                // The check view is disabled so the row's click listener is the only thing that
                // toggles selection.
                holder!!.getView(R.id.check).visibility =
                    if (singleSelectMode) View.GONE else View.VISIBLE
                holder.getView(R.id.check).isEnabled = false
                Glide.with(this@ForwardGroupActivity).asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(group!!.avatar))
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.corner_place)
                            .error(R.drawable.corner_place)
                    )
                    .into(holder.getImageView(R.id.civ_avatar))

                holder.getTextView(R.id.tv_name).text =
                    "${group.groupname} (${group.total})"
                holder.getTextView(R.id.tvChannel).visibility =
                    if (group.from_channel.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.getTextView(R.id.tvChannel).text = group.from_channel?.uppercase(Locale.ROOT)
                // Selection is kept on the bean itself, so a recycled row shows the right state
                // when it is bound again.
                holder.getView(R.id.check).isSelected = group.isSelected
                holder.itemView.setOnClickListener {
                    // A tap replaces the selection with this group; if there is nothing to
                    // forward, it toasts and leaves the selection empty.
                    if (singleSelectMode) {
                        selectedList.clear()
                        if (forwardMessages.isNullOrEmpty()) {
                            showToast("转发失败")
                            return@setOnClickListener
                        }
                        selectedList.add(group)
                        showShareDialog()
                    } else {
                        if (selectedList.contains(group)) {
                            selectedList.remove(group)
                        } else {
                            // The cap comes from the "forward_chat_count" preference and defaults
                            // to 20. With the default and 20 groups chosen, a 21st tap toasts and
                            // adds nothing, but removing a group is always allowed.
                            if (selectedList.size >= PrefsUtil.getInt(
                                    applicationContext,
                                    "forward_chat_count",
                                    20
                                )
                            ) {
                                showToast("最多选择" + PrefsUtil.getInt(
                                    applicationContext,
                                    "forward_chat_count",
                                    20
                                ) + "条")
                                return@setOnClickListener
                            }
                            selectedList.add(group)
                        }
                        // The bean flag and check view flip only after selectedList is updated,
                        // keeping all three in step.
                        group.isSelected = !group.isSelected
                        holder.getView(R.id.check).isSelected =
                            group.isSelected
                        // Shows the running count, for example the confirm label followed by (3)
                        // after three picks.
                        if (selectedList.isNotEmpty()) {
                            findViewById<TextView>(R.id.tv_action).text =
                                "${getString(R.string.confirm) + "(" + selectedList.size})"

                        } else {
                            findViewById<TextView>(R.id.tv_action).text = "单选"
                        }
                    }

                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_groups).adapter = adapter
        // 初始数据加载
        loadGroupsOrForward(0)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // In single mode this button switches to multi-select. In multi mode it falls back to
            // single mode and clears the flags when nothing is picked, or otherwise opens the
            // share dialog.
            if (singleSelectMode) { //单选
                selectedList.clear()
                findViewById<TextView>(R.id.tv_action).text = "单选"
                singleSelectMode = !singleSelectMode
                adapter.notifyDataSetChanged()
            } else {
                if (selectedList.isEmpty()) {
                    mData.forEach {
                        it.isSelected  = false
                    }
                    singleSelectMode = true
                    findViewById<TextView>(R.id.tv_action).text = getString(R.string.multi_select)
                } else {
                    if (forwardMessages.isNullOrEmpty()) {
                        showToast("分享失败")
                        return@setOnClickListener
                    }
                    showShareDialog()
                }
                adapter.notifyDataSetChanged()
            }

        }
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !CommonUtils.helper.isInputInvalid(
                    findViewById<EditText>(R.id.etContent),
                    0
                )
            ) {
                filterGroups(findViewById<EditText>(R.id.etContent).text.toString().trim())
                true
            } else false
        }
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(R.id.iv_clear).visibility =
                        if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    // Emptying the field restores the full list without needing a search; any
                    // exception in the watcher is ignored.
                    if (s.isEmpty()) {
                        mData.clear()
                        mData.addAll(originalRes)
                        findViewById<TextView>(R.id.tvNoChatList).visibility = View.GONE
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                }
            }
        })
        // Clearing the text also fires the watcher above, and the list is restored here directly
        // as well.
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.etContent).setText("")
            mData.clear()
            mData.addAll(originalRes)
            findViewById<TextView>(R.id.tvNoChatList).visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        findViewById<RecyclerView>(R.id.rv_groups).layoutManager = LinearLayoutManager(this)
        // Screen title text, set in code rather than from the layout.
        findViewById<TextView>(R.id.tv_des).text = "选择群"
        findViewById<RelativeLayout>(R.id.ll_sifted).visibility = View.GONE
    }
}
