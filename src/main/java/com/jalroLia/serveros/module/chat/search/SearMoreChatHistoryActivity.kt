/*
 * Searches stored chat messages for a keyword and lists the hits grouped by conversation, one row
 * per conversation showing avatar, name, optional channel label and hit count. The starting
 * keyword comes from the "tag" extra, the adapter is built over the lazily created data list, and
 * the first search runs at once. Each search clears the rows, groups the database results on the
 * main thread and refreshes. The adapter rows and channelNames are filled together, so index i in
 * one matches index i in the other.
 */
package com.jalroLia.serveros.module.chat.search

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.lorletix.cytrituu.R
import app.chat.util.ChatMsgUtils
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.callback.SimpleTextWatcher

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean

import org.jetbrains.anko.startActivity

import rx.android.schedulers.AndroidSchedulers

class SearMoreChatHistoryActivity : BaseAct() {
    private var keyword: String? = null
    /**
     * Reached only through getDataList, which creates the list on first use.
     */
    private val mData = lazy { arrayListOf<List<MsgBean>>() }

    // Channel name of each grouped conversation, indexed like the adapter data
    private val channelNames = arrayListOf<String>()

    /**
     * Set in initListeners; initEvent reads it, so initListeners must run first.
     */
    private lateinit var adapter: BaseItemAdapter<List<MsgBean>>

    override fun getLayoutId(): Int {
        return R.layout.droid2;
    }

    override fun initListeners() {
        keyword = intent.getStringExtra("tag")
        findViewById<EditText>(R.id.search_edittext).setText(keyword)
        try {
            // Puts the cursor after the prefilled text, or at 0 when the extra is missing; any
            // exception here is ignored.
            findViewById<EditText>(R.id.search_edittext).setSelection(keyword?.length ?: 0)
        } catch (e: Exception) {

        }
        adapter = object :
            BaseItemAdapter<List<MsgBean>>(this,
                R.layout.driod4, getDataList()) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, t: List<MsgBean>?) {
                // Each group comes from groupBy, which never yields an empty group, so index 0 is
                // always present.
                val isGroup = t!![0].type == "group"
                // When the current user sent the message, the row shows the other party (the to_
                // fields) instead of the sender.
                val isSelf = t[0].from == App.uid

                Glide.with(this@SearMoreChatHistoryActivity).asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(if (isGroup) {
                        t[0].to_avatar
                    } else {
                        if (isSelf) t[0].to_avatar else t[0].avatar
                    }))
                    .apply(RequestOptions().circleCrop().placeholder(if (isGroup) R.drawable.defualt_group_avatar else R.drawable.default_avatar).error(if (isGroup) R.drawable.defualt_group_avatar else R.drawable.default_avatar))
                    .into(holder!!.getImageView(R.id.droid_img))

                holder.getTextView(R.id.droid_drobox).text = if (isGroup) {
                    t[0].to_name
                } else {
                    // For a received one-to-one message, the nickname is used, falling back to
                    // from_name when it is null.
                    if (isSelf) t[0].to_name else t[0].nickname ?: t[0].from_name
                }

                // adapterPosition can be -1 while a holder is not bound, so the channelNames
                // lookup is guarded to stay in range.
                if (holder.adapterPosition >= 0 && holder.adapterPosition < itemCount) {
                    holder.getTextView(R.id.info).visibility =
                        if (channelNames[holder.adapterPosition]
                                .isNullOrEmpty()
                        ) View.GONE else View.VISIBLE
                    holder.getTextView(R.id.info).text =
                        channelNames[holder.adapterPosition]
                            ?.uppercase()
                }

                // Shows how many matches this conversation holds, for example a group of 3 gives
                // "3条相关聊天记录".
                holder.getTextView(R.id.cont_history).text =
                    "${t.size}条相关聊天记录"
            }
        }

        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        searchMessages(findViewById<EditText>(R.id.search_edittext).text.toString().trim())
    }

    override fun initEvent() {
        findViewById<TextView>(R.id.tool_back).setOnClickListener {
            finish()
        }

        // Opens the result screen with the group's first message and the keyword of the last
        // search.
        adapter.setOnItemClickListener { view, position ->
            startActivity<SearchChatResultActivity>(
                "data" to getDataList()[position][0], "tag" to keyword
            )
        }

        findViewById<EditText>(R.id.search_edittext).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A blank query on the keyboard's search action is ignored.
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.search_edittext).text.toString().trim())) {
                    hideKeyboard()
                    searchMessages(
                        findViewById<EditText>(R.id.search_edittext).text.toString().trim()
                    )
                }
            }
            // Returning false leaves the editor's default action handling in place.
            false
        }

        findViewById<EditText>(R.id.search_edittext).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(R.id.default_search).visibility =
                        if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                } catch (_: Exception) {

                }
            }
        })

        findViewById<ImageView>(R.id.default_search).setOnClickListener {
            // The clear icon only empties the result rows; the text field is not touched here.
            getDataList().clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun initViews() {
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.tool_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tool_title).text = "聊天记录"
    }

    @SuppressLint("CheckResult")
    private fun searchMessages(query: String) {
        // Stored so a later row click passes the query that produced the current results.
        keyword = query

        // If getInstance returns null, no search runs. Results are observed on the main thread
        // because the subscriber changes adapter data.
        DbDao.getInstance(applicationContext)?.searchMsgsRx(query)
            ?.list()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                getDataList().clear()
                // Both lists restart at index 0 so groupMessages can append to them in step.
                channelNames.clear()
                getDataList().addAll(groupMessages(it))
                adapter.notifyDataSetChanged()
            }
    }

    // Groups the messages by conversation key and records each conversation's channel name
    private fun groupMessages(list: List<MsgBean>): List<List<MsgBean>> {
        val messsages = arrayListOf<List<MsgBean>>()
        // groupBy keeps keys in first-seen order: message keys A, B, A give rows [A×2], [B×1] and
        // two channel names in that same order.
        list.groupBy { it.key }.forEach { (key, _) ->
            channelNames.add(getChannelName(key))
            list.groupBy { it.key }[key]?.apply {
                messsages += this
            }
        }
        return messsages
    }

    /**
     * A key such as "friend42" looks up user "42" and returns that user's from_channel; any other
     * key, or a missing user, gives "".
     */
    private fun getChannelName(key: String): String {
        return when {
            key.contains("friend") -> {
                val uid = key.replace("friend", "")
                val csnName = DbDao.getInstance(applicationContext)?.getBaseUser(uid)?.from_channel
                csnName ?: ""
            }

            else -> {
                ""
            }
        }
    }

    private fun getDataList(): ArrayList<List<MsgBean>> {
        return mData.value
    }

    /**
     * Closes the soft keyboard through the search field's window token, with no flags.
     */
    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            findViewById<EditText>(R.id.search_edittext).windowToken,
            0
        )
    }
}
