/*
 * Shows and manages the comment thread for one news item, whose id arrives in the launching
 * intent's "id" extra. The activity asks the presenter to load comments, then receives results
 * through the on* callbacks, which change the shared lists and tell the two adapters to redraw.
 * Top-level comments sit in commentList. The replies of at most one opened comment are copied into
 * the single replyList, and replyComment tracks which comment that is. A single input field sends
 * either a new comment or a reply: targetComment picks which, and it is cleared whenever the
 * keyboard hides.
 */
package com.jalroLia.serveros.module.news

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.lorletix.cytrituu.R
import app.event.IdHolder
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.consult.ConsultCommentPresenter
import app.social.callback.InteractionCallback
import app.login.checkLogin
import app.util.CacheHelper
import app.util.CommonUtils
import app.util.DateFormatter
import app.util.DeviceUtils
import com.jalroLia.serveros.helper.keyboard.KeyboardHeightWatcher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.entity.CommentBean
import com.jalroLia.serveros.entity.LikeBean
import com.jalroLia.serveros.entity.MemberUser
import com.jalroLia.serveros.entity.NewsBean
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.extension.formatCount
import kotlinx.android.synthetic.main.activity_comment_list.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

/**
 * Acts as the presenter's InteractionCallback, so every server result comes back through the
 * overridden on* methods below.
 */
class CommentListActivity : BaseEmptyActivity(),InteractionCallback{
    private val presenter by lazy { ConsultCommentPresenter(this, this) }
    private val commentList by lazy { mutableListOf<CommentBean>() }
    /**
     * Backing list for replyAdapter, shared by all rows, so it only ever holds the children of the
     * comment named by replyComment.
     */
    private val replyList by lazy { mutableListOf<CommentBean>() }
    /**
     * The top-level comment whose replies are currently shown, or null when every row is
     * collapsed.
     */
    private var replyComment:CommentBean? = null
    private var newsId:String? = null
    /**
     * Poster id from the intent; a comment's delete button is shown only when its member_id equals
     * this value.
     */
    private var memberId:String? = null
    /**
     * Comment chosen through its reply button; while it is non-null, sending posts a reply to it
     * instead of a top-level comment.
     */
    private var  targetComment:CommentBean? = null
    private lateinit var commentAdapter: BaseItemAdapter<CommentBean>
    private lateinit var replyAdapter:BaseItemAdapter<CommentBean>
    private lateinit var keyboardManager: KeyboardHeightWatcher
    private var currentUser: ExtUserBean? = null
    override fun getLayoutId() =R.layout.activity_comment_list

    @SuppressLint("SetTextI18n")
    override fun initData() {
        keyboardManager = KeyboardHeightWatcher(window.decorView)
        newsId = intent.getStringExtra("id")
        memberId = intent.getStringExtra("memberId")
        (intent.getStringExtra("comments") ?: "0").also{
            // The tag keeps the raw count string so that refreshCommentCount can parse it and add
            // one without reading the Chinese title text.
            tv_title.apply {
                tag = it
                text = "全部评论（$it）"
            }
        }
        commentAdapter = object :BaseItemAdapter<CommentBean>(this,R.layout.item_comment,commentList){
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun convert(helper: BaseViewHolder, item: CommentBean,) {
                Glide.with(this@CommentListActivity)
                    .load(item.memberid?.face)
                    .apply(RequestOptions().placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar))
                    .apply(RequestOptions().placeholder(R.drawable.ic_default_avatar))
                    .into(helper.getImageView(R.id.qs_img))
                helper.getView(R.id.qs_zan).isSelected = "1" == item.likes?.likes
                helper.getView(R.id.del).visibility = if(item.member_id == memberId) View.VISIBLE else View.GONE
                helper.getView(R.id.fr_reply).visibility = if(item.comments > 0)
                    View.VISIBLE
                else
                    View.GONE
                helper.getTextView(R.id.msg).text = item.content
                helper.getTextView(R.id.qs_name).text = item.memberid?.username
                // created_at is taken as epoch seconds; a null or non-numeric value falls back to
                // 0 instead of throwing during binding.
                helper.getTextView(R.id.time).text=DateFormatter.formatRelativeTime(
                    try {
                        item.created_at?.let { Integer.parseInt(it) } ?: 0
                    }catch (e:Exception){
                        0
                    }
                )
                helper.getTextView(R.id.qs_num).text= item.is_like?.let { formatCount(it) }
                // A row is drawn open if a reply fetch marked it expand or if it is the remembered
                // replyComment, and drawing it open claims replyComment for it. This is why
                // opening one row makes any other row render collapsed.
                if (item.expand || replyComment == item) {
                    //已展开
                    helper.getView(R.id.re_list).visibility =
                        View.VISIBLE
                    replyComment = item
                    // replyList is shared, so it is emptied before this row's children are copied
                    // in; otherwise replies from the previously opened comment would remain in the
                    // list.
                    if (replyList.isNotEmpty()) {
                        replyList.clear()
                        replyAdapter.notifyDataSetChanged()
                    }
                    item.childList?.also {
                        replyList.addAll(it)
                        (helper.getView(R.id.re_list) as RecyclerView).apply {
                            setLayoutManager(
                                LinearLayoutManager(this@CommentListActivity)
                            )
                            adapter = replyAdapter
                        }
                        helper.getView(R.id.arrow).rotation = 180F
                        helper.getTextView(R.id.reply_text).text =
                            "收起" + item.comments + "条评论"
                    }
                }else{
                    //未展开
                    helper.getView(R.id.arrow).rotation = 0F
                    helper.getTextView(R.id.reply_text).text =
                        "展开" + item.comments + "条评论"
                    helper.getView(R.id.re_list).visibility = View.GONE
                }
                // Focuses the input and opens the keyboard, then remembers this comment so that
                // the next send becomes a reply to it.
                helper.getTextView(R.id.tv_reply).setOnClickListener {
                    et_comment.requestFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(et_comment, 0)
                    targetComment = item
                }
                helper.getView(R.id.qs_zan).setOnClickListener {
                    if (checkLogin(this@CommentListActivity)) {
                        presenter.likeComment((item.id))
                    }
                }
                helper.getView(R.id.fr_reply).setOnClickListener {
                    // If the replies are not loaded yet, they are fetched; onCommentsForPost later
                    // opens the row. Otherwise the click only toggles the row's reply list
                    // locally.
                    if (item.childList.isNullOrEmpty()) {
                        // The loading flag stops a second fetch while the first is in flight.
                        // onCommentsForPost or onFailure resets it to 0.
                        if(item.loading ==0){
                            presenter.loadCommentsForConsult(item.id)
                            item.loading = 1
                        }else{
                            showToast("加载中...")
                        }
                    }else{
                        clearExpandState()
                        val isVisible = helper.getView(R.id.re_list).visibility == View.VISIBLE
                        if (!isVisible) {
                            val previous = replyComment
                            // The rebind of the previously opened row runs on a later layout pass,
                            // after replyComment has been moved to this item, so that row is
                            // redrawn collapsed.
                            if (previous != null && previous != item) {
                                commentAdapter.notifyItemChanged(commentList.indexOf(previous))
                            }
                            helper.getView(R.id.re_list).visibility = View.VISIBLE
                            replyComment = item
                            (helper.getView(R.id.re_list) as RecyclerView).apply {
                                replyList.clear()
                                item.childList?.let { originalList ->
                                    replyList.addAll(originalList)
                                }
                                layoutManager = LinearLayoutManager(this@CommentListActivity)
                                adapter = replyAdapter

                            }
                            replyAdapter.notifyDataSetChanged()
                            helper.getView(R.id.arrow).rotation = 180F
                            helper.getTextView(R.id.reply_text).text = "收起" + item.comments + "条评论"
                        } else {
                            // Collapsing empties the shared list and detaches the adapter, so no
                            // stale replies remain bound to this row.
                            replyList.clear()
                            helper.getView(R.id.re_list).visibility = View.GONE
                            (helper.getView(R.id.re_list) as RecyclerView).adapter = null
                            helper.getView(R.id.arrow).rotation = 0F
                            helper.getTextView(R.id.reply_text).text = "展开" + item.comments + "条评论"
                            replyComment = null
                        }
                    }
                }
            }


        }

        commentListView.adapter = commentAdapter
        // Renders the replies with the same item layout, but hides their reply-count toggle and
        // reply button, so nesting stops at one level; only liking is wired up.
        replyAdapter = object :BaseItemAdapter<CommentBean>(this,R.layout.item_comment,replyList){
            override fun convert(helper: BaseViewHolder, item: CommentBean) {
                Glide.with(this@CommentListActivity)
                    .load(item.memberid?.face)
                    .apply(RequestOptions().placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar))
                    .into(helper.getImageView(R.id.qs_img))
                helper.getView(R.id.qs_zan).isSelected = "1" == item.likes?.likes
                helper.getView(R.id.del).visibility = if(item.member_id == memberId) View.VISIBLE else View.GONE
                helper.getView(R.id.fr_reply).visibility = View.GONE
                helper.getTextView(R.id.msg).text = item.content
                helper.getTextView(R.id.qs_name).text = item.memberid?.username
                helper.getTextView(R.id.time).text=DateFormatter.formatRelativeTime(
                    try {
                        item.created_at?.let { Integer.parseInt(it) } ?: 0
                    }catch (e:Exception){
                        0
                    }
                )
                helper.getTextView(R.id.qs_num).text= item.is_like?.let { formatCount(it) }
                helper.getTextView(R.id.tv_reply).visibility= View.INVISIBLE
                helper.getView(R.id.qs_zan).setOnClickListener {
                    if (checkLogin(this@CommentListActivity)) {
                        presenter.likeComment((item.id))
                    }
                }
            }
        }
        // Loading starts only after both adapters exist, because onCommentListLoaded and
        // onCommentsForPost use them.
        presenter.loadCommentList(newsId)
    }

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        ll_close.setOnClickListener { onBackClicked(it) }
        tv_send.setOnClickListener{ onSendClicked(it) }
        // keyboardManager is assigned in initData, so listeners can only be added after that has
        // run.
        keyboardManager.addListener(object : KeyboardHeightWatcher.KeyboardHeightListener {
            override fun onKeyboardShown(keyboardHeight: Int, isPortrait: Boolean) {
                var navHeight = CommonUtils.getNavigationBarHeight(this@CommentListActivity )
                val statusHeight = CommonUtils.getStatusBarHeight(this@CommentListActivity )
                //MIUI全面屏手势关闭底部导航栏高度处理
                if(DeviceUtils.isMiuiDevice() && Settings.Global.getInt(contentResolver, "force_fsg_nav_bar",0 )!=0)
                    navHeight = 0
                // The spacer takes the keyboard height minus the status bar and, except on the
                // listed brands in portrait, minus the navigation bar. For example, a keyboard of
                // 900 px, a nav bar of 120 and a status bar of 80 give a 700 px spacer on another
                // brand, and 820 on one of those brands in portrait.
                val keyboardHeight = keyboardHeight -(if(( DeviceUtils.isHuaweiDevice() || DeviceUtils.isOppoDevice() || DeviceUtils.isVivoDevice() || DeviceUtils.isOnePlusDevice() ) && isPortrait) 0 else navHeight ) - statusHeight
                findViewById<View>(R.id.view).layoutParams.height =  keyboardHeight
                findViewById<ImageView>(R.id.i_pen).visibility =View.GONE
                findViewById<EditText>(R.id.et_comment).layoutParams  = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                findViewById<TextView>(R.id.tv_send).visibility = View.VISIBLE

            }

            override fun onKeyboardHidden() {
                findViewById<View>(R.id.view).layoutParams.height = 0
                // Hiding the keyboard always drops the reply target, so a later send without
                // tapping reply again posts a top-level comment.
                targetComment = null
                // The compact field and pen icon come back only if nothing is typed, so a draft
                // keeps the widened field and its send button.
                if (findViewById<EditText>(R.id.et_comment).text.toString().trim().isEmpty()) {
                  findViewById<ImageView>(R.id.i_pen).visibility =View.VISIBLE
                    findViewById<EditText>(R.id.et_comment).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                    findViewById<TextView>(R.id.tv_send).visibility = View.GONE
                }
            }
        })
    }
    override fun initViews() {
    }
    private fun onBackClicked(view: View) {
       finish()
    }
    private fun onSendClicked(view: View) {
        if (findViewById<EditText>(R.id.et_comment).text.toString().trim().isEmpty()) {
            showToast("请输入您的观点")
            return
        }else{
            // The second argument to checkLogin is passed as true only here, when sending, unlike
            // the like buttons.
            if (checkLogin(this@CommentListActivity, true)) {
                // With a target, the form also carries the target's id and goes to submitReply;
                // without one, it goes to submitComment.
                targetComment?.also {
                    val formBody = FormBody.Builder().add("list_id", newsId.toString())
                        .add("member_id", App.uid ?: "")
                        .add("content", findViewById<EditText>(R.id.et_comment).text.toString().trim())
                        .add("id",it.id.toString()).build()
                    presenter.submitReply(formBody)
                }?:run{
                    val formBody = FormBody.Builder().add("list_id", newsId.toString())
                        .add("member_id", App.uid ?: "")
                        .add("content", findViewById<EditText>(R.id.et_comment).text.toString().trim()).build()
                    presenter.submitComment(formBody)
                }
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    findViewById<EditText>(
                        R.id.et_comment
                    ).windowToken, InputMethodManager.HIDE_NOT_ALWAYS
                )
                // The text is cleared straight after the keyboard is asked to hide, so
                // onKeyboardHidden's empty check can restore the compact input.
                findViewById<EditText>(R.id.et_comment).setText("")
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCommentsForPost(
        id: String?,
        comment: List<CommentBean>?
    ) {
        // Every row's expand flag and the shared reply list are reset before the fetched replies
        // are attached to their parent.
        clearExpandState()
        replyList.clear()
        replyAdapter.notifyDataSetChanged()
        // If no top-level comment matches the id, nothing changes and that comment's loading flag
        // stays at 1 until onFailure resets it.
        commentList.firstOrNull { it.id == id }?.apply {
            replyComment?.also {
                val index = commentList.indexOf(it)
                replyComment = null
                commentAdapter.notifyItemChanged(index)
            }
            loading = 0
            childList = comment
            // The notifyDataSetChanged that follows rebinds this row with expand set, and that
            // rebind makes it the new replyComment and fills replyList.
            expand = true
            commentAdapter.notifyDataSetChanged()
        }
    }

    override fun finish() {
        super.finish()
        //禁用过渡动画
        overridePendingTransition(0, 0)
    }
    override fun onNewsLoaded(NewsBean: NewsBean?){}
    override fun onNewsListLoaded(NewsList: List<NewsBean>?){}
    @SuppressLint("NotifyDataSetChanged")
    override fun onCommentListLoaded(commentList: List<CommentBean>?) {
        // Results are appended, not replaced. Replies are grouped under their parent by pid. For
        // example, [A pid "0", B pid A, C pid A, D pid X] adds A with childList [B, C]; D is
        // dropped because no top-level X exists.
        commentList?.let { list ->
            // pid 为 "0" 的顶层评论加入列表，其余回复按 pid 挂到对应父评论下
            this.commentList.addAll(list.filter { it.pid == "0" })
            list.filter { it.pid != "0" }
                .map { it.pid }.distinct()
                .forEach {pid ->
                    val sourceList = list.filter { it.pid == pid }
                    this.commentList.firstOrNull { it.id == pid }?.also {it2 ->
                        it2.childList = sourceList
                    }
                }
        }
        commentAdapter.notifyDataSetChanged()
        // The empty views are shown only when no top-level comment was loaded at all.
        if (this.commentList.isEmpty()) {
            findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_none).visibility = View.VISIBLE
            commentListView.visibility = View.GONE
        }
    }

    /**
     * The new reply gets the current time in seconds and the cached user's avatar and name, read
     * from the cache once and then reused.
     */
    override fun onCommentAdded(commentItem: CommentBean?) {
        commentItem?.also {newComment ->
            newComment.created_at = (System.currentTimeMillis() / 1000).toString()
            if (currentUser ==null) {
                currentUser = CacheHelper.getObject(this,"userCache",ExtUserBean::class.java)
            }
            newComment.memberid = MemberUser().apply {
                    face = currentUser?.avatar
                    username = currentUser?.nickname
                    member_id = currentUser?.uid
                }
            // The parent's reply count always goes up. The reply is added to the front of
            // childList if that is an ArrayList, to the end of a new list otherwise, and not at
            // all if childList is null.
            commentList.firstOrNull{it.id == newComment.pid}?.also {
                it.comments ++
                it.childList?.let { childList ->
                    when (childList) {
                        is ArrayList -> childList.add(0, newComment)
                        else -> it.childList = childList + newComment
                    }
                }
                commentAdapter.notifyItemChanged(commentList.indexOf(it))
            }
            refreshCommentCount()
        }
    }

    /**
     * Despite its name, this hides the empty state and inserts the returned item as a new
     * top-level comment at position 0, then scrolls to it and bumps the count.
     */
    override fun onCommentDeleted(commentItem: CommentBean?) {
        findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_none).visibility = View.GONE
        commentListView.visibility = View.VISIBLE
        commentItem?.also {item ->
            item.created_at = (System.currentTimeMillis() / 1000).toString()
            if (currentUser ==null) {
                currentUser = CacheHelper.getObject(this,"userCache",ExtUserBean::class.java)
            }
            item.memberid = MemberUser().apply {
                    face = currentUser?.avatar
                    username = currentUser?.nickname
                    member_id = currentUser?.uid
                }
            commentList.add(0,item)
            commentAdapter.notifyItemInserted(0)
            commentListView.scrollToPosition(0)
            refreshCommentCount()
        }
        if (findViewById<ConstraintLayout>(R.id.cl_none).visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.cl_none).visibility = View.GONE
        }
    }

    /**
     * Raises three counts by one: the first isCenter comment's commentsSize, the title, and its
     * tag. It also posts the news id on EventBus. For example, tag "12" becomes title 全部评论（13） and
     * tag "13"; a non-numeric commentsSize is left unchanged.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshCommentCount() {
        commentList.firstOrNull { it.isCenter }?.also {
            it.commentsSize = it.commentsSize?.let { oldSize ->
                try {
                    (Integer.parseInt(oldSize) + 1).toString()
                } catch (e: Exception) {
                    oldSize
                }
            }
        }
        EventBus.getDefault().post(IdHolder(newsId))
        tv_title.text = "全部评论（"+(Integer.parseInt(tv_title.tag.toString()) + 1)+ "）"
        tv_title.tag = (Integer.parseInt(tv_title.tag.toString()) + 1).toString()
    }

    override fun onLikeAdded(like: LikeBean?) {
        like?.apply {
            // A like with pid "0" belongs to a top-level comment. Any other pid names the parent,
            // and the liked reply is looked up in that parent's childList.
            if(like?.pid == "0"){
                commentList.firstOrNull { it.id == like.comment_id }?.also {
                    updateLikeState(it, like)
                    commentAdapter.notifyItemChanged(commentList.indexOf(it))
                }
            }else{
               commentList.firstOrNull { it.id == like.pid}?.childList?.firstOrNull { it.id == like.comment_id }?.also {
                   updateLikeState(it,like)
                   // The position comes from replyList, which holds only the replies of the
                   // currently opened comment.
                   replyAdapter.notifyItemChanged(replyList.indexOf(it))
                }
            }
        }

    }

    override fun onLikeRemoved(like: LikeBean?) {
    }

    override fun onFailure(errorMsg: String?) {
        // Any failure clears every loading flag, since the message does not say which reply fetch
        // failed.
        commentList.forEach { it.loading = 0 }
        showToast(errorMsg)
    }
    /**
     * 清除所有评论项的展开状态
     */
    fun clearExpandState() {
        for (item in commentList) {
            item.expand = false
        }
    }

    /**
     * Stores the like and adjusts the count string. For example, is_like "5" becomes "6" on a
     * like; "0" stays "0" when a like is removed.
     */
    fun updateLikeState(item: CommentBean, likeItem: LikeBean) {
        item.likes = likeItem
        item.is_like = try {
            // is_like 为空时按 0 计，无法解析时保留原值
            val currentCount = item.is_like?.let { Integer.parseInt(it) } ?: 0
            if (likeItem.likes == "1") {
                // 点赞：加 1
                (currentCount + 1).toString()
            } else {
                // 取消赞：减 1，小于 0 时取 0
                (currentCount - 1).let { if (it >= 0) it else 0 }.toString()
            }
        } catch (e: Exception) {
            item.is_like
        }
    }

}
