/*
 * Searches groups by keyword on the server and lists the matches, with the keyword highlighted in
 * each row; tapping a row opens that group's chat. initListeners puts the "tag" intent extra into
 * the search box, builds the adapter over groupList and runs a first search. initEvent then wires
 * the back, item click, IME search, text watcher and clear handlers. initEvent uses the lateinit
 * adapter, so initListeners must run before it. groupList and searchKeyword are shared by the
 * network callback and the row binding.
 */
package com.jalroLia.serveros.module.chat.search

import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.util.callback.SimpleTextWatcher
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.chat.util.ChatMsgUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.GroupDetailsBean
import com.jalroLia.serveros.entity.group.GroupListData
import com.jalroLia.serveros.module.chat.TeamChatActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.SpanTextView
import okhttp3.FormBody
import org.jetbrains.anko.startActivity
import java.util.Locale

class SearchMoreGroupActivity : BaseAct() {
    /**
     * The adapter holds this same list instance, so results are changed in place and then
     * announced with notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    private val groupList by lazy { ArrayList<GroupDetailsBean>() }

    /**
     * Starts as the intent extra and is overwritten with each requested keyword before its
     * response arrives, so rows always highlight the most recently requested keyword.
     */
    private var searchKeyword: String? = null

    private lateinit var adapter: BaseItemAdapter<GroupDetailsBean>

    override fun getLayoutId(): Int {
        return LayoutIds.u0
    }

    override fun initListeners() {
        searchKeyword = intent.getStringExtra("tag")
        findViewById<EditText>(ViewIds.R1).setText(searchKeyword)
        try {
            // Places the cursor after the prefilled text; a missing extra gives position 0.
            findViewById<EditText>(ViewIds.R1).setSelection(searchKeyword?.length ?: 0)
        } catch (e: Exception) {
        }

        adapter = object : BaseItemAdapter<GroupDetailsBean>(
            this,
            LayoutIds.N4,
            groupList
        ) {
            // Both holder and the item are force-unwrapped, so a null from the adapter would throw
            // here.
            override fun convert(holder: BaseViewHolder?, noteInfo: GroupDetailsBean?) {
                Glide.with(this@SearchMoreGroupActivity)
                    .load(ChatMsgUtils.rewriteCdnUrl(noteInfo!!.avatar))
                    .apply(RequestOptions().circleCrop().error(DrawableIds.y).placeholder(DrawableIds.y))
                    .into(holder!!.getImageView(ViewIds.T3))
                val groupNameText = holder.getView(ViewIds.zh) as SpanTextView
                groupNameText.setHighlightText(noteInfo.groupname, searchKeyword ?: "")
                // Both labels follow whether name is empty, but the later block sets Ud's
                // visibility again from from_channel, so only Oj ends up depending on name.
                if (TextUtils.isEmpty(noteInfo.name)) {
                    holder.getTextView(ViewIds.Oj).visibility = View.GONE
                    holder.getTextView(ViewIds.Ud).visibility = View.GONE
                } else {
                    holder.getTextView(ViewIds.Oj).visibility = View.VISIBLE
                    holder.getTextView(ViewIds.Ud).visibility = View.VISIBLE
                }
                // For example, a non-empty name with from_channel null shows Oj but hides Ud,
                // while from_channel "abc" shows Ud as "ABC".
                val fromChannel = noteInfo.from_channel
                holder.getTextView(ViewIds.Ud).apply {
                    visibility = if (fromChannel.isNullOrEmpty()) View.GONE else View.VISIBLE
                    text = fromChannel?.uppercase(Locale.ROOT)
                }
                val nameText = holder.getView(ViewIds.Oj) as SpanTextView
                // An empty name is highlighted as an empty string rather than a literal "null".
                val namePlainText = if (!TextUtils.isEmpty(noteInfo.name)) noteInfo.name.toString() else ""
                nameText.setHighlightText(namePlainText, searchKeyword ?: "")
            }
        }
        findViewById<RecyclerView>(ViewIds.A9).adapter = adapter

        // This first search runs even when the box is empty, unlike the IME path, which skips
        // empty input.
        search(findViewById<EditText>(ViewIds.R1).text.toString().trim())
    }

    override fun initEvent() {
        findViewById<TextView>(ViewIds.Pd).setOnClickListener(::onBackClicked)

        adapter.setOnItemClickListener { view, i ->
            onItemClicked(view, i)
        }

        findViewById<EditText>(ViewIds.R1).setOnEditorActionListener { v, actionId, event ->
            onSearchAction(v, actionId, event)
        }

        findViewById<EditText>(ViewIds.R1).addTextChangedListener(object: SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    // The clear icon is visible only while the box holds text.
                    findViewById<ImageView>(ViewIds.m4).visibility = if (s!!.length > 0) View.VISIBLE else View.GONE
                } catch (e: Exception) {
                }
            }
        })

        findViewById<ImageView>(ViewIds.m4).setOnClickListener(::onClearClicked)
    }

    override fun initViews() {
        findViewById<RecyclerView>(ViewIds.A9).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(ViewIds.Sj).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.Sj).text = "群聊"
    }
    
    private fun onBackClicked(v: View) {
        finish()
    }

    private fun onItemClicked(view: View, i: Int) {
        // The adapter position indexes groupList directly, which relies on the list and the
        // adapter staying in step.
        startActivity<TeamChatActivity>("gid" to groupList[i].gid, "name" to groupList[i].groupname)
    }

    private fun onSearchAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the IME search action with non-blank trimmed text hides the keyboard and searches.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!TextUtils.isEmpty(findViewById<EditText>(ViewIds.R1).text.toString().trim())) {
                hideKeyboard()
                search(findViewById<EditText>(ViewIds.R1).text.toString().trim())
            }
        }
        // Returning false leaves the event unconsumed, so the default editor action handling still
        // runs.
        return false
    }

    private fun onClearClicked(v: View) {
        // Only the result list is emptied; the text in the search box is left as it is.
        groupList.clear()
        adapter.notifyDataSetChanged()
    }

    private fun search(keyword: String) {
        requestGroups(keyword)
    }

    private fun requestGroups(keyword: String) {
        // Drop any search request still pending before sending a new one
        OkClientHelper.cancelQueuedByTag("search_group")
        // Set before the request so that rows bound from this response highlight the keyword that
        // was sent.
        searchKeyword = keyword
        OkClientHelper.post(
            this,
            "search_group",
            FormBody.Builder().add("keyword", keyword).build(),
            GroupListData::class.java,
            object : ObjectCallback {
                override fun onSuccess(`object`: Any?) {
                    // Clearing before adding replaces the old results; a response with null data
                    // leaves the list empty.
                    groupList.clear()
                    (`object` as GroupListData).data?.let {
                        groupList.addAll(it)
                    }
                    adapter.notifyDataSetChanged()
                }

                // On error, the list and the highlight keyword stay as they were.
                override fun onError(`object`: Any?) {
                }
            }
        )
    }

    private fun hideKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(
                findViewById<EditText>(ViewIds.R1).windowToken, 0
            )
    }
}
