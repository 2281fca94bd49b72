package com.jalroLia.serveros.module.chat

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.lorletix.cytrituu.R
import app.base.frag.LazyBaseFragment
import app.chat.ui.ChatListUtils
import app.event.ChatMessage
import app.event.EmptyDialogEvent
import app.event.LoginState
import app.event.LoginSuccessEvent
import app.event.OfflineCountEvent
import app.event.RecentChatHolder
import app.event.SocketMessageEvent
import app.event.UserState
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.PrefsUtil
import app.util.callback.IntCallback
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.RecentChatListTable
import com.jalroLia.serveros.extension.ChatHistoryOperator
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.TypeFragment
import com.jalroLia.serveros.module.badgeCount
import com.jalroLia.serveros.module.chat.search.SearchAllActivity
import com.jalroLia.serveros.module.tabCount
import com.jalroLia.serveros.module.visibleFlag
import com.jalroLia.serveros.module.windows.PCLoginConfirmAct
import com.jalroLia.serveros.utils.RecentLinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * The recent chats tab: the stored conversations (RecentChatListTable), pinned first, newest next.
 * Service conversations (role 5) are left to ViewerFragment, which lists only those; their unread
 * count is the "viewer" badge (badgeCount), the others' the tab count (tabCount).
 */
open class RecentContactFrag : LazyBaseFragment(), IntCallback {

    /** true lists the service conversations instead of the ordinary ones. */
    protected open val serviceChats = false

    /** The MainActivity tab index that shows this fragment. */
    protected open val tabIndex = 0

    private val mData = ArrayList<RecentChatListTable>()
    private lateinit var adapter: BaseItemAdapter<RecentChatListTable>
    private var isSelected = false

    /** Bursts of events (a batch of messages) cause one reload. */
    private val reloadTask = Runnable { loadRecents() }

    override fun getLayoutId() = R.layout.frag_recent_contact

    override fun initView() {
        EventBus.getDefault().register(this)
        val list = requireView().findViewById<RecyclerView>(R.id.chatList)
        list.layoutManager = RecentLinearLayoutManager(requireContext())
        adapter = object : BaseItemAdapter<RecentChatListTable>(requireContext(), R.layout.item_recent_chat, mData) {
            override fun convert(holder: BaseViewHolder, item: RecentChatListTable) {
                with(ChatListUtils) { requireContext().bindRecentChatItem(holder, item, false) }
                holder.getView(R.id.item_root).setOnClickListener { openChat(item) }
            }
        }
        list.adapter = adapter
    }

    override fun initData() {
        loadRecents()
        syncOffline()
    }

    /** The mirror of the contacts page's entries: contacts, global search, the "+" menu; and the desktop session bar. */
    override fun initListener() {
        val v = requireView()
        v.findViewById<View>(R.id.tvContacts).setOnClickListener { (requireActivity() as MainActivity).switchToChatType(TypeFragment.Chat) }
        v.findViewById<View>(R.id.search).setOnClickListener { requireActivity().startActivity<SearchAllActivity>() }
        v.findViewById<View>(R.id.menuIcon).setOnClickListener { with(ChatListUtils) { requireContext().showMoreDialog() } }
        v.findViewById<View>(R.id.tvPcLogin).setOnClickListener { requireActivity().startActivity<PCLoginConfirmAct>() }
    }

    override fun onSelected(position: Int) {
        isSelected = position == tabIndex
        if (isSelected && isViewInitialized.get()) {
            loadRecents()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Opens the conversation (friend: P2PActivity, group: TeamChatActivity) and marks it read.
     */
    private fun openChat(item: RecentChatListTable) {
        val id = item.id ?: return
        if (item.unread_count > 0 || item.isRemind) {
            item.unread_count = 0
            item.isRemind = false
            val ctx = requireContext().applicationContext
            lifecycleScope.launch(Dispatchers.IO) {
                DbDao.getOrCreate(ctx).updateRecent(item)
            }
            adapter.notifyDataSetChanged()
            updateBadges()
        }
        if (item.type == "group") {
            requireActivity().startActivity<TeamChatActivity>("gid" to id, "name" to item.name)
        } else {
            requireActivity().startActivity<P2PActivity>("uid" to id, "name" to item.name)
        }
    }

    /**
     * Re-tapping the tab: scrolls to the next conversation with unread messages, from the top
     * again after the last one.
     */
    fun scrollToUnread() {
        val list = view?.findViewById<RecyclerView>(R.id.chatList) ?: return
        val lm = list.layoutManager as? LinearLayoutManager ?: return
        val first = lm.findFirstVisibleItemPosition()
        val next = (first + 1 until mData.size).firstOrNull { mData[it].unread_count > 0 }
            ?: mData.indexOfFirst { it.unread_count > 0 }
        if (next >= 0) lm.scrollToPositionWithOffset(next, 0)
    }

    private fun scheduleReload() {
        val v = view ?: return
        v.removeCallbacks(reloadTask)
        v.postDelayed(reloadTask, 150)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadRecents() {
        val ctx = context?.applicationContext ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            val rows = if (App.uid.isNullOrEmpty()) emptyList() else try {
                DbDao.getOrCreate(ctx).getRecentChats(serviceChats)
                    ?.filter { it.id != null && it.type != null }
                    ?.sortedByDescending { it.is_top }
                    ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
            withContext(Dispatchers.Main) {
                if (view == null) return@withContext
                mData.clear()
                mData.addAll(rows)
                adapter.notifyDataSetChanged()
                requireView().findViewById<TextView>(R.id.tvNoChatList).visibility =
                    if (mData.isEmpty()) View.VISIBLE else View.GONE
                updateBadges()
            }
        }
    }

    /**
     * Service unread goes to badgeCount (and visibleFlag shows its entry), the other unread to
     * tabCount; the message tab shows both plus the friend requests.
     */
    private fun updateBadges() {
        val ctx = context?.applicationContext ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            val dao = DbDao.getOrCreate(ctx)
            val service = try { dao.getUnreadTotal() } catch (e: Exception) { 0 }
            val hasService = try { !dao.getRecentChats(true).isNullOrEmpty() } catch (e: Exception) { false }
            val others = try {
                dao.getRecentChats(false)?.filter { it.is_disturb != 1 && it.id != App.uid }
                    ?.sumOf { it.unread_count } ?: 0
            } catch (e: Exception) {
                0
            }
            val apply = PrefsUtil.getInt(ctx, "applyFriendCount" + App.uid, 0)
            withContext(Dispatchers.Main) {
                badgeCount.value = service
                tabCount.value = others
                visibleFlag.value = hasService
                (activity as? MainActivity)?.updateTabBadge(0, apply + service + others)
            }
        }
    }

    /**
     * Pulls what arrived while offline; EmptyDialogEvent reports the end.
     */
    private fun syncOffline() {
        if (App.uid.isNullOrEmpty()) return
        val act = activity ?: return
        with(ChatHistoryOperator) { act.asyncMsg { } }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecentChanged(event: RecentChatHolder) {
        scheduleReload()
    }

    /**
     * A 1:1 chat's settings (P2PDetailsActivity): 8 its mute changed (stored in its ChatRelation), 9 its pin
     * toggled. The relation and the recent row take them, and the lists redraw with the row in its new place.
     * Only the ordinary list stores them, so a toggle counts once. 11: a row was written elsewhere (a call's
     * record, the offline sync), and the lists reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatSettings(event: ChatMessage) {
        if (event.type == 11) return scheduleReload()
        if ((event.type != 8 && event.type != 9) || serviceChats) return
        val ctx = context?.applicationContext ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            val dao = DbDao.getOrCreate(ctx)
            val key = "friend" + event.uid
            if (event.type == 9) dao.editChatRelation(key) { it.isTop = if (it.isTop == 1) 0 else 1 }
            val relation = dao.getChatRelation(key) ?: return@launch
            dao.getRecent(key)?.let { row ->
                row.is_top = relation.isTop
                row.is_disturb = relation.isDisturb
                dao.updateRecent(row)
                EventBus.getDefault().post(RecentChatHolder(row))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOfflineCount(event: OfflineCountEvent) {
        scheduleReload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOfflineSynced(event: EmptyDialogEvent) {
        scheduleReload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketEvent(event: SocketMessageEvent) {
        when (event.type) {
            "init" -> syncOffline()
            "clearMsg", "removeFriend", "group_del_msg" -> scheduleReload()
        }
    }

    /** get_user's is_pclogin (sticky, as the page may come later) and a desktop logout show or hide the bar. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPcLogin(state: LoginState) {
        view?.findViewById<View>(R.id.tvPcLogin)?.visibility = if (state.isLogin) View.VISIBLE else View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginSuccessEvent) {
        scheduleReload()
        if (event.isLogin) syncOffline()
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserState(state: UserState) {
        val row = mData.find { it.type == "friend" && it.id == state.uid } ?: return
        row.isOnline = state.state
        adapter.notifyDataSetChanged()
    }
}
