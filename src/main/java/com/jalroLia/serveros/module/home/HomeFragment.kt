/*
 * Runs a home screen with a two-column grid of live and replay entries under one header view,
 * which holds a banner, a horizontally snapping hot-matches row, type tabs and an all/follow
 * toggle. request(0) loads the recommend payload, and bindHotLiveData spreads it into the banner
 * list, the hot-match list and liveList. updateTabs and filterGridList then derive the grid's
 * backing list _list from liveList. The selected state of the header's views is the filter state
 * that these methods read back, so views and data must change together. initListener has to
 * inflate headview before initView builds the adapters, and initData attaches listeners to those
 * adapters afterwards.
 */
package com.jalroLia.serveros.module.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.github.rubensousa.gravitysnaphelper.GravitySnapRecyclerView
import org.lorletix.cytrituu.R
import app.base.frag.LazyBaseFragment
import app.score.adapter.BaseBannerAdapter
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.base.callback.ObjectCallback
import com.jalroLia.serveros.entity.LiveInfoBean
import com.jalroLia.serveros.entity.RecommendHotLiveData
import com.jalroLia.serveros.entity.UserAttentionData
import com.jalroLia.serveros.entity.WorldCupBean
import com.jalroLia.serveros.entity.WorldCupData
import com.jalroLia.serveros.entity.live.TVUser
import app.util.callback.IntCallback
import com.jalroLia.serveros.module.live.LiveActivity
import com.jalroLia.serveros.module.match.WorldCupActivity
import com.jalroLia.serveros.net.OkClientHelper
import app.login.checkLogin
import app.util.CommonUtils
import app.util.PrefsUtil
import app.util.TimeFormatUtils.formatDateTimeBreak as getScheduleTime
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnBannerListener
import com.alibaba.fastjson2.JSON
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import f.r.a.e_2
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import java.net.URL

class HomeFragment : LazyBaseFragment(), IntCallback {

    /**
     * The entry chosen by request(1). It is read later by the world cup click, so a failed or
     * empty later response leaves the previous value in place.
     */
    private var worldCupBean: WorldCupBean? = null
    /**
     * Whether the user follows any anchor. It stays null until the follow list loads, and it stays
     * null when the user is not logged in, which keeps the follow empty-state panel hidden.
     */
    private var followed: Boolean? = null
    /**
     * The unfiltered recommend list from the last successful load. _list is always rebuilt from it
     * and never edited in place.
     */
    private var liveList: List<LiveInfoBean>? = null
    /**
     * Set only by the close button, and never reset while this fragment instance exists, so later
     * world cup refreshes do not show the guide again.
     */
    private var guideClosed = false

    private lateinit var headview: View
    private lateinit var adapter: BaseItemAdapter<LiveInfoBean>
    private lateinit var snapAdapter: BaseItemAdapter<LiveInfoBean>

    private val bannerData: MutableList<LiveInfoBean> by lazy { ArrayList() }
    private val snapData: MutableList<LiveInfoBean> by lazy { ArrayList() }
    /**
     * Backs the grid adapter. It holds whatever subset of liveList the current tab and follow mode
     * allow, and grid clicks index into it directly.
     */
    private val _list: MutableList<LiveInfoBean> by lazy { ArrayList() }

    /**
     * Starts true so the first onResume loads data. After that it mirrors whether the last
     * selected tab index was 4.
     */
    private var needsRefresh = true

    override fun getLayoutId(): Int = R.layout.fragment_home

    @SuppressLint("NotifyDataSetChanged")
    override fun initView() {

        // headview is read here, so initListener must already have inflated it. Otherwise the
        // lateinit access throws.
        headview.findViewById<Banner<LiveInfoBean, BaseBannerAdapter<LiveInfoBean>>>(R.id.banner)
            .addBannerLifecycleObserver(this).setAdapter(object : BaseBannerAdapter<LiveInfoBean>(bannerData) {
            override fun onBindView(
                holder: BaseViewHolder?,
                data: LiveInfoBean?,
                position: Int,
                size: Int
            ) {
                // The placeholder shows while the cover loads or if loading fails.
                Glide.with(requireContext()).load(data?.cover)
                    .apply(RequestOptions().placeholder(R.drawable.bg_banner_placeholder))
                    .into(holder!!.getImageView(R.id.ivBannerCover))
                // For a match entry that is not an ad (video_type 0 and ad_type 0), the title is
                // built as league, home vs away. Each part uses the first non-null of its two name
                // fields; for example, a null league_name falls back to league_name_zh. Every
                // other entry shows its plain title.
                holder.getTextView(R.id.tvBannerTitle).text =
                    if (data?.video_type == 0 && data.ad_type == 0) {
                        "${data.league_name ?: data.league_name_zh} ${data.home_name_zh ?: data.home_team_zh} vs ${data.away_name_zh ?: data.away_team_zh}"
                    } else {
                        data?.title
                    }
            }

        })

        // The indicator sits 20 dp from the end edge and 10 dp from the bottom, converted to
        // pixels for the current screen density.
        headview.findViewById<Banner<LiveInfoBean, BaseBannerAdapter<LiveInfoBean>>>(R.id.banner)
            .setOnBannerListener(OnBannerListener<LiveInfoBean> { data, position ->
                onBannerClick(
                    data,
                    position
                )
            })
            .setIndicator(RectangleIndicator(requireContext())).setIndicatorGravity(2)
            .setIndicatorSelectedColor(Color.parseColor("#0B7FF2")).setIndicatorMargins(
                IndicatorConfig.Margins(
                    0,
                    0,
                    CommonUtils.dpToPx(requireContext(), 20F).toInt(),
                    CommonUtils.dpToPx(requireContext(), 10F).toInt()
                )
            )

        // The header view is passed in here so the grid adapter can place it ahead of the items.
        // The spanSizeLookup below relies on this.
        adapter = object : BaseItemAdapter<LiveInfoBean>(
            activity,
            R.layout.item_home_live,
            _list,
            headview
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, item: LiveInfoBean?) {
                // The position comes from the item view's tag. The tag must hold an Int or this
                // cast throws.
                val position = holder!!.itemView.tag as Int

                val layoutParams =
                    holder.getView(R.id.itemContent).layoutParams as LinearLayout.LayoutParams
                // Items in the right column get the wider margin on the end side, left column on the start side
                if (position % 2 == 1) {
                    layoutParams.marginStart = CommonUtils.dpToPx(activity!!, 8F).toInt()
                    layoutParams.marginEnd = CommonUtils.dpToPx(activity!!, 12F).toInt()
                } else {
                    layoutParams.marginEnd = CommonUtils.dpToPx(activity!!, 8F).toInt()
                    layoutParams.marginStart = CommonUtils.dpToPx(activity!!, 12F).toInt()
                }
                // Both marker views are hidden on every bind, so a recycled holder never keeps a
                // visible marker.
                holder.getView(R.id.viewItemMark).visibility =
                    View.GONE
                holder.getView(R.id.itemContent).layoutParams =
                    layoutParams

                Glide.with(requireContext()).load(item?.cover)
                    .into(holder.getImageView(R.id.ivCover))
                (Glide.with(requireContext()).asBitmap().load(item?.face)
                    .apply(RequestOptions().placeholder(R.mipmap.ic_default_avatar))
                    .transform(CircleCrop()) as RequestBuilder<*>)
                    .into(holder.getImageView(R.id.ivAvatar))
                // Live matches (video_type 0) prefer username and fall back to nickname. All other
                // entries prefer nickname and fall back to username.
                holder.getTextView(R.id.tvName).text =
                    if (item?.video_type == 0) {
                        if (item.username.isNullOrEmpty()) item.nickname else item.username
                    } else {
                        if (item?.nickname.isNullOrEmpty()) item?.username else item?.nickname
                    }

                holder.getView(R.id.viewNameMark).visibility =
                    View.GONE

                // Both branches set the viewer views' visibility explicitly. Recycled holders keep
                // the last state, so dropping either assignment would leak a live item's viewer
                // count onto a replay, or hide it on a live item.
                if (item?.video_type == 0) {
                    // A missing viewer count is passed on as an empty string rather than null.
                    holder.getTextView(R.id.tvViewer).text =
                        CommonUtils.formatCount(item.viewer ?: "")

                    holder.getView(R.id.llItemExtra).visibility =
                        View.GONE
                    holder.getTextView(R.id.tvTitle).text =
                        "${item.league_name_zh} ${item.home_team_zh} VS ${item.away_team_zh}"
                    holder.getTextView(R.id.tvViewer).visibility =
                        View.VISIBLE
                    holder.getView(R.id.ivViewerIcon).visibility =
                        View.VISIBLE
                } else {
                    holder.getTextView(R.id.tvTitle).text =
                        item?.title
                    holder.getView(R.id.llItemExtra).visibility =
                        View.GONE
                    holder.getTextView(R.id.tvViewer).visibility =
                        View.GONE
                    holder.getView(R.id.ivViewerIcon).visibility =
                        View.GONE
                }
            }
        }
        (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                // Positions the adapter marks full-span, such as the header, take both of the
                // grid's two columns; every other item takes one.
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.isFullSpan(position)) 2 else 1
                }
            }
        recyclerView.adapter =
            adapter

        snapAdapter = object : BaseItemAdapter<LiveInfoBean>(
            activity,
            R.layout.item_home_hot_match,
            snapData
        ) {

            // Computed once per adapter from the screen width. On a 1080 px wide screen, each card
            // is 464 px wide and the side margin is 30 px (1080 × 0.028 = 30.24, truncated).
            val itemWidth =
                (requireContext().resources.displayMetrics.widthPixels * 0.43).toInt()
            val sideMargin =
                (requireContext().resources.displayMetrics.widthPixels * 0.028).toInt()
            override fun convert(
                holder: BaseViewHolder?,
                item: LiveInfoBean?
            ) {
                val layoutParams =
                    holder!!.itemView.layoutParams as RecyclerView.LayoutParams
                // Each card gets the side margin at its start. Only the last card also gets it at
                // its end, so the row ends with the same gap it starts with and cards do not get
                // doubled gaps between them.
                layoutParams.marginEnd =
                    if (holder.itemView.tag as Int == snapData.size - 1) {
                        sideMargin
                    } else {
                        0
                    }
                layoutParams.marginStart = sideMargin
                layoutParams.width = itemWidth
                if (item?.video_type == 0) {
                    holder.getTextView(R.id.tvMatchLeague).text =
                        item.league_name_zh
                    // Uses match_time_int unless it is 0, in which case it uses start_time_int.
                    // The formatter's line break is replaced by a space so the time fits on one
                    // line.
                    holder.getTextView(R.id.tvMatchTime).text =
                        getScheduleTime(if (item.match_time_int == 0) item.start_time_int else item.match_time_int)
                            .replace("\n", " ")
                    holder.getTextView(R.id.tvHomeTeam).text =
                        item.home_team_zh
                    holder.getTextView(R.id.tvAwayTeam).text =
                        item.away_team_zh
                    holder.getTextView(R.id.tvHomeScore).text =
                        item.home_score.toString()
                    holder.getTextView(R.id.tvAwayScore).text =
                        item.away_score.toString()
                    // The placeholder logo depends on the entry's type string. Any type other than
                    // 1, 2 and 8–11 gets the default logo. The away logo below uses the same
                    // mapping.
                    Glide.with(requireContext())
                        .load(item.home_logo)
                        .apply(
                            RequestOptions().placeholder(
                                when (item.type) {
                                    "1" -> R.mipmap.ic_logo_type_1
                                    "2" -> R.mipmap.ic_logo_type_2
                                    "8" -> R.mipmap.ic_logo_type_8
                                    "9" -> R.mipmap.ic_logo_type_9
                                    "10" -> R.mipmap.ic_logo_type_10
                                    "11" -> R.mipmap.ic_logo_type_11
                                    else -> R.mipmap.ic_logo_default
                                }
                            )
                        )
                        .into(holder.getImageView(R.id.ivHomeLogo))
                    Glide.with(requireContext())
                        .load(item.away_logo)
                        .apply(
                            RequestOptions().placeholder(
                                when (item.type) {
                                    "1" -> R.mipmap.ic_logo_type_1
                                    "2" -> R.mipmap.ic_logo_type_2
                                    "8" -> R.mipmap.ic_logo_type_8
                                    "9" -> R.mipmap.ic_logo_type_9
                                    "10" -> R.mipmap.ic_logo_type_10
                                    "11" -> R.mipmap.ic_logo_type_11
                                    else -> R.mipmap.ic_logo_default
                                }
                            )
                        )
                        .into(holder.getImageView(R.id.ivAwayLogo))

                    holder.getView(R.id.viewCoverLayer).visibility =
                        View.GONE
                } else {
                    // Entries that are not matches reuse the card: the cover layer is shown and
                    // the cover image is loaded into the away-logo view, and the time is cleared.
                    holder.getView(R.id.viewCoverLayer).visibility =
                        View.VISIBLE
                    Glide.with(requireContext()).load(item!!.cover)
                        .into(holder.getImageView(R.id.ivAwayLogo))
                    holder.getTextView(R.id.tvMatchLeague).text =
                        item.title
                    holder.getTextView(R.id.tvMatchTime).text = ""
                }
            }
        }
        val snapRecyclerView =
            headview.findViewById<GravitySnapRecyclerView>(R.id.rvHotMatches)
        snapRecyclerView.adapter = snapAdapter

        // Shows cached data before the network call returns. A missing key skips the bind, and a
        // parse failure is swallowed, which leaves the lists empty until request(0) succeeds.
        try {
            PrefsUtil.getString(context, "home_cached_data", null)
                ?.let { bindHotLiveData(JSON.parseObject(it, RecommendHotLiveData::class.java)) }
        } catch (_: Exception) {
        }
    }

    override fun initListener() {
        // The layout manager must be set here, because initView casts it to GridLayoutManager to
        // install the span lookup.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)

        headview = LayoutInflater.from(activity)
            .inflate(R.layout.fragment_home_head, recyclerView, false)
        // Defaults the filters to the "all" tab and the "all" icon. updateLiveIcons then draws the
        // icons to match.
        headview.findViewById<LinearLayout>(R.id.llTabAll).isSelected = true
        headview.findViewById<ImageView>(R.id.ivAllLive).isSelected = true
        updateLiveIcons()
    }

    override fun initData() {
        swipeRefreshLayout.setOnRefreshListener { onRefreshAll() }
        adapter.setOnItemClickListener { view: View, position: Int -> onGridItemClick(view, position) }
        snapAdapter.setOnItemClickListener { view: View, position: Int -> onSnapItemClick(view, position) }
        clSearch.setOnClickListener { onSearchClick(it) }
        ivSearch.setOnClickListener { onSearchIconClick(it) }
        headview.findViewById<ImageView>(R.id.ivHotPrevious).setOnClickListener { onPrevSnapClick(it) }
        headview.findViewById<ImageView>(R.id.ivHotNext).setOnClickListener { onNextSnapClick(it) }
        headview.findViewById<GravitySnapRecyclerView>(R.id.rvHotMatches)
            .setSnapListener { index: Int -> onSnapPageChanged(index) }
        headview.findViewById<LinearLayout>(R.id.llTabAll).setOnClickListener { onLiveTabClick(it) }
        headview.findViewById<LinearLayout>(R.id.llTabTypeOne).setOnClickListener { onReplayTabClick(it) }
        headview.findViewById<LinearLayout>(R.id.llTabTypeTwo).setOnClickListener { onHighlightTabClick(it) }
        headview.findViewById<ImageView>(R.id.ivAllLive).setOnClickListener { onAllTabClick(it) }
        headview.findViewById<ImageView>(R.id.ivFollowLive).setOnClickListener { onFollowTabClick(it) }
        ivWorldCup.setOnClickListener { onWorldCupClick(it) }
        ivCloseGuide.setOnClickListener { onCloseGuideClick(it) }
    }

    // Reloads when tab 4 is selected again after another tab was shown
    override fun onSelected(index: Int) {
        // For example: while tab 2 is shown, needsRefresh is false. Selecting tab 4 while resumed
        // then triggers both requests and sets needsRefresh back to true. Selecting tab 4 again
        // does nothing.
        if (index == 4 && !needsRefresh && isResumed) {
            request(0)
            request(1)
        }
        needsRefresh = index == 4
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateTabs() {
        // Reads the current type tab from selection state: TypeOne gives 1, TypeTwo gives 2, and
        // anything else gives 0.
        val liveTabSelected =
            headview.findViewById<LinearLayout>(R.id.llTabTypeOne).isSelected
        val tabIndex =
            if (liveTabSelected) 1 else if (headview.findViewById<LinearLayout>(
                    R.id.llTabTypeTwo
                ).isSelected
            ) 2 else 0

        // The type tabs are only shown when both types are present
        var show =
            false
        // The tab row is shown only outside follow mode, and only when liveList has at least one
        // type "1" entry and at least one type "2" entry.
        if (!headview.findViewById<ImageView>(R.id.ivFollowLive).isSelected && liveList?.any {
                it.type == "1"
            } == true) {
            show =
                liveList?.any { it.type == "2" } == true
        }
        // This visibility must be set before filterGridList runs, because filterGridList reads it
        // to decide whether to filter by type.
        headview.findViewById<LinearLayout>(R.id.llTypeTabs).visibility =
            if (show) View.VISIBLE else View.GONE
        // When the row is hidden, the selection falls back to "all" so a stale type tab is not
        // applied later when the row reappears.
        if (!show) {
            headview.findViewById<LinearLayout>(R.id.llTabAll).isSelected = true
            headview.findViewById<LinearLayout>(R.id.llTabTypeOne).isSelected = false
            headview.findViewById<LinearLayout>(R.id.llTabTypeTwo).isSelected = false
        }
        filterGridList(if (show) tabIndex else 0)
        // The empty panel appears only in follow mode, when the filtered list is empty and the
        // follow status is known. followed == false picks the "no followed anchors" image and
        // text; true picks the "anchors resting" variant.
        val followingSelected =
            headview.findViewById<ImageView>(R.id.ivFollowLive).isSelected && _list.isEmpty() && followed != null
        headview.findViewById<LinearLayout>(R.id.llFollowEmpty).visibility =
            if (followingSelected) View.VISIBLE else View.GONE
        if (followingSelected) {
            val noFollowedAnchor = followed == false
            headview.findViewById<ImageView>(R.id.ivFollowEmpty)
                .setImageResource(if (noFollowedAnchor) R.mipmap.ic_follow_none else R.mipmap.ic_follow_rest)
            headview.findViewById<TextView>(R.id.tvFollowEmpty).text =
                if (noFollowedAnchor) "呀！你还没有关注的主播~" else "呀！关注的主播还在休息呢~"
        }
        updateLiveIcons()
    }

    override fun onResume() {
        super.onResume()
        // Both loads run on every resume while tab 4 is the last selected tab, so returning to the
        // screen refreshes it.
        if (needsRefresh) {
            request(0)
            request(1)
        }
    }

    fun request(index: Int) {
        if (index == 0) {
            // The follow list is fetched alongside the recommend data, because the follow
            // empty-state panel depends on both.
            requestFollowList()
            OkClientHelper.get(
                activity,
                "new_indexs?version_show=1",
                RecommendHotLiveData::class.java,
                object :
                    ObjectCallback {
                    // On failure the grid keeps whatever it already shows, including cached data.
                    // The empty state appears only when there is nothing to show.
                    override fun onError(data: Any?) {
                        swipeRefreshLayout?.isRefreshing = false
                        if (_list.isEmpty()) {
                            transLayout?.showEmpty()
                        }
                    }

                    override fun onSuccess(data: Any?) {
                        transLayout.showContent()
                        swipeRefreshLayout.isRefreshing = false
                        // The response is cast to RecommendHotLiveData, the class passed to the
                        // get call above.
                        bindHotLiveData(data as RecommendHotLiveData)
                    }
                })
        } else if (index == 1) {
            OkClientHelper.get(
                activity,
                "world/client/setting",
                WorldCupData::class.java,
                object : ObjectCallback {
                    override fun onError(data: Any?) {
                    }

                    override fun onSuccess(response: Any?) {
                        val result = response as WorldCupData
                        if (result.code == 200 && !result.data.isNullOrEmpty()) {
                            // Takes the first entry with client_type "android" and global_show 1.
                            // If none matches, the value becomes null, which switches the header
                            // back to the search bar below.
                            worldCupBean =
                                result.data.firstOrNull { it.client_type == "android" && it.global_show == 1 }

                            // Stops here once the fragment's view is gone, because the synthetic
                            // view references below would need a live view. worldCupBean has
                            // already been updated at this point.
                            if (view == null || !isAdded || activity == null) return

                            if (worldCupBean != null) {
                                clSearch.visibility =
                                    View.GONE
                                clWorldCup.visibility =
                                    View.VISIBLE

                                // The guide starts only if the user has not closed it and it is
                                // not already showing, so repeated refreshes do not restart the
                                // animation. The close button appears only after the 300 ms delay,
                                // together with playback.
                                if (!guideClosed && lottieSoccer.visibility != View.VISIBLE
                                ) {
                                    lottieSoccer.visibility =
                                        View.VISIBLE
                                    lifecycleScope.launch {
                                        delay(300L)
                                        lottieSoccer.playAnimation()
                                        ivCloseGuide.visibility =
                                            View.VISIBLE
                                    }
                                }
                            } else {
                                lottieSoccer.visibility =
                                    View.GONE
                                ivCloseGuide.visibility =
                                    View.GONE
                                clSearch.visibility =
                                    View.VISIBLE
                                clWorldCup.visibility =
                                    View.GONE
                            }
                        }
                    }

                })
        }
    }

    private fun requestFollowList() {
        // Skips the request when the login check fails, which leaves followed unchanged.
        if (!requireContext().checkLogin()) return
        OkClientHelper.get(
            activity,
            "follow_anchor_list?page=1",
            UserAttentionData::class.java,
            object : ObjectCallback {
                override fun onError(data: Any?) {

                }

                override fun onSuccess(response: Any?) {
                    val data = response as UserAttentionData
                    // Becomes true only when the list is present and has at least one entry; a
                    // missing or empty list gives false.
                    followed =
                        data.data?.list != null && data.data?.list?.isNotEmpty() == true
                    // The tabs are redrawn only in follow mode, the only mode where followed
                    // affects what is shown.
                    if (headview.findViewById<ImageView>(R.id.ivFollowLive).isSelected) {
                        updateTabs()
                    }
                }

            })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun bindHotLiveData(bean: RecommendHotLiveData?) {
        // Does nothing unless code is 200. If data is null, the old lists are kept, but the
        // hot-match section's visibility is still re-evaluated below.
        if (bean == null) return
        if (bean.code == 200) {
            if (bean.data != null) {
                // liveList must be assigned before updateTabs, because updateTabs filters it into
                // _list.
                liveList = bean.data?.recommend
                updateTabs()
                bannerData.clear()
                bannerData.addAll(bean.data?.banner!!)
                // The banner library's adapter keeps its own copy of the list, so it is handed the new one.
                headview.findViewById<Banner<LiveInfoBean, BaseBannerAdapter<LiveInfoBean>>>(R.id.banner)
                    .setDatas(bannerData)
                snapData.clear()
                // A null or empty hot_matches leaves snapData empty, which hides the whole
                // hot-match section below.
                if (bean.data?.hot_matches != null && bean.data?.hot_matches?.isNotEmpty() == true) {
                    snapData.addAll(bean.data?.hot_matches!!)
                }
                // Sets the arrows as they should look at page 0. With 3 or more cards, the next
                // arrow is active and the previous arrow is off; onSnapPageChanged updates them
                // while scrolling.
                headview.findViewById<ImageView>(R.id.ivHotNext).isSelected =
                    snapData.size > 2
                headview.findViewById<ImageView>(R.id.ivHotPrevious).isSelected =
                    false
                snapAdapter.notifyDataSetChanged()
            }
            if (snapData.isEmpty()) {
                headview.findViewById<GravitySnapRecyclerView>(R.id.rvHotMatches).visibility =
                    View.GONE
                headview.findViewById<LinearLayout>(R.id.llHotMatches).visibility =
                    View.GONE
            } else {
                headview.findViewById<GravitySnapRecyclerView>(R.id.rvHotMatches).visibility =
                    View.VISIBLE
                headview.findViewById<LinearLayout>(R.id.llHotMatches).visibility =
                    View.VISIBLE
            }
        }
    }

    private fun updateLiveIcons() {
        val liveIcon = headview.findViewById<ImageView>(R.id.ivAllLive)
        // The selected "all" icon gets a selected image plus a tint, and the unselected one clears
        // the tint. The follow icon only swaps its image.
        if (!liveIcon.isSelected) {
            liveIcon.setImageResource(R.mipmap.ic_all_live)
            liveIcon.clearColorFilter()
        } else {
            liveIcon.setImageResource(R.mipmap.ic_all_live_selected)
            liveIcon.setColorFilter(Color.parseColor("#0B7FF2"))
        }

        val followIcon = headview.findViewById<ImageView>(R.id.ivFollowLive)
        followIcon.setImageResource(
            if (followIcon.isSelected) R.mipmap.ic_follow_live_selected else R.mipmap.ic_follow_live
        )
    }

    // Rebuilds the url path with its query, forcing settings=android
    fun getPathWithSetting(url: String): String {
        // Keeps every query key except settings, in its original order, then appends
        // settings=android. For a url with path /a/b and query x=1&settings=web, the result is
        // /a/b?x=1&settings=android. A key repeated in the query keeps only its first value, and
        // keys and values are re-encoded.
        val uri = Uri.parse(url)
        val params = LinkedHashMap<String, String>()
        for (key in uri.queryParameterNames) {
            if (key != "settings") {
                params[key] = uri.getQueryParameter(key)?:""
            }
        }
        params["settings"] = "android"
        val query = params.entries.joinToString("&") { "${Uri.encode(it.key)}=${Uri.encode(it.value)}" }
        return buildString {
            // Only the encoded path and the rebuilt query are returned. The scheme and host are
            // dropped, and callers pass the host separately.
            append(uri.encodedPath)
            if (query.isNotEmpty()) {
                append("?")
                append(query)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun filterGridList(index: Int) {
        // Rebuilt from scratch each time. A null liveList leaves the grid empty.
        _list.clear()
        liveList?.let {
            if (headview.findViewById<ImageView>(R.id.ivFollowLive).isSelected) {
                // Follow mode ignores the type tabs and keeps only entries with is_follow == 1.
                _list.addAll(it.filter { it.is_follow == 1 })
            } else {
                if (headview.findViewById<LinearLayout>(R.id.llTypeTabs).visibility == View.VISIBLE) {
                    if (index == 1) {
                        _list.addAll(it.filter { it.type == "1" })
                    } else if (index == 2) {
                        _list.addAll(it.filter { it.type == "2" })
                    } else {
                        // With fewer than five live entries everything is shown
                        _list.addAll(if (it.count { it.video_type == 0 } < 5) it else it.filter { it.video_type == 0 })
                    }
                } else {
                    _list.addAll(it)
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Exactly one of the two icons ends up selected. updateTabs then re-derives the tab row, the
     * grid and the empty panel from that choice.
     */
    private fun setFollowMode(follow: Boolean) {
        headview.findViewById<ImageView>(R.id.ivAllLive).isSelected = !follow
        headview.findViewById<ImageView>(R.id.ivFollowLive).isSelected = follow
        updateTabs()
    }

    private fun onRefreshAll() {
        request(0)
        request(1)
    }

    private fun onBannerClick(data: Any?, position: Int) {
        if (e_2.f("float_window_video") != null) {
            e_2.d("float_window_video")
        }
        val bean = data as LiveInfoBean

        // jump_type 3 opens an in-app page using the url's host and its rebuilt path. If the url
        // cannot be parsed or the page fails to open, it falls back to an external view intent.
        // Failures in that fallback are swallowed.
        if (bean.jump_type == 3) {
            try {
                val url = URL(bean.url)
                val path = getPathWithSetting(bean.url)
                requireActivity().startActivity<WorldCupActivity>(
                    "host" to url.host,
                    "uri" to path
                )
            } catch (e: Exception) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.url)))
                } catch (_: Throwable) {
                }
            }
        } else if (bean.jump_type == 2) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.url)))
            } catch (_: Exception) {
            }
        } else {
            // jump_type 1 opens a live room with only the member id. Other jump types open content
            // only for non-ad entries (ad_type 0); ads with any other jump type do nothing on
            // click.
            if (bean.jump_type == 1) {
                try {
                    requireActivity().startActivity<LiveActivity>("data" to (
                            TVUser().apply { member_id = bean.member_id }))
                } catch (_: Exception) {
                }
            } else if (bean.ad_type == 0) {
                if (bean.video_type == 0) {
                    // Any open live screen is closed before a new one is started.
                    LiveActivity.getInstance()?.closeActivity()
                    requireActivity().startActivity<LiveActivity>(
                        "id" to bean.tournament_id,
                        "data" to (TVUser().apply {
                            member_id = bean.member_id
                            url = bean.url
                        }),
                        "state" to bean.state,
                        "type" to bean.type
                    )
                } else {
                    // The whole current grid list replaces the shared one, not just the clicked item.
                    getShareElements().clear()
                    getShareElements().addAll(_list)
                    // Banner replays pass video_url, while grid replays pass url.
                    requireActivity().startActivity<ReplayActivity>(
                        "url" to bean.video_url,
                        "id" to bean.id
                    )
                }
            }
        }
    }

    private fun onSearchClick(view: View) {
        requireActivity().startActivity<SearchMatchActivity>()
    }

    private fun onSearchIconClick(view: View) {
        requireActivity().startActivity<SearchMatchActivity>()
    }

    private fun onPrevSnapClick(view: View) {
        headview.findViewById<GravitySnapRecyclerView>(R.id.rvHotMatches).snapToPreviousPosition(true)
    }

    private fun onNextSnapClick(view: View) {
        headview.findViewById<GravitySnapRecyclerView>(R.id.rvHotMatches).snapToNextPosition(true)
    }

    private fun onSnapPageChanged(index: Int) {
        // For example, with 5 cards, index 3 turns the next arrow off (3 < 3 is false), and any
        // index from 1 up turns the previous arrow on.
        headview.findViewById<ImageView>(R.id.ivHotNext).isSelected =
            index < snapData.size - 2
        headview.findViewById<ImageView>(R.id.ivHotPrevious).isSelected = index >= 1
    }

    private fun onLiveTabClick(view: View) {
        // Each type tab acts only when it is not already selected, so repeated taps do not
        // re-filter the list. Each tab deselects the other two to keep exactly one tab selected.
        if (!view.isSelected) {
            filterGridList(0)
            view.isSelected = true
            headview.findViewById<LinearLayout>(R.id.llTabTypeOne).isSelected = false
            headview.findViewById<LinearLayout>(R.id.llTabTypeTwo).isSelected = false
        }
    }

    private fun onReplayTabClick(view: View) {
        if (!view.isSelected) {
            filterGridList(1)
            view.isSelected = true
            headview.findViewById<LinearLayout>(R.id.llTabTypeTwo).isSelected = false
            headview.findViewById<LinearLayout>(R.id.llTabAll).isSelected = false
        }
    }

    private fun onHighlightTabClick(view: View) {
        if (!view.isSelected) {
            filterGridList(2)
            view.isSelected = true
            headview.findViewById<LinearLayout>(R.id.llTabTypeOne).isSelected = false
            headview.findViewById<LinearLayout>(R.id.llTabAll).isSelected = false
        }
    }

    private fun onAllTabClick(view: View) {
        setFollowMode(false)
    }

    private fun onFollowTabClick(view: View) {
        // Follow mode is entered only when the login check returns true; otherwise the selection
        // stays as it was.
        if (requireContext().checkLogin(true)) {
            setFollowMode(true)
        }
    }

    private fun onWorldCupClick(view: View) {
        // Does nothing until request(1) has found a matching entry.
        worldCupBean?.let {
            requireActivity().startActivity<WorldCupActivity>(
                "host" to it.xc_host,
                "uri" to it.uri
            )
        }
    }

    private fun onCloseGuideClick(view: View) {
        guideClosed = true
        lottieSoccer.visibility = View.GONE
        ivCloseGuide.visibility = View.GONE
    }

    private fun onGridItemClick(view: View, position: Int) {
        if (e_2.f("float_window_video") != null) {
            e_2.d("float_window_video")
        }
        // The position is used directly as an index into _list, so it must be counted over _list's
        // items.
        val bean = _list[position]

        if (bean.video_type == 0) {
            LiveActivity.getInstance()?.closeActivity()
            requireActivity().startActivity<LiveActivity>(
                "id" to bean.tournament_id,
                "data" to (TVUser().apply {
                    member_id = bean.member_id
                    url = bean.url
                }),
                "state" to bean.state,
                "type" to bean.type
            )
        } else {
            getShareElements().clear()
            getShareElements().addAll(_list)
            requireActivity().startActivity<ReplayActivity>(
                "url" to bean.url,
                "id" to bean.id
            )
        }
    }

    private fun onSnapItemClick(view: View, position: Int) {
        if (e_2.f("float_window_video") != null) {
            e_2.d("float_window_video")
        }
        LiveActivity.getInstance()?.closeActivity()
        // The position indexes snapData directly. Every hot-match card opens a live room, whatever
        // its video_type.
        val bean = snapData[position]

        requireActivity().startActivity<LiveActivity>(
            "id" to bean.tournament_id,
            "data" to (TVUser().apply {
                member_id = bean.member_id
                url = bean.url
            }),
            "state" to bean.state,
            "type" to bean.type
        )
    }
}
