/*
 * Shows a live anchor's profile header and their match schedule list, and handles following,
 * chatting with or friend-requesting that anchor. The host passes the anchor's live details
 * through setLiveDetails. That triggers updateFollowIcon, which reloads the anchor detail from the
 * network and redraws the follow icon. The loaded schedule fills the shared schedules list that
 * MatchAdapter renders below headView. ChatMessage events from the event bus update the friend
 * flags in liveDetails and repeat the same refresh, so the icon follows friend adds and deletes
 * made elsewhere.
 */
package com.jalroLia.serveros.module.live

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.entity.AnchorData
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.LiveInfoBean as LiveDetailsBean
import com.jalroLia.serveros.entity.live.LiveDetailsData
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.CustomRoundImageView
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.frag.AppConfig
import app.base.frag.LazyBaseFragment
import app.dialog.InputDialog
import app.dialog.showNoticeDialog
import app.event.ChatMessage
import app.live.odds.TabStateListener
import app.login.checkLogin
import app.util.CommonUtils
import app.util.callback.SelectionListener
import app.score.adapter.BaseItemAdapter
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class AnchorInfoFrag : LazyBaseFragment(), SelectionListener {

    /**
     * Views looked up by id from the fragment's root view, kept so repeated lookups skip
     * findViewById; it is emptied in onDestroyView.
     */
    private var viewCache70: MutableMap<Int, View> = mutableMapOf()
    /**
     * Live details supplied by the host; member_id, the authorized and plain uids and the friend
     * flags are all read from here and may be null until setLiveDetails runs.
     */
    private var liveDetails: LiveDetailsData.LiveDetailsBean? = null
    /**
     * The same list instance is handed to MatchAdapter, so loadDetail refills it in place and then
     * notifies the adapter instead of replacing it.
     */
    private val schedules by lazy {
        ArrayList<LiveDetailsBean>()
    }
    /**
     * Header row of the RecyclerView holding avatar, names, counts, follow button and schedule
     * section; it must be inflated before initView builds the adapter with it.
     */
    private lateinit var headView: View
    override fun getLayoutId(): Int = LayoutIds.fragAnchorInfo
    private lateinit var adapter: BaseItemAdapter<LiveDetailsBean>

    /**
     * Decides what a follow-button tap does: open chat or send a request when true, or ask the
     * host activity to refresh when false.
     */
    private var loggedIn: Boolean = false

    private var anchor: AnchorData.AnchorBean? = null

    /**
     * The header is inflated against the RecyclerView for layout params but not attached (false),
     * because MatchAdapter adds it as its header.
     */
    override fun initListener() {
        headView = LayoutInflater.from(requireContext())
            .inflate(LayoutIds.headerAnchor, findViewCached(ViewIds.recyclerViewAnchor) as RecyclerView?, false)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        adapter = MatchAdapter(requireContext(), LayoutIds.itemMatch, schedules, headView)
        (findViewCached(ViewIds.recyclerViewAnchor) as RecyclerView).adapter = adapter

        // Triggers the first detail load and icon state as soon as the view exists, using whatever
        // liveDetails holds at that moment.
        updateFollowIcon()
        try {
            // A missing font asset throws here, and the empty catch then leaves the default
            // typeface on the stat and count views.
            val tf = Typeface.createFromAsset(activity?.assets, "fonts/D_DIN_PRO_500_Medium.otf")
            headView.findViewById<TextView>(ViewIds.tvStatLeft).typeface = tf
            headView.findViewById<TextView>(ViewIds.tvStatMid).typeface = tf
            headView.findViewById<TextView>(ViewIds.tvNum).typeface = tf
            headView.findViewById<TextView>(ViewIds.tvFansCount).typeface = tf
        } catch (_: Exception) {
        }
    }

    override fun initData() {
        headView.findViewById<ImageView>(ViewIds.ivFollow).setOnClickListener {
            try {
                // When loggedIn is false the tap only casts the activity to TabStateListener and
                // calls onRefresh; a failed cast is swallowed by the outer catch.
                if (loggedIn) {
                    if (!checkLogin(requireActivity(), true)) {
                        return@setOnClickListener
                    }
                    // When is_authorized is "1" the authorized uid and is_friend_authorized flag
                    // apply; otherwise the plain uid and is_friend do. For example, is_authorized
                    // "1" with is_friend_authorized 1 counts as friends, whatever is_friend holds.
                    val isMutual = liveDetails?.is_authorized == "1"
                    val isFriend = if (isMutual) liveDetails?.is_friend_authorized == 1 else liveDetails?.is_friend == 1
                    if (isFriend) {
                        activity?.let {
                            it.startActivity<P2PActivity>(
                                "uid" to if (isMutual) liveDetails?.uid_authorized else liveDetails?.uid,
                                "name" to liveDetails?.nickname
                            )
                        }
                    } else {
                        // Not yet friends, so the user types a message in a dialog, and that text
                        // becomes the friend request body.
                        InputDialog(requireContext())
                            .withContent(getString(StringIds.friendRequestMsg))
                            .withListener(object : InputDialog.InputListener {
                                override fun onInput(inputText: String) {
                                    sendFriendRequest(inputText)
                                }

                            })
                            .show()
                    }
                } else {
                    (requireActivity() as TabStateListener).onRefresh()
                }
            } catch (_: Exception) {
            }
        }
    }

    private fun loadDetail(state: Int) {
        // member_id is put straight into the query string, so a null liveDetails yields the
        // literal text null as the id.
        OkClientHelper.get(
            requireActivity(),
            "anchor/detail?member_id=${liveDetails?.member_id}",
            AnchorData::class.java,
            object : ObjectCallback {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(obj: Any) {
                    val data = (obj as AnchorData).data
                    if (data != null) {
                        // Clearing before addAll makes each successful load replace the schedule
                        // rather than append to it, and the adapter is notified only after both
                        // steps.
                        schedules.clear()
                        anchor = data.detail
                        Glide.with(this@AnchorInfoFrag).load(data.detail.face)
                            .apply(RequestOptions().circleCrop())
                            .into(headView.findViewById<CustomRoundImageView>(ViewIds.ivAvatar))
                        headView.findViewById<TextView>(ViewIds.tvNickname).text = data.detail.nickname
                        headView.findViewById<TextView>(ViewIds.tvAccount).text = "账号：${data.detail.username}"
                        headView.findViewById<TextView>(ViewIds.tvFansCount).text =
                            CommonUtils.helper.formatCount(data.detail.fans_count.toString())
                        headView.findViewById<TextView>(ViewIds.tvNum).text =
                            if (data.detail.num == 0) "99" else CommonUtils.helper.formatCount(data.detail.num.toString())
                        // The follow button is hidden when the anchor is the signed-in user (uid
                        // equals App.uid) or when AppConfig.isVip is set.
                        headView.findViewById<ImageView>(ViewIds.ivFollow).visibility =
                            if (data.detail.uid == App.uid || AppConfig.isVip) View.GONE else View.VISIBLE
                        schedules.addAll(data.schedule)
                        adapter.notifyDataSetChanged()
                        // A non-empty schedule shows the header's schedule section and hides the
                        // empty placeholder; an empty schedule does the reverse. A null data
                        // leaves the previous content untouched.
                        if (schedules.isNotEmpty()) {
                            headView.findViewById<LinearLayout>(ViewIds.llSchedule).visibility = View.VISIBLE
                            (findViewCached(ViewIds.llEmpty) as LinearLayout?)?.visibility = View.GONE
                        } else {
                            headView.findViewById<LinearLayout>(ViewIds.llSchedule).visibility = View.GONE
                            (findViewCached(ViewIds.llEmpty) as LinearLayout?)?.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onError(obj: Any) {
                }
            })
    }

    /**
     * Sends the typed message as form field msg to apply_friend, choosing the target id by the
     * same authorized-or-plain rule as the click handler.
     */
    private fun sendFriendRequest(inputText: String) {
        val isMutual = liveDetails?.is_authorized == "1"
        val memberId = if (isMutual) liveDetails?.uid_authorized else liveDetails?.uid
        OkClientHelper.post(
            this.activity,
            "apply_friend/${memberId}",
            FormBody.Builder().add("msg", inputText).build(),
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onSuccess(obj: Any) {
                    val data = obj as BaseResData
                    if (data.code == 200) {
                        showToast("好友请求发送成功")
                    } else {
                        val currentActivity = activity
                        // A failed request shows the server msg as a toast unless showNoticeDialog
                        // handles the code and returns true; with no activity attached the toast
                        // is used.
                        if (!(currentActivity != null && showNoticeDialog(currentActivity, data.code))) {
                            showToast(data.msg)
                        }
                    }
                }

                override fun onError(obj: Any) {
                }
            })
    }

    @SuppressLint("SetTextI18n")
    fun setLiveDetails(liveDetails: LiveDetailsData.LiveDetailsBean?, loggedIn: Boolean) {
        this.liveDetails = liveDetails
        this.loggedIn = loggedIn
        if (this::headView.isInitialized) {
            updateFollowIcon()
        }
    }

    /**
     * Every call also refetches the anchor detail, so each friend-state change reloads the header
     * and schedule too. headView must already be inflated, which callers check.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateFollowIcon() {
        loadDetail(0)
        val isMutual = liveDetails?.is_authorized == "1"
        val isFriend = if (isMutual) liveDetails?.is_friend_authorized == 1 else liveDetails?.is_friend == 1
        headView.findViewById<ImageView>(ViewIds.ivFollow).setImageResource(
            if (isFriend) DrawableIds.iconFollowed else DrawableIds.iconFollow
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration spans the whole fragment lifetime, so events can arrive while no view
        // exists; handlers guard on headView before touching it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun operatorEvent(event: ChatMessage) {
        // The id is chosen by the same authorized-or-plain rule, so only events about the anchor
        // currently shown are handled.
        val memberId = if (liveDetails?.is_authorized == "1") liveDetails?.uid_authorized else liveDetails?.uid
        if (event.uid == memberId) {
            if (event.from == "friend") {
                // Type 1 with isDeleteFreind clears the active friend flag, and type 6 sets it.
                // Any other friend event changes no flag but still refreshes below.
                if (event.type == 1 && event.isDeleteFreind) {
                    if (liveDetails?.is_authorized == "1") {
                        liveDetails?.is_friend_authorized = 0
                    } else {
                        liveDetails?.is_friend = 0
                    }
                } else if (event.type == 6) {
                    if (liveDetails?.is_authorized == "1") {
                        liveDetails?.is_friend_authorized = 1
                    } else {
                        liveDetails?.is_friend = 1
                    }
                }
                if (this::headView.isInitialized) {
                    updateFollowIcon()
                }
            }
        }
    }

    /**
     * Only non-null lookups are cached, so an id that is missing now is looked up again on the
     * next call.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache70[id]
        if (view == null) {
            view = this.view?.findViewById(id)
            if (view != null) {
                viewCache70[id] = view
            }
        }
        return view
    }

    override fun onSelected(selectedDate: Int) {
    }

    override fun onToggled(isDatePickerMode: Boolean, optionCount: Int) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy; clearing them stops a recreated view
        // from being served stale references.
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache70.clear()
    }

}
