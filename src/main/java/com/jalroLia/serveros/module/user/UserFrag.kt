/*
 * Shows the signed-in user's profile page. On view setup it paints the profile cached under
 * userCache. It then refetches from get_user when the tab at index 3 is selected or resumed, after
 * a login, and on any EmptyExitEvent. Each successful fetch caches the profile, rebinds the header
 * views, updates shared AppConfig values and then chains into loadFollowAnchors, which fills a
 * five-column grid with at most five followed anchors. currentUser is the state the click handlers
 * share; it stays null until a cache hit or a fetch succeeds.
 */
package com.jalroLia.serveros.module.user

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.UserAttentionData
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.entity.user.UserInfoData
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.TypeFragment
import com.jalroLia.serveros.module.chat.ShowPicActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.AnchorLiveView
import com.jalroLia.serveros.widget.GradientProgressBar
import com.jalroLia.serveros.widget.UserItemView
import com.jalroLia.serveros.widget.actionTabar.ActionBarView
import app.core.base.AnimIds
import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.dialog.ConfirmDialog2 as ConfirmDialog
import app.event.EmptyExitEvent
import app.event.LoginSuccessEvent
import app.event.PhoneNumberHolder
import app.base.frag.AppConfig
import app.base.frag.LazyBaseFragment
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.callback.IntCallback
import app.chat.util.ChatMsgUtils
import app.util.CacheHelper
import app.util.CommonUtils
import app.core.base.util.DiskCache
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.internals.AnkoInternals
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode

class UserFrag : LazyBaseFragment(), IntCallback {

    /**
     * Last profile seen, from the userCache entry or the latest get_user response with code 200.
     * While it is null, the avatar, QR code and account clicks do nothing.
     */
    private var currentUser: ExtUserBean? = null
    /**
     * Set only by onSelected. onResume refetches only while this is true, so resuming while
     * another tab is selected makes no request.
     */
    private var isMineTab = false

    /**
     * Index 3 marks this page's tab. The fetch runs here only if the fragment is already resumed;
     * otherwise onResume does it once the flag is set.
     */
    override fun onSelected(Position: Int) {
        isMineTab = Position == 3
        if (isResumed) {
            loadUserInfo(0)
        }
    }

    /**
     * requireView throws if this is called before the view exists or after it is destroyed.
     */
    fun showBadge() {
        requireView().findViewById<ImageView>(ViewIds.ivQrCode).visibility = View.VISIBLE
    }

    /**
     * The adapter is given this same list in initView, and loadFollowAnchors clears and refills it
     * in place so the adapter keeps seeing one instance.
     */
    private val mData: ArrayList<TVUser> by lazy { arrayListOf() }
    /**
     * Assigned in initView; loadFollowAnchors calls notifyDataSetChanged on it, so that method
     * must not run before initView.
     */
    private lateinit var adapter: BaseItemAdapter<TVUser>

    override fun initListener() {
        // Five columns match the five anchors loadFollowAnchors keeps, so the kept anchors fit on
        // one row.
        requireView().findViewById<RecyclerView>(ViewIds.rvFollow).layoutManager =
            GridLayoutManager(requireContext(), 5)
    }

    /**
     * The first call runs on the caller's thread. Glide's disk cache and DiskCache are cleared on
     * the IO dispatcher, since Glide requires clearDiskCache to run off the main thread. The toast
     * then switches back to Main.
     */
    fun clearCached() {
        f.p.a.c_2.r().e(AppConfig.getAppContext())
        lifecycleScope.launch(Dispatchers.IO) {
            Glide.get(AppConfig.getAppContext()).clearDiskCache()
            DiskCache().clear(AppConfig.getAppContext())
            // This child launch belongs to lifecycleScope, so the toast is dropped if the
            // fragment's lifecycle ends before the clearing finishes.
            launch(Dispatchers.Main) {
                showToast("清理成功")
            }
        }
    }

    /**
     * Requests only page 1 of followed anchors. Within this class it is called only after a
     * successful profile fetch, so the grid refreshes in step with the profile.
     */
    fun loadFollowAnchors() {
        OkClientHelper.get(
            activity,
            "follow_anchor_list?page=1",
            UserAttentionData::class.java,
            object :
                ObjectCallback {
                override fun onSuccess(obj: Any?) {
                    val data = obj as UserAttentionData
                    // Exceptions in this block are caught and dropped, including requireView
                    // throwing when the view no longer exists. A late response therefore leaves
                    // the screen unchanged.
                    try {
                        mData.clear()
                        // take(5) caps the grid: a list of 8 anchors shows the first 5. When list
                        // is null, this whole block is skipped, including the empty-state toggle,
                        // and the views keep their previous visibility.
                        data.data.list?.take(5)?.let {
                            mData.addAll(it)
                            adapter.notifyDataSetChanged()
                            // An empty list shows the llFollowEmpty placeholder; clicking it sends
                            // the user to the home tab.
                            if (mData.isEmpty()) {
                                requireView().findViewById<LinearLayout>(ViewIds.llFollowEmpty).visibility =
                                    View.VISIBLE
                                requireView().findViewById<RecyclerView>(ViewIds.rvFollow).visibility =
                                    View.GONE
                            } else {
                                requireView().findViewById<LinearLayout>(ViewIds.llFollowEmpty).visibility =
                                    View.GONE
                                requireView().findViewById<RecyclerView>(ViewIds.rvFollow).visibility =
                                    View.VISIBLE
                            }
                        }
                        // Counts live anchors over the full list, not the five kept. For example,
                        // 8 anchors with 6 live shows 6 even if only 3 of the first five are live.
                        // A null list shows 0.
                        val liveSize = data.data.list?.count { it.is_live == 1 } ?: 0
                        requireView().findViewById<TextView>(ViewIds.tvLiveCount).text =
                            liveSize.toString()
                    } catch (e: Exception) {
                    }
                }

                override fun onError(obj: Any?) {

                }
            })
    }

    override fun getLayoutId(): Int {
        return LayoutIds.fragment_user
    }

    /**
     * Only a login, not a logout, triggers a refetch. Delivery on the main thread matters because
     * bindUser touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginSuccessEvent) {
        if (event.isLogin) {
            loadUserInfo(0)
        }
    }

    override fun initView() {
        // This registration is paired with the unregister(this) call in onDestroy, so the subscriber
        // methods below stay active until the fragment is destroyed.
        EventBus.getDefault().register(this)
        // Builds the grid adapter first. The profile stored under userCache is then painted so the
        // page has content before the network answers.
        adapter = object : BaseItemAdapter<TVUser>(
            requireContext(),
            LayoutIds.item_follow_anchor,
            mData
        ) {
            // Binds one anchor cell: a circular avatar that uses default_avatar as placeholder and
            // error image, the nickname, and a live tag shown only when is_live is 1. Tapping the
            // avatar opens AnchorInfoActivity with member_id under the key id.
            override fun convert(helper: BaseViewHolder, item: TVUser) {
                Glide.with(requireContext()).asBitmap().apply(RequestOptions().circleCrop())
                    .load(item.face)
                    .apply(
                        RequestOptions()
                            .circleCrop()
                            .placeholder(DrawableIds.default_avatar)
                            .error(DrawableIds.default_avatar)
                    )
                    .into(helper.getImageView(ViewIds.ivAnchorFace))
                helper.getImageView(ViewIds.ivAnchorFace).setOnClickListener {
                    AnkoInternals.internalStartActivity(
                        requireActivity(),
                        AnchorInfoActivity::class.java,
                        arrayOf("id" to item.member_id)
                    )
                }

                helper.getTextView(ViewIds.tvAnchorName).text = item.nickname
                helper.getView(ViewIds.viewLiveTag).visibility =
                    if (item.is_live == 1) View.VISIBLE else View.GONE
                // If the view under anchorLiveView is not an AnchorLiveView, the cast throws and
                // the exception is ignored.
                try {
                    (helper.getView(ViewIds.anchorLiveView) as AnchorLiveView).setColor(
                        Color.parseColor("#FFFFFF")
                    )
                } catch (e: Exception) {
                }
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.rvFollow).adapter = adapter
        // Reads the profile that loadUserInfo stores under the same userCache key. On first launch
        // nothing is stored, so currentUser stays null.
        currentUser = CacheHelper.getObject(
            activity,
            "userCache",
            ExtUserBean::class.java
        )
        currentUser?.let {
            bindUser(it)
            // Whenever a cached profile is shown here, its uid, avatar and nickname are mirrored
            // into the local database.
            DbDao.getInstance(requireActivity().applicationContext).saveUserInfo(
                it.uid,
                it.avatar,
                it.nickname
            )
        }
    }

    /**
     * Only wires click handlers. Handlers that use currentUser read it at click time, so they act
     * on the latest fetched profile.
     */
    override fun initData() {
        requireView().findViewById<ImageView>(ViewIds.ivAvatar).setOnClickListener {
            currentUser?.let {
                AnkoInternals.internalStartActivity(
                    requireActivity(),
                    ShowPicActivity::class.java,
                    arrayOf("path" to it.avatar)
                )
                // Called right after the start request so the picture viewer slides in; the 0
                // gives this screen no exit animation.
                requireActivity().overridePendingTransition(AnimIds.slideIn, 0)
            }
        }

        requireView().findViewById<ImageView>(ViewIds.ivQrCode).setOnClickListener {
            currentUser?.let {
                AnkoInternals.internalStartActivity(
                    requireActivity(),
                    UserQrCodeActivity::class.java,
                    arrayOf("uid" to it.uid)
                )
            }
        }

        requireView().findViewById<UserItemView>(ViewIds.itemCollection).setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                CollectionActivity::class.java,
                emptyArray()
            )
        }
        requireView().findViewById<TextView>(ViewIds.tvAccount).setOnClickListener {
            currentUser?.let {
                // Copies the bare username, not the displayed text with its prefix.
                val clipboard: ClipboardManager =
                    requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", it.username)
                clipboard.setPrimaryClip(clip)

                showToast("复制成功")
            }


        }

        requireView().findViewById<RelativeLayout>(ViewIds.rlUserInfo).setOnClickListener {
            // Users with role 3 get no profile screen from this row. With no profile loaded yet,
            // the click still opens UserInfoActivity. The llUserInfo handler below has no such
            // check.
            if (currentUser != null && currentUser?.role == 3) {
                return@setOnClickListener
            }
            AnkoInternals.internalStartActivity(requireActivity(), UserInfoActivity::class.java, emptyArray())
        }

        requireView().findViewById<LinearLayout>(ViewIds.llUserInfo).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), UserInfoActivity::class.java, emptyArray())
        }
        requireView().findViewById<UserItemView>(ViewIds.itemEmoji).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), UserEmojiActivity::class.java, emptyArray())
        }
        requireView().findViewById<UserItemView>(ViewIds.itemFeedback).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), FeedbackActivity::class.java, emptyArray())
        }
        requireView().findViewById<UserItemView>(ViewIds.itemAboutUs).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), AboutUsActivity::class.java, emptyArray())
        }
        requireView().findViewById<UserItemView>(ViewIds.itemOtherSet).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), OtherSetActivity::class.java, emptyArray())
        }
        requireView().findViewById<UserItemView>(ViewIds.itemClearCache).setOnClickListener {
            // Caches are cleared only after the dialog's confirm action.
            ConfirmDialog(requireContext()).setOnConfirmListener {
                clearCached()
            }.show()
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.clUserLevel).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), UserLevelDetailAct::class.java, emptyArray())
        }
        requireView().findViewById<LinearLayout>(ViewIds.llFans).setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                FansActivity::class.java,
                emptyArray()
            )
        }
        requireView().findViewById<LinearLayout>(ViewIds.llAttention).setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                AttentionActivity::class.java,
                emptyArray()
            )
        }
        // The follow section title and llAttention both open AttentionActivity.
        requireView().findViewById<LinearLayout>(ViewIds.llFollowTitle).setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                AttentionActivity::class.java,
                emptyArray()
            )
        }

        // Moves the action bar selection to index 0 as well as switching the fragment, so the
        // highlighted tab and the shown page agree. Both casts throw if the host is not
        // MainActivity.
        requireView().findViewById<LinearLayout>(ViewIds.llFollowEmpty).setOnClickListener {
            (requireActivity() as MainActivity).findViewById<ActionBarView>(ViewIds.actionBar)
                .setCurrentSelect(0)
            (requireActivity() as MainActivity).switchFragment(TypeFragment.Home)
        }
    }

    /**
     * Any EmptyExitEvent refetches the profile, whichever tab is selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateInfo(event: EmptyExitEvent) {
        loadUserInfo(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        if (isMineTab) {
            loadUserInfo(0)
        }
    }

    /**
     * Updates only the in-memory profile; the userCache copy and the views change at the next
     * fetch. An empty number is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdatePhoneNumEventMsg(event: PhoneNumberHolder) {
        if (!TextUtils.isEmpty(event.phoneNumber)) {
            currentUser?.setPhone(event.phoneNumber)
        }
    }

    /**
     * Only a response with code 200 is applied. onError does nothing, so a failed request leaves
     * the current screen and cache as they were.
     */
    fun loadUserInfo(page: Int) {
        OkClientHelper.get(
            activity,
            "get_user",
            UserInfoData::class.java,
            object :
                ObjectCallback {
                override fun onSuccess(obj: Any?) {
                    val result = obj as UserInfoData
                    if (result.code == 200) {
                        // Written first so the next initView starts from this profile.
                        CacheHelper.put(
                            activity,
                            "userCache", result.data
                        )
                        currentUser = result.data
                        bindUser(result.data)
                        try {
                            // Role 2 with a nonzero is_assistant gives 5; otherwise the role
                            // number itself is used. So role 2 without is_assistant gives 2, and
                            // role 4 gives 4.
                            AppConfig.maxConcurrent = (
                                if (result.data.role == 2 && result.data.is_assistant != 0) {
                                    5
                                } else {
                                    result.data.role
                                }
                            )

                            // The CDN hosts are replaced only by non-empty values, so an empty
                            // qiniu_url_1 keeps the previous cdnHost.
                            AppConfig.sourceType = result.data.country_type
                            if (!TextUtils.isEmpty(result.data.qiniu_url_1)) {
                                AppConfig.cdnHost = result.data.qiniu_url_1
                            }
                            if (!TextUtils.isEmpty(result.data.qiniu_url_2)) {
                                AppConfig.cdnAsiaHost = result.data.qiniu_url_2
                            }
                        } catch (e: java.lang.Exception) {
                        }

                        loadFollowAnchors()
                    }
                }

                override fun onError(obj: Any?) {

                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun bindUser(bean: ExtUserBean) {
        // The avatar URL goes through ChatMsgUtils.rewriteCdnUrl before Glide loads it.
        Glide.with(requireContext()).asBitmap().load(
            ChatMsgUtils.rewriteCdnUrl(
                bean.avatar
            )
        )
            .apply(RequestOptions().circleCrop().placeholder(DrawableIds.default_avatar))
            .into(requireView().findViewById(ViewIds.ivAvatar))
        requireView().findViewById<TextView>(ViewIds.tvNickname).text = bean.nickname
        requireView().findViewById<TextView>(ViewIds.tvAccount).text = "账号：" + bean.username
        requireView().findViewById<TextView>(ViewIds.tvSign).text = bean.sign

        requireView().findViewById<TextView>(ViewIds.tvSign).visibility =
            if (!TextUtils.isEmpty(bean.sign)) View.VISIBLE else View.GONE

        // Viewer, fan and follow counts are passed to formatCount as strings.
        requireView().findViewById<TextView>(ViewIds.tvViewerCount).text =
            CommonUtils.helper.formatCount(bean.viewer.toString())

        requireView().findViewById<TextView>(ViewIds.tvFansCount).text =
            CommonUtils.helper.formatCount(bean.fans_count.toString())

        requireView().findViewById<TextView>(ViewIds.tvFollowCount).text =
            CommonUtils.helper.formatCount(bean.follow_count.toString())

        // Role 3 sees the anchor entry in place of the level row and the level entry icon.
        requireView().findViewById<RelativeLayout>(ViewIds.rlAnchorEntry)?.visibility =
            if (bean.role == 3) View.VISIBLE else View.GONE

        requireView().findViewById<ConstraintLayout>(ViewIds.clUserLevel)?.visibility =
            if (bean.role != 3) View.VISIBLE else View.GONE

        requireView().findViewById<ImageView>(ViewIds.ivLevelEntry)?.visibility =
            if (bean.role != 3) View.VISIBLE else View.GONE

        bean.userPointsInfo?.let { data ->
            val level = data.user_point_level
            // Level title and level entry are only shown for role 4
            run {
                if (bean.role == 4) {
                    requireView().findViewById<TextView>(ViewIds.tvLevelTitle)?.visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(ViewIds.clUserLevel)?.visibility = View.VISIBLE

                    requireView().findViewById<TextView>(ViewIds.tvLevelTitle)?.let {
                        // Each five levels select the next background: 1..5 uses the first and
                        // 26..30 the sixth. Level 0, a negative level or one above 30 falls back
                        // to the first.
                        it.backgroundResource = when (level) {
                            in 1..5 -> DrawableRes.level_bg_1
                            in 6..10 -> DrawableRes.level_bg_2
                            in 11..15 -> DrawableRes.level_bg_3
                            in 16..20 -> DrawableRes.level_bg_4
                            in 21..25 -> DrawableRes.level_bg_5
                            in 26..30 -> DrawableRes.level_bg_6
                            else -> DrawableRes.level_bg_1
                        }
                    }
                } else {
                    requireView().findViewById<TextView>(ViewIds.tvLevelTitle)?.visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(ViewIds.clUserLevel)?.visibility = View.GONE
                }
            }
            requireView().findViewById<ImageView>(ViewIds.ivLevelBadge)?.let {
                // The badge follows the same five-level tiers for every role; for example, level
                // 12 falls in 11..15 and picks badge 3.
                it.backgroundResource = when (level) {
                    in 1..5 -> DrawableIds.level_badge_1
                    in 6..10 -> DrawableIds.level_badge_2
                    in 11..15 -> DrawableIds.level_badge_3
                    in 16..20 -> DrawableIds.level_badge_4
                    in 21..25 -> DrawableIds.level_badge_5
                    in 26..30 -> DrawableIds.level_badge_6
                    else -> DrawableIds.level_badge_1
                }
            }

            // Uses the same tiers with the level appended, so an out-of-range level gets the first
            // tier's name with its real number, such as level 31.
            requireView().findViewById<TextView>(ViewIds.tvLevelTitle)?.text = when (level) {
                in 1..5 -> "球迷v$level"
                in 6..10 -> "球友v$level"
                in 11..15 -> "球客v$level"
                in 16..20 -> "球侠v$level"
                in 21..25 -> "球霸v$level"
                in 26..30 -> "球王v$level"
                else -> "球迷v$level"
            }
            requireView().findViewById<TextView>(ViewIds.tvGrowthLevel)?.text = "成长等级：Lv$level"
            requireView().findViewById<TextView>(ViewIds.tvNextLevelPoints)?.text =
                getString(StringIds.next_level_points, data.user_point_to_next_level.toString())
            requireView().findViewById<TextView>(ViewIds.tvCurrentLevel)?.text = "Lv$level"
            // Levels stop at 30. Level 29 shows Lv30 as the next level. Level 30 keeps nextLevel
            // at 30 but hides tvNextLevel; INVISIBLE keeps its space in the layout.
            val maxLevel = 30
            val nextLevel = if (level < maxLevel) level + 1 else maxLevel
            requireView().findViewById<TextView>(ViewIds.tvNextLevel).visibility =
                if (level >= maxLevel) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvNextLevel)?.text = "Lv$nextLevel"

            // 进度条
            requireView().findViewById<GradientProgressBar>(ViewIds.progressLevel)
                ?.setProgress((data.user_point_level_percent * 100 / 100))
        }
    }
}
