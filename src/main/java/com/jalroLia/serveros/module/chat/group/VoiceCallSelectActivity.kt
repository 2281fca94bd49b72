/*
 * Lets the user pick group members for a group voice call, then either starts a new call or joins
 * one already running. On open it fetches the group's members into memberData, which the vertical
 * list shows, and into allUsers, the unfiltered copy that the search box filters from. Tapping a
 * row moves that user into selectedData, which the horizontal avatar strip shows directly. The
 * confirm button's selected state also serves as its enabled flag, and its label shows the call
 * size including the current user. Confirming fetches the group detail, then starts
 * VoiceCallActivity in start or join mode, or shows a busy toast.
 */
package com.jalroLia.serveros.module.chat.group

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.lorletix.cytrituu.R
import app.util.CacheHelper
import app.base.callback.ObjectCallback
import app.chat.util.ChatMsgUtils
import app.event.StatusHolder
import app.util.callback.SimpleTextWatcher
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder

import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.group.AllGroupUserData
import com.jalroLia.serveros.entity.group.GroupInfoData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.module.chat.VoiceCallActivity
import com.jalroLia.serveros.module.live.LiveActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.StatusTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.greenrobot.eventbus.EventBus

class VoiceCallSelectActivity : BaseAct() {
    /**
     * Read from the "gid" extra and put into the path of both requests in loadData.
     */
    private var groupId: String? = null
    /**
     * Full member list from the last successful fetch. It stays null until then, so typing in the
     * search box before the list arrives changes nothing.
     */
    private var allUsers: List<ExtUserBean>? = null
    private lateinit var adapter: BaseItemAdapter<ExtUserBean>
    private lateinit var topAdapter: BaseItemAdapter<ExtUserBean>
    /**
     * Rows currently shown. The search replaces its contents with entries from allUsers, and these
     * are the same objects, so isSelected flags survive filtering.
     */
    private val memberData by lazy { arrayListOf<ExtUserBean>() }
    /**
     * Users picked by the current user, shared by reference with topAdapter, so changes here
     * appear in the strip once it is notified. It does not hold the current user until confirm
     * appends it, just before a new call is launched.
     */
    private val selectedData by lazy { arrayListOf<ExtUserBean>() }
    /**
     * Starts as the cached "userCache" object and is replaced by the matching entry of the fetched
     * member list when that list contains App.uid.
     */
    private var currentUser: ExtUserBean? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_voice_call_select
    }

    /**
     * Builds both adapters, binds the member list, seeds currentUser and starts the member fetch
     * with loadData(0).
     */
    override fun initListeners() {
        groupId = intent.getStringExtra("gid")
        topAdapter = object :
            BaseItemAdapter<ExtUserBean>(this@VoiceCallSelectActivity, R.layout.item_selected_avatar, selectedData) {
            // Each strip item draws only the avatar, as a circular bitmap, with the default avatar
            // shown while loading or on error.
            override fun convert(helper: BaseViewHolder?, item: ExtUserBean?) {
                Glide.with(this@VoiceCallSelectActivity).asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(item!!.avatar)).apply(
                        RequestOptions().circleCrop().placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                    ).into(helper!!.getImageView(R.id.iv_avatar))
            }

        }
        findViewById<RecyclerView>(R.id.rv_selected).adapter = topAdapter

        adapter = object : BaseItemAdapter<ExtUserBean>(this, R.layout.item_select_member, memberData) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder?, item: ExtUserBean?) {
                // The select indicator is always visible but disabled, so only the row's click
                // listener toggles it.
                helper!!.getView(R.id.iv_select).visibility = View.VISIBLE
                helper.getView(R.id.iv_select).isEnabled = false
                Glide.with(this@VoiceCallSelectActivity)
                    .load(ChatMsgUtils.rewriteCdnUrl(item!!.avatar))
                    .apply(
                        RequestOptions().circleCrop().placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                    )
                    .into(helper.getImageView(R.id.iv_avatar))
                helper.getTextView(R.id.tv_title).text =
                    if (TextUtils.isEmpty(item.remark)) item.nickname else item.remark
                // The current user's row, flagged in loadData, is drawn checked and half
                // transparent because the caller is always part of the call.
                if (item.isGroupMenu) {
                    helper.getView(R.id.iv_select).isSelected = true
                    helper.getView(R.id.iv_select).alpha = 0.5f
                    helper.getView(R.id.avatar_frame).alpha = 0.5f
                    helper.getView(R.id.tv_title).alpha = 0.5f
                } else {
                    helper.getView(R.id.iv_select).isSelected = item.isSelected
                    helper.getView(R.id.iv_select).alpha = 1.0f
                    helper.getView(R.id.avatar_frame).alpha = 1.0f
                    helper.getView(R.id.tv_title).alpha = 1.0f
                }
                // Disabling the row means taps on the current user are not handled as clicks, so
                // that user cannot enter selectedData.
                helper.itemView.isEnabled = !item.isGroupMenu
                helper.itemView.setOnClickListener {
                    // Eight picks plus the current user make the nine-person limit named in the
                    // toast. Deselecting still works at the limit because the check skips users
                    // who are already selected.
                    if (selectedData.size >= 8 && !item.isSelected) {
                        showToast("群聊最多选择9人")
                        return@setOnClickListener
                    }
                    if (!selectedData.contains(item)) {
                        item.isSelected = true
                        selectedData.add(item)
                        helper.getView(R.id.iv_select).isSelected = true
                        // After add, the new user is the last item, so itemCount - 1 is its
                        // position.
                        topAdapter.notifyItemInserted(topAdapter.itemCount - 1)
                    } else {
                        item.isSelected = false
                        selectedData.remove(item)
                        helper.getView(R.id.iv_select).isSelected = false
                        // The removed user's position in the strip is not tracked here, so the
                        // whole strip is refreshed.
                        topAdapter.notifyDataSetChanged()
                    }
                    // Confirm counts as enabled only while at least one other member is picked.
                    findViewById<StatusTextView>(R.id.tv_confirm).isSelected = selectedData.size != 0
                    // The count includes the current user; it is hidden while nobody else is selected
                    findViewById<StatusTextView>(R.id.tv_confirm).text =
                        (getString(R.string.confirm) + "(${selectedData.size + 1})").replace("(1)", "")
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_member).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_member).adapter = adapter
        // The cached profile is used only if present; otherwise currentUser waits for the member
        // list.
        val temp = CacheHelper.getObject(this, "userCache", ExtUserBean::class.java)
        if (temp != null) {
            currentUser = temp
        }
        // BaseAct runs initData before initListeners, so the strip's listener is set here, once the adapter exists.
        topAdapter.setOnItemChildClickListener { view, i -> onTopItemRemove(view, i) }
        loadData(0)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        findViewById<StatusTextView>(R.id.tv_confirm).setOnClickListener { onConfirmClick(it) }
        // Filters on every edit by a case-sensitive substring of nickname, even for rows that show
        // the remark. For example, "an" keeps "Dan" but not "Andy". An empty query matches every
        // user and restores the full list.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                allUsers?.let {
                    val list = arrayListOf<ExtUserBean>()
                    it.forEach { user ->
                        if (user.nickname.contains(s.toString())) {
                            list.add(user)
                        }
                    }
                    memberData.clear()
                    memberData.addAll(list)
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        // The selected strip scrolls horizontally above the member list.
        findViewById<RecyclerView>(R.id.rv_selected).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_selected).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_member).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.tv_title).text = "发起语音群聊"
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Removes the tapped strip avatar. The member row is refreshed before removeAt because the
     * lookup reads selectedData[position], which would point to the next user afterwards.
     */
    private fun onTopItemRemove(view: View?, position: Int) {
        selectedData[position].isSelected = false
        adapter.notifyItemChanged(memberData.indexOf(selectedData[position]))
        selectedData.removeAt(position)
        topAdapter.notifyItemRemoved(position)
        topAdapter.notifyDataSetChanged()
        findViewById<StatusTextView>(R.id.tv_confirm).isSelected = selectedData.size > 0
        // Two picks give the confirm label plus "(3)"; with no picks the plain label is shown.
        findViewById<StatusTextView>(R.id.tv_confirm).text =
            getString(R.string.confirm) + if (selectedData.size > 0) "(${selectedData.size + 1})" else ""
    }

    /**
     * Ignores taps while confirm is unselected, that is, while nobody is picked. Otherwise it
     * shows progress until the detail request answers.
     */
    private fun onConfirmClick(view: View) {
        if (!findViewById<StatusTextView>(R.id.tv_confirm).isSelected) {
            return
        }
        findViewById<MultipleLayout>(R.id.multiple_layout).showProgress()
        loadData(1)
    }

    /**
     * Type 0 loads the members when the screen opens; type 1 fetches the group detail on confirm.
     * Any other value does nothing.
     */
    fun loadData(type: Int) {
        when (type) {
            0 -> {
                OkClientHelper.get(
                    this,
                    "lists_member_group/$groupId",
                    AllGroupUserData::class.java,
                    object : ObjectCallback {
                        override fun onError(o: Any?) {
                            // On failure the list stays empty and the loading view is dismissed.
                            findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
                        }

                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(o: Any?) {
                            (o as AllGroupUserData).data?.let { allGroupUserData ->
                                allGroupUserData.lists?.let {
                                    // The current user's entry is flagged so the adapter dims and
                                    // locks it. It also becomes currentUser, so the launched call
                                    // gets the server's copy.
                                    val item = it.find { user -> user.uid == App.uid }
                                    if (item != null) {
                                        currentUser = item
                                        item.isGroupMenu = true
                                    }
                                    // addAll appends, so memberData starts empty only because this
                                    // runs once from initListeners. allUsers keeps the same list
                                    // for searching.
                                    memberData.addAll(it)
                                    allUsers = it
                                    adapter.notifyDataSetChanged()
                                }
                            }
                            findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
                        }
                    })
            }
            1 -> {
                OkClientHelper.get(
                    this,
                    "detail_group/$groupId",
                    GroupInfoData::class.java,
                    object : ObjectCallback {
                        override fun onError(o: Any?) {
                            findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
                        }

                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(o: Any?) {
                            // Progress is dismissed before branching, so every outcome, including
                            // the busy toast, leaves the content visible.
                            findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
                            (o as GroupInfoData).data?.let { groupInfoData ->
                                // No call is running in the group: start a new one
                                if (TextUtils.isEmpty(groupInfoData.group.agora_user_list)
                                    &&
                                    groupInfoData.group.agoraList.isNullOrEmpty()
                                ) {
                                    LiveActivity.getInstance()?.closeActivity()
                                    // Any open LiveActivity is closed first. apply appends
                                    // currentUser to selectedData itself before the extras are
                                    // built, so both "user" and "uidList" include the caller. For
                                    // example, picks with uid 5 and 7 and caller 3 give "uidList"
                                    // as "[5,7,3]".
                                    startActivity(
                                        Intent(
                                            this@VoiceCallSelectActivity,
                                            VoiceCallActivity::class.java
                                        )
                                            .putExtra("id", groupId)
                                            .putExtra("type", "group")
                                            .putParcelableArrayListExtra(
                                                "user",
                                                selectedData.apply {
                                                    if (currentUser != null) {
                                                        add(currentUser!!)
                                                    }
                                                }
                                            ).putExtra(
                                                "uidList",
                                                selectedData.joinToString(",", prefix = "[", postfix = "]") { item ->
                                                    item.uid
                                                }
                                            ).addFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            )
                                    )
                                    // After launching, a StatusHolder(0) event is posted on the
                                    // default EventBus and this screen closes.
                                    EventBus.getDefault().post(StatusHolder(0))
                                    finish()
                                } else {
                                    // A call is already running. The user may rejoin only if their
                                    // uid is in agoraList and no VoiceCallActivity instance
                                    // exists. This path sends the group's voice_list and token
                                    // rather than the picks.
                                    if (groupInfoData.group.agoraList.contains(App.uid)
                                        && VoiceCallActivity.instance == null
                                    ) {
                                        LiveActivity.getInstance()?.closeActivity()
                                        startActivity(
                                            Intent(
                                                this@VoiceCallSelectActivity,
                                                VoiceCallActivity::class.java
                                            )
                                                .putExtra("type", "group")
                                                .putExtra(
                                                    "idList",
                                                    groupInfoData.group.voice_list.joinToString(
                                                        ",",
                                                        prefix = "[",
                                                        postfix = "]"
                                                    )
                                                )
                                                .putExtra("isJoin", true)
                                                .putExtra("callStatus", 1)
                                                .putExtra("id", groupId)
                                                .putExtra(
                                                    "token",
                                                    groupInfoData.group.agora_uid_token
                                                )
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                )
                                        )
                                        finish()
                                    } else {
                                        // Reached when the user is not listed in the running call
                                        // or a call screen is already open.
                                        showToast("语音通话中,请稍后再试")
                                    }
                                }
                            }
                        }
                    })
            }
        }
    }


}
