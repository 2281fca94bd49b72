/*
 * Lists the requests to join one group and lets the user approve or refuse each one in place.
 * initListeners reads the group id, builds the adapter over mData and starts loadApplyList.
 * initEvent uses that adapter, so initListeners must have run first, or the lateinit access
 * throws. Each row's buttons post to an endpoint keyed by the request's nid. On a 200 response, an
 * EmptyHeartbeatEvent is posted and the item's operation is set locally, so the row redraws as
 * handled without reloading the list.
 */
package com.jalroLia.serveros.module.chat.group

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.chat.util.ChatMsgUtils
import app.event.EmptyHeartbeatEvent
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import com.bumptech.glide.Glide
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.entity.user.FriendsRequestData
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.TransLayout
import okhttp3.FormBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * 申请入群审批
 *
 */
class JoinGroupAgreeActivity : BaseAct() {

    /**
     * Group id from the "gid" extra, placed into the apply-list URL path.
     */
    private var gid: String? = null
    private lateinit var adapter: BaseItemAdapter<ExtUserBean>
    /**
     * Backing list shared by the adapter and the item click handler, so a click position indexes
     * the same rows that are drawn.
     */
    private val mData: ArrayList<ExtUserBean> by lazy { ArrayList() }

    override fun getLayoutId(): Int {
        return LayoutIds.activity_join_group_agree
    }

    override fun initViews() {
        setStatusBarDarkMode(true)

        val rvSearchUser = findViewById<RecyclerView>(ViewIds.recycler_view)
        rvSearchUser.layoutManager = LinearLayoutManager(this)
    }

    override fun initListeners() {
        gid = intent.getStringExtra("gid")

        adapter = object : BaseItemAdapter<ExtUserBean>(this, LayoutIds.item_join_group_apply, mData) {
            // The operation value picks the row layout: "not_operated" shows the buttons and hides
            // the status, and any other value hides the buttons and shows "已同意" for "agree", "已拒绝"
            // for "refuse", or "待处理" otherwise.
            override fun convert(helper: BaseViewHolder, item: ExtUserBean?) {
                Glide.with(this@JoinGroupAgreeActivity).asBitmap().load(ChatMsgUtils.rewriteCdnUrl(item!!.avatar)).into(helper.getImageView(ViewIds.iv_avatar))
                helper.getTextView(ViewIds.tv_nickname).text = item.nickname
                helper.getView(ViewIds.ll_operate).visibility = if (item.operation == "not_operated") View.VISIBLE else View.GONE
                helper.getTextView(ViewIds.tv_status).visibility = if (item.operation == "not_operated") View.GONE else View.VISIBLE
                helper.getTextView(ViewIds.tv_status).text = if (item.operation == "agree") "已同意" else if (item.operation == "refuse") "已拒绝" else "待处理"
                // Listeners are set again on every bind, so a recycled row always acts on the item
                // it currently shows.
                helper.getView(ViewIds.btn_refuse).setOnClickListener {
                    refuseApply(item)
                }
                helper.getView(ViewIds.btn_agree).setOnClickListener {
                    agreeApply(item)
                }
            }
        }

        val rvMemberList = findViewById<RecyclerView>(ViewIds.recycler_view)
        rvMemberList.adapter = adapter

        loadApplyList()

    }

    override fun initEvent() {

        findViewById<ImageView>(ViewIds.iv_back).setOnClickListener {
            finish()
        }

        // Opens the requester's details with type 1, using the uid of the row at that position in
        // mData.
        adapter.setOnItemClickListener { view, position ->
            startActivity<UserDetailsActivity>(
                "uid" to mData[position].uid,
                "type" to 1
            )
        }
    }

    // 申请列表
    private fun loadApplyList(pageNo: Int = 0) {
        // The list arrives in onSuccess. Rows are appended to mData, not swapped in, so each call
        // adds to what is already shown.
        OkClientHelper.get(this, "apply_list_group/${this.gid}", FriendsRequestData::class.java, object : ObjectCallback {
            // A failed load only leaves the loading state; no message is shown and mData keeps
            // whatever it already held.
            override fun onError(obj: Any?) {
                findViewById<TransLayout>(ViewIds.state_layout).showContent()
            }

            override fun onSuccess(obj: Any?) {
                val data: List<ExtUserBean>? = (obj as FriendsRequestData).data
                if (data != null) {
                    mData.addAll(data)
                    adapter.notifyDataSetChanged()
                }
                // Checked after appending, so a first load that returns null or an empty list
                // shows the empty state.
                if (mData.isEmpty()) {
                    findViewById<TransLayout>(ViewIds.state_layout).showEmpty()
                } else {
                    findViewById<TransLayout>(ViewIds.state_layout).showContent()
                }
            }
        })
    }

    /**
     * Sends an empty form to the refuse endpoint for this request's nid. The loading state shown
     * first is switched back to content in both callbacks.
     */
    private fun refuseApply(opContactArg: ExtUserBean) {
        findViewById<TransLayout>(ViewIds.state_layout).showLoading()
        val postBody: FormBody = FormBody.Builder().build()
        OkClientHelper.post(this, "apply_refuse_group/${opContactArg.nid}", postBody, BaseResData::class.java, object : ObjectCallback {
            override fun onError(obj: Any?) {
                showToast(ResponseMessages.getMessage(obj))
                findViewById<TransLayout>(ViewIds.state_layout).showContent()
            }

            override fun onSuccess(obj: Any?) {
                findViewById<TransLayout>(ViewIds.state_layout).showContent()
                val resData = obj as BaseResData
                if (resData.code == 200) {
                    // The item is changed in place rather than refetched, so notifyDataSetChanged
                    // swaps its buttons for the "已拒绝" status.
                    EventBus.getDefault().post(EmptyHeartbeatEvent())
                    opContactArg.operation = "refuse"
                    adapter.notifyDataSetChanged()
                } else {
                    showToast(resData.msg)
                }
            }
        })
    }

    /**
     * Same flow as refuseApply, differing only in the agree endpoint and the "agree" value written
     * on success.
     */
    private fun agreeApply(opContactArg: ExtUserBean) {
        findViewById<TransLayout>(ViewIds.state_layout).showLoading()
        val postBody: FormBody = FormBody.Builder().build()
        OkClientHelper.post(this, "apply_agree_group/${opContactArg.nid}", postBody, BaseResData::class.java, object : ObjectCallback {
            override fun onError(obj: Any?) {
                showToast(ResponseMessages.getMessage(obj))
                findViewById<TransLayout>(ViewIds.state_layout).showContent()
            }

            override fun onSuccess(obj: Any?) {
                findViewById<TransLayout>(ViewIds.state_layout).showContent()
                val resData = obj as BaseResData
                if (resData.code == 200) {
                    EventBus.getDefault().post(EmptyHeartbeatEvent())
                    // Setting "agree" makes convert hide this row's buttons and show "已同意" on the
                    // redraw below.
                    opContactArg.operation = "agree"
                    adapter.notifyDataSetChanged()
                } else {
                    showToast(resData.msg)
                }
            }
        })
    }
}
