/*
 * Shows the messages of one conversation that match a search term. initListeners reads the "tag"
 * search text and the "data" MsgBean from the intent, fills the header from that message, builds
 * the adapter over mData and runs the first search. initEvent then wires the click, long-click,
 * editor and clear handlers to that adapter, so it must run after initListeners or reading the
 * lateinit adapter throws. Every search goes through searchMessages, which updates query before
 * refreshing the list, so bound rows highlight the latest term.
 */
package com.jalroLia.serveros.module.chat.search

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.chat.util.rewriteCdnUrl
import app.dialog.TitleDialog
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.callback.SimpleTextWatcher
import app.util.time.TimeFormatter

import com.bumptech.glide.Glide
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.module.chat.TeamChatActivity
import com.jalroLia.serveros.widget.SpanTextView

import org.jetbrains.anko.internals.AnkoInternals

/**
 * desc : 搜索消息结果页面
 */
class SearchChatResultActivity : BaseAct() {

    /**
     * Conversation key taken from the intent's MsgBean; searchMessages reads it with !!, so it
     * must be set before the first search.
     */
    private var key: String? = null
    /**
     * Backing list handed to the adapter; it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private val mData: MutableList<MsgBean> by lazy { ArrayList() }
    private lateinit var adapter: BaseItemAdapter<MsgBean>
    /**
     * Current search term, read by convert for highlighting; starts as the intent text and is
     * overwritten on every search.
     */
    private var query: String? = null

    override fun getLayoutId(): Int {
        return org.lorletix.cytrituu.R.layout.activity_search_chat_result
    }

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        query = intent.getStringExtra("tag")
        val data = intent.getParcelableExtra<MsgBean?>("data")
        // Without the MsgBean there is no conversation key to search, so the page closes at once.
        if (data == null) {
            showToast("数据异常")
            finish()
            return
        }
        // Any exception while filling the header is ignored, so the search list is still built.
        try {
            key = data.key
            // Group chats and chats the current user started show the other side's avatar, because
            // the sender's own fields would describe the current user.
            val mUrl = if (data.type == "group" || data.from == App.uid) {
                data.to_avatar
            } else {
                data.avatar
            }
            Glide.with(this).load(mUrl.rewriteCdnUrl())
                .into(findViewById<ImageView>(org.lorletix.cytrituu.R.id.iv_avatar))
            // Same choice as the avatar; for an incoming private message the nickname is used,
            // falling back to from_name when it is null.
            findViewById<TextView>(org.lorletix.cytrituu.R.id.tv_name).text = "\"" + (if (data.type == "group" || data.from == App.uid) {
                data.to_name
            } else {
                data.nickname ?: data.from_name
            }) + "\"的聊天记录"
        } catch (e: Exception) {
        }
        findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).setText(query)
        try {
            // Puts the cursor after the prefilled text; a null query gives position 0.
            findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).setSelection(query?.length ?: 0)
        } catch (e: Exception) {
        }
        adapter = object : BaseItemAdapter<MsgBean>(
            this,
            org.lorletix.cytrituu.R.layout.item_search_chat_result,
            mData
        ) {
            override fun convert(holder: BaseViewHolder?, item: MsgBean?) {
                Glide.with(this@SearchChatResultActivity)
                    .asBitmap()
                    .load(item!!.avatar.rewriteCdnUrl()
                    ).into(holder!!.getImageView(org.lorletix.cytrituu.R.id.iv_avatar))
                (holder.getView(org.lorletix.cytrituu.R.id.tv_msg) as SpanTextView).setHighlightText(
                    item.content,
                    query ?: ""
                )
                // This row layout is shared, so the count view is hidden and the date shown for
                // message results.
                holder.getTextView(org.lorletix.cytrituu.R.id.tv_count).visibility = View.GONE
                holder.getView(org.lorletix.cytrituu.R.id.tv_date).visibility = View.VISIBLE
                holder.getTextView(org.lorletix.cytrituu.R.id.tv_date).text = TimeFormatter.formatTime(item.timestamp)
            }
        }
        findViewById<RecyclerView>(org.lorletix.cytrituu.R.id.recyclerView).adapter = adapter
        // Runs the first search with the trimmed prefilled text so results show without pressing
        // search.
        searchMessages(findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).text.toString().trim())
    }

    override fun initEvent() {
        findViewById<TextView>(org.lorletix.cytrituu.R.id.tv_right).setOnClickListener { onBackClick(it) }
        adapter.setOnItemClickListener { view: View?, position: Int -> openChat(view, position) }
        adapter.setOnItemLongClickListener { view: View?, i: Int -> showCopyMenu(view, i) }
        // Only the keyboard's search action starts a new search; see onEditorSearch.
        findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            onEditorSearch(
                v,
                actionId,
                event
            )
        }
        // The clear icon is shown only while the field has text.
        findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(org.lorletix.cytrituu.R.id.iv_close).visibility =
                        if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                } catch (e: java.lang.Exception) {
                }
            }
        })
        // Clearing empties the result list only; the text in the field stays.
        findViewById<ImageView>(org.lorletix.cytrituu.R.id.iv_close).setOnClickListener { view ->
            clearResults(view)
        }
    }

    override fun initViews() {
        findViewById<RecyclerView>(org.lorletix.cytrituu.R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<LinearLayout>(org.lorletix.cytrituu.R.id.ll_content).visibility = View.VISIBLE
    }

    private fun showCopyMenu(view: View?, position: Int) {
        TitleDialog(this).withTitle(getString(org.lorletix.cytrituu.R.string.string_copy)).setClickListener {
            copyMessage(it, position)
        }.show()
    }

    /**
     * position indexes mData, so it must be read before the list is cleared or replaced.
     */
    private fun copyMessage(view: View?, position: Int) {
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = ClipData.newPlainText("Label", mData[position].content)
        cm.setPrimaryClip(mClipData)
        showToast("复制成功")
    }

    private fun onEditorSearch(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returns true only when a search ran, which consumes the action; otherwise false leaves
        // default handling to the editor.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!CommonUtils.helper.isInputInvalid(findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent), 0)) {
                searchMessages(findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).text.toString().trim())
                hideKeyboard()
                return true
            }
        }
        return false
    }

    private fun clearResults(v: View?) {
        mData.clear()
        adapter.notifyDataSetChanged()
    }

    private fun onBackClick(v: View?) {
        finish()
    }

    private fun openChat(view: View?, position: Int) {
        // The key carries a type prefix, so removing it leaves the id: "friend42" gives uid "42"
        // and "group7" gives gid "7". replace removes every occurrence of the word.
        if (mData[position].type == "friend") {
            AnkoInternals.internalStartActivity(
                this,
                P2PActivity::class.java,
                arrayOf(
                    "uid" to mData[position].key.replace("friend", ""),
                    "geId" to mData[position].id,
                    "name" to (if (mData[position].from == App.uid) mData[position].to_name else mData[position].nickname ?: mData[position].from_name)
                )
            )
        } else {
            // Every type other than "friend" is opened as a group chat.
            AnkoInternals.internalStartActivity(
                this,
                TeamChatActivity::class.java,
                arrayOf(
                    "gid" to mData[position].key.replace("group", ""),
                    "geId" to mData[position].id,
                    "name" to mData[position].to_name
                )
            )
        }
    }

    private fun searchMessages(query: String) {
        // Stored before the refresh so convert highlights the new term.
        this.query = query
        // A null result leaves the previous results on screen; any other result replaces them.
        DbDao.getInstance(applicationContext).searchMsgs(key!!, query)?.let {
            mData.clear()
            mData.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).windowToken, 0)
    }
}
