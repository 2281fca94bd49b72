/*
 * Shows the user's friend list as a checkable, letter-sectioned list and returns the checked
 * friends' uids to the caller. `loadByMode(0)` fills two lists with the same bean objects:
 * `originalUsers` holds every friend and `userList` holds only what the search filter currently
 * shows, so check marks survive filtering and clearing the search. A side bar scrolls the list to
 * a letter's first friend. A group panel, backed by `groups`, loads the user's groups, and
 * importing the chosen groups checks the friends the server returns for them. The confirm button
 * finishes with RESULT_OK and a comma-joined "uid" extra.
 */
package com.jalroLia.serveros.module.contact.tags

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import org.lorletix.cytrituu.R
import app.base.callback.OnTouchingLetterChangedListener as OnLetterTouchListener
import app.core.base.view.LetterItemDecoration as SectionDecoration
import app.util.callback.SimpleTextWatcher
import app.chat.util.ChatMsgUtils
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.TimeFormatUtils
import app.util.TopSmoothScroller
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.GroupDetailsBean
import com.jalroLia.serveros.entity.FriendArraysData
import com.jalroLia.serveros.entity.group.GroupListData
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.entity.user.FriendsRequestData
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.SideBar
import com.jalroLia.serveros.widget.StatusTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CreateTagActivity : BaseAct() {
    /**
     * Built in `initListeners` over `userList`, so `userList` must not be replaced, only cleared
     * and refilled, for the adapter to see changes.
     */
    lateinit var userAdapter: BaseItemAdapter<BaseUserBean>
    /**
     * Uids passed in through the "uids" extra. They pre-check friends on load and, in "add" mode,
     * disable those friends' rows.
     */
    var selectedUids: List<String>? = null
    var mode : String? = null
    /**
     * Created lazily by `onGroupTabClick` the first time the group tab is opened, over the
     * `groups` list.
     */
    lateinit var groupAdapter: BaseItemAdapter<GroupDetailsBean>

    private val userList: ArrayList<BaseUserBean> by lazy { ArrayList() }
    /**
     * Full friend list, kept apart from `userList` so the search can always be undone by copying
     * it back.
     */
    private val originalUsers: ArrayList<BaseUserBean> by lazy {  ArrayList() }
    private val groups: ArrayList<GroupDetailsBean> by lazy {  ArrayList() }

    /**
     * Counts checked groups for the add button's label. For example, two selected groups give
     * "(2)" and none gives an empty string, leaving the bare label.
     */
    private fun getSelectedGroupLabel(): String {
        val selectedGroups = groups.filter { it.isSelected }
        return if (selectedGroups.isEmpty()) "" else "(${selectedGroups.size})"
    }

    /**
     * Counts across `originalUsers` rather than `userList`, so checked friends hidden by the
     * current search still count. Three checked friends give "(3)".
     */
    private fun getSelectedUserLabel(): String {
        val selectedUsers = originalUsers.filter { it.isChecked() }
        return if (selectedUsers.isEmpty()) "" else "(${selectedUsers.size})"
    }

    /**
     * Comma-joins the checked friends' uids, e.g. "12,40,7", or returns an empty string when none
     * are checked.
     */
    private fun getSelectedUids(): String {
        return originalUsers.filter { it.isChecked() }.joinToString(",") { it.uid }
    }

    /**
     * Used both as the emptiness check and as the `gids` query value of the import request.
     */
    private fun getSelectedGids(): String {
        return groups.filter { it.isSelected }.joinToString(",") { it.gid }
    }

    private fun onConfirmGroupClick(view: View) {
        // An empty selection stops here with a toast and sends no request.
        if(getSelectedGids().isEmpty()){
            showToast("请先选择群聊")
            return
        }
        // The request URL is built from the current selection inside this call, so the groups are
        // only unselected after it. The add button's label is not reset here.
        loadByMode(2)
        groups.forEach {
            it.isSelected = false
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onClearSearchClick(view: View) {
        // Setting empty text also fires the text watcher from `initData`, which does the same
        // restore. This method repeats it directly.
        findViewById<EditText>(R.id.etContent).setText("")
        userList.clear()
        userList.addAll(originalUsers)
        findViewById<TextView>(R.id.mTvEmptyView).visibility = View.GONE
        userAdapter.notifyDataSetChanged()
    }

    /**
     * Handles only the keyboard's search action. It filters the list unless
     * `CommonUtils.isInputInvalid` rejects the field, and returns true to consume the action only
     * when a search ran.
     */
    private fun onSearchEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!CommonUtils.isInputInvalid(findViewById<EditText>(R.id.etContent), 0)
            ) {
                filterUsers(findViewById<EditText>(R.id.etContent).text.toString().trim())
                return true
            }
        }
        return false
    }

    private fun onGroupTabClick(view: View){
        // The adapter has to exist before `loadByMode(3)`, because that request's success handler
        // notifies it.
        if(!::groupAdapter.isInitialized){
            initGroupAdapter()
        }
        // Groups are fetched once. Later taps reuse the loaded list and only show the panel again,
        // rebinding rows so cleared selections show unchecked.
        if(groups.isEmpty()){
            loadByMode(3)
        }else{
            findViewById<View>(R.id.mLayoutGroup).visibility = View.VISIBLE
            groupAdapter.notifyDataSetChanged()
        }
    }

    private fun onConfirmClick(view: View){
        // The "uid" extra is an empty string when nothing is checked.
        val intent = Intent()
        intent.putExtra("uid",getSelectedUids())
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun onCancelGroupClick(view: View){
        // Hides the panel and clears every group selection, so the next open starts unselected.
        // The rows are rebound when `onGroupTabClick` notifies the adapter.
        findViewById<View>(R.id.mLayoutGroup).visibility = View.GONE
        groups.forEach {
            it.isSelected = false
        }
        findViewById<TextView>(R.id.mTvAdd).text = "添加${getSelectedGroupLabel()}"
    }

    private fun initGroupAdapter(){
        // The adapter is given the `groups` list itself, so `groups.addAll` plus a notify is
        // enough to show loaded groups.
        groupAdapter = object : BaseItemAdapter<GroupDetailsBean>(
            this@CreateTagActivity, R.layout.item_member_group, groups
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, bean: GroupDetailsBean?) {
                // `rewriteCdnUrl` is applied to the avatar before loading. The default avatar is
                // shown both while loading and on failure.
                Glide.with(this@CreateTagActivity)
                    .load(ChatMsgUtils.rewriteCdnUrl(bean!!.avatar))
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.ic_default_avatar)
                            .error(R.drawable.ic_default_avatar)
                    )
                    .into(holder!!.itemView.findViewById<ImageView>(R.id.mIvGroupAvatar))
                holder.itemView.findViewById<TextView>(R.id.mTvNickname).text = bean.groupname
                holder.itemView.findViewById<View>(R.id.mIvGroupCheck).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(R.id.mIvGroupCheck).isSelected = bean.isSelected
                // Toggling changes the bean and this row's check view in place, so no rebind is
                // needed. The add label then shows the new count.
                holder.itemView.setOnClickListener {
                    bean.isSelected = !bean.isSelected
                    holder.itemView.findViewById<View>(R.id.mIvGroupCheck).isSelected = bean.isSelected

                    findViewById<TextView>(R.id.mTvAdd).text =
                    "添加${getSelectedGroupLabel()}"
                }

            }
        }
        findViewById<RecyclerView>(R.id.mRvGroup).adapter = groupAdapter
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun filterUsers(query: String) {
        // A friend matches when the nickname or remark contains the query, ignoring case. A friend
        // also matches when the query ends with a non-empty `from_channel`: a channel of "ab"
        // matches the query "xyzAB". An exception while matching counts as no match.
        val filteredList = originalUsers.filter { user ->
            try {
                user.nickname?.contains(query, ignoreCase = true) == true ||
                        user.remark?.contains(query, ignoreCase = true) == true ||
                        user.remark?.contains(query, ignoreCase = true) == true ||
                        (!user.from_channel.isNullOrEmpty() && query.endsWith(user.from_channel, ignoreCase = true))
            }catch (_:Exception){
                false
            }
        }
        // Only `userList` is replaced. `originalUsers` keeps every friend, along with their check
        // state, for when the search is cleared.
        userList.clear()
        userList.addAll(filteredList)
        userAdapter.notifyDataSetChanged()
        if (userList.isEmpty()) {
            findViewById<TextView>(R.id.mTvEmptyView).visibility = View.VISIBLE
            // On API 24 and later the flag-taking `Html.fromHtml` is used, and the older
            // single-argument form otherwise. The query is substituted into the empty-result
            // string resource before parsing.
            findViewById<TextView>(R.id.mTvEmptyView).text = if (isNougatOrLater())  Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user), query), Html.FROM_HTML_MODE_LEGACY)
            else Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user), query))
        } else {
            findViewById<TextView>(R.id.mTvEmptyView).visibility = View.GONE
        }
    }

    // 0: friend list, 2: import the members of the selected groups, 3: group list
    fun loadByMode(mode: Int){
        when(mode){
            0 -> {
                OkClientHelper.get(this,"get_friend_list",FriendArraysData::class.java,object
                    : ObjectCallback {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onSuccess(result: Any?) {
                        // A null `data` leaves both lists unchanged.
                        val data = (result as FriendArraysData).data
                        if(data != null){
                            // Without a "uids" extra nothing is pre-checked. Otherwise a friend is
                            // checked exactly when its uid is in that list.
                            selectedUids?.let { selected ->
                                data.list.forEach { user ->
                                    user.setChecked(selected.contains(user.uid))
                                }
                            }
                            // The same objects go into both lists and are appended, not swapped
                            // in, so the lists are expected to be empty beforehand.
                            userList.addAll(data.list)
                            originalUsers.addAll(data.list)
                            userAdapter.notifyDataSetChanged()
                            // The side bar stays hidden when the friend list is empty.
                            if(userList.isNotEmpty()){
                                findViewById<SideBar>(R.id.mSideBar).visibility = View.VISIBLE
                            }
                        }
                    }

                    // A failed friend-list request changes nothing on screen.
                    override fun onError(msg: Any?) {
                    }
                })
            }
            2 -> {
                // The progress state is cleared in both callbacks.
                findViewById<MultipleLayout>(R.id.mLayoutState).showProgress()
                OkClientHelper.get(this, "tag/choose_friend_list_rev?gids="+getSelectedGids(), FriendsRequestData::class.java, object : ObjectCallback {
                    override fun onError(msg: Any?) {
                        showToast(ResponseMessages.getMessage(msg))
                        findViewById<MultipleLayout>(R.id.mLayoutState).showContent()
                    }

                    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
                    override fun onSuccess(result: Any?) {
                        val data = result as FriendsRequestData
                        if (data.code == 200) {
                            if(!data.data.isNullOrEmpty()){
                                // Only friends in the currently shown `userList` that are not yet
                                // checked are updated, so the import never unchecks anyone. With
                                // returned uids [5, 7], an unchecked friend 5 becomes checked, and
                                // an already checked friend 3 stays checked.
                                data.data?.map { it.uid }?.let {
                                    val ids = it
                                    userList.filter { !it.isChecked() }.forEach {
                                        it.setChecked(ids.contains(it.uid))
                                    }
                                    // The count comes from `getSelectedUserLabel`, so it also
                                    // includes checked friends hidden by the search.
                                    findViewById<StatusTextView>(R.id.mTvConfirm).text =  getString(R.string.confirm) +getSelectedUserLabel()
                                    findViewById<StatusTextView>(R.id.mTvConfirm).isSelected = true
                                    userAdapter.notifyDataSetChanged()
                                }
                            }
                            showToast("从群聊导入成功")
                        } else {
                            // On a non-200 code, only the server's message is shown, and no check
                            // state changes.
                            showToast(data.msg)
                        }
                        // The group panel closes after any response that reaches onError,
                        // whatever its code.
                        findViewById<View>(R.id.mLayoutGroup).visibility = View.GONE
                        // Reached for every success callback, whatever its code, so the panel is
                        // hidden and the progress view is cleared in all those cases.
                        findViewById<MultipleLayout>(R.id.mLayoutState).showContent()
                    }
                })
            }
            3 -> {
                findViewById<MultipleLayout>(R.id.mLayoutState).showProgress()
                OkClientHelper.get(this,"lists_group", GroupListData::class.java,object : ObjectCallback {
                    override fun onError(msg: Any?) {
                        // A failed group request only clears the progress state, and the panel
                        // stays closed.
                        findViewById<MultipleLayout>(R.id.mLayoutState).showContent()
                    }

                    override fun onSuccess(result: Any?) {
                        findViewById<MultipleLayout>(R.id.mLayoutState).showContent()
                        val data = result as GroupListData
                        if(data.code == 200){
                            // The panel opens only when at least one group is returned. An empty
                            // or null list gives a toast instead.
                            if(data.data.isNullOrEmpty()){
                                showToast("该用没有群聊")
                            }else{
                                findViewById<View>(R.id.mLayoutGroup).visibility = View.VISIBLE
                                // Appends to `groups`, which `onGroupTabClick` only requests for
                                // while the list is empty.
                                groups.addAll(data.data?.toList()!!)
                                groupAdapter.notifyDataSetChanged()
                            }
                        }else{
                            showToast(data.msg)
                        }

                    }
                })
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.acity_tag_user
    }

    override fun initListeners() {
        // For example, "3,9" becomes ["3", "9"]. A missing extra leaves `selectedUids` null.
        selectedUids = intent.getStringExtra("uids")?.split(",")
        userAdapter = object : BaseItemAdapter<BaseUserBean>(this@CreateTagActivity, R.layout.item_tag_user, userList){
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, bean: BaseUserBean?) {
                // Every visibility and alpha value here is set in both branches, because recycled
                // rows keep whatever a previous friend left on them.
                holder!!.itemView.findViewById<View>(R.id.mIvCheck).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(R.id.mIvCheck).isSelected = bean?.isChecked() ?: false
                holder.itemView.findViewById<TextView>(R.id.mTvLastTime).visibility = View.VISIBLE
                Glide.with(this@CreateTagActivity)
                    .asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(bean!!.avatar))
                    .apply(
                        RequestOptions().circleCrop()
                            .placeholder(R.drawable.ic_default_avatar_male)
                            .error(R.drawable.ic_default_avatar_male)
                    )
                    .into(holder.itemView.findViewById<ImageView>(R.id.mIvAvatar))
                // `logout_timestamp` is taken as seconds. With a current time of 1,000,060 s and a
                // logout at 1,000,000 s, 60 seconds are formatted. Friends whose state is "online"
                // show the literal online text instead.
                holder.itemView.findViewById<TextView>(R.id.mTvLastTime).text =
                    if (bean.state == "online") "在线" else TimeFormatUtils.formatOnlineStatus(
                        System.currentTimeMillis() / 1000 - bean.logout_timestamp
                    )
                holder.itemView.findViewById<TextView>(R.id.mTvChannel).visibility =
                    if(bean.from_channel.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.mTvChannel).text = bean.from_channel?.uppercase()

                holder.itemView.findViewById<View>(R.id.mIvCircle).visibility =
                    if (bean.state == "online") View.VISIBLE else View.GONE
                // A non-empty remark is shown in place of the nickname.
                holder.itemView.findViewById<TextView>(R.id.mTvNickname).text =
                    if (TextUtils.isEmpty(bean.remark)) bean.nickname else bean.remark
                // Only when `mode` is "add" and uids were passed in are the passed-in friends
                // disabled and dimmed to 0.5 alpha. A disabled view does not perform clicks, so
                // the listener below cannot toggle those friends.
                holder.itemView.isEnabled = if (mode == "add" && selectedUids != null){
                    !(selectedUids?.contains(bean.uid) ?: false)
                }else{
                    true
                }
                if (!holder.itemView.isEnabled) {
                    holder.itemView.findViewById<View>(R.id.mIvCheck).alpha = 0.5f
                    holder.itemView.findViewById<View>(R.id.mLayoutAvatar).alpha = 0.5f
                    holder.itemView.findViewById<View>(R.id.mTvNickname).alpha = 0.5f
                } else {
                    holder.itemView.findViewById<View>(R.id.mIvCheck).alpha = 1f
                    holder.itemView.findViewById<View>(R.id.mLayoutAvatar).alpha = 1f
                    holder.itemView.findViewById<View>(R.id.mTvNickname).alpha = 1f
                }

                // Flips the shared bean, so the change also shows in `originalUsers`, and
                // refreshes only this row's check view.
                holder.itemView.setOnClickListener {
                    bean.setChecked(!bean.isChecked())
                    holder.itemView.findViewById<View>(R.id.mIvCheck).isSelected = bean.isChecked()

                    findViewById<StatusTextView>(R.id.mTvConfirm).text =
                        "添加${getSelectedUserLabel()}"
                    // The confirm button is selected exactly when at least one friend is checked,
                    // because only an empty count leaves the bare "添加" text.
                    findViewById<StatusTextView>(R.id.mTvConfirm).isSelected = findViewById<StatusTextView>(R.id.mTvConfirm).text !="添加"

                }
            }
        }

        val sectionDecoration: SectionDecoration = object : SectionDecoration(this@CreateTagActivity) {
            // Returns null for an index outside `userList` instead of throwing, since the
            // decoration may query positions that the list no longer has.
            override fun getLetter(i: Int): String? {
                return try {
                    userList[i].letter
                }catch (_:Exception){
                    null
                }
            }
        }
        sectionDecoration.setDividerColor(ContextCompat.getColor(this, R.color.divide_line))
        findViewById<RecyclerView>(R.id.mRvUsers).addItemDecoration(sectionDecoration)
        findViewById<RecyclerView>(R.id.mRvUsers).adapter = userAdapter

        // Called last because its success handler notifies `userAdapter`, which must already be
        // attached.
        loadByMode(0)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.mIvBack).setOnClickListener { onBackClick(view = it) }
        findViewById<ImageView>(R.id.mIvClearSearch).setOnClickListener { onClearSearchClick(view = it) }

        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { v, actionId, event ->
            onSearchEditorAction(v,actionId,event)
        }
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    // Any text shows the clear button. Emptying the field restores the full list
                    // without a search action.
                    findViewById<ImageView>(R.id.mIvClearSearch).visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if(s.isEmpty()){
                        userList.clear()
                        userList.addAll(originalUsers)
                        findViewById<TextView>(R.id.mTvEmptyView).visibility = View.GONE
                        userAdapter.notifyDataSetChanged()
                    }
                } catch (_: Exception) {}
            }
        })
        findViewById<TextView>(R.id.mTvGroup).setOnClickListener { onGroupTabClick(view = it) }
        findViewById<StatusTextView>(R.id.mTvConfirm).setOnClickListener { onConfirmClick(view = it) }
        findViewById<TextView>(R.id.mTvCancel).setOnClickListener { onCancelGroupClick(view = it) }
        findViewById<TextView>(R.id.mTvAdd).setOnClickListener { onConfirmGroupClick(view = it) }

        findViewById<SideBar>(R.id.mSideBar).setOnTouchingLetterChangedListener(object : OnLetterTouchListener{
            override fun onTouchingLetterReleased(letter: String) {
                // After a 100 ms wait off the main thread, the scroll is switched back to the main
                // thread, since it touches the RecyclerView.
                this@CreateTagActivity.lifecycleScope.launch(Dispatchers.IO) {
                    delay(100)
                    launch(Dispatchers.Main) {
                        try {
                            if (userList.isNotEmpty()) {
                                userList.firstOrNull { it.letter == letter }?.let {
                                    // The smooth scroll targets one position past the first friend
                                    // with that letter. For example, a first match at index 4
                                    // gives a target of 5.
                                    val firstPosition = userList.indexOf(it) + 1
                                    val recyclerView = findViewById<RecyclerView>(R.id.mRvUsers)
                                    TopSmoothScroller(this@CreateTagActivity).apply {
                                        this.targetPosition = firstPosition
                                    }.let { scroller -> recyclerView.layoutManager?.startSmoothScroll(scroller) }
                                }
                            }
                        } catch (_: Exception) {}
                    }
                }
            }

            // Jumps straight to the first friend with the touched letter while the finger moves.
            // Letters with no friends do nothing.
            override fun onTouchingLetterChanged(letter: String) {
                try {
                    if (userList.isNotEmpty()) {
                        userList.firstOrNull { it.letter == letter }?.let { friend ->
                            findViewById<RecyclerView>(R.id.mRvUsers)
                                .layoutManager?.scrollToPosition(userList.indexOf(friend))
                        }
                    }
                } catch (_: Exception) {}
            }
        })
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        // Gives the side bar the `mTvLetter` view to show the touched letter.
        findViewById<SideBar>(R.id.mSideBar).setTextView(findViewById<TextView>(R.id.mTvLetter))
    }
}
