/*
 * Shows a paged list of incoming friend requests from the "apply_friend_lists" endpoint, with
 * avatar, nickname, channel, time, message and status for each row. initViews builds the adapter
 * over the shared mData list and loads the first page. initListeners wires pull-to-refresh,
 * load-more and retry into the same loadData path, which moves the page counter back if a
 * load-more request fails. EventBus events received while the screen is alive either remove a
 * request row or mark it agreed or refused in place. The live activity is exposed through a static
 * instance, which is set in initViews and cleared in onDestroy.
 */
package com.jalroLia.serveros.module.contact

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.chat.util.ChatMsgUtils
import app.event.ChatMessage
import app.event.UserTypeInfo
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.PrefsUtil
import app.util.time.TimeFormatter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.core.adapter.BaseQuickAdapter
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.entity.user.FriendsRequestData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import java.util.Locale

class NewNotifyActivity : BaseAct() {
    /**
     * The adapter is built over this same list object, so loadData, removeUserByUid and
     * operatorEvent change it in place and then notify the adapter; reassigning it would detach
     * the adapter.
     */
    private val mData by lazy { ArrayList<ExtUserBean>() }
    private lateinit var adapter: BaseItemAdapter<ExtUserBean>

    /**
     * A 1-based index of the page to request next. Load-more increments it before the call and
     * onError decrements it again, so a failed load-more leaves it on the last page that loaded.
     */
    private var page = 1

    companion object {
        /**
         * Holds the live activity from initViews until onDestroy and is null otherwise; only this
         * class can write it.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: NewNotifyActivity? = null
        private set
    }

    /**
     * A request is sent only when isRead is 0, and every caller here passes 0. Page 1 replaces the
     * list and later pages append to it.
     */
    private fun loadData(isRead: Int) {
        if (isRead == 0) {
            // The page size of 20 must match the size check in onSuccess. If they differ, paging
            // stops early or never stops.
            val arguments =
                "apply_friend_lists?limit=20&page=$page"
            OkClientHelper.get(this, arguments, FriendsRequestData::class.java, object :
                ObjectCallback {
                override fun onError(any: Any?) {
                    findViewById<SwipeRefreshLayout>(R.id.srl_layout).isRefreshing = false
                    showToast(ResponseMessages.getMessage(any))
                    // The offline view is shown only when there is no network; other errors only
                    // show a toast and keep the rows already shown.
                    if (!CommonUtils.helper.isNetworkAvailable(this@NewNotifyActivity)) {
                        findViewById<MultipleLayout>(R.id.v_content).showOffline()
                    }
                    // Undoes the page++ from load-more so the next scroll asks for the same page
                    // again, and re-enables loading. A failure on page 1 leaves the load state as
                    // it was.
                    if (page > 1) {
                        page--
                        adapter.setLoadState(BaseQuickAdapter.ELoadState.READY)
                    }
                }

                override fun onSuccess(any: Any?) {
                    findViewById<SwipeRefreshLayout>(R.id.srl_layout).isRefreshing = false
                    val baseResData = any as FriendsRequestData
                    val mData = baseResData.data
                    if (null != mData) {
                        // On the first page, old rows are dropped and the stored unread request
                        // count for the current user (key "applyFriendCount" plus uid) is reset to
                        // 0.
                        if (page == 1) {
                            this@NewNotifyActivity.mData.clear()
                            val key = "applyFriendCount" + App.uid
                            PrefsUtil.putInt(this@NewNotifyActivity, key, 0)
                        }
                        this@NewNotifyActivity.mData.addAll(mData)
                        adapter.notifyDataSetChanged()

                        // A full page, for example 20 rows, keeps load-more READY. A short page,
                        // for example 7 rows, sets EMPTY so no further page is requested.
                        if (mData.size >= 20) {
                            adapter.setLoadState(BaseQuickAdapter.ELoadState.READY)
                        } else {
                            adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                        }
                    }
                    // A response with null data also ends paging, and the rows already loaded
                    // stay.
                    if (baseResData.data == null) {
                        adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                    }

                    // Empty or content is chosen from the whole accumulated list, so an empty
                    // third page still shows the first two pages.
                    if (this@NewNotifyActivity.mData.isEmpty()) {
                        findViewById<MultipleLayout>(R.id.v_content).showEmpty()
                    } else {
                        findViewById<MultipleLayout>(R.id.v_content).showContent()
                    }
                }
            })
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_notify
    }

    /**
     * The adapter is lateinit and initListeners uses it, so this method must run before
     * initListeners.
     */
    override fun initViews() {
        EventBus.getDefault().register(this)
        instance = this
        adapter = object : BaseItemAdapter<ExtUserBean>(
            this@NewNotifyActivity,
            R.layout.item_new_notify,
            mData
        ) {
            override fun convert(helper: BaseViewHolder, item: ExtUserBean) {
                // The avatar URL goes through rewriteCdnUrl, and the default avatar is shown while
                // loading and when loading fails.
                Glide.with(this@NewNotifyActivity).asBitmap().load(ChatMsgUtils.rewriteCdnUrl(item.avatar))
                    .apply(RequestOptions().placeholder(R.drawable.ic_contact_item_def_avatar)
                        .error(R.drawable.ic_contact_item_def_avatar))
                    .into(helper.getImageView(R.id.iv_avatar))
                helper.getTextView(R.id.tv_nickname).text = item.nickname
                val channel = item.from_channel
                // The channel tag is hidden when the channel is null, empty or only whitespace.
                // Otherwise it is upper-cased with Locale.ROOT, so the result does not depend on
                // the device locale.
                if (channel.isNullOrEmpty()) {
                    helper.getTextView(R.id.channel).visibility = View.GONE
                } else {
                    if (channel.trim().isEmpty()) {
                        helper.getTextView(R.id.channel).visibility = View.GONE
                    } else {
                        helper.getTextView(R.id.channel).visibility =
                            View.VISIBLE
                        helper.getTextView(R.id.channel).text =
                            channel.uppercase(Locale.ROOT)
                    }
                }
                helper.getTextView(R.id.tv_timestamp).text =
                    TimeFormatter.formatTime(item.timestamp.toInt())
                helper.getTextView(R.id.tv_reason).text = item.msg
                // This when sets the text color and also returns the label. Any operation other
                // than "agree" or "refuse", including null, gets the pending color and label.
                helper.getTextView(R.id.tv_operate).text = when (item.operation) {
                    "agree" -> {
                        helper.getTextView(R.id.tv_operate)
                            .setTextColor(ContextCompat.getColor(this@NewNotifyActivity, R.color.color_friend_added))
                        "已添加"
                    }

                    "refuse" -> {
                        helper.getTextView(R.id.tv_operate).setTextColor(
                            ContextCompat.getColor(
                                this@NewNotifyActivity,
                                R.color.color_friend_refused
                            )
                        )
                        "已拒绝"
                    }

                    else -> {
                        helper.getTextView(R.id.tv_operate).setTextColor(
                            ContextCompat.getColor(
                                this@NewNotifyActivity,
                                R.color.color_friend_pending
                            )
                        )
                        "待处理"
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_data_list).adapter = adapter
        adapter.setLoadMoreView(
            findViewById<RecyclerView>(R.id.rv_data_list),
            findViewById<RecyclerView>(R.id.rv_data_list).layoutManager,
            LayoutInflater.from(this).inflate(
                R.layout.layout_load_more_footer, findViewById<RecyclerView>(R.id.rv_data_list), false
            )
        )
        // Loading more stays off until the first page reports a full page.
        adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)

        loadData(0)
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_go_back).setOnClickListener { finish() }

        adapter.setOnItemClickListener { _, position ->
            val notification = mData[position]
            // An open UserDetailsActivity, if there is one, is finished before a new one starts.
            UserDetailsActivity.instance?.finish()
            // The request id is passed only for requests not yet handled. Agreed or refused
            // requests send an empty string instead.
            val nid = if (notification.operation!="agree" && notification.operation!="refuse"){
                notification.nid
            }else{
                ""
            }
            AnkoInternals.internalStartActivity(
                this@NewNotifyActivity,
                UserDetailsActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "type" to 2,
                    "uid" to notification.uid,
                    "nid" to nid,
                    "msg" to notification.msg,
                    "isFromFriendApply" to true,
                )
            )
        }

        findViewById<MultipleLayout>(R.id.v_content).findViewById<View>(R.id.v_retry)
            .setOnClickListener {

                // Retry reloads the current page value and does not reset it to 1.
                loadData(0)

            }
        findViewById<SwipeRefreshLayout>(R.id.srl_layout).setOnRefreshListener {
            // Refresh starts from page 1 again, so onSuccess clears the list before adding rows.
            page = 1
            loadData(0)
        }

        adapter.setOnLoadMoreListener {
            // The page is incremented before the request; onError undoes this if the request
            // fails.
            page++
            loadData(0)
        }

    }

    override fun initData() {
        setStatusBarDarkMode(true)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.new_notify_title)
        findViewById<RecyclerView>(R.id.rv_data_list).layoutManager = LinearLayoutManager(this)

        findViewById<MultipleLayout>(R.id.v_content).showContent()
        findViewById<ConstraintLayout>(R.id.cl_content).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.color_page_background
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the static reference and unregisters from EventBus, which pairs with the
        // registration in initViews.
        instance = null
        EventBus.getDefault().unregister(this)
    }

    private fun removeUserByUid(uid: String) {
        // Only the first row with a matching uid is removed, and an unknown uid does nothing.
        val index = mData.indexOfFirst { it.uid == uid }
        if (index < 0) {
            return
        }
        mData.removeAt(index)
        adapter.notifyDataSetChanged()
        // View switching is skipped once the activity is destroyed, but the list and adapter are
        // still updated.
        if (!isDestroyed) {
            if (mData.isEmpty()) {
                findViewById<MultipleLayout>(R.id.v_content).showEmpty()
            } else {
                findViewById<MultipleLayout>(R.id.v_content).showContent()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshData(event: UserTypeInfo) {
        // Only type 2 events with a non-blank uid remove a row.
        if (event.type == 2) {
            if (event.uid.isBlank()) return
            removeUserByUid(event.uid)
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun operatorEvent(event: ChatMessage) {
        if (event.type == 5 || event.type == 6) {//同意，拒绝
            // Only the first row with the event's uid is changed: type 5 marks it refused, type 6
            // marks it agreed, and its nid is cleared. If no row matches, nothing happens.
            var user:ExtUserBean? = null
            for (item in mData) {
                if (event.uid == item.uid) {
                    user = item
                    break
                }
            }
            if (null!=user){
                user.nid = null
                user.operation = if (event.type == 5) "refuse" else "agree"
                adapter.notifyDataSetChanged()
            }
        }
    }

}
