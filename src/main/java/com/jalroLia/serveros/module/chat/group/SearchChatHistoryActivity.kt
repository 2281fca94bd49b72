/*
 * Searches the stored messages of one chat for a keyword and lists the matches with avatar,
 * nickname, highlighted content and time. The chat id arrives as the "id" extra, and an id
 * containing "group" also shows a group-chat search entry. Pressing the keyboard search action
 * clears the list, stores the keyword, queries DbDao and refills mData, which backs the adapter.
 * The keyword must be stored before rows bind, because each row highlights it. Tapping a row, the
 * file and image buttons, and the group button pass the chat id on to other search screens, and a
 * long press offers to copy the message text.
 */
package com.jalroLia.serveros.module.chat.group

import android.content.ClipData
import android.content.ClipboardManager
import android.text.Editable
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.chat.util.ChatMsgUtils
import app.dialog.TitleDialog
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.callback.SimpleTextWatcher
import app.util.time.TimeFormatter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.chat.chatHistory.SearchFilesActivity
import com.jalroLia.serveros.module.chat.chatHistory.SearchGroupChatActivity
import com.jalroLia.serveros.module.chat.chatHistory.SearchImageActivity
import com.jalroLia.serveros.module.chat.saerchResult.SearchChatListActivity
import com.jalroLia.serveros.widget.SpanTextView

import org.jetbrains.anko.startActivity

/**
 * 搜索好友及群组消息的活动类
 */
class SearchChatHistoryActivity : BaseAct() {
    // 聊天消息适配器
    private lateinit var adapter: BaseItemAdapter<MsgBean>
    // 存储搜索到的消息数据的列表，采用惰性初始化
    val mData by lazy { ArrayList<MsgBean>() }
    // 聊天id，用于确定搜索的聊天范围，默认为 "friend"
    private var chatId: String? = "friend"
    // 搜索关键词
    private var searchKeyword: String? = null

    override fun getLayoutId() = LayoutIds.activity_search_chat_history

    override fun initData() {
        chatId = intent.getStringExtra("id")
        // For example, "group42" shows the group-chat search button, while an id without "group"
        // leaves its visibility as the layout sets it.
        if (chatId?.contains("group") == true) findViewById<TextView>(ViewIds.tvSearchGroupChat).visibility = View.VISIBLE
        // The adapter is built on mData itself, so every later clear or addAll only needs
        // notifyDataSetChanged to show up on screen.
        adapter = object : BaseItemAdapter<MsgBean>(this@SearchChatHistoryActivity, LayoutIds.item_search_chat_history, mData) {
            override fun convert(holder: BaseViewHolder?, item: MsgBean?) {
                Glide.with(this@SearchChatHistoryActivity).asBitmap().load(ChatMsgUtils.rewriteCdnUrl(item!!.avatar))
                    .apply(RequestOptions().circleCrop().placeholder(DrawableIds.ic_default_avatar).error(DrawableIds.ic_default_avatar))
                    .into(holder!!.getImageView(ViewIds.ivAvatar))
                holder.getTextView(ViewIds.tvNickname).text = item.nickname
                // The content view is emptied before the highlight is applied, so a reused row
                // starts from blank text.
                holder.getTextView(ViewIds.tvContent).text = ""
                (holder.getView(ViewIds.tvContent) as SpanTextView).setHighlightText(item.content, searchKeyword!!)
                holder.getTextView(ViewIds.tvTime).text = TimeFormatter.formatTime(item.timestamp)
            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
    }

    override fun initListeners() {
        findViewById<TextView>(ViewIds.tvCancel).setOnClickListener { finish() }
        // 设置文本监听器，监听输入框的搜索事件
        findViewById<EditText>(ViewIds.etContent).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 检查输入框内容是否有效
                if (CommonUtils.helper.isInputInvalid(findViewById<EditText>(ViewIds.etContent), 0)) return@setOnEditorActionListener true
                // Old results are cleared before the chat id check, so a failed search leaves an
                // empty list rather than stale rows.
                mData.clear()
                adapter.notifyDataSetChanged()
                // The trimmed keyword is kept in a field because convert reads it for each row it
                // binds, including rows bound after this search.
                searchKeyword = findViewById<EditText>(ViewIds.etContent).text.toString().trim()
                // A null or empty chat id stops the search with a toast, and the keyboard stays
                // open.
                if (chatId.isNullOrEmpty()) {
                    showToast("数据异常"); return@setOnEditorActionListener true
                }
                // 从数据库中搜索该聊天的消息
                val msgs = DbDao.getInstance(applicationContext).searchMsgs(chatId!!, findViewById<EditText>(ViewIds.etContent).text.toString().trim())
                // When searchMsgs returns null, nothing below runs: the empty label and the
                // search-type shortcuts keep their current visibility.
                msgs?.let {
                    mData.addAll(it)
                    adapter.notifyDataSetChanged()
                    findViewById<TextView>(ViewIds.tvEmpty).visibility =
                        if (mData.isEmpty()) {
                            // The empty label is an HTML format string filled with the keyword,
                            // and the flag-taking fromHtml overload is used when isNougatOrLater
                            // is true.
                            findViewById<TextView>(ViewIds.tvEmpty).text = if (isNougatOrLater()) {
                                Html.fromHtml(String.format(resources.getString(StringIds.string_search_empty_user_regex), searchKeyword), Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                @Suppress("DEPRECATION")
                                Html.fromHtml(String.format(resources.getString(StringIds.string_search_empty_user_regex), searchKeyword))
                            }
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    // The file and image shortcuts are hidden once any result set arrives, empty
                    // or not.
                    findViewById<ConstraintLayout>(ViewIds.clSearchType).visibility = View.GONE
                }
                hideKeyboard()
            }
            return@setOnEditorActionListener false
        }
        // 设置消息点击事件，跳转到搜索聊天列表页面
        adapter.setOnItemClickListener { _, position ->
            startActivity<SearchChatListActivity>(
                "key" to chatId,
                "data" to mData[position]
            )
        }
        // 监听输入框文本变化，根据内容长度显示或隐藏删除图标
        findViewById<EditText>(ViewIds.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    // The clear icon shows only while the field holds at least one character.
                    findViewById<ImageView>(ViewIds.ivClear).visibility = if (s!!.length > 0) View.VISIBLE else View.GONE
                } catch (e: Exception) {}
            }
        })
        findViewById<ImageView>(ViewIds.ivClear).setOnClickListener {
            // 清空输入框和搜索结果
            findViewById<EditText>(ViewIds.etContent).setText("")
            mData.clear()
            adapter.notifyDataSetChanged()
            // Clearing the field returns the screen to its first state: shortcuts shown, empty
            // label hidden.
            findViewById<ConstraintLayout>(ViewIds.clSearchType).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvEmpty).visibility = View.GONE
        }
        // 点击文件按钮，跳转到搜索文件页面
        findViewById<TextView>(ViewIds.tvFile).setOnClickListener {
            startActivity<SearchFilesActivity>("key" to chatId)
        }
        // 点击图片按钮，跳转到搜索图片页面
        findViewById<TextView>(ViewIds.tvImage).setOnClickListener {
            startActivity<SearchImageActivity>("key" to chatId)
        }
        // 设置消息长按事件，弹出对话框选择是否复制消息内容
        adapter.setOnItemLongClickListener { _, position ->
            TitleDialog(this)
                .withTitle(getString(StringIds.string_copy))
                .setClickListener {
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies only the message's content text, taken from the row's position in
                    // mData.
                    val clip = ClipData.newPlainText("Label", mData[position].content)
                    clipboard.setPrimaryClip(clip)
                    // 提示复制成功
                    showToast("复制成功")
                }.show()
        }
        // 跳转到群聊搜索页面，gid 为去掉 "group" 的聊天id
        findViewById<TextView>(ViewIds.tvSearchGroupChat).setOnClickListener {
            // Strips every "group" from the chat id to get the group id, so "group42" is sent as
            // "42".
            startActivity<SearchGroupChatActivity>("gid" to chatId?.replace("group", ""))
        }
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { finish() }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
    }

    fun hideKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.etContent).windowToken, 0)
    }
}
