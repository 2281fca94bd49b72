/*
 * Lists stored messages that match a keyword and were sent by one member, read page by page from
 * DbDao. initData reads the "key" and "uid" extras, builds the adapter over the shared list and
 * loads the first page; the load-more listener moves pageIndex and lastId forward and loads again.
 * Each page is appended on the main thread, and its size decides whether more can load. Tapping a
 * row opens SearchChatListActivity with the keyword and that message.
 */
package com.jalroLia.serveros.module.chat.chatHistory

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.chat.util.ChatMsgUtils
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.time.TimeFormatter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.core.adapter.BaseQuickAdapter
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.chat.saerchResult.SearchChatListActivity
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.SpanTextView
import org.jetbrains.anko.startActivity
import rx.android.schedulers.AndroidSchedulers

/**
 * 根据成员搜索聊天记录（加载更多）
 */
class SearchChatByMemberActivity : BaseAct() {

    /**
     * Memoized findViewById results for getCachedView.
     */
    val viewCache24 = LinkedHashMap<Int, View>()

    private val mDataLazy: Lazy<ArrayList<MsgBean>> = lazy { ArrayList() }
    private lateinit var adapter: BaseItemAdapter<MsgBean>
    private var keyword: String? = null
    private var memberUid: String? = null
    /**
     * Paging state: pageIndex counts loaded pages, lastId is the id of the last message shown, and
     * both are passed to queryMsgsFrom.
     */
    private var pageIndex: Int = 0
    private var lastId: Long? = null

    override fun getLayoutId(): Int = LayoutIds.b0

    override fun initViews() {
        (getCachedView(ViewIds.Oj) as TextView).text = getString(StringIds.Z0)
        (getCachedView(ViewIds.hb) as SwipeRefreshLayout).isEnabled = false
    }

    override fun initData() {

        keyword = intent.getStringExtra("key")
        memberUid = intent.getStringExtra("uid")

        // The adapter is built over the same list getMessages returns, so appending there and
        // notifying is enough to show new rows.
        adapter = object : BaseItemAdapter<MsgBean>(this, LayoutIds.j3, getMessages()) {
            override fun convert(holder: BaseViewHolder?, data: MsgBean?) {
                Glide.with(this@SearchChatByMemberActivity)
                    .asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(data!!.avatar))
                    .apply(
                        RequestOptions().placeholder(DrawableIds.w)
                            .error(DrawableIds.w)
                    )
                    .into(holder!!.getImageView(ViewIds.T3))
                holder.getTextView(ViewIds.zh).text = data.nickname
                holder.getTextView(ViewIds.le).text = ""
                (holder.getView(ViewIds.le) as SpanTextView).setHighlightText(when (data.content_type) {
                    "voice" -> "[${getString(StringIds.q)}]"
                    "img" -> "[图片]"
                    "file" -> "[${getString(StringIds.Y)}]"
                    "video" -> "[视频]"
                    else -> data.content
                }, "")
                holder.getTextView(ViewIds.Lj).text = TimeFormatter.format(data.timestamp)

            }
        }
        (getCachedView(ViewIds.A9) as RecyclerView).let {
            it.layoutManager = LinearLayoutManager(this@SearchChatByMemberActivity)
            it.adapter = this@SearchChatByMemberActivity.adapter
            this@SearchChatByMemberActivity.adapter.setLoadMoreView(
                it,
                it.layoutManager,
                LayoutInflater.from(this@SearchChatByMemberActivity).inflate(
                    LayoutIds.l5,
                    it,
                    false
                )
            )
            // Loading more stays off until the first page shows whether more exist.
            this@SearchChatByMemberActivity.adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
        }
        loadPage(0)

    }

    override fun initListeners() {
        (getCachedView(ViewIds.A0) as ImageView).setOnClickListener {
            finish()
        }

        adapter.setOnItemClickListener { view, position ->
            startActivity<SearchChatListActivity>(
                "key" to keyword,
                "data" to getMessages()[position]
            )
        }

        adapter.setOnLoadMoreListener {
            // The next page is asked for after the last shown message's id.
            pageIndex++
            lastId = getMessages()[getMessages().size - 1].id
            loadPage(0)
        }
    }

    fun loadPage(delayMillis: Int) {
        // With no keyword or no member uid nothing is queried and the empty view is not shown.
        if (keyword.isNullOrEmpty() || memberUid.isNullOrEmpty()) {
            return
        }
        DbDao.getInstance(this)
            .queryMsgsFrom(keyword!!, memberUid!!, pageIndex, lastId)
            ?.list()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                getMessages().addAll(it)
                adapter.notifyDataSetChanged()
                // A page shorter than 20 ends paging, e.g. 7 rows set EMPTY while exactly 20 set
                // READY for another load.
                if (it.size < 20) {
                    adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                } else {
                    adapter.setLoadState(BaseQuickAdapter.ELoadState.READY)
                }
                // The empty view appears only when nothing at all has loaded.
                if (getMessages().isEmpty()) {
                    (getCachedView(ViewIds.vc) as MultipleLayout).showEmpty()
                }
            }

    }

    fun getMessages(): ArrayList<MsgBean> {
        return mDataLazy.value
    }

    /**
     * Hits are cached; a null lookup is not, so it is retried on the next call.
     */
    fun getCachedView(id: Int): View? = viewCache24[id] ?: findViewById<View>(id)?.also { viewCache24[id] = it }
}
