/*
 * Lists the users the server returns for one group's allow-add-friend list and lets the user
 * revoke that permission row by row. initListeners reads the group id from the "gid" extra, builds
 * the row adapter over userList and fetches the list. The multiple_layout switches between
 * loading, content, empty and error states around each request. A row's remove button posts the
 * revocation and, on code 200, drops that user locally; tapping a row opens the user's detail
 * screen by uid.
 */
package com.jalroLia.serveros.module.chat.group

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.chat.util.ChatMsgUtils
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.TimeFormatUtils
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.entity.user.FriendsRequestData
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.TransLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import okhttp3.FormBody
import org.jetbrains.anko.internals.AnkoInternals

class AllowAddFriendListAct : BaseAct() {
    /**
     * Taken from the "gid" extra and sent in both the list query and the revoke form; when the
     * extra is missing, both get the text null.
     */
    private var gid: String? = null
    override fun getLayoutId() = LayoutIds.activity_allow_add_friend_list

    /**
     * Rows shown by the adapter: loadAllowFriendList fills it, disallowAddFriend shrinks it and
     * the item click handler indexes it.
     */
    private val userList by lazy { arrayListOf<ExtUserBean>() }
    /**
     * Assigned in initListeners; initEvent sets its click listener, so it must run after
     * initListeners.
     */
    private lateinit var adapter: BaseItemAdapter<ExtUserBean>

    override fun initViews() {
        setStatusBarDarkMode(true)
        findViewById<TextView>(ViewIds.tv_title).text = getString(StringIds.title_allow_add_friend)
    }

    override fun initListeners() {
        gid = intent.getStringExtra("gid")
        adapter = object : BaseItemAdapter<ExtUserBean>(
            this,
            LayoutIds.item_allow_add_friend,
            userList
        ) {
            override fun convert(helper: BaseViewHolder, bean: ExtUserBean) {
                Glide.with(this@AllowAddFriendListAct)
                    .asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(bean.avatar))
                    .apply(
                        RequestOptions()
                            .circleCrop()
                            .placeholder(DrawableIds.default_avatar)
                            .error(DrawableIds.default_avatar)
                    )
                    .into(helper.getImageView(ViewIds.iv_avatar))
                helper.getTextView(ViewIds.tv_nickname).text = bean.nickname
                // Selected means the user is not online, so the indicator's drawable state can
                // tell offline users from online ones.
                helper.getView(ViewIds.view_online).isSelected = (bean.state != "online")
                helper.getView(ViewIds.view_online).visibility = View.VISIBLE
                helper.getTextView(ViewIds.tv_state).visibility = View.VISIBLE
                // Online users get a fixed label; others get text from formatOnlineStatus, fed the
                // seconds since logout: with now at 10 000 and logout_timestamp 9 400, it receives
                // 600.
                helper.getTextView(ViewIds.tv_state).text = if (bean.state == "online") "在线" else {
                    val ts = System.currentTimeMillis() / 1000
                    TimeFormatUtils.formatOnlineStatus(ts - bean.logout_timestamp)
                }
                // The listener is set again on every bind, so the remove button acts on the bean
                // this holder currently shows.
                helper.getView(ViewIds.tv_remove).setOnClickListener {
                    disallowAddFriend(bean)
                }
            }
        }

        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        // Sets the text the empty state shows.
        findViewById<TransLayout>(ViewIds.multiple_layout).findViewById<TextView>(ViewIds.tv_empty).text = "暂无可添加用户"
        loadAllowFriendList(0)
    }

    private fun loadAllowFriendList(offset: Int) {
        // The loading view covers the list until a callback replaces it.
        findViewById<TransLayout>(ViewIds.multiple_layout).showLoading()
        OkClientHelper.get(
            this@AllowAddFriendListAct,
            "group/get_allow_friend_list?gid=$gid",
            FriendsRequestData::class.java,
            object : ObjectCallback {
                override fun onError(res: Any?) {
                    showToast(ResponseMessages.getMessage(res))
                    // Every failure shows a toast, but only a device with no network switches to
                    // the error view.
                    if (!CommonUtils.Helper.isNetworkAvailable(this@AllowAddFriendListAct)) {
                        findViewById<TransLayout>(ViewIds.multiple_layout).showError()
                    }
                }

                override fun onSuccess(res: Any?) {
                    val result = res as FriendsRequestData
                    // Rows are added only for code 200 with non-null data; any other reply leaves
                    // userList unchanged, and the state below still follows whatever the list
                    // holds.
                    if (result.code == 200) {
                        if (result.data != null) {
                            userList.addAll(result.data!!)
                            adapter.notifyDataSetChanged()
                        }
                    }
                    if (userList.isEmpty()) {
                        findViewById<TransLayout>(ViewIds.multiple_layout).showEmpty()
                    } else {
                        findViewById<TransLayout>(ViewIds.multiple_layout).showContent()
                    }
                }
            }
        )
    }

    private fun disallowAddFriend(bean: ExtUserBean) {
        // Loading covers the list while the request runs; both callbacks return to content, so the
        // spinner goes away after any reply.
        findViewById<TransLayout>(ViewIds.multiple_layout).showLoading()
        OkClientHelper.post(
            this,
            "group/allow_add_friend_off", FormBody.Builder()
                .add("id", bean.uid)
                .add("gid", gid.toString())
                .build(), BaseResData::class.java, object : ObjectCallback {
                override fun onError(res: Any?) {
                    findViewById<TransLayout>(ViewIds.multiple_layout).showContent()
                }

                override fun onSuccess(res: Any?) {
                    findViewById<TransLayout>(ViewIds.multiple_layout).showContent()
                    val result = res as BaseResData
                    if (result.code == 200) {
                        // remove drops the first entry equal to bean; once the last row is gone,
                        // the empty state replaces the list.
                        userList.remove(bean)
                        adapter.notifyDataSetChanged()
                        if (userList.isEmpty()) {
                            findViewById<TransLayout>(ViewIds.multiple_layout).showEmpty()
                        }
                    }
                }
            }
        )
    }

    override fun initEvent() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            finish()
        }
        // position indexes userList directly, which stays in step with the adapter because each
        // change to the list in this class is followed by notifyDataSetChanged.
        adapter.setOnItemClickListener { view, position ->
            AnkoInternals.internalStartActivity(
                this@AllowAddFriendListAct,
                UserDetailsActivity::class.java,
                arrayOf("uid" to userList[position].uid)
            )
        }
    }
}
