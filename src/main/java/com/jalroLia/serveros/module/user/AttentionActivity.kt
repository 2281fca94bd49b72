/*
 * Shows the followed anchors as TVUser rows loaded page by page from follow_anchor_list, filtered
 * by the search box text. mData is the one list shared by the adapter, the loader, the dialogs and
 * every server callback; each callback edits it in place and then notifies the adapter. Row taps
 * open an AccountDialog: its unfollow item posts follow_anchor, and dismissing it posts a pin
 * change when the dialog's selection differs from is_top. The bell icon posts a push toggle after
 * a 500 ms debounce. Rows are also removed when an AnchorAttentionEvent arrives through EventBus,
 * which is registered in initViews and unregistered in onDestroy.
 */
package com.jalroLia.serveros.module.user

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.text.Editable
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.dialog.AccountDialog
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.callback.SimpleTextWatcher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.core.adapter.BaseQuickAdapter
import com.jalroLia.serveros.entity.AnchorAttentionEvent
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.UserAttentionData
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.AnchorLiveView
import com.jalroLia.serveros.widget.TransLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class AttentionActivity : BaseAct() {

    /**
     * The same list object is handed to the adapter, so each change here needs a notify call
     * before the RecyclerView shows it.
     */
    private val mData by lazy { ArrayList<TVUser>() }
    private lateinit var adapter: BaseItemAdapter<TVUser>
    private var moreDialog: AccountDialog? = null
    /**
     * Page sent to follow_anchor_list. A successful load replaces mData when this is 1 and appends
     * to it otherwise. Refresh, search and clear reset it to 1, and load-more raises it before the
     * request.
     */
    private var page = 1
    private var delayedTask: Job? = null
    /**
     * Holds one pending push job per row. Rows are keyed by object identity rather than equals, so
     * two rows with equal field values still get separate debounce jobs.
     */
    private val pushTasks = java.util.IdentityHashMap<TVUser, Job>()
    override fun getLayoutId() = R.layout.activity_attention
    override fun initData() {
        setStatusBarDarkMode(true)
        findViewById<RecyclerView>(R.id.rvAttention).layoutManager = LinearLayoutManager(this)
    }

    /**
     * The jobs run in standalone Main scopes that are not tied to the activity, so they are
     * cancelled here. Otherwise a pending job would still post a request after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        delayedTask?.cancel()
        pushTasks.values.forEach { it.cancel() }
        pushTasks.clear()
    }

    override fun initViews() {
        EventBus.getDefault().register(this)
        adapter = object : BaseItemAdapter<TVUser>(this, R.layout.item_attention, mData) {
            // Binds one row. Listeners are set again on every bind, so they always capture the
            // item now shown in this recycled holder.
            override fun convert(helper: BaseViewHolder, item: TVUser) {
                Glide.with(this@AttentionActivity.applicationContext)
                    .asBitmap().apply(RequestOptions().circleCrop())
                    .load(item.face)
                    .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar))
                    .into(helper.getImageView(R.id.ivAvatar))

                helper.getImageView(R.id.ivAvatar).setOnClickListener {
                    openAnchorInfo(item, it)
                }
                helper.getTextView(R.id.tvNickname).text = item.nickname
                helper.getTextView(R.id.tvViewer).text = item.viewer.toString()
                // The viewer count and living badge appear only when is_live is exactly 1. Any
                // other value hides both.
                helper.getTextView(R.id.tvViewer).visibility =
                    if (item.is_live == 1) View.VISIBLE else View.GONE
                helper.getView(R.id.ivLiving).visibility =
                    if (item.is_live == 1) View.VISIBLE else View.GONE
                // Selection drives the pinned style and the bell icon: is_top 1 selects the whole
                // row, and is_push 1 selects ivPush.
                helper.itemView.isSelected = item.is_top == 1
                helper.getView(R.id.ivPush).isSelected = item.is_push == 1
                helper.getView(R.id.ivPush).setOnClickListener {
                    onPushToggleClick(item, it)
                }
                helper.getView(R.id.ivMore).setOnClickListener {
                    onMoreClick(item, it)
                }

                // Any exception from the cast or from setColor is swallowed, so the row still
                // binds when liveView is not an AnchorLiveView.
                try {
                    (helper.getView(R.id.liveView) as AnchorLiveView).setColor(Color.parseColor("#FFFFFF"))
                } catch (ignored: Exception) {
                }

            }

            // Each tap cancels the job pending for this item and starts a new one, so only the
            // last tap within 500 ms sends a request. The action is read from is_push when the job
            // fires, and is_push flips only on server success. For example, with is_push 0, taps
            // at 0 and 300 ms send a single push request at 800 ms.
            private fun onPushToggleClick(item: TVUser, view: View) {
                pushTasks[item]?.cancel()
                pushTasks[item] = CoroutineScope(Dispatchers.Main).launch {
                    delay(500)
                    pushTasks.remove(item)
                    postUserAction(if (item.is_push == 0) "push" else "not_push", item)
                }
            }

            private fun openAnchorInfo(item: TVUser, view: View) {
                this@AttentionActivity.startActivity<AnchorInfoActivity>("id" to item.member_id)
            }

            // Works on the captured item rather than a position, so the later menu click and
            // dismiss act on this row even if mData is reordered meanwhile.
            private fun onMoreClick(item: TVUser, view: View) {
                moreDialog = AccountDialog(context)
                moreDialog?.setAccount(item.face, item.nickname, item.username, item.is_top)
                    ?.setClickListener { onMoreMenuItemClick(item, it) }
                    ?.show()
                // The dismiss listener is attached after show(). It posts a pin change only when
                // the dialog's selected value differs from is_top.
                moreDialog?.setOnDismissListener { onMoreDismissed(item, it) }
            }

            private fun onMoreMenuItemClick(item: TVUser, view: View) {
                when (view.id) {
                    R.id.tvUnfollow -> unfollow(item)
                    R.id.tvCopy -> showToast("复制成功")
                }
            }

            // is_top 0 means the row is being pinned, so the action is topping; otherwise it is
            // cancel. is_top itself changes only in TopToggleCallback, after a successful reply.
            private fun onMoreDismissed(item: TVUser, it: DialogInterface) {
                if (moreDialog?.selected != item.is_top) {
                    postTopAction(if (item.is_top == 0) "topping" else "cancel", item)
                }
            }

        }
        findViewById<RecyclerView>(R.id.rvAttention).setAdapter(adapter)
        adapter.setLoadMoreView(
            findViewById<RecyclerView>(R.id.rvAttention),
            findViewById<RecyclerView>(R.id.rvAttention).layoutManager,
            LayoutInflater.from(this).inflate(R.layout.view_load_more, findViewById<RecyclerView>(R.id.rvAttention), false)
        )
        // Load-more starts disabled. loadList switches it to READY only when the server reports a
        // next page.
        adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
        // The first request uses page 1 and whatever the search box holds.
        loadList(0)
        findViewById<TransLayout>(R.id.transLayout).setEmptyInfo(
            R.drawable.ic_empty_attention,
            "暂无关注"
        )
    }

    /**
     * adapter is lateinit and assigned in initViews, so this method throws if it runs before
     * initViews.
     */
    override fun initListeners() {
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener { onBackClick(it) }
        adapter.setOnItemClickListener { v, pos -> onItemClick(v, pos) }
        adapter.setOnLoadMoreListener { loadNextPage() }

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshList() }
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { v, a, e -> onSearchEditorAction(v, a, e) }
        // The clear icon shows only while the search box has text. The setText("") in onClearClick
        // also passes through here and hides it.
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.clearIcon).visibility = if ((s == null || s.isEmpty())) View.GONE else View.VISIBLE
            }
        })
        findViewById<ImageView>(R.id.clearIcon).setOnClickListener { onClearClick(it) }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * The row's current position in mData is looked up again when a menu item is used and when
     * the dialog is dismissed.
     */
    private fun onItemClick(v: View, pos: Int) {
        // The lookups in the listeners compare with ===, so a row with equal fields is never
        // mistaken for this one. If the row has been removed by then, indexOfFirst returns -1 and
        // the action is skipped.
        val item = mData[pos]
        moreDialog = AccountDialog(this)
        moreDialog?.setAccount(
            mData[pos].face,
            mData[pos].nickname,
            mData[pos].username,
            mData[pos].is_top
        )?.setClickListener { view: View ->
            mData.indexOfFirst { it === item }.let { p -> if (p >= 0) onMoreClick(p, view) }
        }?.show()
        moreDialog?.setOnDismissListener { d ->
            mData.indexOfFirst { it === item }.let { p -> if (p >= 0) onMoreDismiss(p, d) }
        }
    }

    private fun onMoreClick(pos: Int, view: View) {
        when (view.id) {
            R.id.tvUnfollow -> unfollow(mData[pos])
            R.id.tvCopy -> showToast("复制成功")
        }
    }

    /**
     * pos comes from the identity lookup in onItemClick, so it points at the right row in mData
     * when this runs.
     */
    private fun onMoreDismiss(pos: Int, it: DialogInterface) {
        if (moreDialog?.selected != mData[pos].is_top) {
            val action = if (mData[pos].is_top == 0) "topping" else "cancel"
            postTopAction(action, mData[pos])
        }
    }

    /**
     * page is raised before the request. The success handler then appends, because page is no
     * longer 1.
     */
    private fun loadNextPage() {
        page++
        loadList(0)
    }

    private fun refreshList() {
        page = 1
        loadList(0)
    }

    /**
     * Only the search key action is handled here. Returning true consumes it; returning false lets
     * the editor apply its default behaviour.
     */
    private fun onSearchEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!CommonUtils.helper.isInputInvalid(findViewById<EditText>(R.id.etContent), 0)) {
                try {
                    val keyword = findViewById<EditText>(R.id.etContent).text.toString()
                    val resultHtml = findViewById<TextView>(R.id.titleTranlayout)
                    // Html.FROM_HTML_MODE_LEGACY needs API 24, so older versions use the
                    // one-argument fromHtml. The keyword is formatted into the string resource
                    // before parsing.
                    if (isNougatOrLater()) {
                        resultHtml.text = Html.fromHtml(
                            String.format(resources.getString(R.string.search_empty_content), keyword),
                            Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        resultHtml.text = Html.fromHtml(
                            String.format(resources.getString(R.string.search_empty_content), keyword)
                        )
                    }
                    // Old rows are cleared at once, so results for the previous keyword are not
                    // shown while the new request runs. An exception in this block is ignored, and
                    // the search still goes ahead.
                    mData.clear()
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                }
                page = 1
                loadList(0)
                return true
            }
        }
        return false
    }

    /**
     * With the text cleared, loadList sends an empty keyword, so page 1 of the unfiltered list is
     * reloaded.
     */
    private fun onClearClick(view: View) {
        findViewById<EditText>(R.id.etContent).setText("")
        mData.clear()
        adapter.notifyDataSetChanged()
        page = 1
        loadList(0)
    }

    /**
     * Posts follow_anchor with is_follow 0. On code 200 the row is removed by equals and its
     * reg_id_<member_id> push tag is deleted. The empty view shows once the last row is gone. Both
     * callback paths call showContent.
     */
    private fun unfollow(item: TVUser) {
        OkClientHelper.post(
            this, "follow_anchor",
            FormBody.Builder()
                .add("uid", item.uid)
                .add("is_follow", "0")
                .build(),
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onError(any: Any?) {
                    showToast(ResponseMessages.getMessage(any))
                    findViewById<TransLayout>(R.id.transLayout).showContent()
                }

                override fun onSuccess(any: Any?) {
                    findViewById<TransLayout>(R.id.transLayout).showContent()
                    any as BaseResData
                    if (any.code == 200) {
                        mData.remove(item)
                        adapter.notifyDataSetChanged()
                        showToast("已取消关注")
                        MobPush.deleteTags(arrayOf("reg_id_${item.member_id}"))
                        if (mData.isEmpty()) {
                            findViewById<TransLayout>(R.id.transLayout).showEmpty()
                        }
                    } else {
                        showToast(any.msg)
                    }
                }

            })
    }

    /**
     * Handles the reply to a topping or cancel post for one user. On code 200 it flips is_top and
     * moves the row: pinning puts it first, and unpinning moves it to the end. For example,
     * pinning C in [A, B, C] gives [C, A, B], and unpinning A in [A, B, C] gives [B, C, A].
     */
    inner class TopToggleCallback(
        private val user: TVUser,
        private val activity: AttentionActivity
    ) : ObjectCallback {
        override fun onError(result: Any?) {
            activity.showToast(ResponseMessages.getMessage(result))
        }

        override fun onSuccess(result: Any?) {
            val data = result as BaseResData
            if (data.code == 200) {
                val user = this.user // inside run, a bare name would reach Context.getUser()
                activity.run {
                    user.is_top = if (user.is_top == 1) 0 else 1
                    if (user.is_top == 1) {
                        mData.remove(user)
                        mData.add(0, user)
                    } else {
                        mData.remove(user)
                        mData.add(user)
                    }
                    adapter.notifyDataSetChanged()
                    showToast(if (user.is_top == 1) "置顶成功" else "取消置顶成功")
                }
            } else {
                activity.showToast(data.msg)
            }
        }
    }

    /**
     * action is the endpoint path, topping or cancel, chosen by the dismiss handlers from the
     * current is_top.
     */
    private fun postTopAction(action: String, item: TVUser) {
        OkClientHelper.post(
            this,
            action,
            FormBody.Builder().add("uid", item.uid).build(),
            BaseResData::class.java,
            TopToggleCallback(item, this)
        )
    }

    // Runs onComplete after 500 ms, cancelling any task still pending
    fun startDelayedTask(onComplete: () -> Unit) {
        delayedTask?.cancel()
        delayedTask = CoroutineScope(Dispatchers.Main).launch {
            delay(500)
            onComplete.invoke()
            // This runs inside the job itself after onComplete. Clearing the field lets a later
            // call find no pending task.
            delayedTask?.cancel()
            delayedTask = null
        }
    }

    /**
     * Behaves like startDelayedTask, except that the field is cleared before the new job is
     * launched.
     */
    fun restartDelayedTask(onComplete: () -> Unit) {
        delayedTask?.cancel()
        delayedTask = null
        startDelayedTask(onComplete)
    }

    /**
     * Builds the query from page and the trimmed, URI-encoded search text, so a keyword containing
     * spaces or & stays a single parameter.
     */
    fun loadList(type: Int) {
        OkClientHelper.get(
            this,
            "follow_anchor_list?page=$page&keyword=${Uri.encode(findViewById<EditText>(R.id.etContent).text.toString().trim())}",
            UserAttentionData::class.java,
            object : ObjectCallback {

                override fun onError(any: Any?) {
                    // Shows the empty view while nothing has been loaded. Rows come only through
                    // onSuccess.
                    if (mData.isEmpty()) {
                        findViewById<TransLayout>(R.id.transLayout).showEmpty()
                    }
                    findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                }

                override fun onSuccess(any: Any?) {
                    findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    // The load state is reset to EMPTY first and becomes READY only when next is
                    // 1, so load-more stops after the last page.
                    adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                    any as UserAttentionData
                    // Page 1 replaces the list, while later pages append. A null list adds
                    // nothing.
                    if (page == 1) {
                        mData.clear()
                    }
                    any.data.list?.run {
                        mData.addAll(this)
                        adapter.notifyDataSetChanged()
                    }
                    if (mData.isEmpty()) {
                        findViewById<TransLayout>(R.id.transLayout).showEmpty()
                    } else {
                        findViewById<TransLayout>(R.id.transLayout).showContent()
                    }
                    if (any.data.next == 1) {
                        adapter.setLoadState(BaseQuickAdapter.ELoadState.READY)
                    }
                }
            }
        )
    }

    /**
     * Delivered on the main thread, the same thread the adapter uses. Only the first row with a
     * matching uid is removed; a null uid or no match changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun attentionEvent(event: AnchorAttentionEvent) {
        event.uid?.let { uid ->
            val user = mData.firstOrNull { uid == it.uid }
            user?.run {
                mData.remove(this)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Called only from the debounced bell tap. Shows loading until the reply arrives. On code 200
     * it flips is_push, adds or deletes the reg_id_<member_id> MobPush tag to match the new value,
     * and rebinds so ivPush shows the new state.
     */
    private fun postUserAction(action: String, item: TVUser) {

        findViewById<TransLayout>(R.id.transLayout).showLoading()
        OkClientHelper.post(
            this, action, FormBody.Builder().add("uid", item.uid).build(),
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onError(any: Any?) {
                    findViewById<TransLayout>(R.id.transLayout).showContent()
                    showToast(ResponseMessages.getMessage(any))
                }

                override fun onSuccess(any: Any?) {
                    findViewById<TransLayout>(R.id.transLayout).showContent()
                    any as BaseResData
                    if (any.code == 200) {
                        item.is_push = if (item.is_push == 0) 1 else 0
                        showToast(if (item.is_push == 1) "已开启开播提醒" else "已关闭开播提醒")
                        if (item.is_push == 1) {
                            MobPush.addTags(arrayOf("reg_id_${item.member_id}"))
                        } else {
                            MobPush.deleteTags(arrayOf("reg_id_${item.member_id}"))
                        }
                        adapter.notifyDataSetChanged()
                    } else {
                        showToast(any.msg)
                    }
                }

            })
    }

}
