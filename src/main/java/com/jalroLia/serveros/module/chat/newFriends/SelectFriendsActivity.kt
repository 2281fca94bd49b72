/*
 * Lets the user pick friends to form a group chat together with the friend whose uid arrives in
 * the intent. The friend list is loaded from get_friend_list into two lists that share the same
 * bean instances: originalRes keeps the full list and mData holds what the contact list shows,
 * either everything or a search result. Tapping a row toggles that bean in selectedList, which
 * feeds the horizontal avatar strip and the count on the confirm button. Submitting posts the
 * intent uid plus every selected uid to create_group. On a 200 reply the screen closes the
 * one-to-one chat screens, announces the new group and opens its team chat.
 */
package com.jalroLia.serveros.module.chat.newFriends

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.chat.util.ChatMsgUtils
import app.base.event.ChatTargetEvent as GroupEvent
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.TimeFormatUtils
import app.core.base.view.LetterItemDecoration as LetterDecoration
import app.util.callback.SimpleTextWatcher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.CreateGroupData
import com.jalroLia.serveros.entity.FriendArraysData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.module.chat.P2PDetailsActivity
import com.jalroLia.serveros.module.chat.TeamChatActivity
import com.jalroLia.serveros.net.OkClientHelper

import kotlinx.android.synthetic.main.activity_select_friends.*

import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 创建群聊--选择好友
 */
class SelectFriendsActivity : BaseAct() {

    /**
     * Backs the contact list and is read by position in the letter decoration, so the section
     * headers always follow the list as currently filtered.
     */
    private val mData by lazy { arrayListOf<ExtUserBean>() }
    /**
     * Holds the tapped friends in tap order and backs topAdapter. It contains the same instances
     * as mData, so contains and remove find a bean whichever list it was tapped from.
     */
    private val selectedList by lazy { arrayListOf<ExtUserBean>() }
    private lateinit var adapter: BaseItemAdapter<ExtUserBean>
    private lateinit var topAdapter: BaseItemAdapter<ExtUserBean>
    /**
     * Read from the intent extra "uid". The friend with this uid is shown preselected and cannot
     * be toggled, and it always comes first in the members payload.
     */
    private var uid: String? = null
    private val originalRes by lazy { arrayListOf<ExtUserBean>() } // 存储原始数据
    /**
     * Set before create_group is sent and reset on every failure path. After a success it stays
     * true because the activity finishes.
     */
    @Volatile
    private var submitting = false

    override fun getLayoutId(): Int {
        return R.layout.activity_select_friends
    }

    override fun initData() {

        tvCreate.setOnClickListener {
            onSubmitClick(it)
        }

        ivBack.setOnClickListener {
            onBackClick(it)
        }

        etContent.setOnEditorActionListener { v, actionId, event ->
            onSearchAction(v, actionId, event)
        }
        // Only the emptied case acts here: typing text never filters on its own, and filtering
        // waits for the keyboard search action. Clearing the text restores the full list and hides
        // the empty hint.
        etContent.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    ivClear.visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if (s.isEmpty()) {
                        mData.clear()
                        mData.addAll(originalRes) // 恢复原始数据
                        adapter.notifyDataSetChanged()
                        tvEmpty.visibility = View.GONE
                    }
                } catch (_: Exception) {}
            }
        })

        ivClear.setOnClickListener {
            onClearClick(it)
        }
    }

    override fun initListeners() {
        uid = intent.getStringExtra("uid")
        // Strip rows only draw the avatar. Its list is selectedList itself, so the row handler
        // only has to notify this adapter after changing the list.
        topAdapter = object : BaseItemAdapter<ExtUserBean>(this@SelectFriendsActivity, R.layout.item_selected_friend, selectedList) {
            override fun convert(holder: BaseViewHolder?, bean: ExtUserBean?) {
                Glide.with(this@SelectFriendsActivity)
                    .asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(bean!!.avatar))
                    .apply(RequestOptions().circleCrop().placeholder(R.drawable.img_default_bg).error(R.drawable.img_default_bg))
                    .into(holder!!.getImageView(R.id.ivAvatar))
            }
        }
        rvSelected.adapter = topAdapter
        adapter = object : BaseItemAdapter<ExtUserBean>(this@SelectFriendsActivity, R.layout.item_select_friend, mData) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, bean: ExtUserBean?) {
                // The checkbox is disabled so it only shows state. Toggling is handled by the row
                // click below.
                holder!!.getView(R.id.ivSelect).visibility = View.VISIBLE
                holder.getView(R.id.ivSelect).isEnabled = false

                Glide
                    .with(this@SelectFriendsActivity)
                    .load(ChatMsgUtils.rewriteCdnUrl(bean!!.avatar))
                    .apply(
                        RequestOptions()
                            .error(R.drawable.img_default_bg)
                            .circleCrop()
                            .placeholder(R.drawable.img_default_bg)
                    )
                    .into(holder.getImageView(R.id.ivAvatar))
                holder.getTextView(R.id.commonTitle).text = if (TextUtils.isEmpty(bean.remark)) bean.nickname else bean.remark
                // The selected state of viewOnline means offline, which is the inverse of the text
                // check below.
                holder.getView(R.id.viewOnline).isSelected = (bean.state != "online")
                holder.getView(R.id.viewOnline).visibility = View.VISIBLE
                holder.getTextView(R.id.tvOnlineStatus).visibility = View.VISIBLE
                holder.getTextView(R.id.tvOnlineStatus).text =  if (bean.state == "online") "在线" else {
                    val currentTime = System.currentTimeMillis() / 1000
                    // logout_timestamp is treated as seconds. For example, with now = 1000 and
                    // logout = 400, formatOnlineStatus receives 600.
                    val offlineDuration = currentTime - bean.logout_timestamp
                    TimeFormatUtils.formatOnlineStatus(offlineDuration)
                }

                // Only the intent uid's row has isGroupMenu set. It is drawn checked at half alpha
                // and its itemView is disabled, so it never enters selectedList.
                if(bean.isGroupMenu){
                    holder.getView(R.id.ivSelect).isSelected = true
                    holder.getView(R.id.ivSelect).alpha = 0.5f
                    holder.getView(R.id.flAvatar).alpha = 0.5f
                    holder.getView(R.id.commonTitle).alpha = 0.5f
                }else{
                    holder.getView(R.id.ivSelect).isSelected = bean.isSelected
                    holder.getView(R.id.ivSelect).alpha = 1.0f
                    holder.getView(R.id.flAvatar).alpha = 1.0f
                    holder.getView(R.id.commonTitle).alpha = 1.0f
                }

                holder.itemView.isEnabled = !bean.isGroupMenu

                // bean.isSelected lives on the shared instance, so a friend picked before a search
                // still shows as checked in the filtered list and after the list is restored.
                holder.itemView.setOnClickListener {
                    val contains = selectedList.contains(bean)
                    //去除或点击添加
                    if(!contains){
                        bean.isSelected = true
                        selectedList.add(bean)
                        holder.getView(R.id.ivSelect).isSelected = true
                        // After the add, itemCount equals the new size, so itemCount - 1 is the
                        // index of the new avatar. A removal does not track that index, so it
                        // refreshes the whole strip instead.
                        topAdapter.notifyItemInserted(topAdapter.itemCount - 1)
                        rvSelected.scrollToPosition(selectedList.size - 1)
                    }else{
                        bean.isSelected = false
                        selectedList.remove(bean)
                        holder.getView(R.id.ivSelect).isSelected = false
                        topAdapter.notifyDataSetChanged()
                    }

                    //按钮状态设置
                    if(selectedList.size != 0){
                        // The selected state of tvCreate doubles as the "has a selection" flag
                        // that onSubmitClick checks.
                        tvCreate.isSelected = true
                    }else{
                        tvCreate.isSelected = false
                    }

                    // With 3 picks the label ends in "(3)". With 0 the "(0)" suffix is stripped,
                    // leaving the bare confirm text.
                    tvCreate.text = "${getString(R.string.confirm)}(${selectedList.size})".replace("(0)","")
                }
            }
        }



        rvContact.layoutManager = LinearLayoutManager(this)
        rvContact.adapter = adapter

        val headerDecoration = object : LetterDecoration(this@SelectFriendsActivity) {
            override fun getLetter(position: Int): String {
                return mData[position].letter
            }
        }
        //段头颜色
        headerDecoration.setHeaderColor(ContextCompat.getColor(this@SelectFriendsActivity, R.color.letter_header_bg))

        rvContact.addItemDecoration(headerDecoration)
        // The fetch runs after both adapters and the decoration are in place, so onSuccess can
        // notify the adapter.
        performAction(0)
    }


    override fun initViews() {

        rvSelected.visibility = View.VISIBLE
        rl_top.visibility = View.VISIBLE

        // This is a horizontal strip of the chosen avatars, filled through topAdapter.
        rvSelected.layoutManager = LinearLayoutManager(this@SelectFriendsActivity,RecyclerView.HORIZONTAL,false)
        commonTitle.text = getString(R.string.select_friends_title)
    }

    fun onSubmitClick(view: View) {
        // Requires at least one selection (tvCreate.isSelected) and no request in flight. The flag
        // is cleared on onError or a non-200 reply, so repeated taps send one create_group
        // request.
        if(!submitting && tvCreate.isSelected){
            submitting = true
            performAction(1)
        }
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onSearchAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the action only when a search ran.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The search runs only when this input check passes, and the query is trimmed before
            // matching.
            if (!CommonUtils.isInputInvalid(etContent,0)) {
                val searchText = etContent.text.toString().trim()
                filterList(searchText)
                return true
            }
        }
        return false
    }

    fun onClearClick(view: View) {
        // setText("") also fires the watcher's empty branch, which performs this same restore.
        etContent.setText("")
        // 重置为原始数据
        mData.clear()
        mData.addAll(originalRes)
        adapter.notifyDataSetChanged()
        tvEmpty.visibility = View.GONE
    }

    private fun buildMembersJson(): String {
        // For example, uid "a" with picks "b" and "c" gives ["a","b","c"]. The uid is added even
        // though its row is only marked through isGroupMenu and is never in selectedList.
        val arr = com.alibaba.fastjson2.JSONArray()
        // 先填入传入的 uid
        arr.add(uid)
        // 再填所有 selectedList 成员
        for (user in selectedList) {
            arr.add(user.uid)
        }
        return arr.toJSONString()
    }

    /**
     * Each search scans originalRes rather than the current mData, so a new query never narrows a
     * previous result. A null nickname or remark counts as no match, and a match is
     * case-insensitive on either field.
     */
    private fun filterList(searchText: String) {
        val filteredList = arrayListOf<ExtUserBean>()
        for (bean in originalRes) {
            try {
                val nameMatch = (bean.nickname?.contains(searchText, ignoreCase = true) ?: false) ||
                        (bean.remark?.contains(searchText, ignoreCase = true) ?: false)
                if (nameMatch) {
                    filteredList.add(bean)
                }
            }catch (_: Exception){}
        }
        mData.clear()
        mData.addAll(filteredList)
        adapter.notifyDataSetChanged()

        // An empty result puts the query into an HTML string resource and shows it as rich text in
        // tvEmpty.
        if (mData.isEmpty()) {
            tvEmpty.visibility = View.VISIBLE
            // The overload that takes flags exists only from API 24. Older devices use the
            // one-argument form.
            val searchHint = if (isNougatOrLater()) {
                Html.fromHtml(String.format(resources.getString(R.string.search_empty_user_regex), searchText).toString(), Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(String.format(resources.getString(R.string.search_empty_user_regex), searchText).toString())
            }
            tvEmpty.setText(searchHint)
        } else {
            tvEmpty.visibility = View.GONE
        }
    }

    private fun performAction(type: Int) {
        when (type) {
            0 -> {
                OkClientHelper.get(this,"get_friend_list", FriendArraysData::class.java,object : ObjectCallback{
                    override fun onError(message: Any?) {
                        multipleLayout.showContent()
                    }

                    // The parsed FriendArraysData arrives in onSuccess; onError only reveals the
                    // content view. Both lists receive the same bean instances, so the isGroupMenu
                    // flag set through mData is also seen through originalRes.
                    override fun onSuccess(message: Any?) {
                        // If data is null nothing is added, but the content view is still
                        // revealed.
                        val body = (message as FriendArraysData).data
                        body?.let {
                            mData.addAll(it.list)
                            // The flag is set through mData before originalRes is filled. Because
                            // the instances are shared, the restored and filtered lists also keep
                            // the uid's row disabled.
                            for (bean in mData) {
                                if(bean.uid == uid){
                                    bean.isGroupMenu = true
                                }
                            }
                            originalRes.addAll(it.list) // 存储原始数据
                            adapter.notifyDataSetChanged()
                        }
                        multipleLayout.showContent()
                    }
                })
            }
            1 -> {
                // The progress view stays up until either callback calls showContent.
                multipleLayout.showProgress()

                val formBody = FormBody.Builder()
                    .add("members", buildMembersJson())
                    .build()

                OkClientHelper.post(this@SelectFriendsActivity, "create_group", formBody,
                    CreateGroupData::class.java,
                    object : ObjectCallback {
                        override fun onError(message: Any?) {
                            submitting = false
                            showToast(ResponseMessages.getMessage(message))
                            multipleLayout.showContent()
                        }

                        override fun onSuccess(message: Any?) {
                            val responseData = message as CreateGroupData

                            multipleLayout.showContent()

                            // Only code 200 counts as success. Any other code shows the server's
                            // msg and re-enables submitting.
                            if (responseData.code == 200) {
                                // The one-to-one chat and its details screen are finished if they
                                // are open. Then the event is posted with the id "group-" plus
                                // gid, the team chat opens with gid and name, and this screen
                                // closes.
                                P2PActivity.currentInstance?.finish()
                                P2PDetailsActivity.getActivity()?.finish()
                                showToast("创建成功")
                                EventBus.getDefault().post(GroupEvent("group-" + responseData.data.gid))
                                AnkoInternals.internalStartActivity(
                                    this@SelectFriendsActivity,
                                    TeamChatActivity::class.java,
                                    arrayOf<Pair<String, Any?>>(
                                        "gid" to responseData.data.gid,
                                        "name" to responseData.data.groupname,
                                    )
                                )

                                finish()
                            } else {
                                showToast(responseData.msg)
                                submitting = false
                            }
                        }
                    })
            }
        }
    }
}
