/*
 * Shows the signed-in user's friends as a letter-indexed RecyclerView. The list is filled first
 * from the local database and then replaced by the server's get_friend_list reply, which is
 * written back to the database. initView registers with EventBus, loads local rows, builds the
 * adapter and letter header decoration, then starts the network fetch; initData wires clicks, the
 * side letter bar and LiveData observers. Three AtomicBoolean flags drop overlapping fetches,
 * database writes and recent-chat channel syncs. Badges combine a per-uid preference count with
 * the shared badgeCount and tabCount values, and EventBus events for login, socket messages, chat
 * operations and presence trigger refetches or single-row updates.
 */
package com.jalroLia.serveros.module.contact

import java.util.concurrent.atomic.AtomicBoolean
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.lorletix.cytrituu.R
import app.base.frag.LazyBaseFragment
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.callback.IntCallback
import app.core.base.view.LetterItemDecoration as LetterDecoration
import app.base.callback.OnTouchingLetterChangedListener as LetterTouchListener
import app.event.ChatMessage
import app.event.EmptyCacheEvent
import app.event.LoginSuccessEvent
import app.event.SocketMessageEvent
import app.event.UserState
import app.chat.util.ChatMsgUtils
import app.base.callback.ObjectCallback
import app.chat.ui.ChatListUtils
import app.util.PrefsUtil
import app.util.TimeFormatUtils
import app.util.TopSmoothScroller
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.FriendArraysData
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.TypeFragment
import com.jalroLia.serveros.module.badgeCount
import com.jalroLia.serveros.module.tabCount
import com.jalroLia.serveros.module.unreadCount
import com.jalroLia.serveros.module.visibleFlag
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.module.contact.tags.TagActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.LayoutFriendHeadTypeView
import com.jalroLia.serveros.widget.SideBar
import com.jalroLia.serveros.widget.TransLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

@Suppress("DEPRECATION", "UNUSED_EXPRESSION")
class ContactListFrag : LazyBaseFragment(), IntCallback {

    /**
     * Set through getAndSet in onFriendListLoaded and cleared at the end of the updateLocalChannel
     * coroutine, so a channel sync requested while one is running is dropped, not queued.
     */
    private val isLocalLoading = AtomicBoolean(false)
    /**
     * Set before the friend-list request and cleared in onError or at the end of onSuccess; while
     * true, fetchFriendList does nothing.
     */
    private val isFetching = AtomicBoolean(false)
    /**
     * True while the background database write started by saveUsersToDb runs; further saves during
     * that time are skipped.
     */
    private val isSyncing = AtomicBoolean(false)
    /**
     * The same list object is handed to the adapter and read by the letter decoration and the side
     * bar, so every clear or add must be followed by a notify call to keep the view in step.
     */
    private val mData by lazy { ArrayList<BaseUserBean>() }
    /**
     * Created in initView; onSelected checks isInitialized because tab selection can arrive before
     * the view is built.
     */
    private lateinit var adapterF: BaseItemAdapter<BaseUserBean>
    /**
     * Remembers whether tab position 1 is current so onResume refreshes the rows only when this
     * list is on screen.
     */
    private var isSelected = false

    override fun initListener() {
        getViewById<RecyclerView>(R.id.friendList).layoutManager = LinearLayoutManager(activity)
        refreshApplyBadge()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onSelected(tabPosition: Int) {
        if (tabPosition == 1) {
            if (this::adapterF.isInitialized) {
                if (mData.isNotEmpty()) {
                    adapterF.notifyDataSetChanged()
                }
                refreshApplyBadge()
            }
        }
        isSelected = tabPosition == 1
        if (tabPosition == 1) {
            try {
                if (this::adapterF.isInitialized) {
                    if (mData.isNotEmpty()) {
                        adapterF.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Cached views belong to the destroyed view hierarchy; emptying the map makes getViewById look
     * views up again on the next view.
     */
    fun clear() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clear()
    }

    // Copies changed friend channels into the recent chat list
    private fun updateLocalChannel(users: List<BaseUserBean>) {
        // Database reads and writes run on the IO dispatcher; isLocalLoading is released only when
        // this coroutine finishes.
        lifecycleScope.launch(Dispatchers.IO) {
            val need  = ArrayList<BaseUserBean>()
            users.forEach { u ->
                if(u.from_channel?.length?:0 > 0) {
                    need.add(u)
                }
            }
            if (need.isNotEmpty()) {
                // Recent-chat rows are keyed as "friend" plus uid, for example uid 42 becomes
                // "friend42".
                val ids = need.map { u -> "friend${u.uid}" } as ArrayList<String>
                val rows = DbDao.getInstance(requireActivity())?.getRecentsByIds(ids)
                rows?.forEach { row ->
                    val matched = need.find { u -> u.uid == row.listId.replace("friend","") }

                    // Only rows whose stored channel differs are touched: a type 20 ChatMessage
                    // announces the new channel, then the row is rewritten.
                    if(row.from_channel != matched?.from_channel) {
                        EventBus.getDefault().post(ChatMessage(
                            20,
                            matched?.uid ?: row.listId.replace("friend",""),
                            matched?.from_channel
                        ))
                        // A null channel is stored as an empty string.
                        row.from_channel = matched?.from_channel ?: ""
                        DbDao.getInstance(activity)?.updateRecent(row)
                    }
                }
            }
            isLocalLoading.set(false)
        }
    }

    /**
     * Lookups where the view was missing are retried on the next call, because getOrPut recomputes
     * entries whose value is null.
     */
    private val viewCache by lazy { mutableMapOf<Int, View?>() }

    /**
     * The cast is unchecked; the caller's type argument decides what the cached view is treated
     * as.
     */
    public fun <T : View> getViewById(id: Int): T {
        return viewCache.getOrPut(id) {
            view?.findViewById(id)
        } as T
    }

    override fun getLayoutId() = R.layout.frag_contact_list

    @SuppressLint("SetTextI18n")
    override fun initView() {
        EventBus.getDefault().register(this)
        // Rows from the database go into mData before the adapter exists; the adapter built below
        // wraps the same list, so they appear once it is attached.
        loadLocalUsers()

        // The pending friend-request count is stored per user under "applyFriendCount" plus the
        // uid.
        val applyCount = PrefsUtil.getInt(activity, "applyFriendCount" + App.uid, 0)
        setApplyCount(applyCount)
        adapterF = object : BaseItemAdapter<BaseUserBean>(
            activity,
            R.layout.item_contact_list,
            mData
        ) {
            override fun convert(holder: BaseViewHolder, item: BaseUserBean) {
                try {
                    // The avatar URL passes through rewriteCdnUrl first; default_avatar serves as
                    // both placeholder and error image.
                    val url = ChatMsgUtils.rewriteCdnUrl(item.avatar)
                    Glide.with(requireContext())
                        .asBitmap()
                        .load(url)
                        .apply(
                            RequestOptions().error(R.drawable.default_avatar).placeholder(
                                R.drawable.default_avatar
                            )
                        )
                        .into(holder.getImageView(R.id.userIcon))
                } catch (e: Exception) {
                }

                val channelName = item.from_channel
                // The channel tag shows only for a non-blank value, uppercased; " " hides it,
                // while "web" shows "WEB".
                if (channelName?.isNotEmpty() == true && item.from_channel.trim().isNotEmpty()) {
                    holder.getTextView(R.id.channelSource).visibility = View.VISIBLE
                    holder.getTextView(R.id.channelSource).text = channelName.uppercase()
                } else {
                    holder.getTextView(R.id.channelSource).visibility = View.GONE
                }
                try {
                    // A non-empty remark replaces the nickname; the click below passes the same
                    // choice as the chat title.
                    holder.getTextView(R.id.userName).text =
                        if (TextUtils.isEmpty(item.remark)) item.nickname else item.remark
                } catch (ex: Exception) {

                }
                // Offline users get the seconds since logout, for example now 1000 and
                // logout_timestamp 400 give 600 for the formatter; only the exact string "online"
                // counts as online.
                holder.getTextView(R.id.online_info).text = if (item.state == "online") "在线"
                else TimeFormatUtils.formatOnlineStatus(System.currentTimeMillis() / 1000 - item.logout_timestamp)
                // The mask is shown and offline_info is selected for every state other than
                // "online".
                holder.getView(R.id.mask).visibility =
                    if (item.state == "online") View.GONE else View.VISIBLE
                holder.getView(R.id.offline_info).isSelected =
                    item.state != "online"
                holder.getView(R.id.item).setOnClickListener {
                    requireActivity().startActivity<P2PActivity>(
                        "uid" to item.uid,
                        "name" to if (TextUtils.isEmpty(item.remark)) item.nickname else item.remark
                    )
                }
            }
        }
        getViewById<RecyclerView>(R.id.friendList).adapter = adapterF

        // Headers come from each row's letter; a position outside mData yields null.
        getViewById<RecyclerView>(R.id.friendList).addItemDecoration(object : LetterDecoration(
            requireContext()
        ) {
            override fun getLetter(position: Int): String? {
                try {
                    return mData[position].letter
                } catch (ex: Exception) {

                }
                return null
            }
        }.apply { setHeaderColor(ContextCompat.getColor(requireContext(), R.color.letter_bg)) })

        // The network fetch runs after local rows are loaded and the adapter is attached, so its
        // notify calls have an adapter to reach.
        fetchFriendList(0)
        // The count is applied again only when positive; zero leaves the earlier setApplyCount
        // value.
        val apply = PrefsUtil.getInt(activity, "applyFriendCount" + App.uid, 0)
        if (apply > 0) {
            setApplyCount(apply)
        }

        // A null visibleFlag is treated as hidden.
        getViewById<RelativeLayout>(R.id.viewLayout).visibility = if (visibleFlag.value == true) View.VISIBLE else View.GONE
    }


    override fun initData() {
        // Resets the request count in preferences, unreadCount and the header view, and clears the
        // stored request array before refreshing the badge, so the tab total no longer includes
        // those requests.
        getViewById<LayoutFriendHeadTypeView>(R.id.newFriend).setOnClickListener {
            PrefsUtil.putInt(activity, "applyFriendCount" + App.uid, 0)
            unreadCount.value = 0
            setApplyCount(0)
            PrefsUtil.putString(context, "apply_friend_arrays" + App.uid, null)
            refreshApplyBadge()
            requireActivity().startActivity<NewNotifyActivity>()
        }
        getViewById<LayoutFriendHeadTypeView>(R.id.groupChat).setOnClickListener {
            requireActivity().startActivity<GroupManagerActivity>()
        }
        getViewById<ImageView>(R.id.menuIcon).setOnClickListener {
            with(ChatListUtils) { requireContext().showMoreDialog() }
        }

        getViewById<SideBar>(R.id.side).setTextView(getViewById<TextView>(R.id.tvLetter))
        getViewById<SideBar>(R.id.side).setOnTouchingLetterChangedListener(object :
            LetterTouchListener {
            // On release it waits 100 ms off the main thread, then smooth-scrolls on Main to the
            // first row whose letter equals s.
            override fun onTouchingLetterReleased(s: String?) {
                lifecycleScope.launch(Dispatchers.IO) {
                    delay(100)
                    launch(Dispatchers.Main) {
                        try {
                            if (mData.isNotEmpty()) {

                                val data = mData.find { it.letter == s }
                                data?.apply {
                                    // indexOf returns the row just found, so location is its
                                    // adapter position.
                                    val location = mData.indexOf(this)

                                    val top =TopSmoothScroller(requireContext())
                                        top.targetPosition = location
                                        getViewById<RecyclerView>(R.id.friendList).layoutManager?.startSmoothScroll(top)
                                }
                            }
                        } catch (ex: Exception) {

                        }
                    }
                }
            }

            // While the finger moves, the list jumps to the first matching row without animation.
            override fun onTouchingLetterChanged(s: String?) {

                try {
                    if (mData.isNotEmpty()) {
                        val data = mData.find { it.letter == s }
                        data?.apply {
                            val location = mData.indexOf(this)
                            val layoutManager =
                                getViewById<RecyclerView>(R.id.friendList).layoutManager
                            layoutManager?.scrollToPosition(location)
                        }
                    }
                } catch (ex: Exception) {

                }
            }
        })

        // Looks up the row by position in mData, which must still match the adapter contents.
        adapterF.setOnItemClickListener { _, pos ->
            requireActivity().startActivity<UserDetailsActivity>("uid" to mData[pos].uid)
        }

        getViewById<RelativeLayout>(R.id.search).setOnClickListener {
            requireActivity().startActivity<SearchFriendActivity>("type" to 0)
        }
        getViewById<LayoutFriendHeadTypeView>(R.id.tag).setOnClickListener {
            requireActivity().startActivity<TagActivity>()
        }

        getViewById<RelativeLayout>(R.id.recentLayout).setOnClickListener {
            (requireActivity() as MainActivity).switchToChatType(TypeFragment.Recent)
        }

        getViewById<RelativeLayout>(R.id.viewLayout).setOnClickListener {
            (requireActivity() as MainActivity).switchToChatType(TypeFragment.Viewer)
        }

        // These observers use the fragment itself as lifecycle owner, and each change re-renders
        // the badges.
        badgeCount.observe(this) {
            refreshApplyBadge()
        }
        tabCount.observe(this) {
            getViewById<TextView>(R.id.countTab).apply {
                // Counts above 99 display as "99+", for example 150 shows "99+"; zero hides the
                // view.
                text = if (it > 99) "99+" else {
                    it.toString()
                }
                getViewById<TextView>(R.id.countTab).visibility =
                    if (it > 0) View.VISIBLE else View.GONE
            }
        }
        visibleFlag.observe(this) {
            getViewById<RelativeLayout>(R.id.viewLayout).visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only p == 0 starts a request; any other value does nothing.
     */
    fun fetchFriendList(p: Int) {
        if (p == 0) {
            if (!isFetching.get()) {
                isFetching.set(true)
                OkClientHelper.get(activity, "get_friend_list",
                    FriendArraysData::class.java, object : ObjectCallback {
                        override fun onError(data: Any?) {
                            isFetching.set(false)
                            getViewById<TransLayout>(R.id.transLayout).showContent()
                        }

                        @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                        override fun onSuccess(data: Any?) {
                            // The reply is cast to FriendArraysData; a different type throws
                            // before the try block.
                            data as FriendArraysData
                            try {
                                // The list is emptied and notified before the new rows are added,
                                // so the adapter never sees stale positions.
                                mData.clear()
                                adapterF.notifyDataSetChanged()
                                mData.addAll((data as FriendArraysData).data.list)
                                (data as FriendArraysData).data.list?.also {
                                    // The database copy is replaced only when the server list is
                                    // non-null.
                                    saveUsersToDb(it)
                                }
                            } catch (_: Exception) {
                            }

                            adapterF.notifyDataSetChanged()
                            // Runs even if the try block failed; a null list makes
                            // onFriendListLoaded wipe local data.
                            onFriendListLoaded(data.data.list)
                            isFetching.set(false)
                        }
                    })
            }
        }
    }

    fun setApplyCount(it: Int) {
        getViewById<LayoutFriendHeadTypeView>(R.id.newFriend).setCount(it)
    }


    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun onFriendListLoaded(users: List<BaseUserBean>?) {
        if(users != null) {
            getViewById<TransLayout>(R.id.transLayout).showContent()
            // getAndSet(true) lets only one channel sync start until updateLocalChannel clears the
            // flag.
            if(!isLocalLoading.getAndSet(true)) { updateLocalChannel(users) }
        }else {
            getViewById<TransLayout>(R.id.transLayout).showContent()
            // No list from the server clears stored users, mData and the rows.
            DbDao.getInstance(requireActivity()).clearBaseUsers()
            mData.clear()
            adapterF.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Synchronized
    private fun saveUsersToDb(users: List<BaseUserBean>) {
        try {
            if (!isSyncing.get()) {
                isSyncing.set(true)
                Thread {
                    DbDao.getInstance(requireContext())
                        .replaceBaseUsers(users)
                    isSyncing.set(false)
                }.start()
            }
        } catch (ex: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: SocketMessageEvent) {
        when (event.type) {
            "clearApplyCount" -> {
                // The badge is refreshed from preferences before the header count and unreadCount
                // are zeroed.
                refreshApplyBadge()
                setApplyCount(0)
                unreadCount.value = 0
            }
            "addFriend" -> {
                fetchFriendList(0)
            }
            "init" -> {
                fetchFriendList(0)
            }

            "friendApply" -> {
                // The count comes from preferences, so whoever stores the request must update the
                // key before posting this event.
                setApplyCount(PrefsUtil.getInt(activity, "applyFriendCount" + App.uid, 0))
                refreshApplyBadge()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun loadLocalUsers() {
        try {
        val localUsers = DbDao.getInstance(requireActivity()).getBaseUsers()
        localUsers?.apply {
            // "@" entries sort first, "#" entries last
            val list = this.sortedWith { o1, o2 ->
                try {
                    when {
                        o1.letter == o2.letter -> 0
                        o1.letter == "@" || o2.letter == "#" -> -1
                        o1.letter == "#" || o2.letter == "@" -> 1
                        else -> o1.letter.compareTo(o2.letter)
                    }
                } catch (_: Exception) {
                    // Letters that cannot be compared are treated as equal.
                    0
                }
            }
            // Rows are appended without clearing mData first.
            mData.addAll(list)
            adapterF.notifyDataSetChanged()
        }
        }catch (_: Exception) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onLoginEvent(event: LoginSuccessEvent) {
        // Logging in refetches; logging out only empties the list and leaves the database
        // untouched.
        if (event.isLogin) {
            fetchFriendList(0)
        } else {
            mData.clear()
            adapterF.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Returning to the screen redraws rows only when this tab is current and has data, so
        // offline durations are recomputed.
        if (isSelected) {
            if (mData.isNotEmpty()) {
                adapterF.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun operatorEvent(event: ChatMessage) {
        when (event.type) {
            // Type 1 refetches unless its from is "group"; type 2 always refetches.
            1 -> {
                if (event.from != "group") {
                    fetchFriendList(0)
                }
            }
            2 -> {
                fetchFriendList(0)
            }
        }
    }

    fun refreshApplyBadge() {
        try {
        val size = PrefsUtil.getInt(activity, "applyFriendCount" + App.uid, 0)
        // The request badge reads the same per-uid preference key used elsewhere, capped at "99+".
        getViewById<TextView>(R.id.applyNotifyCount).text = if (size > 99) "99+" else {
            size.toString()
        }
        getViewById<TextView>(R.id.applyNotifyCount).visibility =
            if (size > 0) View.VISIBLE else View.GONE

        // A null badgeCount counts as zero for visibility and the cap.
        getViewById<TextView>(R.id.viewCount).visibility =
            if ((badgeCount.value ?: 0) > 0) View.VISIBLE else View.GONE
        getViewById<TextView>(R.id.viewCount).text = if ((badgeCount.value ?: 0) > 99) "99+" else {
            badgeCount.value.toString()
        }
        (requireActivity() as MainActivity).updateTabBadge(
            0,
            size + (badgeCount.value ?: 0) + (tabCount.value ?: 0)
        )
        }catch (_: Exception) {}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateApplyCount(it: EmptyCacheEvent) {
        try {
        // Copies the stored request count into unreadCount and the header view.
        val count = PrefsUtil.getInt(activity, "applyFriendCount" + App.uid, 0)
        unreadCount.value = count
        setApplyCount(count)
        } catch (_: Exception) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userOffline(state: UserState) {
        // Updates only the first row with the matching uid; no match leaves the list untouched.
        val data = mData.find { it.uid == state.uid }
        data?.apply {
            // State 1 means online; any other value sets offline and stamps logout_timestamp with
            // the current second, so the row starts counting from zero.
            if (state.state == 1) {
                this.state = "online"
            } else {
                this.state = "offline"
                this.logout_timestamp = (System.currentTimeMillis() / 1000).toInt()
            }
            val location = mData.indexOf(this)
            // Only the changed row is rebound.
            adapterF.notifyItemChanged(location)
        }
    }
}
