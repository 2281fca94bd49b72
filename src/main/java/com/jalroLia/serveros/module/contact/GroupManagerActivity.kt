/*
 * Lists the user's group chats, searches groups on the server and opens a chosen one, or returns
 * its gid when started with the isIntercept extra. mData is what the adapter shows, and
 * originalRes keeps the full loaded list so it can be restored when the search box is cleared.
 * Loaded groups are saved to the local database on a background thread, and recent chats for
 * groups no longer listed are deleted. EventBus events apply renames and departures, and the
 * footer count is rewritten after each change. initViews must run before initListeners, which
 * needs footView, and initListeners before initEvent, which needs adapter.
 */
package com.jalroLia.serveros.module.contact

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.lorletix.cytrituu.R
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.core.adapter.BaseQuickAdapter
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.GroupDetailsBean
import com.jalroLia.serveros.entity.group.GroupListData
import app.event.ArrayTypeInfo
import app.event.ChatMessage
import app.event.GroupInfo
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.chat.TeamChatActivity
import com.jalroLia.serveros.net.OkClientHelper
import app.chat.util.ChatMsgUtils
import com.jalroLia.serveros.widget.MultipleLayout

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.startActivity

class GroupManagerActivity : BaseAct() {

    /**
     * Backs the adapter directly, so every change here must be followed by a notify call on
     * adapter.
     */
    private val mData: ArrayList<GroupDetailsBean> by lazy { arrayListOf() }
    /**
     * Full list from loadGroups, kept apart from search results so that clearing the search can
     * copy it back into mData.
     */
    private val originalRes: MutableList<GroupDetailsBean> by lazy { arrayListOf() }


    private lateinit var adapter: BaseItemAdapter<GroupDetailsBean>
    /**
     * Set from the isIntercept extra; when true, a tapped row returns its gid to the caller
     * instead of opening the chat.
     */
    private var intercept = false

    /**
     * 清除本地群聊记录
     */
    private fun removeOrphanRecentChats() {
        // Compares each stored group recent against mData by id, so it is only meaningful while
        // mData holds the full list, as it does right after loadGroups succeeds. For example, a
        // recent with id 42 and no entry with gid 42 in mData causes "group42" to be deleted.
        try {
            val groupRecents = DbDao.getOrCreate(applicationContext).getGroupRecents()
            groupRecents?.filterNotNull()?.forEach { recent ->
                val filter = mData.filter { recent.id == it.gid }
                if (filter.isEmpty()) {
                    DbDao.getOrCreate(applicationContext).deleteRecentChat("group${recent.id}")
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun searchGroups(keyword: String) {
        // The spinner stays up until one of the callbacks below calls showContent.
        findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
        OkClientHelper.post(
            this, "search_group",
            FormBody.Builder().add("keyword", keyword).build(), GroupListData::class.java, object :
                ObjectCallback {
                override fun onError(response: Any?) {
                    findViewById<TextView>(R.id.tvSearchEmpty).visibility = View.VISIBLE
                    showToast(ResponseMessages.getErrorMessage(response))
                    findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                }

                @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
                override fun onSuccess(response: Any?) {
                    // The parsed GroupListData arrives through onSuccess here, and onError only
                    // handles failure. Any other response type fails this cast.
                    val result = response as GroupListData
                    // Only code 200 replaces the list. Any other code shows the server message and
                    // leaves mData as it was.
                    when (result.code) {
                        200 -> {
                            mData.clear()
                            // A null or empty data field leaves mData cleared, which leads to the
                            // empty-result text below.
                            result.data?.takeIf {
                                it.isNotEmpty()
                            }?.let {
                                mData.addAll(it)
                            }
                            adapter.notifyDataSetChanged()
                        }

                        else -> showToast(result.msg)
                    }
                    // An empty result shows search_empty_user_regex filled with the trimmed text
                    // of the search box, parsed as HTML.
                    if (mData.isEmpty()) {
                        findViewById<TextView>(R.id.tvSearchEmpty).visibility = View.VISIBLE
                        // The Html.fromHtml overload that takes flags exists only from API 24, so
                        // older devices use the single-argument form.
                        findViewById<TextView>(R.id.tvSearchEmpty).text = if (isNougatOrLater()) {
                            Html.fromHtml(
                                String.format(
                                    resources.getString(
                                        R.string.search_empty_user_regex
                                    ), findViewById<EditText>(R.id.etContent).text.toString().trim()
                                ), Html.FROM_HTML_MODE_LEGACY
                            )
                        } else {
                            Html.fromHtml(
                                String.format(
                                    resources.getString(
                                        R.string.search_empty_user_regex
                                    ), findViewById<EditText>(R.id.etContent).text.toString().trim()
                                )
                            )
                        }
                    } else {
                        findViewById<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
                    }
                    // The footer shows the number of rows currently visible, so after a search it
                    // counts matches rather than all groups.
                    footView.findViewById<TextView>(R.id.tvGroupCount).text = "${mData.size}个群聊"
                    findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                }
            })
    }

    private fun loadGroups(page: Int) {
        // The page argument is not part of this request, and the whole group list comes back in
        // one response.
        OkClientHelper.get(this, "lists_group", GroupListData::class.java, object : ObjectCallback {
            override fun onError(response: Any?) {
                // The offline state exposes the retry view that initEvent wires back to
                // loadGroups.
                findViewById<MultipleLayout>(R.id.multipleLayout).showOffline()

            }

            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun onSuccess(response: Any?) {
                    val groupList = (response as GroupListData).data
                    groupList?.let {
                        // Rows are appended to both lists rather than replacing them.
                        mData.addAll(it)
                        adapter.notifyDataSetChanged()
                        originalRes.addAll(it)
                        footView.findViewById<TextView>(R.id.tvGroupCount).text = "${mData.size}个群聊"
                        // Store the group details locally in the background
                        Thread {
                            groupList.forEach { item ->
                                val groupDetails =
                                    DbDao.getOrCreate(applicationContext).getGroupDetailsByGid(item.gid)
                                // A new group is saved as received. For a known group, only the
                                // avatar and name are copied onto the stored record, so its other
                                // stored fields are kept.
                                if (groupDetails == null) {
                                    DbDao.getOrCreate(applicationContext).saveGroupDetails(item)
                                } else {
                                    groupDetails.avatar = item.avatar
                                    groupDetails.groupname = item.groupname
                                    DbDao.getOrCreate(applicationContext).saveGroupDetails(groupDetails)
                                }
                            }
                        }.start()
                        // Runs on the main thread right after mData is filled, so the comparison
                        // sees the full list.
                        removeOrphanRecentChats()
                    }
                if (mData.isEmpty()) {
                    findViewById<MultipleLayout>(R.id.multipleLayout).showEmpty()
                } else {
                    findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                }
                // Each gid is sent as "group-<gid>", e.g. gid 7 becomes "group-7", together with
                // the value 2.
                val groupIds = mData.map { "group-${it.gid}" }.toTypedArray()
                EventBus.getDefault().post(ArrayTypeInfo(groupIds, 2))
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun groupEvent(event: GroupInfo) {
        // Only the displayed copy in mData is renamed, and only that row is redrawn.
        mData.find { it.gid == event.gid }?.let {
            it.groupname = event.name
            adapter.notifyItemChanged(mData.indexOf(it))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    fun leaveGroupEvent(event: ChatMessage) {
        // For a type 1 message from "group", uid holds the gid of the group that was left. That
        // group is removed from both lists so it cannot come back when the search is cleared.
        if (event.type == 1 && event.from == "group") {
            originalRes.removeAll { it.gid == event.uid }
            mData.find { it.gid == event.uid }?.let {
                mData.remove(it)
                adapter.notifyDataSetChanged()
                footView.findViewById<TextView>(R.id.tvGroupCount).text = "${mData.size}个群聊"
            }
        }
    }

    private lateinit var footView: View

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in initListeners.
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_manager
    }

    override fun initListeners() {
        EventBus.getDefault().register(this)
        // Each row loads the avatar through Glide after ChatMsgUtils.rewriteCdnUrl, with
        // default_avatar shown while loading and on error.
        adapter = object :
            BaseItemAdapter<GroupDetailsBean>(this, R.layout.item_group, mData) {
            override fun convert(holder: BaseViewHolder?, t: GroupDetailsBean?) {
                Glide.with(this@GroupManagerActivity).load(ChatMsgUtils.rewriteCdnUrl(t!!.avatar)).apply(RequestOptions().error(R.mipmap.default_avatar).placeholder(R.mipmap.default_avatar)).into(holder!!.getImageView(R.id.ivAvatar))
                holder.getTextView(R.id.tvGroupName).text = t.groupname
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // footView comes from initViews and is attached as the load-more footer that holds the
        // group count.
        adapter.setLoadMoreView(
            findViewById(R.id.recyclerView),
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager,
            footView
        )
        // The load state is set to NULLDATA before the first load.
        adapter.setLoadState(
            BaseQuickAdapter.ELoadState.NULLDATA
        )
        loadGroups(0)
    }

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    override fun initEvent() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        // Rows are looked up by position in mData, so tapping while search results are shown picks
        // from those results.
        adapter.setOnItemClickListener { view, position ->
            intercept.takeIf {
                it
            }?.let {
                setResult(Activity.RESULT_OK, Intent().putExtra("gid", mData[position].gid))
                finish()
            } ?: run {
                startActivity<TeamChatActivity>(
                    "gid" to mData[position].gid, "name" to mData[position].groupname
                )
            }
        }
        findViewById<MultipleLayout>(R.id.multipleLayout)
            .findViewById<View>(R.id.retry).setOnClickListener {
                loadGroups(0)
            }
        findViewById<EditText>(R.id.etContent)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The clear button is visible only while the box has text.
                    findViewById<TextView>(R.id.tvClear).visibility = (s?.length ?: 0).takeIf { it > 0 }?.let {
                        View.VISIBLE
                    } ?: View.GONE

                    // Restore the full list once the search box is cleared
                    s.takeIf { it?.length == 0 && mData.size != originalRes.size }?.let {
                        mData.clear()
                        mData.addAll(originalRes)
                        adapter.notifyDataSetChanged()
                        footView.findViewById<TextView>(R.id.tvGroupCount).text = "${mData.size}个群聊"

                        findViewById<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

            })
        findViewById<TextView>(R.id.tvClear).setOnClickListener {
            // Clearing the text triggers afterTextChanged above, which restores the full list.
            findViewById<EditText>(R.id.etContent).setText("")
        }
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Searches only on the keyboard's search action, and only when the trimmed text is
                // not blank; the keyboard is hidden first.
                if (findViewById<EditText>(R.id.etContent).text.toString().trim().isNotEmpty()) {
                    (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(findViewById<EditText>(R.id.etContent).windowToken, 0)
                    searchGroups(findViewById<EditText>(R.id.etContent).text.toString().trim())
                }
            }
            // Returning false leaves the editor action to the default handling as well.
            false
        }
    }

    override fun initViews() {
        findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.VISIBLE
        setStatusBarDarkMode(true)
        intercept = intent.getBooleanExtra("isIntercept", false)
        findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
        findViewById<TextView>(R.id.tvTitle).text = "群聊"
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // Inflated against the RecyclerView without attaching it, so the adapter can add it as the
        // footer.
        footView = LayoutInflater.from(this).inflate(R.layout.layout_load_more, findViewById(R.id.recyclerView), false)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
    }


}
