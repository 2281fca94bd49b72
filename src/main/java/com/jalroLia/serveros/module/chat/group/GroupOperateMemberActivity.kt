/*
 * Lets the user add friends to a chat group or remove members from it, chosen by the "type" extra:
 * 0 adds and any other value removes. initListeners reads the extras, builds both adapters and
 * starts loading through runOperation. In add mode it fetches the friend list and then the group
 * roster, so that friends already in the group are greyed out; in remove mode it fetches and
 * filters the roster alone. Tapping a row toggles it in selectedList, which backs the horizontal
 * strip of chosen avatars and the count on the confirm button. memberList is what the list shows
 * and originalList keeps the unfiltered rows for search; both hold the same ExtUserBean objects,
 * so flags set on a row survive filtering. Confirm posts the selected uids to the add or delete
 * endpoint and, on code 200, posts a GroupEvent and closes the screen.
 */
package com.jalroLia.serveros.module.chat.group

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.text.Spanned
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

import com.alibaba.fastjson2.JSONArray
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.FriendArraysData
import com.jalroLia.serveros.entity.group.AllGroupUserData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.StatusTextView

import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.event.GroupEvent
import app.chat.util.ChatMsgUtils as ImageUrlUtils
import app.util.CommonUtils
import app.util.UserComparator as ExtUserComparator
import app.util.PrefsUtil
import app.util.TimeFormatUtils
import app.core.base.view.LetterItemDecoration
import app.util.callback.SimpleTextWatcher

import org.greenrobot.eventbus.EventBus

import okhttp3.FormBody

class GroupOperateMemberActivity : BaseAct() {
    //全部好友｜群成员
    private var operateType = 0
    /**
     * Read from the "gid" extra; used both in the roster request path and as the "gid" form field
     * of the add and delete requests.
     */
    private var groupId: String? = null
    /**
     * memberAdapter draws memberList and selectedAdapter draws selectedList. Both are lateinit and
     * assigned in initListeners, so any code that touches them has to run after that.
     */
    private lateinit var memberAdapter: BaseItemAdapter<ExtUserBean>
    private lateinit var selectedAdapter: BaseItemAdapter<ExtUserBean>

    //群人数
    private var totalCount = 0

    //群成员
    private val memberList by lazy { ArrayList<ExtUserBean>() }

    //选中群成员
    private val selectedList by lazy { ArrayList<ExtUserBean>() }

    /**
     * From the "role" extra, defaulting to 1. In remove mode, any value other than 1 also hides
     * the members listed under supervise.
     */
    private var role = 1

    /**
     * Builds a JSON array holding one uid per selected member, in the order they were picked. Both
     * the add and the delete request send it as the "members" form field.
     */
    private fun getSelectedUidsJson(): String {
        return JSONArray().apply {
            selectedList.forEach { add(it.uid) }
        }.toJSONString()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_groupoperatemember
    }
    /**
     * Finds the first row in filterList that has the roster member's uid and is not yet flagged,
     * flags it as already in the group, and redraws it at its index in memberList. Because of the
     * !isGroupMenu test, a repeated uid changes nothing. The only caller passes memberList, so the
     * index lookup finds the row.
     */
    private fun markGroupMenu(filterList: ArrayList<ExtUserBean>, groupMenu: ExtUserBean) {
        filterList.find { it.uid == groupMenu.uid && !it.isGroupMenu }?.let { item ->
            item.isGroupMenu = true
            memberAdapter.notifyItemChanged(memberList.indexOf(item))
        }
    }

    override fun initListeners() {
        role = intent.getIntExtra("role", 1)
        groupId = intent.getStringExtra("gid")
        operateType = intent.getIntExtra("type", 0)
        // The search bar is hidden by default in the shared layout and shown here for both modes.
        findViewById<RelativeLayout>(R.id.searchGroupLayout).visibility = View.VISIBLE
        // The title is 添加成员 only for type 0; every other type value gets 删除成员.
        findViewById<TextView>(R.id.tv_name).text =
            if (operateType == 0) "添加成员" else "删除成员"

        //已选成员
        selectedAdapter = object : BaseItemAdapter<ExtUserBean>(
            this, R.layout.item_view_groupselected_cornersheres, selectedList
        ) {
            // Strip cells show only the avatar. The URL is passed through rewriteCdnUrl and drawn
            // as a circle, with the default avatar used as both placeholder and error image.
            override fun convert(holder: BaseViewHolder?, bean: ExtUserBean?) {
                Glide.with(this@GroupOperateMemberActivity).asBitmap()
                    .load(ImageUrlUtils.rewriteCdnUrl(bean!!.avatar))
                    .apply(
                        RequestOptions().circleCrop().error(R.drawable.default_avatar)
                            .placeholder(R.drawable.default_avatar)
                    )
                    .into(holder!!.getImageView(R.id.iv_head))
            }
        }
        findViewById<RecyclerView>(R.id.rv_selected_contact).adapter = selectedAdapter
        memberAdapter = object : BaseItemAdapter<ExtUserBean>(
            this, R.layout.item_view_newgroup_contacts_select, memberList
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, bean: ExtUserBean?) {
                // The selector icon is shown but disabled, so its checked state changes only from
                // code. Taps are handled by the whole row instead.
                holder!!.getView(R.id.iv_select).visibility = View.VISIBLE
                holder.getView(R.id.iv_select).isEnabled = false
                holder.getView(R.id.state_tv).visibility = View.VISIBLE
                Glide.with(this@GroupOperateMemberActivity).asBitmap()
                    .load(ImageUrlUtils.rewriteCdnUrl(bean!!.avatar)).apply(
                        RequestOptions().circleCrop()
                            .error(R.drawable.default_avatar)
                            .placeholder(R.drawable.default_avatar)
                    ).into(holder.getImageView(R.id.iv_head))
                // online_tv is selected for every state except exactly "online".
                holder.getView(R.id.online_tv).isSelected = (bean.state != "online")
                holder.getView(R.id.online_tv).visibility = View.VISIBLE
                holder.getTextView(R.id.state_tv).text =
                    if (bean.state == "online") "在线"
                        else {
                        // Seconds since logout: the current epoch seconds minus logout_timestamp.
                        // For example, 1,000,600 − 1,000,000 gives 600, and formatOnlineStatus
                        // turns that into the label.
                        val duration = System.currentTimeMillis() / 1000 - bean.logout_timestamp
                        TimeFormatUtils.formatOnlineStatus(duration)
                    }
                // The source channel is written only in add mode. It is uppercased and hidden when
                // null or empty.
                if (operateType == 0)  {
                    holder.getTextView(R.id.tv_provenance).visibility =
                        if (bean.from_channel.isNullOrEmpty()) View.GONE else View.VISIBLE
                    holder.getTextView(R.id.tv_provenance).text =
                        bean.from_channel?.uppercase()
                }
                // Display name priority is first non-empty wins. In add mode that is remark, then
                // nickname; in remove mode it is name, remarks, user_remark, then nickname.
                holder.getTextView(R.id.tv_name).text =
                    if (operateType == 0) {
                        if (TextUtils.isEmpty(bean.remark)) bean.nickname else bean.remark
                    } else {
                        if (!TextUtils.isEmpty(bean.name)) bean.name else if (!TextUtils.isEmpty(
                                bean.remarks
                            )
                        ) bean.remarks else if (!TextUtils.isEmpty(bean.user_remark)) bean.user_remark else bean.nickname
                    }
                // Rows flagged by markGroupMenu are shown checked and at half opacity. Every other
                // row mirrors its bean's isSelected and is reset to full opacity, because holders
                // are recycled and could still carry the dimmed look.
                if (bean.isGroupMenu) {
                    holder.getView(R.id.iv_select).isSelected = true
                    holder.getView(R.id.iv_select).alpha = 0.5f
                    holder.getView(R.id.head_layout).alpha = 0.5f
                    holder.getView(R.id.tv_name).alpha = 0.5f
                } else {
                    holder.getView(R.id.iv_select).isSelected = bean.isSelected
                    holder.getView(R.id.iv_select).alpha = 1f
                    holder.getView(R.id.head_layout).alpha = 1f
                    holder.getView(R.id.tv_name).alpha = 1f
                }
                // A disabled view does not run its click listener, so rows already in the group
                // cannot be picked.
                holder.itemView.isEnabled = !bean.isGroupMenu
                // Whether the bean is in selectedList, not its isSelected flag, decides whether a
                // tap removes or adds it.
                holder.itemView.setOnClickListener {
                    if (selectedList.contains(bean)) {
                        bean.isSelected = false
                        selectedList.remove(bean)
                        holder.getView(R.id.iv_select).isSelected = false
                        selectedAdapter.notifyDataSetChanged()
                    } else {
                        // The add-mode limit check blocks a new pick once the picks plus current
                        // members reach group_member_limit (default 1000). With limit 1000 and
                        // totalCount 998, the first pick (0+998) and the second (1+998) pass, but
                        // the third (2+998 = 1000) is refused. So at most limit − totalCount
                        // members can be picked.
                        if (operateType == 0 && selectedList.size + totalCount >= PrefsUtil.getInt(
                                applicationContext, "group_member_limit", 1000
                            )
                        ) {
                            showToast("群聊人数已达上限,无法添加新成员")
                            return@setOnClickListener
                        }
                        bean.isSelected = true
                        selectedList.add(bean)
                        holder.getView(R.id.iv_select).isSelected = true
                        // The new avatar is at the end of the strip, so the insertion is announced
                        // at the last index and the strip scrolls there to keep it in view.
                        selectedAdapter.notifyItemInserted(selectedAdapter.itemCount - 1)
                        findViewById<RecyclerView>(R.id.rv_selected_contact).scrollToPosition(
                            selectedList.size - 1
                        )
                    }
                    // The button's isSelected acts as its enabled flag and is true only while
                    // something is picked. The label reads confirm plus the count, such as "(3)";
                    // with zero picks the "(0)" is stripped, leaving the bare confirm text.
                    findViewById<StatusTextView>(R.id.toDoBtn).isSelected = selectedList.size != 0
                    findViewById<StatusTextView>(R.id.toDoBtn).text =
                        "${getString(R.string.confirm)}(${selectedList.size})".replace(
                            "(0)", ""
                        )
                }
            }
        }
        // Letter headers come from memberList by position, so they follow the filtered list during
        // a search. The header height is 12dp converted to pixels.
        findViewById<RecyclerView>(R.id.rv_contacts).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_contacts).adapter = memberAdapter
        findViewById<RecyclerView>(R.id.rv_contacts).addItemDecoration(object :
            LetterItemDecoration(this) {
            override fun getLetter(position: Int): String {
                return memberList[position].letter
            }
        }.also {
            it.setHeaderColor(ContextCompat.getColor(this, R.color.letter_bg))
            it.setHeaderHeight(
                CommonUtils.helper.dpToPx(
                    this, 12f
                ).toInt()
            )
        })
        // The mode itself is passed as the operation code: 0 fetches friends and then the roster,
        // and 1 fetches the roster alone.
        runOperation(operateType)
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        // The selected strip scrolls horizontally; initListeners later gives it its adapter.
        findViewById<RecyclerView>(R.id.rv_selected_contact).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_selected_contact).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<StatusTextView>(R.id.toDoBtn).setOnClickListener {
            // Taps are ignored while the button is not selected, meaning nothing has been picked.
            if (!findViewById<StatusTextView>(R.id.toDoBtn).isSelected) return@setOnClickListener
            if (operateType == 0) {
                // This check uses > where the row check uses >=. With limit 1000 and totalCount
                // 998, two picks sum to 1000 and pass here, which matches the row check refusing
                // only the third pick.
                if (selectedList.size + totalCount > PrefsUtil.getInt(
                        applicationContext, "group_member_limit", 1000
                    )
                ) {
                    showToast("群聊人数已达上限,无法添加新成员")
                    return@setOnClickListener
                }
                // Operation 3 sends the add request and operation 2 sends the delete request.
                runOperation(3)
            } else {
                runOperation(2)
            }
        }
        //已选成员
        selectedAdapter.setOnItemClickListener { view, position ->
            selectedList[position].isSelected = false
            // The bean's flag is cleared and its member row redrawn before removeAt, because
            // position refers to the strip as it was before the removal.
            memberAdapter.notifyItemChanged(memberList.indexOf(selectedList[position]))
            selectedList.removeAt(position)
            selectedAdapter.notifyItemRemoved(position)
            selectedAdapter.notifyDataSetChanged()
            findViewById<StatusTextView>(R.id.toDoBtn).isSelected = selectedList.size > 0
            findViewById<StatusTextView>(R.id.toDoBtn).text =
                getString(R.string.confirm) + if (selectedList.size > 0) "(${selectedList.size})" else ""
        }

        // The clear icon empties the query, restores every row from originalList and hides the
        // no-result text.
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.etContent).setText("")
            memberList.clear()
            memberList.addAll(originalList)
            findViewById<TextView>(R.id.tv_no_result).visibility = View.GONE
            memberAdapter.notifyDataSetChanged()
        }
        // Search runs only on the keyboard's search action, and only when isInputInvalid returns
        // false for the field. The listener returns true to consume the action; otherwise it
        // returns false so default handling continues.
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!CommonUtils.helper.isInputInvalid(
                        findViewById<EditText>(R.id.etContent), 0
                    )
                ) {
                    // 执行搜索操作
                    searchMembers(findViewById<EditText>(R.id.etContent).text.toString().trim())
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        findViewById<EditText>(R.id.etContent).addTextChangedListener(object :
            SimpleTextWatcher() {
            // The clear icon is visible only while there is text. When the field becomes empty, by
            // deleting or by the clear icon, the full list comes back without pressing search.
            // Exceptions here are swallowed.
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(R.id.iv_clear).visibility =
                        if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if (s.isEmpty()) {
                        memberList.clear()
                        memberList.addAll(originalList)
                        findViewById<TextView>(R.id.tv_no_result).visibility = View.GONE
                        memberAdapter.notifyDataSetChanged()
                    }
                } catch (_: Exception) {

                }
            }
        })
    }

    //保存搜索过程中的原始数据，用于搜索结果的过滤和恢复
    private val originalList by lazy { ArrayList<ExtUserBean>() }

    // 搜索成员的函数
    @SuppressLint("NotifyDataSetChanged")
    private fun searchMembers(query: String) {
        // A member matches when nickname, remark, user_remark or remarks contains the query,
        // ignoring case; for example "ann" matches the nickname "Joanna". An exception while
        // checking one member skips only that member.
        val filteredList = ArrayList<ExtUserBean>()
        // 遍历原始列表，查找与搜索词匹配的成员
        for (member in originalList) {
            try {
                if ((member.nickname?.contains(query, ignoreCase = true) == true ||
                            member.remark?.contains(query, ignoreCase = true) == true ||
                            member.user_remark.contains(query, ignoreCase = true) == true ||
                            member.remarks?.contains(query, ignoreCase = true) == true)
                ) {
                    filteredList.add(member)
                }
            } catch (_: Exception) {
            }
        }
        // 更新成员列表，显示搜索结果
        memberList.clear()
        // Every search filters originalList rather than the visible list, so a new query never
        // narrows the previous result.
        memberList.addAll(filteredList)
        memberAdapter.notifyDataSetChanged()

        // 如果没有找到匹配的成员，显示提示信息
        if (memberList.isEmpty()) {
            // On an empty result, the query is inserted into string_search_empty_user with
            // String.format and parsed as HTML. On Nougat and later the FROM_HTML_MODE_LEGACY
            // overload is used; older versions use the single-argument call.
            findViewById<TextView>(R.id.tv_no_result).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_no_result).text =
                (if (isNougatOrLater()) {
                    Html.fromHtml(
                        String.format(
                            resources.getString(R.string.string_search_empty_user),
                            query
                        ), Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    Html.fromHtml(
                        String.format(
                            resources.getString(R.string.string_search_empty_user),
                            query
                        )
                    )
                }) as Spanned?
        } else {
            findViewById<TextView>(R.id.tv_no_result).visibility = View.GONE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun runOperation(type: Int) {
        // Operation codes: 0 loads friends, 1 loads the roster, 3 adds the picked members and 2
        // removes them.
        when (type) {
            //全部好友
            0 -> {
                OkClientHelper.get(
                    this, "get_friend_list",
                    FriendArraysData::class.java, object : ObjectCallback {
                        override fun onError(e: Any) {
                            findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
                        }

                        // The parsed FriendArraysData is delivered through onSuccess. onError only
                        // switches back to the content view.
                        override fun onSuccess(e: Any) {
                            (e as FriendArraysData).data?.let {
                                // The same bean objects go into both lists. The roster request is
                                // chained only after that, so markGroupMenu finds the friends. If
                                // data is null, the roster is never fetched and totalCount stays
                                // 0.
                                memberList.addAll(it.list)
                                originalList.addAll(it.list)
                                memberAdapter.notifyDataSetChanged()
                                runOperation(1)
                            }
                            findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
                        }
                    })
            }
            //群成员
            1 -> {
                OkClientHelper.get(
                    this, "lists_member_group/$groupId",
                    AllGroupUserData::class.java, object : ObjectCallback {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(e: Any) {
                            val result = e as AllGroupUserData
                            result.data?.let {
                                // totalCount is set in both modes, although only add mode reads
                                // it.
                                totalCount = it.total
                                it.lists?.let { data ->
                                    //添加成员：标记已在群中的好友
                                    if (operateType == 0) {
                                        data.forEach { item ->
                                            if (item.uid != App.uid) {
                                                markGroupMenu(memberList, item)
                                            }
                                        }
                                    }
                                    // Remove mode builds the list from the roster. The uid of the
                                    // first manager entry is treated as the owner and left out.
                                    if (operateType == 1) {
                                        //群主
                                        val administrator =
                                            it.manager?.get(0)?.uid
                                        //排除群主
                                        val filterList =
                                            data.filter { member -> member.uid != administrator } as ArrayList

                                        // Any role other than 1 also drops every uid found in
                                        // supervise; role 1 keeps them. For a roster of A, B and C
                                        // with owner A and supervise [B], role 1 lists B and C,
                                        // and any other role lists only C.
                                        if (role != 1) {
                                            val supervise = it.supervise
                                            if (supervise.isNullOrEmpty()) {
                                                //所有群成员
                                                memberList.addAll(filterList)
                                            } else {
                                                val userIdsToRemove =
                                                    supervise.map { item -> item.uid }
                                                memberList.addAll(
                                                    filterList.filterNot { member ->
                                                        userIdsToRemove.contains(
                                                            member.uid
                                                        )
                                                    })
                                            }
                                        } else {
                                            //所有群成员
                                            memberList.addAll(filterList)
                                        }

                                        // 排序
                                        memberList.sortWith(ExtUserComparator())
                                        // originalList is filled after sorting, so clearing a
                                        // search restores the sorted order.
                                        originalList.addAll(memberList)
                                        memberAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                            // The content view is shown whether or not data arrived.
                            findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
                        }

                        override fun onError(e: Any) {
                            findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
                        }
                    })
            }
            //添加群成员
            3 -> {
                // A progress view covers the screen while the request runs; both callbacks switch
                // back to content.
                findViewById<MultipleLayout>(R.id.multiple_layout).showProgress()
                val requestBody = FormBody.Builder().apply {
                    add("gid", groupId.toString())
                    add("members", getSelectedUidsJson())
                }.build()
                OkClientHelper.post(
                    this,
                    "add_member_group",
                    requestBody,
                    BaseResData::class.java,
                    object : ObjectCallback {
                        override fun onError(e: Any) {
                            showToast(ResponseMessages.getMessage(e))
                            findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
                        }

                        override fun onSuccess(e: Any) {
                            val result = e as BaseResData
                            findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
                            // Only code 200 counts as success. Any other code shows the server's
                            // msg and keeps the screen open, with the selection intact.
                            if (result.code == 200) {
                                // A GroupEvent goes to the default EventBus before the screen
                                // closes.
                                EventBus.getDefault().post(GroupEvent())
                                showToast("邀请成功")
                                finish()
                            } else {
                                showToast(result.msg)
                            }
                        }
                    })
            }
            //删除群成员
            2 -> {
                findViewById<MultipleLayout>(R.id.multiple_layout).showProgress()
                val requestBody = FormBody.Builder().apply {
                    add("gid", groupId.toString())
                    add("members", getSelectedUidsJson())
                }.build()
                OkClientHelper.post(
                    this,
                    "del_member_group",
                    requestBody,
                    BaseResData::class.java,
                    object : ObjectCallback {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onSuccess(e: Any) {
                            val result = e as BaseResData
                            if (result.code == 200) {
                                EventBus.getDefault().post(GroupEvent())
                                // The removed members are taken out of memberList before the
                                // screen finishes; a copy of selectedList is passed to removeAll.
                                memberList.removeAll(selectedList.toList())
                                memberAdapter.notifyDataSetChanged()
                                showToast(result.msg)
                                finish()
                            } else {
                                showToast(result.msg)
                            }
                            // The content view is restored after either outcome, including after
                            // finish has been called.
                            findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
                        }

                        override fun onError(e: Any) {
                            // On failure the content view returns and the error text from
                            // ResponseMessages is shown, leaving the selection in place.
                            findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
                            showToast(ResponseMessages.getMessage(e))
                        }
                    })
            }
        }
    }
}
