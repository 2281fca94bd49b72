/*
 * Shows one news article with its related news and a comment thread, and lets the user like the
 * article, like comments and replies, and post comments or replies. initViews reads the article id
 * from the intent, builds a header WebView and two adapters, and starts two presenter requests.
 * The presenter answers through the InteractionCallback methods; onNewsLoaded, for example,
 * appends a divider row and only then requests the comment list. The items list mixes related
 * NewsBean rows flagged isTitle, that divider flagged isCenter, and top-level CommentBean rows,
 * and every newsAdapter notification adds one to an item index to skip the header row. Replies of
 * the single expanded comment live in the shared replayItems list, with expandedItem naming the
 * comment that owns them, and each action that calls showProgress relies on a later callback or
 * onFailure to call showContent.
 */
package com.jalroLia.serveros.module.news

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseTitleData
import com.jalroLia.serveros.entity.CommentBean
import com.jalroLia.serveros.entity.LikeBean
import com.jalroLia.serveros.entity.MemberUser
import com.jalroLia.serveros.entity.NewsBean
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.extension.adaptImages
import com.jalroLia.serveros.extension.formatCount
import org.lorletix.cytrituu.R
import app.event.IdEvent
import com.jalroLia.serveros.helper.keyboard.KeyboardHeightWatcher
import app.consult.ConsultCommentPresenter
import app.social.callback.InteractionCallback
import app.login.checkLogin
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.score.adapter.CommentAdapter
import app.util.CacheHelper
import app.util.CommonUtils
import app.util.DateFormatter
import app.util.DeviceUtils
import app.util.TimeFormatUtils
import app.util.TopSmoothScroller
import app.util.time.formatFullDateTime
import kotlinx.android.synthetic.main.activity_news_details.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * Acts as both the screen and the InteractionCallback handed to ConsultCommentPresenter, so each
 * network result arrives as one of the overridden callback methods below and changes items,
 * replayItems and the header views directly.
 */
class NewsDetailsActivity : BaseAct(), InteractionCallback {

    /**
     * Backing list of newsAdapter, in this order: related news (inserted at index 0), one divider
     * item with isCenter set, then top-level comments; a newly posted top-level comment is
     * inserted right after the divider.
     */
    private val items by lazy { arrayListOf<BaseTitleData>() }
    /**
     * One list shared by replayAdapter for every comment row; it holds only the replies of the
     * comment being shown, so opening another comment's replies must clear it first.
     */
    private val replayItems by lazy { arrayListOf<CommentBean>() }
    /**
     * Lazy, so the presenter is created on first use with this activity as both its context and
     * its callback.
     */
    private val presenter by lazy { ConsultCommentPresenter(this, this) }
    private lateinit var newsAdapter: CommentAdapter<BaseTitleData>
    private lateinit var replayAdapter: BaseItemAdapter<CommentBean>
    private lateinit var headView: View
    private lateinit var footView: View
    /**
     * Article id from the intent extra "id"; the detail, related-news, comment, like and submit
     * requests are all keyed by it.
     */
    private var listId: String? = null
    /**
     * The one top-level comment whose reply list is currently shown; bindItem and onExpandClick
     * compare rows against it to decide which row draws expanded.
     */
    private var expandedItem: BaseTitleData? = null
    /**
     * Profile read from the "userCache" entry the first time a new comment needs an author, then
     * reused.
     */
    private var currentUser: ExtUserBean? = null
    
    // 键盘高度监听器
    private lateinit var manager: KeyboardHeightWatcher

    /**
     * Member id of the article's author, set in onNewsLoaded before the comment list is requested,
     * so comment and reply rows can show the author tag.
     */
    private var authorId: String? = null

    // the comment being replied to, its id is sent when submitting
    private var replyTarget: CommentBean? = null

    override fun getLayoutId(): Int = R.layout.activity_news_details

    /**
     * Order matters: the header and footer must exist before newsAdapter is built with them, and
     * the data requests go out last, so bindItem, which reads replayAdapter, cannot run before
     * that adapter is assigned.
     */
    override fun initViews() {
        // 初始化键盘高度监听器
        manager = KeyboardHeightWatcher(window.decorView)

        listId = intent.getStringExtra("id")

        // Inflated against recyclerView with attachToRoot false, so the views get its layout
        // params but are attached by the adapter as header and footer rows.
        headView = LayoutInflater.from(this).inflate(R.layout.view_consult_news_head, recyclerView, false)
        footView = LayoutInflater.from(this).inflate(R.layout.view_consult_news_foot, recyclerView, false)
        with(headView.findViewById<WebView>(R.id.lwv_webview)) {
            with(settings) {
                javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
                javaScriptEnabled = true // 支持JavaScript

                // 缩放设置
                setSupportZoom(false) // 不支持缩放
                builtInZoomControls = false // 不显示内置缩放控件

                // 视图适配
                useWideViewPort = false // 不采用概览模式（自适应屏幕宽度）
                loadWithOverviewMode = true // 以 WebView 默认的适配度加载网页

                // 缓存设置
                setAppCacheEnabled(true) // 开启 Application Caches 功能
                domStorageEnabled = true // 开启 DOM Storage 功能

                // 资源设置
                loadsImagesAutomatically = true // 自动加载图片
                mediaPlaybackRequiresUserGesture = false // 视频自动播放，无需用户手势
            }
        }

        // Rows are bound by their type flag: isTitle items are cast to NewsBean and drawn as
        // related news, and all others are cast to CommentBean and drawn as a top-level comment
        // with an expandable reply list.
        newsAdapter = object : CommentAdapter<BaseTitleData>(this, items, headView, footView) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun bindItem(helper: BaseViewHolder, data: BaseTitleData?) {
                if (data?.isTitle == true) {
                    // 相关消息数据
                    val news = data as NewsBean

                    // 消息发布者名字
                    helper.getTextView(R.id.tv_news_author).text = news.memberid?.username

                    // 消息标题
                    helper.getTextView(R.id.tv_news_title).text = news.title

                    // 消息封面图
                    Glide.with(this@NewsDetailsActivity)
                        .load(news.img)
                        .apply(RequestOptions().placeholder(R.mipmap.ic_news_placeholder).error(R.mipmap.ic_news_placeholder))
                        .into(helper.getImageView(R.id.iv_news_cover))

                    // 评论量
                    helper.getTextView(R.id.tv_news_comments).text = "${news.comments?.let { formatCount(it) }}评论"

                    // 发布时间
                    helper.getTextView(R.id.tv_news_time).text = DateFormatter.formatRelativeTime(news.created_at)

                    // 相关消息点击事件（跳转到对应消息详情页）
                    helper.itemView.setOnClickListener { startActivity<NewsDetailsActivity>("id" to news.id) }
                } else {
                    // 评论数据
                    val comment = data as CommentBean

                    // 用户头像
                    helper.getImageView(R.id.iv_avatar).also {
                        Glide.with(this@NewsDetailsActivity).load(comment.memberid?.face).apply(RequestOptions().placeholder(R.mipmap.ic_avatar_default).error(R.mipmap.ic_avatar_default)).into(it)
                    }

                    // 点赞状态
                    helper.getView(R.id.ll_comment_like).isSelected = comment.likes?.likes == "1"

                    // 设置展开评论按钮状态
                    helper.getView(R.id.cl_expand).visibility = if (comment.comments > 0) VISIBLE else GONE

                    helper.getTextView(R.id.tv_expand).text = "展开${comment.comments}条评论"

                    helper.getTextView(R.id.tv_content).text = comment.content
                    // 用户名
                    helper.getTextView(R.id.tv_name).text = comment.memberid?.username

                    // 发表时间
                    helper.getTextView(R.id.tv_comment_time).text =
                        DateFormatter.formatRelativeTime(comment.created_at?.toIntOrNull() ?: 0)

                    // 作者标识
                    helper.getView(R.id.tv_author_tag).visibility =
                        if (comment.member_id == authorId) VISIBLE else GONE

                    // 点赞数量
                    helper.getTextView(R.id.tv_comment_like_count).text = comment.is_like?.let { formatCount(it) }

                    // Reset first because view holders are recycled; a row that was expanded for
                    // an earlier comment would otherwise keep its reply list and its turned arrow.
                    helper.getView(R.id.rv_reply).visibility = GONE
                    helper.getView(R.id.iv_arrow).rotation = 0f
                    // 展开状态
                    if (comment.expand || expandedItem == data) {
                        helper.getView(R.id.rv_reply).visibility = VISIBLE
                        expandedItem = data
                        // 清空原有数据，避免重复添加数据
                        if (replayItems.isNotEmpty()) {
                            replayItems.clear()
                            replayAdapter.notifyDataSetChanged()
                        }

                        // 拉取网络请求时保存的回复数据
                        comment.childList?.let {
                            replayItems.addAll(it)
                            with(helper.getView(R.id.rv_reply) as RecyclerView) {
                                layoutManager = LinearLayoutManager(this@NewsDetailsActivity)
                                adapter = replayAdapter
                                helper.getView(R.id.iv_arrow).rotation = 180f
                                helper.getTextView(R.id.tv_expand).text =
                                    "收起${comment.comments}条评论"
                            }
                        }
                    }

                    // 回复某条评论事件
                    helper.getTextView(R.id.tv_reply).setOnClickListener {
                        onReplyClick(
                            this@NewsDetailsActivity,
                            data,
                            it
                        )
                    }
                    // 评论点赞事件
                    helper.getView(R.id.ll_comment_like).setOnClickListener {
                        onCommentLikeClick(
                            this@NewsDetailsActivity,
                            data,
                            it
                        )
                    }
                    // 评论展开/收起事件
                    helper.getView(R.id.cl_expand).setOnClickListener {
                        onExpandClick(
                            data,
                            this@NewsDetailsActivity,
                            helper,
                            it
                        )
                    }
                }
            }
        }.apply { recyclerView.adapter = this }

        // 回复列表适配器
        replayAdapter = object : BaseItemAdapter<CommentBean>(this, R.layout.item_comment, replayItems) {
            // Binds a reply with the same item layout as a top-level comment but hides the expand
            // toggle and makes the reply link invisible, so replies can be liked but not replied
            // to.
            override fun convert(helper: BaseViewHolder, item: CommentBean) {
                helper.getImageView(R.id.iv_avatar).also {
                    Glide.with(this@NewsDetailsActivity).load(item.memberid?.face).apply(RequestOptions().placeholder(R.mipmap.ic_avatar_default).error(R.mipmap.ic_avatar_default)).into(it)
                }
                // 作者标识
                helper.getView(R.id.tv_author_tag).visibility = if (item.member_id == authorId) VISIBLE else GONE

                // 点赞状态
                helper.getView(R.id.ll_comment_like).isSelected = item.likes?.likes == "1"

                // 展开评论按钮
                helper.getView(R.id.cl_expand).visibility = GONE

                // 评论内容
                helper.getTextView(R.id.tv_content).text = item.content

                // 用户名
                helper.getTextView(R.id.tv_name).text = item.memberid?.username

                // 发表时间
                helper.getTextView(R.id.tv_comment_time).text =
                    DateFormatter.formatRelativeTime(item.created_at?.toIntOrNull() ?: 0)

                // 点赞数量
                helper.getTextView(R.id.tv_comment_like_count).text = if (item.is_like.isNullOrEmpty()) "0" else item.is_like

                // 回复入口
                helper.getTextView(R.id.tv_reply).visibility = INVISIBLE

                // Reply likes use the same likeComment request as comment likes; onLikeAdded tells
                // them apart by the returned like's pid.
                helper.getView(R.id.ll_comment_like).setOnClickListener {
                    onReplayLikeClick(
                        this@NewsDetailsActivity,
                        item,
                        it
                    )
                }
            }
        }

        // 拉取数据
        presenter.loadConsultDetail(listId)
        // Both requests go out together; because onNewsListLoaded inserts at index 0, related news
        // end up before the divider whichever answer arrives first.
        presenter.loadCorrelation(listId)
    }

    override fun initData() {
        setStatusBarDarkMode(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun initListeners() {
        rl_back.setOnClickListener { onBackClick(this, it) }
        
        // 注册键盘状态监听器
        manager.addListener(object : KeyboardHeightWatcher.KeyboardHeightListener {
            // While typing, the like and comment shortcuts are swapped for the send button, and
            // view_keyboard is sized as a spacer so the input bar sits above the keyboard.
            override fun onKeyboardShown(height: Int, isFullScreen: Boolean) {
                ll_like.visibility = GONE
                ll_comment.visibility = GONE
                tv_send.visibility = VISIBLE
                // Both bar heights are read on every show so they can be subtracted from the
                // keyboard height reported by the watcher.
                val additionalHeight = CommonUtils.helper.getNavigationBarHeight(this@NewsDetailsActivity);val statusBarHeight = CommonUtils.helper.getStatusBarHeight(this@NewsDetailsActivity)

                // MIUI全面屏手势导航模式下不计导航栏高度
                val navigationBarHeight = if (DeviceUtils.isMiuiDevice() &&
                    Settings.Global.getInt(contentResolver, "force_fsg_nav_bar", 0) != 0
                ) 0 else additionalHeight

                // 软键盘全屏且为指定机型时不减去导航栏高度
                val definiteHeight = height - (if ((DeviceUtils.isMeizuDevice() || DeviceUtils.isVivoDevice() || DeviceUtils.isOppoDevice() || DeviceUtils.isHuaweiDevice()) && isFullScreen) 0 else navigationBarHeight) - statusBarHeight

                // 应用软键盘高度
                val lp = view_keyboard.layoutParams
                // Example: a reported height of 900 with a 120 navigation bar and a 60 status bar
                // gives 720; on MIUI with force_fsg_nav_bar set, or on the listed brands when
                // isFullScreen is true, the navigation bar is not subtracted and the spacer
                // becomes 840.
                lp.height = definiteHeight
            }

            // Hiding the keyboard ends a reply in progress: the draft is cleared and replyTarget
            // reset, so the next send posts a top-level comment rather than a reply to the old
            // target.
            override fun onKeyboardHidden() {
                if (replyTarget != null) et_comment.setText("")
                replyTarget = null
                ll_like.visibility = VISIBLE
                ll_comment.visibility = VISIBLE
                tv_send.visibility = GONE
                val lp = view_keyboard.layoutParams
                // A spacer height of 0 returns the input bar to the bottom of the screen.
                lp.height = 0
            }
        })

        tv_send.setOnClickListener { onSendClick(this, it) }

        ll_comment.setOnClickListener { onCommentsTabClick(this, it) }

        ll_like.setOnClickListener { onLikeClick(this, it) }

        // The header like button sends the same likeList request as the bottom bar; onLikeRemoved
        // updates both buttons together.
        headView.findViewById<ConstraintLayout>(R.id.cl_head_like).setOnClickListener { onHeadLikeClick(this, it) }
    }

    /**
     * Description: 返回
     */
    private fun onBackClick(activity: NewsDetailsActivity, view: View) {
        activity.finish()
    }

    /**
     * Description: 提交评论或回复
     */
    private fun onSendClick(activity: NewsDetailsActivity, view: View) {
        // Blank or whitespace-only input is rejected before the login check; the text is trimmed
        // again when it is put into the form.
        if (activity.et_comment.text.toString().trim().isEmpty()) {
            activity.showToast("请输入评论")
            return
        }
        // The progress overlay shown here is cleared by onCommentAdded, onCommentDeleted or
        // onFailure when the presenter answers.
        if (checkLogin(activity, true)) {
            activity.multipleLayout.showProgress()
            // A set replyTarget turns the send into a reply carrying that comment's id; without
            // one it is a top-level comment on the article.
            activity.replyTarget?.let {
                activity.presenter.submitReply(
                    FormBody.Builder()
                        .add("list_id", "$listId")
                        .add("member_id", App.uid ?: "")
                        .add("content", activity.et_comment.text.toString().trim())
                        .add("id", "${activity.replyTarget?.id}").build()
                )
            } ?: run {
                activity.presenter.submitComment(
                    FormBody.Builder()
                        .add("list_id", "${activity.listId}")
                        .add("member_id", App.uid ?: "")
                        .add("content", activity.et_comment.text.toString().trim()).build()
                )
            }
            // 点击发送后隐藏键盘
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hiding the keyboard fires onKeyboardHidden, which also resets replyTarget, so a
            // reply target never carries over to the next send.
            imm.hideSoftInputFromWindow(
                activity.et_comment.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            activity.et_comment.setText("")
        }
    }

    /**
     * Description: 滚动到评论区
     */
    private fun onCommentsTabClick(activity: NewsDetailsActivity, view: View) {
        // Target position 1 is the first row after the header, which is items[0]: the first
        // related news item or, when there are none, the divider.
        val scroller = TopSmoothScroller(this)
        scroller.targetPosition = 1
        activity.recyclerView.layoutManager?.startSmoothScroll(scroller)
    }

    /**
     * Description: 点赞资讯
     */
    private fun onLikeClick(activity: NewsDetailsActivity, view: View) {
        if (checkLogin(activity)) {
            activity.multipleLayout.showProgress()
            // This request both likes and unlikes the article; the new state comes back through
            // onLikeRemoved.
            activity.presenter.likeList(activity.listId)
        }
    }

    /**
     * Description: 回复评论
     */
    private fun onReplyClick(activity: NewsDetailsActivity, data: BaseTitleData?, view: View) {      // 请求焦点并弹出键盘
        // Focus and keyboard come first; replyTarget stays set until the keyboard hides.
        activity.et_comment.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(activity.et_comment, 0)
        activity.replyTarget = data as CommentBean
    }

    /**
     * Description: 展开/收起评论回复
     */
    private fun onExpandClick(data: BaseTitleData?, activity: NewsDetailsActivity, helper: BaseViewHolder, view: View) {
        // Only comment rows wire this listener, so data is a CommentBean here.
        val comment = data as CommentBean
        // 没有回复数据时拉取网络请求
        if (comment.childList == null || comment.childList?.isEmpty() == true) {
            // loading stays 1 until onCommentsForPost or onFailure resets it, so repeated taps while a fetch is
            // pending only show a toast and send no second request.
            if (comment.loading == 0) {
                // 拉取回复并标记为加载中
                activity.presenter.loadCommentsForConsult(comment.id)
                comment.loading = 1
            } else activity.showToast("加载中...")
        } else {
            // Clearing every expand flag leaves expandedItem as the only mark of an open row
            // during the rebinds below.
            activity.collapseAllComments()
            if (helper.getView(R.id.rv_reply).visibility != VISIBLE) {
                // The old row rebinds on the next layout pass, after expandedItem has moved to
                // this comment, so it redraws collapsed; an expandedItem at index 4 is notified at
                // adapter position 5 because of the header.
                if (activity.expandedItem != null && activity.expandedItem != data) {
                    val previousIndex = activity.items.indexOf(activity.expandedItem!!) + 1
                    activity.newsAdapter.notifyItemChanged(previousIndex)
                }
                helper.getView(R.id.rv_reply).visibility = VISIBLE
                activity.expandedItem = data

                // The shared reply list is refilled from this comment's childList and reattached,
                // so replies of any previously open comment disappear.
                with(helper.getView(R.id.rv_reply) as RecyclerView) {
                    activity.replayItems.clear()
                    comment.childList?.let { activity.replayItems.addAll(it) }
                    layoutManager = LinearLayoutManager(activity)
                    adapter = activity.replayAdapter
                    activity.replayAdapter.notifyDataSetChanged()
                    helper.getView(R.id.iv_arrow).rotation = 180f
                    helper.getTextView(R.id.tv_expand).text =
                        "收起${comment.comments}条评论"
                }
            } else {
                // Collapsing empties the shared list and detaches the adapter, and clearing
                // expandedItem keeps bindItem from reopening this row on its next rebind.
                activity.replayItems.clear()
                helper.getView(R.id.rv_reply).visibility = GONE
                with(helper.getView(R.id.rv_reply) as RecyclerView) {
                    adapter = null
                    helper.getView(R.id.iv_arrow).rotation = 0f
                    helper.getTextView(R.id.tv_expand).text =
                        "展开${comment.comments}条评论"
                    activity.expandedItem = null
                }
            }
        }
    }

    private fun onCommentLikeClick(activity: NewsDetailsActivity, data: BaseTitleData?, view: View) {
        // 登录后才能点赞
        if (checkLogin(activity, true)) {
            activity.multipleLayout.showProgress()
            // The result for a top-level comment like comes back through onLikeAdded, which
            // updates the row in place.
            activity.presenter.likeComment((data as CommentBean).id)
        }
    }

    private fun onHeadLikeClick(activity: NewsDetailsActivity, view: View) {
        if (checkLogin(activity)) {
            activity.multipleLayout.showProgress()
            activity.presenter.likeList(activity.listId)
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun onNewsListLoaded(newsList: List<NewsBean>?) {
        // A null or empty list hides the related-news block in the header; otherwise the items are
        // flagged isTitle so bindItem draws them as news rows, then put at the front of items.
        if (newsList == null || newsList.isEmpty()) headView.findViewById<ConstraintLayout>(R.id.cl_related_news).visibility = GONE
        newsList?.forEach { it.isTitle = true }
        if (!newsList.isNullOrEmpty()) {
            // 添加新数据
            items.addAll(0, newsList)
            newsAdapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onNewsLoaded(news: NewsBean?) {
        if (news == null){
            return
        }

        // adaptImages rewrites the article HTML before it is loaded; null content loads an empty
        // page.
        val execute = news.content?.adaptImages() ?: ""
        headView.findViewById<WebView>(R.id.lwv_webview)
            .loadDataWithBaseURL(null, execute, "text/html", "utf-8", null)

        headView.findViewById<TextView>(R.id.tv_title).text = news.title
        // created_at is in seconds; multiplying by 1000L in Long arithmetic gives milliseconds, so
        // 90 becomes 90000.
        headView.findViewById<TextView>(R.id.tv_time).text = (news.created_at * 1000L).formatFullDateTime()
        headView.findViewById<TextView>(R.id.tv_username).text = news.memberid?.username
        // Stored before loadCommentList is called below, so every comment row binds with the
        // author known.
        authorId = news.member_id
        ll_like.isSelected = news.likes?.likes == "1"
        tv_like_count.text = news.is_like?.let { formatCount(it) }
        headView.findViewById<TextView>(R.id.tv_head_like_count).text = if (news.is_like.isNullOrEmpty()) "0" else news.is_like
        headView.findViewById<ConstraintLayout>(R.id.cl_head_like).isSelected = news.likes?.likes == "1"
        tv_comment_count.text = news.comments?.let { formatCount(it) }
        // The divider row is appended after any related news, with commentsSize falling back to
        // "0" for a null or empty count; comments are requested only now, so they always land
        // after the divider.
        BaseTitleData(false).apply {
            commentsSize = if (news.comments.isNullOrEmpty()) "0" else news.comments
            isCenter = true
            items.add(this)
            newsAdapter.notifyDataSetChanged()
            presenter.loadCommentList(listId)
        }
    }

    override fun onCommentListLoaded(commentList: List<CommentBean>?) {
        // An empty result shows the footer's no-comment image instead of adding rows;
        // onCommentDeleted hides it again once a comment is inserted.
        if (commentList.isNullOrEmpty()) with(footView) {
            visibility = VISIBLE
            findViewById<ImageView>(R.id.iv_no_comment).visibility = VISIBLE
        } else items.addAll(commentList)
        newsAdapter.notifyDataSetChanged()
    }

    override fun onFailure(msg: String?) {
        // Resetting loading on every comment lets a failed reply fetch be retried with another tap
        // on expand.
        items.forEach { if (it is CommentBean) it.loading = 0 }
        multipleLayout.showContent()
        showToast(msg)
    }

    /**
     * 更新评论数量显示
     */
    private fun updateCommentCount() {
        // Adds one to the bottom-bar comment count by parsing its text, so "12" becomes "13",
        // while text that is not a plain integer becomes "0"; the result is then copied into the
        // divider's commentsSize and that row is rebound.
        var total = "0"
        try {
            total = (tv_comment_count.text.toString().toInt() + 1).toString()
        } catch (e: Exception) {
        }
        tv_comment_count.text = total

        // 更新缓存的数据
        items.firstOrNull { it.isCenter }?.also {
            var size = "0"
            try {
                size = tv_comment_count.text.toString()
            } catch (e: Exception) {
            }

            it.commentsSize = size
            newsAdapter.notifyItemChanged(items.indexOf(it) + 1)
        }
    }

    /**
     * 缓存的评论数量加一
     */
    private fun increaseCommentsSize() {
        // Adds one to the divider's stored count, so "7" becomes "8", and leaves the value
        // unchanged when it is not an integer.
        items.firstOrNull { it.isCenter }?.let { item ->
            item.commentsSize = try {
                (item.commentsSize.toInt() + 1).toString()
            } catch (e: Exception) {
                item.commentsSize
            }
        }
    }

    /**
     * Receives the replies fetched by onExpandClick: every row is collapsed and the shared reply
     * list emptied, then the matching comment gets its replies, its loading flag cleared and
     * expand set, so bindItem opens it on rebind.
     */
    override fun onCommentsForPost(commentId: String?, replyList: List<CommentBean>?) {
        collapseAllComments()
        replayItems.clear()
        replayAdapter.notifyDataSetChanged()
        // 查找对应评论
        val targetComment = items.firstOrNull { it is CommentBean && it.id == commentId }
        targetComment?.let { target ->
            val previousExpandedItem = expandedItem
            previousExpandedItem?.let {
                val previousIndex = items.indexOf(it) + 1
                // expandedItem is cleared before the range rebind, so only the fetched comment
                // draws open, by its expand flag, and bindItem then records it as expandedItem.
                expandedItem = null
                newsAdapter.notifyItemChanged(previousIndex)
            }
            // 更新评论数据并设置展开状态
            if (target is CommentBean) {
                (target as CommentBean).apply {
                    loading = 0
                    childList = replyList
                    expand = true
                }
            }

            // Rebinds adapter positions from 1 onward, which covers every item row after the
            // header.
            newsAdapter.notifyItemRangeChanged(1, items.size)
        }
    }

    override fun onLikeAdded(like: LikeBean?) {
        like?.let {
            // 查找对应的评论
            val commentId = if (it.pid == "0") it.comment_id else it.pid
            val comment = items.firstOrNull { item -> item is CommentBean && item.id == commentId }
            (comment as? CommentBean)?.let { newsComment ->
                if (like.pid == "0") {
                    // 直接评论的点赞处理
                    applyLikeToComment(newsComment, like)
                    newsAdapter.notifyItemChanged((items.indexOf(comment) + 1))
                } else {
                    // 评论回复的点赞处理
                    val reply = newsComment.childList?.firstOrNull { it.id == like.comment_id }
                    reply?.let {
                        applyLikeToComment(it, like)
                        // Reply rows have no header, so the reply's index in replayItems is its
                        // adapter position.
                        replayAdapter.notifyItemChanged(replayItems.indexOf(it))
                    }
                }
            }
        }
        // Runs even when like is null or no comment matches, so the progress overlay is always
        // cleared.
        multipleLayout.showContent()
    }

    override fun onCommentAdded(newComment: CommentBean?) {
        newComment?.let { comment ->
            // 准备新评论数据
            comment.created_at = (System.currentTimeMillis() / 1000).toString()

            // The cached profile is read once and kept in currentUser for later comments.
            if (currentUser == null) currentUser = CacheHelper.getObject(this, "userCache", ExtUserBean::class.java)

            comment.memberid = MemberUser().apply {
                face = currentUser?.avatar
                username = currentUser?.nickname
                member_id = currentUser?.uid
            }

            // 定位并更新父评论
            val targetComment = items.firstOrNull { it is CommentBean && it.id == comment.pid }

            // 处理子评论与父评论
            targetComment?.let { target ->
                if (target is CommentBean) {
                    // 更新父评论数量
                    target.comments++

                    // 将新回复插入子列表首部
                    when (val replies = target.childList) {
                        is ArrayList<CommentBean> -> replies.add(0, comment)
                        else -> replies?.plus(comment)?.let {
                            // A childList that is not an ArrayList is not changed in place, so
                            // plus builds a new list with the reply at its end and stores it back;
                            // a null childList gets nothing.
                            target.childList = it
                        }
                    }
                }

                // 更新评论数量
                increaseCommentsSize()

                // 通知适配器更新当前项
                newsAdapter.notifyItemChanged(items.indexOf(target) + 1)
            }
        }
        // This copies the bottom-bar count into the divider, so its value replaces the one
        // increaseCommentsSize just wrote.
        updateCommentCount()
        // The IdEvent with the article id is posted on every call, including when newComment is
        // null.
        EventBus.getDefault().post(IdEvent(listId))
        multipleLayout.showContent()
    }

    /**
     * Inserts a newly posted top-level comment: it is stamped with the current time and the cached
     * user's profile, placed right after the divider so it heads the comment list, and the
     * empty-state footer is hidden.
     */
    override fun onCommentDeleted(newComment: CommentBean?) {
        newComment?.let { comment ->
            // 准备新评论数据
            comment.created_at = (System.currentTimeMillis() / 1000).toString()

            if (currentUser == null) currentUser = CacheHelper.getObject(this, "userCache", ExtUserBean::class.java)

            comment.memberid = MemberUser().apply {
                face = currentUser?.avatar
                username = currentUser?.nickname
                member_id = currentUser?.uid
            }

            // 将新评论插入到评论分隔项之后，没有分隔项时追加到末尾
            items.indexOfFirst { it.isCenter }.takeIf { it >= 0 }?.also {
                // Example: a divider at index 3 puts the comment at index 4, which is adapter
                // position 5 after the header; without a divider, the appended comment's position
                // equals items.size after the add.
                items.add(it + 1, comment)
                newsAdapter.notifyItemInserted(it + 2)
            } ?: run {
                items.add(comment)
                newsAdapter.notifyItemInserted(items.size)
            }
            EventBus.getDefault().post(IdEvent(listId))
            increaseCommentsSize()
        }

        // The footer is hidden only when its empty-state image is showing, so it is touched just
        // once, on the first comment.
        footView.findViewById<ImageView>(R.id.iv_no_comment).apply {
            if (visibility == VISIBLE) {
                visibility = GONE
                footView.visibility = GONE
            }
        }

        updateCommentCount()
        multipleLayout.showContent()
    }

    /**
     * 应用点赞动作到评论
     */
    private fun applyLikeToComment(comment: CommentBean, like: LikeBean) {
        // Stores the returned like so bindItem reads the new state, then adjusts the count: "3"
        // becomes "4" on a like and "2" on an unlike, an unlike from "0" stays "0", and
        // non-numeric text is kept.
        comment.likes = like

        comment.is_like = try {
            if (like.likes == "1") {
                // 添加点赞：增加计数
                ((comment.is_like?.toInt() ?: 0) + 1).toString()
            } else {
                // 取消点赞：减少计数（安全处理负数）
                val newCount = (comment.is_like?.toInt() ?: 0) - 1
                if (newCount >= 0) newCount.toString() else "0"
            }
        } catch (e: Exception) {
            // 异常时保留原值
            comment.is_like
        }
    }

    /**
     * 收起所有评论
     */
    private fun collapseAllComments() {
        // Clears only the expand flags set by onCommentsForPost; expandedItem and the visible rows
        // are left to the caller.
        items.forEach { item ->
            if (item is CommentBean) {
                item.expand = false
            }
        }
    }

    /**
     * Description: 点赞回复
     */
    private fun onReplayLikeClick(activity: NewsDetailsActivity, item: CommentBean, view: View) {
        if (checkLogin(activity)) {
            activity.multipleLayout.showProgress()
            // Same request as a top-level comment like; onLikeAdded finds the reply through its
            // parent's pid.
            activity.presenter.likeComment(item.id)
        }
    }

    override fun onLikeRemoved(like: LikeBean?) {
        // Updates the article's like state: both like buttons take the new selection, and the
        // bottom-bar count moves by one from its shown text, so "5" becomes "6" when liked and "4"
        // when unliked, never below 0, while non-integer text stays unchanged.
        val isLiked = like?.likes == "1"
        ll_like.isSelected = isLiked
        headView.findViewById<ConstraintLayout>(R.id.cl_head_like).isSelected = isLiked

        tv_like_count.text = try {
            val currentLikes = tv_like_count.text.toString().toInt()
            if (ll_like.isSelected) {
                (currentLikes + 1).toString()
            } else {
                ((currentLikes - 1).takeIf { it >= 0 } ?: 0).toString()
            }
        } catch (e: Exception) {
            tv_like_count.text.toString()
        }

        // The header count mirrors the bottom bar after the change, so both always show the same
        // text.
        headView.findViewById<TextView>(R.id.tv_head_like_count).text = tv_like_count.text

        multipleLayout.showContent()
    }
}
