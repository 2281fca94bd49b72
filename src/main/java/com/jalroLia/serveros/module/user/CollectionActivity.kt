/*
 * Shows saved collection entries from the local database in a tabbed, searchable, paged list. In
 * send mode, picking an entry returns it to the caller as an activity result; otherwise tapping an
 * entry opens its details screen. initListeners reads the intent extras, registers with EventBus,
 * builds the adapter over dataList and runs the first load; initEvent then wires tabs, search and
 * paging. initEvent uses listAdapter, so initListeners must run before it. contentType, subType,
 * page and keyword are the shared query state: every handler changes them and then calls loadData.
 */
package com.jalroLia.serveros.module.user

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson2.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.core.adapter.BaseQuickAdapter
import com.jalroLia.serveros.db.CollectionMsgBean
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.user.collection.CollectionDetailsActivity
import com.jalroLia.serveros.widget.EmojiTextView
import com.jalroLia.serveros.widget.MultipleLayout

import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.chat.util.ChatMsgUtils
import app.base.common.dialog.CollectionMenuDialog
import app.event.MsgContentInfo
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.time.TimeFormatter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class CollectionActivity : BaseAct() {

    /**
     * Page index passed to searchCollections. Page 0 replaces dataList and higher pages append to
     * it; it goes back to 0 on every tab change, search and cancel.
     */
    private var page = 0
    /**
     * An empty string is the value tab 0 ("all") sets; the other tabs set one type name.
     */
    private var contentType: String = ""
    /**
     * Extra type passed along with contentType; only the image tab sets a non-empty value,
     * "video".
     */
    private var subType: String? = null
    /**
     * Filled with displayName from the friend or group record in initListeners and used only by
     * CollectionMenuDialog in send mode.
     */
    private var displayName: String? = null
    private var avatar: String? = null
    /**
     * The adapter is built over this same list, so it is changed in place and the adapter
     * notified, never replaced.
     */
    private val dataList by lazy { ArrayList<CollectionMsgBean>() }
    private lateinit var listAdapter: BaseItemAdapter<CollectionMsgBean>
    private var sendMode = false
    /**
     * Null until the first search and "" after a cancel; loadData treats both as no search when it
     * picks the empty view.
     */
    private var keyword: String? = null
    private var pendingRequestCode = 0

    /**
     * Passes the returned Intent back unchanged and closes, but only for RESULT_OK with a matching
     * request code and non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && pendingRequestCode == requestCode) {
            data?.let {
                this.setResult(RESULT_OK, it)
                finish()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteEvent(event: MsgContentInfo) {

        // An entry's identity is mid, or key when mid is null, so an entry with mid null and key
        // "k1" matches event.mid "k1".
        val item = if (dataList.isEmpty()) null else dataList.firstOrNull() { (it.mid ?: it.key) == event.mid }

        item?.let {
            // Type 0 removes the entry; any other type replaces its content and redraws only that
            // row.
            if (event.type == 0) {
                dataList.remove(item)
                listAdapter.notifyDataSetChanged()
            } else {
                item.content = event.content
                listAdapter.notifyItemChanged(dataList.indexOf(item))
            }
        }

        // Covers deleting the last remaining entry, which otherwise would leave a blank list.
        if (dataList.isEmpty()) {
            findViewById<MultipleLayout>(ViewIds.multipleLayout).showEmpty()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initListeners; without it EventBus would keep delivering
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int = LayoutIds.activityCollection


    override fun initListeners() {

        sendMode = intent.getBooleanExtra("isSend", false)
        if (sendMode) {
            findViewById<TextView>(ViewIds.tvTitle).text = "发送收藏内容"
        }
        // Both extras must be present to load a name and avatar; a type of "friend" looks up a
        // user, and any other type is treated as a group id.
        val type = intent.getStringExtra("type")
        val id = intent.getStringExtra("id")

        if (type != null && id != null) {
            if (type == "friend") {
                val table = DbDao.getInstance(applicationContext).getUserTableByUid(id)
                table?. let {
                    avatar = it.avatar
                    // A non-empty remark wins over the user's own name.
                    displayName = if (!TextUtils.isEmpty(it.remark)) it.remark else it.name
                }
            } else {
                val groupDetailsBean =
                    DbDao.getInstance(applicationContext).getGroupDetailsByGid(id)
                groupDetailsBean?.let {
                    avatar = it.avatar
                    displayName = it.groupname
                }
            }
        }
        EventBus.getDefault().register(this)
        listAdapter = object : BaseItemAdapter<CollectionMsgBean>(
            this@CollectionActivity,
            LayoutIds.itemCollection,
            dataList
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, item: CollectionMsgBean?) {
                // The holder is asserted non-null, while item may be null, so every read of it
                // goes through a safe call.
                holder!!

                // The sender falls back from sender to bean.nickname, and the time from
                // bean.timestamp to sent_time as Int, then to 0.
                holder.getTextView(ViewIds.tvSenderTime).text =
                    "${item?.sender ?: item?.bean?.nickname}  ${
                        TimeFormatter.formatTime(
                            item?.bean?.timestamp
                                ?: (item?.sent_time?.toInt() ?: 0)
                        )
                    }"
                // Rows are recycled, so every type-specific view is hidden first. Otherwise a row
                // that showed an image would keep that layout when rebound to a text entry.
                hideAllViews(holder)

                // The type comes from the entry, else its bean; an unmatched type leaves only the
                // sender and time line showing.
                when (item?.content_type ?: item?.bean?.content_type) {
                    "txt" -> {
                        holder.getView(ViewIds.tvContent).visibility = View.VISIBLE

                        (holder.getTextView(ViewIds.tvContent) as EmojiTextView).applyEmojiText(
                            content = item?.content
                        )
                    }

                    "img" -> {
                        // The image URL prefers bean.content over the entry's content and goes
                        // through ChatMsgUtils.rewriteCdnUrl before Glide loads it.
                        holder.getView(ViewIds.layoutImage).visibility = View.VISIBLE
                        Glide.with(this@CollectionActivity)
                            .applyDefaultRequestOptions(
                                RequestOptions()
                                    .placeholder(DrawableRes.defaultImage)
                                    .error(DrawableRes.defaultImage)
                            )
                            .load(
                                ChatMsgUtils.rewriteCdnUrl(
                                    item?.bean?.content ?: (item?.content)
                                )
                            )
                            .into(holder.getImageView(ViewIds.ivImage))
                    }

                    "voice" -> {
                        holder.getView(ViewIds.layoutVoice).visibility = View.VISIBLE
                        // The remark holds the duration in seconds as text, and bean's remark is
                        // used whenever bean exists. A single character is zero-padded, so "5"
                        // gives "00:05" and "12" gives "00:12"; a null or empty remark shows
                        // "00:01".
                        holder.getTextView(ViewIds.tvVoiceDuration).text =
                            (if (item?.bean != null) {
                                if ((item?.bean?.remark != null) && item?.bean?.remark?.isNotEmpty() == true) "00:" + (if (item?.bean?.remark?.length == 1) "0" + item?.bean?.remark else item?.bean?.remark) else "00:01"
                            } else {
                                if ((item?.remark != null) && item?.remark?.isNotEmpty() == true) "00:" + (if (item?.remark?.length == 1) "0" + item?.remark else item?.remark) else "00:01"
                            })
                    }

                    "file" -> {
                        holder.getView(ViewIds.layoutFile).visibility = View.VISIBLE
                        try {

                            // The remark, the entry's before bean's, is parsed as a JSON object
                            // with fileName, fileSize and fileType. Any exception while parsing or
                            // reading it hides the whole file layout.
                            JSONObject.parseObject(
                                item?.remark ?: (item?.bean?.remark)
                            ).let {

                                holder.getTextView(ViewIds.tvFileName).text = it.get("fileName").toString()
                                holder.getTextView(ViewIds.tvFileSize).text = it.get("fileSize").toString()
                                // Each known fileType maps to its own icon; a missing or unknown
                                // fileType gets the generic icon.
                                holder.getImageView(ViewIds.ivFileIcon).setImageResource(
                                    when (it.get("fileType")) {

                                        "word" -> DrawableIds.icFileWord
                                        "excel" -> DrawableIds.icFileExcel
                                        "ppt" -> DrawableIds.icFilePpt
                                        "pdf" -> DrawableIds.icFilePdf
                                        "zip" -> DrawableIds.icFileZip
                                        "txt" -> DrawableIds.icFileTxt
                                        else -> DrawableIds.icFileOther
                                    }
                                )
                            }
                        } catch (_: Exception) {
                            holder.getView(ViewIds.layoutFile).visibility = View.GONE
                        }
                    }

                    "video" -> {
                        // A video reuses the image layout, loading its thumbnail from remark (the
                        // entry's before bean's), then shows the play icon and badge on top.
                        holder.getView(ViewIds.layoutImage).visibility = View.VISIBLE
                        Glide.with(this@CollectionActivity)
                            .applyDefaultRequestOptions(
                                RequestOptions()
                                    .placeholder(DrawableRes.defaultImage)
                                    .error(DrawableRes.defaultImage)
                            )
                            .load(
                                ChatMsgUtils.rewriteCdnUrl(
                                    item?.remark ?: (item?.bean?.remark)
                                )
                            )
                            .into(
                                holder.getImageView(ViewIds.ivImage)
                            )
                        holder.getView(ViewIds.videoIcon).visibility = View.VISIBLE
                        holder.getView(ViewIds.videoBadge).visibility = View.VISIBLE
                    }
                }


            }

            // Covers every view that any branch of convert can make visible.
            private fun hideAllViews(holder: BaseViewHolder) {
                holder.getView(ViewIds.layoutImage).visibility = View.GONE
                holder.getView(ViewIds.tvContent).visibility = View.GONE
                holder.getView(ViewIds.layoutVoice).visibility = View.GONE
                holder.getView(ViewIds.layoutFile).visibility = View.GONE
                holder.getView(ViewIds.videoIcon).visibility = View.GONE
                holder.getView(ViewIds.videoBadge).visibility = View.GONE
            }
        }

        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = listAdapter
        // The footer is inflated with attachToRoot false so the adapter, not the RecyclerView,
        // decides where it is placed.
        listAdapter.setLoadMoreView(
            findViewById<RecyclerView>(ViewIds.recyclerView), findViewById<RecyclerView>(
                ViewIds.recyclerView
            ).layoutManager,
            LayoutInflater.from(this).inflate(
                LayoutIds.loadMoreFooter, findViewById<RecyclerView>(
                    ViewIds.recyclerView
                ), false
            )
        )
        // Starts with no load-more footer; loadData sets READY only after a full batch.
        listAdapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)

        // The first load uses page 0 and the default empty contentType, which is the "all" tab.
        loadData()
    }

    override fun initEvent() {

        // Positions follow the order the tabs are added in initViews. A position outside 0..4
        // keeps the previous filter but still reloads from page 0.
        findViewById<TabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        // 全部
                        contentType = ""
                        subType = ""
                    }

                    1 -> {
                        // 文字
                        contentType = "txt"
                        subType = ""
                    }

                    2 -> {
                        // 图片
                        contentType = "img"
                        subType = "video"
                    }

                    3 -> {
                        // 语音
                        contentType = "voice"
                        subType = ""

                    }

                    4 -> {
                        // 文件
                        contentType = "file"
                        subType = ""

                    }
                }
                page = 0
                loadData()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })


        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            finish()
        }

        // In send mode, forwarding from the dialog returns the tapped entry under "data" with
        // RESULT_OK and closes. Otherwise the entry is passed under "data" to the details screen.
        listAdapter.setOnItemClickListener { v: View?, position: Int ->

            if (sendMode) {
                CollectionMenuDialog(this).setData(dataList[position], avatar, displayName)
                    .setOnForwardListener { view: View? ->
                        setResult(
                            RESULT_OK,
                            Intent().putExtra("data", dataList[position])
                        )
                        finish()
                    }.show()
            } else {
                AnkoInternals.internalStartActivity(
                    this, CollectionDetailsActivity::class.java, arrayOf("data" to dataList[position])
                )
            }

        }

        listAdapter.setOnLoadMoreListener {
            // Advances to the next page; loadData appends it because page is no longer 0.
            page++
            loadData()
        }

        findViewById<ImageView>(ViewIds.ivSearch).setOnClickListener {
            findViewById<RelativeLayout>(ViewIds.searchLayout).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvCancelSearch).visibility = View.VISIBLE
        }

        findViewById<TextView>(ViewIds.tvCancelSearch).setOnClickListener {
            findViewById<RelativeLayout>(ViewIds.searchLayout).visibility = View.GONE
            findViewById<TextView>(ViewIds.tvCancelSearch).visibility = View.GONE
            // Clears both the stored keyword and the field, then reloads page 0 with the current
            // tab's filter.
            page = 0
            keyword = ""
            findViewById<EditText>(ViewIds.etSearch).setText("")
            loadData()
        }

        // Only the search action runs a query, with the trimmed text as keyword. The listener
        // returns false, so the event still goes on to default handling.
        findViewById<EditText>(ViewIds.etSearch).setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                page = 0
                keyword = findViewById<EditText>(ViewIds.etSearch).text.toString().trim()
                loadData()

                // Hides the keyboard once the search has run.
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    findViewById<TextView>(
                        ViewIds.etSearch
                    ).windowToken,
                    0
                )
            }
            false
        }

    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        // This order sets the tab positions that onTabSelected maps to content types, so the two
        // must change together.
        val tabs = arrayOf(
            getString(StringIds.tabAll),
            getString(StringIds.tabText),
            getString(StringIds.tabImage),
            getString(StringIds.tabVoice),
            getString(StringIds.tabFile)
        )
        for (tab in tabs) {
            findViewById<TabLayout>(ViewIds.tabLayout).addTab(findViewById<TabLayout>(ViewIds.tabLayout).newTab().setText(tab))
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadData() {

        // A null result leaves dataList as it was and skips the load-state and search-empty
        // updates, but the empty-state check below still runs.
        val msgLists = DbDao.getInstance(applicationContext)
            .searchCollections(contentType, subType, page, keyword)
        msgLists?.let {
            // Load-more is hidden, then re-enabled only if this batch had 20 or more rows. For
            // example, 20 rows gives READY, while 19 is taken as the last page.
            listAdapter.setLoadState(BaseQuickAdapter.ELoadState.GONE)
            if (page == 0) dataList.clear()
            dataList.addAll(it)
            listAdapter.notifyDataSetChanged()
            if (it.size >= 20) {
                listAdapter.setLoadState(BaseQuickAdapter.ELoadState.READY)
            }
            findViewById<TextView>(ViewIds.tvSearchEmpty).visibility = if (dataList.isEmpty()) View.VISIBLE else View.GONE
            // The keyword is formatted into the string resource and rendered as HTML.
            // isNougatOrLater chooses the overload that takes flags.
            findViewById<TextView>(ViewIds.tvSearchEmpty).text = if (isNougatOrLater()) {
                (Html.fromHtml(
                    String.format(resources.getString(StringIds.searchEmptyUserRegex), keyword),
                    Html.FROM_HTML_MODE_LEGACY
                ))
            } else Html.fromHtml(
                String.format(
                    resources.getString(StringIds.searchEmptyUserRegex),
                    keyword
                )
            )
        }
        // An empty list with no keyword shows the full empty state. An empty search result keeps
        // the content view so that tvSearchEmpty's message stays visible.
        if (dataList.isEmpty() && keyword.isNullOrEmpty()) {
            findViewById<MultipleLayout>(ViewIds.multipleLayout).showEmpty()
        } else {
            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
        }
    }
}
