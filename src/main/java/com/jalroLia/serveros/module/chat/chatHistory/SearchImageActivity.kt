/*
 * Shows the media messages found for a keyword in a four-column grid, with year-month group
 * headers drawn by an item decoration. initListeners reads the keyword from the "key" extra,
 * builds the adapter over mData, attaches the header decoration and starts the database load. Each
 * loaded row gets its groupname set before it enters mData, and the decoration reads that field
 * back by position. initEvent uses the adapter, so it must run after initListeners.
 */
package com.jalroLia.serveros.module.chat.chatHistory

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.base.AnimIds
import app.base.ColorRes
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.chat.util.ChatMsgUtils
import app.core.base.view.LetterItemDecoration as GroupHeaderDecoration
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.DateFormatter
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.other.MediaShowPicActivity
import com.jalroLia.serveros.widget.MultipleLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko.internals.AnkoInternals
import rx.android.schedulers.AndroidSchedulers

class SearchImageActivity : BaseAct() {
    override fun getLayoutId() = LayoutIds.activity_search_image

    /**
     * Backing list shared by the adapter, the header decoration and the click handler; only
     * loadMessages adds to it.
     */
    private val mData by lazy { arrayListOf<MsgBean>() }
    /**
     * Null when the starting intent has no "key" extra; then loadMessages queries nothing and the
     * grid stays empty.
     */
    private var keyword: String? = null
    /**
     * Assigned in initListeners; reading it before then, for example from initEvent, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseItemAdapter<MsgBean>

    override fun initViews() {
        setStatusBarDarkMode(true)
        // Four cells per row; pull-to-refresh is turned off because the list is loaded once, from
        // initListeners.
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = GridLayoutManager(this, 4)
        findViewById<SwipeRefreshLayout>(ViewIds.refresh_layout).isEnabled = false
    }

    override fun initListeners() {
        findViewById<TextView>(ViewIds.tv_title).text = getString(StringIds.title_search_image)
        keyword = intent.getStringExtra("key")

        adapter = object : BaseItemAdapter<MsgBean>(this, LayoutIds.item_search_image, mData) {
            override fun convert(helper: BaseViewHolder, item: MsgBean) {
                // Each cell is a 120 px circle-cropped bitmap; video messages take their image URL
                // from remark instead of content, and both pass through rewriteCdnUrl.
                Glide.with(this@SearchImageActivity)
                    .applyDefaultRequestOptions(RequestOptions().override(120).circleCrop())
                    .asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(if (item.content_type == "video") item.remark else item.content))
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(helper.getImageView(ViewIds.iv_image))
                // Visibility is set in both branches because view holders are reused, so a cell
                // once bound to a video would otherwise keep the iv_video overlay.
                if (item.content_type == "video") {
                    helper.getView(ViewIds.iv_video).visibility = View.VISIBLE
                } else {
                    helper.getView(ViewIds.iv_video).visibility = View.GONE
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        findViewById<RecyclerView>(ViewIds.recyclerView).addItemDecoration(object : GroupHeaderDecoration(this) {
            // Returns the year-month label stored on the row at this position.
            override fun getLetter(position: Int): String? {
                var groupName: String? = null
                try {
                    groupName = mData[position].groupname
                } catch (e: Exception) {
                    // Positions outside the list have no group header
                }
                return groupName
            }
        }.apply {
            setHeaderColor(
                ContextCompat.getColor(
                    this@SearchImageActivity,
                    ColorRes.header_background
                )
            )
            setTextSize(CommonUtils.Helper.dpToPx(this@SearchImageActivity, 12f).toInt())
        })
        loadMessages(0)
    }

    private fun loadMessages(offset: Int) {
        // When keyword is null the let block is skipped, ms stays null and no query runs.
        val ms = keyword?.let { DbDao.getInstance(this).getMediaMsgsRx(it) }
        // Results arrive on the main thread, so mData and the adapter are only changed from the UI
        // thread.
        ms?.list()?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            for (dt in it) {
                val fmt_time =
                    DateFormatter.formatYearMonth(dt.timestamp * 1000L)
                dt.groupname = fmt_time
            }
            mData.addAll(it)
            adapter.notifyDataSetChanged()
            // Scrolls to the last row of the loaded batch.
            findViewById<RecyclerView>(ViewIds.recyclerView).scrollToPosition(it.size - 1)
            if (mData.isEmpty()) {
                findViewById<MultipleLayout>(ViewIds.multiple_layout).showEmpty()
            }
        }
    }

    override fun initEvent() {
        // MediaShowPicActivity gets the same keyword and a reversed index: with 10 items, position
        // 0 maps to 9 and position 9 maps to 0.
        adapter.setOnItemClickListener { view, position ->
            AnkoInternals.internalStartActivity(
                this@SearchImageActivity,
                MediaShowPicActivity::class.java,
                arrayOf("key" to keyword,
                "index" to (mData.size - position - 1))
            )
            // Called right after the start so the pic_enter animation applies to this transition;
            // 0 gives this screen no exit animation.
            overridePendingTransition(
                AnimIds.pic_enter,
                0
            )
        }

        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            finish()
        }
    }
}
