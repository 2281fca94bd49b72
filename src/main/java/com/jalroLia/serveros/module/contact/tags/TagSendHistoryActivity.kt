/*
 * Shows a paged list of messages previously sent to tags, fetched from the
 * tag/get_message_history_list endpoint with a last_id cursor. initListeners registers this screen
 * with EventBus, builds the adapter over the shared _list and starts the first load. loadHistory
 * appends each page to that list and moves lastId to the last record's id. An EmptyGroupEvent
 * resets the cursor to "0", so the next response replaces the rows instead of appending to them.
 * onDestroy undoes the EventBus registration.
 */
package com.jalroLia.serveros.module.contact.tags

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.core.adapter.BaseQuickAdapter
import com.jalroLia.serveros.entity.TagHistoryData
import com.jalroLia.serveros.module.chat.FileBrowserActivity
import com.jalroLia.serveros.module.chat.ShowPicActivity
import com.jalroLia.serveros.module.chat.ShowVideoActivity
import com.jalroLia.serveros.module.other.QuoteVoiceActivity
import com.jalroLia.serveros.module.other.ShowQuoteTxtAct
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout

import app.base.common.AnimIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.dialog.TextDialog as UserNamesDialog
import app.event.EmptyGroupEvent
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.TimeFormatUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.internals.AnkoInternals

class TagSendHistoryActivity : BaseAct() {

    /**
     * The adapter holds this same list instance, so every change to it here must be followed by a
     * notify call on _adapter.
     */
    private val _list by lazy {
        ArrayList<TagHistoryData.TagHistoryBean>()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in initListeners; the subscriber method below only
        // receives events between the two calls.
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId() = LayoutIds.activityTagSendHistory

    override fun initListeners() {
        EventBus.getDefault().register(this)
        _adapter = object : BaseItemAdapter<TagHistoryData.TagHistoryBean>(this, LayoutIds.itemTagSendHistory, _list) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: TagHistoryData.TagHistoryBean) {
                // A null user_count falls back to "0", so the receiver text still shows a number.
                helper.getTextView(ViewIds.tvReceiverCount).text = "共" + (item.user_count ?: "0") + "位接收人"
                helper.getTextView(ViewIds.tvUsernames).text = item.usernames
                // For media types, content is passed below as a file path, so a bracketed label is
                // shown in its place; any other type, including null, shows the raw content.
                helper.getTextView(ViewIds.tvContent).text = when (item.content_type) {
                    "voice" -> "[${getString(StringIds.voiceLabel)}]"
                    "img" -> "[图片]"
                    "video" -> "[视频]"
                    "file" -> "[${getString(StringIds.fileLabel)}]"
                    else -> item.content
                }
                // created_at is scaled by 1000 before formatting, so a stored value of 2 becomes
                // 2000.
                helper.getTextView(ViewIds.tvTime).text = TimeFormatUtils.formatFullDateTime(item.created_at * 1000L)
                helper.getView(ViewIds.btnSendAgain).setOnClickListener {
                    // Opens the send screen for the same tag, passing tag_id under the key "id".
                    AnkoInternals.internalStartActivity(this@TagSendHistoryActivity, TagSendActivity::class.java, arrayOf("id" to item.tag_id))
                }
                helper.getView(ViewIds.btnViewUsers).setOnClickListener {
                    UserNamesDialog(this@TagSendHistoryActivity).setContent(item.usernames).show()
                }

                // Clicking the row picks a viewer by the same content_type values as the summary
                // text; voice also passes remark as the length.
                helper.itemView.setOnClickListener {
                    try {
                        when (item.content_type) {
                            "voice" -> {
                                AnkoInternals.internalStartActivity(this@TagSendHistoryActivity, QuoteVoiceActivity::class.java, arrayOf("path" to item.content, "length" to item.remark))
                            }
                            "img" -> {
                                AnkoInternals.internalStartActivity(this@TagSendHistoryActivity, ShowPicActivity::class.java, arrayOf("path" to item.content))
                                // Called right after starting the viewer so that it gets the enter
                                // animation, with 0 meaning no exit animation for this screen.
                                @Suppress("DEPRECATION")
                                overridePendingTransition(AnimIds.ENTER, 0)
                            }
                            "video" -> {
                                AnkoInternals.internalStartActivity(this@TagSendHistoryActivity, ShowVideoActivity::class.java, arrayOf("video" to item.content))
                                @Suppress("DEPRECATION")
                                overridePendingTransition(AnimIds.ENTER, 0)
                            }
                            "file" -> {
                                AnkoInternals.internalStartActivity(this@TagSendHistoryActivity, FileBrowserActivity::class.java, arrayOf("path" to item.content))
                            }
                            else -> AnkoInternals.internalStartActivity(this@TagSendHistoryActivity, ShowQuoteTxtAct::class.java, arrayOf("content" to item.content))
                        }
                    } catch (e: Exception) {
                    }
                }

            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = _adapter
        // The footer is inflated against the RecyclerView with attachToRoot false; the adapter
        // attaches it itself.
        _adapter.setLoadMoreView(findViewById<RecyclerView>(ViewIds.recyclerView), findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager, LayoutInflater.from(this).inflate(LayoutIds.loadMoreFooter, findViewById<RecyclerView>(ViewIds.recyclerView), false))
        // Paging stays off until a page reports at least ten rows.
        _adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
        // Each load-more request reuses the lastId left by the previous page.
        _adapter.setOnLoadMoreListener {
            loadHistory(0)
        }
        loadHistory(0)
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { finish() }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    // Paging cursor: id of the last loaded record, "0" loads from the first page.
    private var lastId = "0"
    fun loadHistory(type: Int) {
        OkClientHelper.get(this, "tag/get_message_history_list?last_id=${lastId}", TagHistoryData::class.java, object : ObjectCallback {

            override fun onError(result: Any?) {
                // READY lets the user trigger load more again after a failed request.
                _adapter.setLoadState(BaseQuickAdapter.ELoadState.READY)
                showToast(ResponseMessages.getMessage(result))
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
            }

            override fun onSuccess(result: Any?) {
                val data = result as TagHistoryData
                if (data.code == 200) {
                    // A "0" cursor marks the first page, for example after onRefreshTagEvent, so
                    // the old rows are dropped first.
                    if (lastId == "0") {
                        _list.clear()
                        _adapter.notifyDataSetChanged()
                    }
                    data.data.list?.let {
                        _list.addAll(it)
                        _adapter.notifyDataSetChanged()
                        try {
                            // The cursor moves to the id of the last row. An empty list throws an
                            // index error here, which is caught, so lastId keeps its old value.
                            lastId = it[it.size - 1].id
                        } catch (e: Exception) {

                        }
                    }
                    // A full page means more records may follow.
                    if ((data.data.list?.size ?: 0) >= 10) {
                        // Exactly 10 rows keep paging open, while 7 rows fall to EMPTY below and
                        // stop further loads.
                        _adapter.setLoadState(BaseQuickAdapter.ELoadState.READY)
                    } else {
                        _adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
                    }
                }
                // This runs on every success, even when the code is not 200, in which case the
                // list and load state are left unchanged.
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
            }
        })
    }

    /**
     * Assigned in initListeners; loadHistory and its callbacks use it, so that method must run
     * before any load.
     */
    private lateinit var _adapter: BaseItemAdapter<TagHistoryData.TagHistoryBean>

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTagEvent(event: EmptyGroupEvent) {
        // Resetting the cursor makes the next onSuccess clear the list before it adds the new
        // first page.
        lastId = "0"
        loadHistory(0)
    }

}
