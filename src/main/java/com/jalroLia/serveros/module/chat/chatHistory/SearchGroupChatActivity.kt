/*
 * Lists the members of one group and lets the user pick one to search that member's messages in
 * the group. Members are read from the local DbDao store, filtered by the search text and shown at
 * once. loadMembers then fetches the member list from the server, replaces the stored rows and
 * filters again with the current text. The text kept in keyword drives both the filtering and the
 * highlighted names, and a click opens SearchChatByMemberActivity with the key "group" + gid and
 * the member's uid.
 */
package com.jalroLia.serveros.module.chat.chatHistory

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.callback.ObjectCallback
import app.chat.util.ChatMsgUtils
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.callback.SimpleTextWatcher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.GroupUserTable
import com.jalroLia.serveros.entity.group.GroupUserTableData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.SpanTextView
import org.jetbrains.anko.startActivity
import org.lorletix.cytrituu.R

/**
 * 按群成员搜索群聊记录：列出群成员（可按昵称/备注筛选），点选成员后查看其在本群发的消息
 */
class SearchGroupChatActivity : BaseAct() {
    private val mData = ArrayList<GroupUserTable>()
    /**
     * Its rows read mData, so search must notify it after every refill.
     */
    private lateinit var adapter: BaseItemAdapter<GroupUserTable>
    // 群id（聊天id去掉 "group"），群成员在本地以它为 key 保存
    private var gid: String? = null
    /**
     * The last search text; row binding highlights it in names, and loadMembers reuses it after a
     * refresh.
     */
    private var keyword = ""

    override fun getLayoutId() = R.layout.activity_search_group_chat

    override fun initData() {
        gid = intent.getStringExtra("gid")
        adapter = object : BaseItemAdapter<GroupUserTable>(this, R.layout.item_group_at_user, mData) {
            override fun convert(holder: BaseViewHolder?, item: GroupUserTable?) {
                // The name shown is the first non-empty of remarks, user_remark and nickname, with
                // the search text highlighted in it.
                Glide.with(this@SearchGroupChatActivity).asBitmap().load(ChatMsgUtils.rewriteCdnUrl(item!!.avatar))
                    .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar))
                    .into(holder!!.getImageView(R.id.ivAvatar))
                (holder.getView(R.id.tvName) as SpanTextView).setHighlightText(
                    if (!TextUtils.isEmpty(item.remarks)) item.remarks else if (!TextUtils.isEmpty(item.user_remark)) item.user_remark else item.nickname,
                    keyword
                )
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Stored members are shown first, before the network list arrives.
        search("")
        loadMembers()
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Leading and trailing spaces are trimmed before filtering, so "  ab " searches
                // "ab".
                search(s?.toString()?.trim().orEmpty())
            }
        })
        // 成员的消息按聊天 key（"group" + gid）和发送者 uid 查询
        adapter.setOnItemClickListener { _, position ->
            startActivity<SearchChatByMemberActivity>("key" to "group$gid", "uid" to mData[position].uid)
        }
    }

    /** Filters the locally stored members by nickname or remark; an empty text lists them all. */
    @SuppressLint("NotifyDataSetChanged")
    private fun search(text: String) {
        // Saved first so the rows bound by the notify below highlight the new text.
        keyword = text
        mData.clear()
        // A null gid or a null result leaves mData empty, and the empty state is shown.
        gid?.let { DbDao.getInstance(applicationContext).searchGroupUsers(it, text) }?.let { mData.addAll(it) }
        adapter.notifyDataSetChanged()
        val state = findViewById<MultipleLayout>(R.id.multipleLayout)
        if (mData.isEmpty()) state.showEmpty() else state.showContent()
    }

    /** Refreshes the stored member list from the server, then lists it again with the current text. */
    private fun loadMembers() {
        // Without a group id nothing is fetched.
        val id = gid ?: return
        OkClientHelper.get(this, "lists_member_group/$id", GroupUserTableData::class.java, object : ObjectCallback {
            // On failure the stored list stays as it was.
            override fun onError(text: Any?) {
            }

            override fun onSuccess(fromJson: Any?) {
                // A body that does not parse, or has no lists, leaves the stored members as they
                // were.
                val lists = (fromJson as? GroupUserTableData)?.data?.lists ?: return
                // The stored members are replaced before filtering again, so search reads the
                // fresh rows.
                DbDao.getInstance(applicationContext).replaceGroupUsers(id, lists)
                search(keyword)
            }
        })
    }
}
