/*
 * Shows every member of one chat group, grouped into a staff section and an ordinary-member
 * section, and lets owners and admins manage members. initListeners registers for EventBus, reads
 * the intent extras, builds the adapter over mData and calls loadMembers, which fills mData with
 * manager rows (identity 1), then supervise rows (identity 2), then the remaining members. Once a
 * load finishes, originalRes holds a copy of that list; search and clear rebuild mData from it,
 * and the long-press and menu actions edit mData directly. role and isManager come from the loaded
 * lists and decide which menu and long-press actions appear. A GroupEvent of type "group" empties
 * all three lists and loads again.
 */
package com.jalroLia.serveros.module.chat.group

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.lorletix.cytrituu.R
import app.core.base.view.LetterItemDecoration as GroupSectionDecoration
import app.util.callback.SimpleTextWatcher
import app.chat.util.ChatMsgUtils
import app.dialog.ActionSheetDialog
import app.dialog.GroupMenuDialog
import app.dialog.MessageDialog2
import app.event.GroupEvent
import app.event.UserStatus
import app.base.callback.ObjectCallback
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.TimeFormatUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.group.AllGroupUserData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.chat.cancelSuperAdmin
import com.jalroLia.serveros.module.chat.forbidUser
import com.jalroLia.serveros.module.chat.queryForbiddenState
import com.jalroLia.serveros.module.chat.removeGroupMembers
import com.jalroLia.serveros.module.chat.setSuperAdmin
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.TransLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Screen state is spread across mData (what the RecyclerView shows), originalRes (the full loaded
 * list) and admins (staff uids), which must be cleared together before a reload because
 * loadMembers only appends.
 */
class GroupAllUserActivity : BaseAct() {
    /**
     * Read from the "isAllowAdd" extra, defaulting to true, and only forwarded to
     * UserDetailsActivity.
     */
    private var isAllowAdd = false

    /**
     * Comes from the "gid" extra and forms the request path and the argument to every member
     * action.
     */
    private var groupId: String? = null
    lateinit var adapter: BaseItemAdapter<ExtUserBean> //群所有成员列表

    /**
     * 0 for an ordinary member, 1 when the current uid is in the manager list, 2 when it is only
     * in the supervise list; set inside loadMembers only when the response has a lists array.
     */
    private var role = 0//当前用户的在群内的角色
    /**
     * True when the current uid appears in either the manager or the supervise list; controls the
     * menu icon and is passed to the details screen.
     */
    private var isManager = false

    /**
     * The adapter is built over this same instance, so every change must edit it in place
     * (clear/addAll/add/remove) and then notify the adapter.
     */
    private val mData: ArrayList<ExtUserBean> by lazy { arrayListOf() }

    //管理员列表
    private val admins = ArrayList<String>()

    /**
     * Full result of the last load, used as the source for searching and for restoring the list
     * when the search text is cleared.
     */
    private val originalRes: ArrayList<ExtUserBean> by lazy { arrayListOf() }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_all_user
    }

    /**
     * Must run before initEvent, which uses the lateinit adapter created here.
     */
    override fun initListeners() {
        EventBus.getDefault().register(this)

        // Missing extra means adding is allowed.
        isAllowAdd = intent.getBooleanExtra("isAllowAdd", true)
        groupId = intent.getStringExtra("gid")
        adapter =
            object : BaseItemAdapter<ExtUserBean>(this, R.layout.item_contact_user, mData) {
                @SuppressLint("SetTextI18n")
                override fun convert(holder: BaseViewHolder?, item: ExtUserBean?) {
                    val cover = item!!.avatar
                    Glide.with(this@GroupAllUserActivity).asBitmap().load(ChatMsgUtils.rewriteCdnUrl(cover))
                        .apply(
                            RequestOptions().centerCrop().placeholder(R.mipmap.default_icon_all).error(
                                R.mipmap.default_icon_all
                            )
                        ).into(holder!!.getImageView(R.id.iv_icon))

                    holder.itemView.setBackgroundColor(Color.WHITE)

                    // Title falls back through name, remarks, user_remark and nickname, taking the
                    // first non-empty one; e.g. empty name and remarks "Ann" shows "Ann".
                    holder.getTextView(R.id.tv_title).text =
                        if (!TextUtils.isEmpty(item.name)) item.name else if (!TextUtils.isEmpty(item.remarks)) item.remarks else if (!TextUtils.isEmpty(item.user_remark)) item.user_remark else item.nickname

                    // The channel badge is hidden for a null or empty from_channel and otherwise
                    // shows it in upper case.
                    holder.getTextView(R.id.tv_from_channel).visibility =
                        if (item.from_channel == null || item.from_channel.isEmpty()) View.GONE else View.VISIBLE
                    holder.getTextView(R.id.tv_from_channel).text =
                        item.from_channel?.uppercase()
                    // The status line is marked selected for any state other than "online".
                    holder.getView(R.id.view_line)
                        .setSelected(item.state != "online")
                    holder.getView(R.id.view_line)
                        .visibility = View.VISIBLE
                    holder.getView(R.id.view_line)
                        .setSelected(item.state != "online")
                    holder.getView(R.id.view_line)
                        .visibility = View.VISIBLE
                    holder.getTextView(R.id.tv_time_status).visibility = View.VISIBLE
                    holder.getTextView(R.id.tv_time_status).text =
                        if (item.state == "online") "在线"
                        else {
                            // Offline time in seconds: current epoch seconds minus
                            // logout_timestamp, e.g. 1000000 - 996400 = 3600 is passed to
                            // formatOnlineStatus.
                            val duration =
                                System.currentTimeMillis() / 1000 - item.logout_timestamp
                            TimeFormatUtils.formatOnlineStatus(duration)
                        }

                    // Identity 1 is labelled group owner, 2 admin, anything else gets no label and
                    // the view is hidden below.
                    holder.getTextView(R.id.tv_identity).text =
                        if (item.identity == 1) "群主" else if (item.identity == 2) "管理员" else ""

                    holder.getTextView(R.id.tv_identity).visibility =
                        if (item.identity == 1 || item.identity == 2) View.VISIBLE else View.GONE
                    // Owner rows get the owner background; every other row gets the admin
                    // background, which is only visible for identity 2.
                    holder.getTextView(R.id.tv_identity).setBackgroundResource(
                        if (item.identity == 1) R.drawable.shape_holder_group
                        else R.drawable.shape_holder_admin
                    )

                    // Shows the add-status marker when isIs_allow is set; onUpdateAddStatus
                    // changes that flag at runtime.
                    holder.getView(R.id.tv_add_status).visibility =
                        if (item.isIs_allow) View.VISIBLE else View.GONE
                    // Marks the row belonging to the logged-in user.
                    holder.getTextView(R.id.tv_local).visibility =
                        if (item.uid == App.uid) View.VISIBLE else View.GONE

                    // The row index is read from the item view's tag and used to compare the row
                    // with its neighbours in mData.
                    val index = holder.itemView.tag as Int
                    // iv_arrows marks the start of a section: the first row, or the first
                    // identity-0 row right after a staff row. For identities [1,2,0,0], rows 0 and
                    // 2 show it and rows 1 and 3 hide it.
                    try {
                        if (index == 0) holder.getView(R.id.iv_arrows).visibility =
                            View.VISIBLE
                        else if (mData[index - 1].identity != 0 && item.identity == 0) holder.getView(
                            R.id.iv_arrows
                        ).visibility =
                            View.VISIBLE else holder.getView(
                            R.id.iv_arrows
                        ).visibility = View.GONE
                    } catch (e: Exception) {
                    }
                    // iv_arrows2 marks the last staff row before the ordinary members; with
                    // [1,2,0,0] only row 1 shows it. For the last row mData[index + 1] is out of
                    // range, so the catch hides it.
                    try {
                        if (mData[index + 1].identity == 0 && item.identity != 0) holder.getView(
                            R.id.iv_arrows2
                        ).visibility =
                            View.VISIBLE else
                            holder.getView(R.id.iv_arrows2).visibility = View.GONE
                    } catch (e: Exception) {
                        holder.getView(R.id.iv_arrows2).visibility = View.GONE
                    }

                    // Owners (role 1) may act on anyone but identity-1 rows, admins (role 2) only
                    // on identity-0 rows, ordinary members on nobody; returning true consumes the
                    // long press.
                    holder.itemView.setOnLongClickListener {
                        //群主可操作除自己外的成员，管理员只可操作普通成员
                        if (role != 0 && item.identity != 1) {
                            if (role == 2 && item.identity == 0 || role == 1) showOperatorDialog(item)
                        }
                        true
                    }
                }
            }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        //使用分组标题装饰
        val decoration = object : GroupSectionDecoration(this) {
            // Section key per position: identity 1 and 2 share the admin header, everything else
            // uses the member header, and an out-of-range position yields null.
            override fun getLetter(position: Int): String? {
                //获取组名，用于区分沉浸式分组标题
                return ( //根据position位置的数据实现该方法
                        try {
                            if (mData[position].identity == 1 || mData[position].identity == 2) "群管理员" //群管理员头部标签名称
                            else getString(R.string.string_group_member)
                        } catch (e: Exception) {
                            null
                        })
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        decoration.setDividerColor(ContextCompat.getColor(this, R.color.color_divider))
        // Divider height is 12dp converted to pixels for the current display density.
        decoration.setDividerHeight(CommonUtils.helper.dpToPx(this, 12f).toInt())

        //添加分割线
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)
        // Starts the first request as soon as the adapter and decoration are in place.
        loadMembers(0)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { this.finish() }

        // The position indexes the current mData, so during a search it refers to the filtered
        // list. isAdmin checks the admins uids, which contain both manager and supervise members.
        adapter.setOnItemClickListener { _, position ->
            startActivity<UserDetailsActivity>(
                "uid" to mData[position].uid,
                "isManager" to isManager,
                "isAdmin" to admins.contains(mData[position].uid), //是否是管理员
                "isAllowAdd" to isAllowAdd,
                "gid" to groupId
            )
        }
        // The retry button on the error state requests the member list again.
        findViewById<TransLayout>(R.id.layout_state).findViewById<View>(R.id.tv_refresh)
            .setOnClickListener {
                loadMembers(0)
            }
        //搜索键监听
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_SEARCH)
                // Only the IME search action with input that passes isInputInvalid runs a search
                // and consumes the event; otherwise false lets the editor handle the action.
                if (!CommonUtils.helper.isInputInvalid(findViewById<EditText>(R.id.etContent), 0)) { //合法输入，可提交
                    searchMembers(findViewById<EditText>(R.id.etContent).text.toString().trim())
                    return@setOnEditorActionListener true
                }
            false
        }

        findViewById<EditText>(R.id.etContent).addTextChangedListener(object :
            SimpleTextWatcher() {
            // Toggles the clear icon with the text and, once the field is empty, puts the full
            // list from originalRes back and hides the no-data hint.
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(R.id.iv_clear_text).visibility =
                        if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if (s.isEmpty()) {
                        //数据还原
                        mData.clear()
                        mData.addAll(originalRes)
                        adapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                    }
                } catch (e: Exception) {
                }
            }
        })
        // setText("") also fires the watcher above, which restores the list; this handler restores
        // it again directly.
        findViewById<ImageView>(R.id.iv_clear_text).setOnClickListener {
            findViewById<EditText>(R.id.etContent).setText("")
            mData.clear()
            mData.addAll(originalRes)
            findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
        // The menu opens GroupOperateMemberActivity with type 0 for adding members and type 1 for
        // kicking them out, passing the current role.
        findViewById<ImageView>(R.id.iv_menu).setOnClickListener {
            //权限： 群主和管理员都有
            GroupMenuDialog(this).setClickListener { view: View ->
                when (view.id) {
                    R.id.tv_add_group -> startActivity<GroupOperateMemberActivity>(
                        "type" to 0,
                        "gid" to groupId,
                        "role" to role
                    )
                    R.id.tv_kick_out -> startActivity<GroupOperateMemberActivity>(
                        "type" to 1,
                        "gid" to groupId,
                        "role" to role
                    )
                }
            }.show()
        }
    }

    /**
     * The menu icon starts visible; loadMembers hides it once the response shows the user is
     * neither owner nor admin.
     */
    override fun initViews() {
        setStatusBarDarkMode(true)
        findViewById<RelativeLayout>(R.id.include).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_menu).visibility = View.VISIBLE
    }

    /**
     * 获取群成员列表
     */
    fun loadMembers(page: Int) {
        // GET lists_member_group/<groupId>; the page argument is not part of the request path.
        OkClientHelper.get(this, "lists_member_group/$groupId",
            AllGroupUserData::class.java, object : ObjectCallback {
                override fun onError(response: Any?) {
                    // The error layout appears only when there is no network; other failures leave
                    // the screen as it was.
                    if (!CommonUtils.helper.isNetworkAvailable(this@GroupAllUserActivity)) {
                        findViewById<TransLayout>(R.id.layout_state).showError()
                    }
                }

                @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                override fun onSuccess(response: Any?) {
                    findViewById<TransLayout>(R.id.layout_state).showContent()

                    val result = response as AllGroupUserData
                    result.data?.run {
                        try {
                            // Manager uids go into admins, and each entry is forced to identity 1
                            // and appended first, so owners lead the list.
                            manager?.let { list ->
                                //群主
                                admins.addAll(list.map { it.uid })
                                list.forEach { it.identity = 1 }
                                mData.addAll(list)
                                // manager here is the same non-null list bound to list.
                                isManager =
                                    manager.map { it.uid }.contains(App.uid)
                            }

                            // Supervise entries are forced to identity 2 and appended after the
                            // managers; isManager is only set here if the manager check left it
                            // false.
                            supervise?.let { list ->
                                //管理员
                                admins.addAll(list.map { it.uid })
                                list.forEach { it.identity = 2 }
                                mData.addAll(list)
                                if (!isManager) isManager =
                                    supervise.map { it.uid }.contains(App.uid)
                            }

                            findViewById<ImageView>(R.id.iv_menu).visibility =
                                if (isManager) View.VISIBLE else View.GONE

                            // The title count comes from the response total, not from the size of
                            // mData.
                            findViewById<TextView>(R.id.tv_title).text =
                                "群成员($total)"

                            // The local admins shadows the field and holds manager uids plus
                            // supervise uids, e.g. manager [a] and supervise [b] make [a, b],
                            // giving role 1 for a and 2 for b.
                            if (null != lists) {
                                //根据管理员标签，判断自身角色
                                var admins = manager?.map { it.uid }
                                if (admins?.contains(App.uid) == true) role = 1
                                if (!supervise.isNullOrEmpty()) {
                                    admins = admins?.plus(supervise.map { it.uid })
                                    if (role == 0 && admins?.contains(App.uid) == true) role = 2
                                }

                                //移除已在管理员列表中的群成员
                                if (admins.isNullOrEmpty()) mData.addAll(this.lists)
                                else mData.addAll(lists.filter { !admins.contains(it.uid) })
                            }
                        } catch (e: Exception) {
                        }

                        // The snapshot is taken after all three groups are added. Since it only
                        // appends, a reload must clear it first, as onMembersChanged does.
                        originalRes.addAll(mData)
                        adapter.notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * 添加管理员
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setAdmin(item: ExtUserBean) {
        // On code 200 the member moves to the end of the staff section: with [a1, b2, c0, d0],
        // promoting d removes it, finds c at index 2 and inserts d there, giving [a, b, d, c].
        // With no identity-0 rows left it is appended.
        setSuperAdmin(item.uid, groupId!!, function = { code, msg ->
            if (code == 200) {
                showToast("成功设置管理员")
                mData.remove(item)
                val index = mData.firstOrNull { it.identity == 0 }
                if (index != null) {
                    val position = mData.indexOf(index)
                    item.identity = 2
                    mData.add(position, item)
                } else {
                    mData.add(item)
                    item.identity = 2
                }
                adapter.notifyDataSetChanged()
            } else showToast(msg)
        })
    }

    /**
     * 取消管理员
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun deleteAdmin(item: ExtUserBean) {
        // On code 200 the member is moved to the very end of mData with identity 0; other codes
        // show the server message.
        cancelSuperAdmin(item.uid, groupId!!, function = { code, msg ->
            if (code == 200) {
                showToast("取消管理员成功")
                mData.remove(item)
                mData.add(item)
                item.identity = 0
                adapter.notifyDataSetChanged()
            } else showToast(msg)
        })
    }

    /**
     * 搜索群成员
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun searchMembers(content: String) {
        // A member matches when the query is a case-insensitive substring of nickname, remarks or
        // user_remark, or equals from_channel ignoring case; null fields never match.
        val list = arrayListOf<ExtUserBean>()
        originalRes.forEach {
            var flag = false //通用存在标签
            try {
                flag = (it.nickname?.contains(content, true)
                    ?: false) || (it.remarks?.contains(
                    content,
                    true
                ) ?: false) || (it.user_remark?.contains(
                    content,
                    true
                ) ?: false) || content.equals(it.from_channel, true)
            } catch (e: Exception) {
            }

            //包含关键词
            if (flag) list.add(it)
        }

        // Results replace mData in place so the adapter, which shares the instance, sees them.
        mData.clear()
        mData.addAll(list)
        adapter.notifyDataSetChanged()
        if (mData.isEmpty()) {
            val textView = findViewById<TextView>(R.id.tv_no_data)
            textView.visibility = View.VISIBLE
            // The empty-result text is a string resource formatted with the query and parsed as
            // HTML. Nougat and later use the flags overload, while older versions use the
            // single-argument form.
            textView.text = if (isNougatOrLater()) {
                Html.fromHtml(
                    String.format(
                        resources.getString(R.string.string_search_empty_user),
                        content
                    ), Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(
                    String.format(
                        resources.getString(R.string.string_search_empty_user),
                        content
                    )
                )
            }
        } else findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
    }

    /**
     * 踢出群成员
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun putUser(item: ExtUserBean) {
        //点击 -> 踢出群聊
        MessageDialog2(this@GroupAllUserActivity).setContent(
            "是否将用户踢出群聊",
            getString(R.string.string_confirm)
        )
            .setClickListener {
                //移出群聊
                removeGroupMembers(groupId!!, "[\"${item.uid}\"]") { code, msg ->
                    if (code == 200) {
                        // On success the row leaves mData and a GroupEvent is posted for
                        // subscribers; the server message is shown whether or not the call
                        // succeeded.
                        mData.remove(item)
                        adapter.notifyDataSetChanged()
                        EventBus.getDefault().post(GroupEvent())
                    }
                    showToast(msg)
                }
            }
            .show()
    }

    /**
     * 禁言/解除禁言
     */
    private fun forbidden(uid: String, time: Int) {
        // time is passed as given: Int.MAX_VALUE for a permanent mute, 0 to lift it. Only the
        // message from the callback is shown.
        forbidUser(groupId!!, uid, time) { msg, _ ->
            showToast(msg)
        }
    }

    /**
     * 显示成员操作dialog
     */
    private fun showOperatorDialog(item: ExtUserBean) {
        // The loading state stays up until the mute state arrives, and then the sheet is built
        // from that time together with role and the member's identity.
        findViewById<TransLayout>(R.id.layout_state).showLoading()
        queryForbiddenState(groupId, item.uid) { time ->
            findViewById<TransLayout>(R.id.layout_state).showContent() //恢复成员显示
            ActionSheetDialog(this@GroupAllUserActivity).setMessage(0)
                .setFlags(
                    true, role, false,
                    item.identity, time
                )
                .setClickListener {
                    // Each sheet entry maps to one action on the long-pressed member; any other id
                    // does nothing.
                    when (it.id) {
                        R.id.tvCaption -> setAdmin(item) //设置管理员
                        R.id.tvCaptionAlt -> deleteAdmin(item) //取消管理员
                        R.id.tvContactDel -> forbidden(item.uid, Int.MAX_VALUE)//设置永久禁言
                        R.id.tvRelLabel -> forbidden(item.uid, 0) //解除禁言
                        R.id.tvRelSetting -> putUser(item)
                    }
                }
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initListeners so the destroyed activity receives no more
        // events.
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Rebinds the rows when returning to the screen, as long as something has been loaded.
        if (mData.isNotEmpty()) adapter.notifyDataSetChanged()
    }

    /** Members were added or removed (GroupOperateMemberActivity, or a kick here): the list loads again. */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMembersChanged(event: GroupEvent) {
        // Only events of type "group" reload. All three lists are emptied first because
        // loadMembers appends to mData, originalRes and admins.
        if (event.type != "group") return
        mData.clear()
        originalRes.clear()
        admins.clear()
        adapter.notifyDataSetChanged()
        loadMembers(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAddStatus(event: UserStatus) {
        //更新添加状态
        val user = mData.firstOrNull { it.uid == event.getUid() }
        if (user != null) {
            user.isIs_allow = event.isStatus()
            // The changed flag lives on the shared ExtUserBean object, so only that one row needs
            // to be rebound.
            adapter.notifyItemChanged(mData.indexOf(user))
        }
    }
}
