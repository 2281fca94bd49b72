/*
 * Shows a searchable, paged list of the anchor's fans in two tabs, and lets the user open a chat
 * with a friend or an add-friend screen for anyone else. initViews builds the adapter over the
 * shared mData list and starts a first load. initListeners wires paging, refresh, search, clear
 * and tab clicks, and each of these sets page or type and then calls loadData. loadData replaces
 * the list when page is 1 and appends to it otherwise. It re-arms load-more only when the server
 * reports another page. Socket events received through EventBus reset to page 1 and reload.
 */
package com.jalroLia.serveros.module.user

import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.event.SocketMessageEvent
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.callback.SimpleTextWatcher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.core.adapter.BaseQuickAdapter
import com.jalroLia.serveros.entity.UserAttentionData
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.net.OkClientHelper
import kotlinx.android.synthetic.main.activity_fans.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URLEncoder
import org.jetbrains.anko.internals.AnkoInternals

class FansActivity: BaseAct() {
    lateinit var adapter: BaseItemAdapter<TVUser>
    /**
     * Backing list shared by the adapter and loadData; every clear or add is followed by
     * notifyDataSetChanged so the RecyclerView stays in step with it.
     */
    private val mData: ArrayList<TVUser> by lazy { ArrayList<TVUser>() }
    /**
     * One-based page sent to the server; when it is 1, the next successful response replaces mData
     * instead of appending to it.
     */
    var page = 1
    /**
     * Sent as the type query parameter; selectTab sets it to the tapped tab index, 0 or 1.
     */
    var type = 0
    override fun getLayoutId() = R.layout.activity_fans
    override fun initViews() {
        EventBus.getDefault().register(this)
        adapter=object : BaseItemAdapter<TVUser>(this, R.layout.item_fans, mData) {
            override fun convert(helper: BaseViewHolder, item: TVUser) {
                 Glide.with(applicationContext).asBitmap().apply(RequestOptions().circleCrop()).load(item.avatar).apply(RequestOptions().circleCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)).into(helper.getImageView(R.id.ivAvatar))
                helper.getTextView(R.id.tvNickname).text = item.nickname // 昵称
                val follow:TextView = helper.getTextView(R.id.tvFollow)
                // is_friend == 1 picks the selected state, the button text and the screen opened
                // on click.
                follow.isSelected = item.is_friend == 1
                follow.text =  getString(if (item.is_friend == 1) R.string.chat else R.string.add_friend)
                helper.getView(R.id.tvFollow).setOnClickListener{
                    // Friends open P2PActivity with uid and name; anyone else opens
                    // AddFansActivity with uid, nickname and avatar.
                    if(item.is_friend == 1) AnkoInternals.internalStartActivity(this@FansActivity,P2PActivity::class.java, arrayOf("uid" to item.uid,"name" to item.nickname))
                    else AnkoInternals.internalStartActivity(this@FansActivity,AddFansActivity::class.java, arrayOf("uid" to item.uid,"nickname" to item.nickname,"avatar" to item.avatar))
                }
            }
        }
        val recyclerView:RecyclerView =findViewById(R.id.rvFans)
        recyclerView.adapter = adapter
        adapter.setLoadMoreView(recyclerView, recyclerView.layoutManager, LayoutInflater.from(this).inflate(R.layout.layout_load_more, recyclerView,false))
        // Starting in EMPTY keeps load-more from firing before the first response decides whether
        // more pages exist.
        adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
        loadData(0)
        transLayout.setStatusContent(R.drawable.ic_empty,"暂无数据")
    }
    override fun initListeners() {
        rlBack.setOnClickListener{ finish() }

        adapter.setOnLoadMoreListener {
            // Each load-more advances the page, for example from 1 to 2, so the response is
            // appended rather than replacing the list.
            page++
            loadData(0)
        }
        swipeRefresh.setOnRefreshListener {
            page = 1
            loadData(0)
        }
        etContent.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search runs only when isInputInvalid reports the field as acceptable.
                if(!CommonUtils.helper.isInputInvalid(etContent,0)){
                    try {
                        val search = etContent.text.toString()
                        // Formats the keyword into search_empty_content and parses the result as
                        // HTML, passing the legacy mode flag on Nougat and later.
                        tvSearchEmpty.text = if (isNougatOrLater()) Html.fromHtml(resources.getString(R.string.search_empty_content).format(search), Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(
                            resources.getString(R.string.search_empty_content).format(search))
                        // Clears old results at once so they are not shown while the filtered
                        // request runs.
                        mData.clear()
                        adapter.notifyDataSetChanged()
                    } catch (e: java.lang.Exception) {
                    }
                    page = 1
                    loadData(0)
                    // Returning true consumes the search action; other actions and rejected input
                    // fall through to false.
                    return@setOnEditorActionListener true
                }
            }
            false
        }
        etContent.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                ivClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
        ivClear.setOnClickListener {
            // Emptying the field also empties the keyword, so the reload below fetches the
            // unfiltered list.
            etContent.setText("")
            mData.clear()
            adapter.notifyDataSetChanged()
            page = 1
            loadData(0)
        }
        tvTabFirst.setOnClickListener {
            // selectTab resets page to 1, so the load that follows replaces the other tab's items.
            selectTab(0)
            loadData(0)
        }
        tvTabSecond.setOnClickListener {
            selectTab(1)
            loadData(0)
        }
    }

    override fun initData() {
        setStatusBarDarkMode(true)
        rvFans.layoutManager = LinearLayoutManager(this)
        selectTab(0)
    }
    fun loadData(action: Int) {
        // The loading state is shown on every call, including load-more and refresh.
        transLayout.showLoading()
        // The trimmed keyword is URL-encoded as UTF-8, so "a b" is sent as "a+b".
        OkClientHelper.get(this, "get_anchor_fans?page=$page&keyword=${URLEncoder.encode(etContent.text.toString().trim(), "UTF-8")}&type=$type",
            UserAttentionData::class.java, object : ObjectCallback {
                override fun onError(result: Any?) {
                    // Items that are already loaded stay on screen; the empty view appears only
                    // when there are none.
                    if (mData.isEmpty()) transLayout.showEmpty()
                    swipeRefresh.isRefreshing = false
                    adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                }

                override fun onSuccess(result: Any?) {
                    swipeRefresh.isRefreshing = false
                    // The load state is reset to EMPTY first and becomes READY only when next ==
                    // 1, so further scrolling requests a page only while the server says more
                    // exist.
                    adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                    val res = result as UserAttentionData
                    if (page == 1){
                        mData.clear()
                    }
                    // A null list leaves mData as it was and skips the notify.
                    res.data.list?.let { mData.addAll(it) ;adapter.notifyDataSetChanged()}
                    if (mData.isEmpty()) transLayout.showEmpty()
                    else transLayout.showContent()
                    if (res.data.next == 1) {
                        adapter.setLoadState(BaseQuickAdapter.ELoadState.READY)
                        return
                    }
                }
            })
    }

    fun selectTab(tab:Int){
        // Switching tabs always restarts paging from the first page of the new type.
        page = 1
        type = tab
        if(tab == 0){
            tvTabFirst.isSelected = true
            tvTabFirst.setTextColor(Color.parseColor("#FFFFFF"))
            tvTabSecond.isSelected = false
            tvTabSecond.setTextColor(Color.parseColor("#939393"))
        }else{
            tvTabFirst.isSelected = false
            tvTabFirst.setTextColor(Color.parseColor("#939393"))
            tvTabSecond.isSelected = true
            tvTabSecond.setTextColor(Color.parseColor("#FFFFFF"))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: SocketMessageEvent) {
        // All three event types reset to page 1 and reload; any other type is ignored.
        when (event.type) {
            "addFriend" -> {
                page = 1
                loadData(0)
            }
            "removeFriend" -> {
                page = 1
                loadData(0)
            }
            "init" -> {
                page = 1
                loadData(0)
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initViews, so the destroyed activity stops receiving
        // socket events.
        EventBus.getDefault().unregister(this)
    }
}
