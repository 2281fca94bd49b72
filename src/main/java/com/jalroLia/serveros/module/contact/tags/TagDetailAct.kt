/*
 * Shows the members of one tag and lets the user search them, jump by initial letter, remove
 * checked members, rename or delete the tag, and add members. `tag` holds the member list as last
 * loaded from the server, while `userList` is the list the adapter draws, which may be a
 * search-filtered subset of it. Every server request goes through `performAction`, keyed by the
 * companion constants. Removal and rename share one "tag/save" request, which sends the current
 * title with the uids of every unchecked member of `tag`. Adding members round-trips through
 * `CreateTagActivity` and `onActivityResult`, then reloads the tag.
 */
package com.jalroLia.serveros.module.contact.tags

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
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
import app.dialog.ConfirmDialog
import app.core.base.dialog.OptionDialog
import app.dialog.RemarkDialog
import app.dialog.StringListener
import app.event.TypeIdInfo
import app.base.callback.OnTouchingLetterChangedListener as OnLetterChangedListener
import app.core.base.view.LetterItemDecoration as SectionDecoration
import app.util.CommonUtils
import app.util.TopSmoothScroller
import app.util.UserComparator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.SingleTagData
import com.jalroLia.serveros.entity.TagBean
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.SideBar
import com.jalroLia.serveros.widget.StatusTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.util.Collections

//标签详情
class TagDetailAct : BaseAct() {

    /**
     * Replaced whole on each successful load; its `users` list is the full member list that
     * clearing a search restores from, and `removeCheckedUsers` edits it in place after a save.
     */
    private var tag: TagBean? = null

    /**
     * Read from the "id" extra and sent as `tag_id` in every request, and also passed on to
     * `TagSendActivity`.
     */
    private var tagId: String? = null

    /**
     * When true, the adapter shows check marks and a row tap toggles its check instead of opening
     * the user's details; `updateViews` swaps the toolbar to match.
     */
    private var editMode = false

    /**
     * Title sent by SAVE_GROUP. The rename dialog sets it, and `updateViews` and each load reset
     * it to the tag's current title, so a removal-only save resends the existing title.
     */
    private var editedTitle: String? = null

    /**
     * The same instance is handed to the adapter in `initViews`, so the code changes the list in
     * place with clear/addAll and then notifies the adapter, never reassigning it.
     */
    private val userList: ArrayList<BaseUserBean> by lazy { ArrayList() }

    private lateinit var adapter: BaseItemAdapter<BaseUserBean>

    /**
     * Uid string returned by `CreateTagActivity`, sent alone as `user_ids` by REENTER_GROUP.
     */
    private var selectedUid: String? = null

    /**
     * Kept so that a successful SAVE_GROUP can dismiss it; on failure it is left showing.
     */
    private var renameDialog: RemarkDialog? = null

    /**
     * Looked up again on every access rather than cached.
     */
    private val multipleLayout: MultipleLayout
        get() = findViewById(ViewIds.transLayout)

    override fun getLayoutId(): Int = LayoutIds.activity_tag_detail

    override fun initData() {
        findViewById<TextView>(ViewIds.tvTitle).isSelected = true
        setStatusBarDarkMode(true)
        multipleLayout.findViewById<TextView>(ViewIds.tvEmptyTip).text = getString(StringIds.string_tag_empty)
        multipleLayout.findViewById<TextView>(ViewIds.tvEmptyAdd).text = getString(StringIds.string_add_member)
        // Lets the sidebar show the touched letter in `tvLetter`.
        findViewById<SideBar>(ViewIds.sideBar).setTextView(findViewById(ViewIds.tvLetter))
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initListeners() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(ViewIds.ivMore).setOnClickListener {
            OptionDialog(this).create(getString(StringIds.string_change_tag_name), getString(StringIds.string_delete_tag)).setOnItemClick {
                when (it.id) {
                    ViewIds.tvChangeName -> {
                        // Prefilled with the current title. The result goes to `editedTitle` and
                        // triggers SAVE_GROUP, which also sends the uids of all unchecked members,
                        // so membership is unchanged when nothing is checked.
                        renameDialog = RemarkDialog(this)
                            .configure(getString(StringIds.string_change_tag_name))
                            .setRemark(tag?.title ?: "")
                            .setCountEnabled(false)
                            .setKeepOpen(true)
                            .setRemarkListener(object : StringListener {
                                override fun onResult(string: String) {
                                    editedTitle = string
                                    performAction(SAVE_GROUP)
                                }
                            })
                        renameDialog?.show()
                    }

                    ViewIds.tvDeleteTag -> {
                        // Deletion runs only after the confirm dialog's click; closing the dialog
                        // does nothing.
                        ConfirmDialog(this).setClickListener {
                            performAction(DELETE_GROUP)
                        }.show()
                    }

                }
            }.show()
        }

        findViewById<TextView>(ViewIds.tvSend).setOnClickListener {
            startActivity<TagSendActivity>("id" to tagId)
        }

        findViewById<TextView>(ViewIds.tvAddMember).setOnClickListener {
            // Passes the current unchecked members as comma-joined uids; the chosen uid comes back
            // through `onActivityResult` under REQUEST_CODE_BASE.
            startActivityForResult<CreateTagActivity>(REQUEST_CODE_BASE, "uids" to getUids())
        }

        findViewById<TextView>(ViewIds.tvEdit).setOnClickListener {
            // Set before notifying, because `convert` reads `editMode` to show the check marks.
            editMode = true
            adapter.notifyItemRangeChanged(0, userList.size)
            updateViews()
        }

        findViewById<StatusTextView>(ViewIds.tvRemove).setOnClickListener {
            // Selected only while at least one row is checked (set in the row click handler).
            // Disabling it until the save callback re-enables it stops repeated taps from sending
            // a second request meanwhile.
            if (it.isSelected) {
                it.isEnabled = false
                performAction(SAVE_GROUP)
            }
        }

        // Retry from the offline view, which GET_TAG_INFO's `onError` shows.
        multipleLayout.getOffLineBtn()?.setOnClickListener {
            performAction(GET_TAG_INFO)
        }

        multipleLayout.findViewById<View>(ViewIds.tvEmptyAdd).setOnClickListener {
            startActivityForResult<CreateTagActivity>(REQUEST_CODE_BASE, "uids" to getUids())
        }

        findViewById<TextView>(ViewIds.tvCancel).setOnClickListener {
            // Only beans in `userList` are unchecked; they are the same objects as in `tag.users`,
            // so those entries are cleared in both lists.
            editMode = false
            userList.forEach { bean ->
                bean.setChecked(false)
            }
            val remove = findViewById<StatusTextView>(ViewIds.tvRemove)
            remove.text = getString(StringIds.string_remove)
            remove.isSelected = false
            updateViews()
        }

        findViewById<EditText>(ViewIds.etContent).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !CommonUtils.isInputInvalid(findViewById<EditText>(ViewIds.etContent), 0)) {
                searchUsers(findViewById<EditText>(ViewIds.etContent).text.toString().trim())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Clearing the text also restores the full member list here and in `afterTextChanged`,
        // undoing any search filter.
        findViewById<TextView>(ViewIds.tvClear).setOnClickListener {
            findViewById<EditText>(ViewIds.etContent).setText("")
            userList.clear()
            tag?.users?.let { listItems -> userList.addAll(listItems) }
            findViewById<TextView>(ViewIds.tvSearchEmpty).visibility = View.GONE
            adapter.notifyDataSetChanged()
        }

        findViewById<EditText>(ViewIds.etContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                try {
                    // `s!!` throws on null, and the catch below swallows it.
                    findViewById<TextView>(ViewIds.tvClear).visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                    if (s.isEmpty()) {
                        userList.clear()
                        tag?.users?.let { listItems -> userList.addAll(listItems) }
                        findViewById<TextView>(ViewIds.tvSearchEmpty).visibility = View.GONE
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                }
            }
        })

        // Jumps to the first user whose `letter` equals the touched letter; a letter with no users
        // leaves the list where it is.
        findViewById<SideBar>(ViewIds.sideBar).setOnTouchingLetterChangedListener(object : OnLetterChangedListener {
            override fun onTouchingLetterChanged(letter: String?) {
                try {
                    if (userList.isNotEmpty()) {
                        userList.firstOrNull { bean -> bean.letter == letter }?.let {
                            val index = userList.indexOf(it)
                            findViewById<RecyclerView>(ViewIds.rvList).layoutManager?.scrollToPosition(index)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onTouchingLetterReleased(letter: String?) {
                // Waits 100 ms off the main thread, then switches back to Main because the
                // RecyclerView may only be touched there; the smooth scroll then settles on the
                // letter after the instant jumps made while dragging.
                lifecycleScope.launch(Dispatchers.IO) {
                    delay(100)
                    launch(Dispatchers.Main) {
                        try {
                            if (userList.isNotEmpty()) {
                                userList.firstOrNull { bean -> bean.letter == letter }?.let {
                                    val index = userList.indexOf(it)
                                    TopSmoothScroller(this@TagDetailAct).apply {
                                        targetPosition = index
                                    }.let { scroller ->
                                        findViewById<RecyclerView>(ViewIds.rvList).layoutManager?.startSmoothScroll(scroller)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        })
    }

    override fun initViews() {
        // Must be read before the first GET_TAG_INFO below, which puts it in the request URL.
        tagId = intent.getStringExtra("id")

        adapter = object : BaseItemAdapter<BaseUserBean>(this, LayoutIds.item_tag_user, userList) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, bean: BaseUserBean?) {
                // A non-empty remark wins over the nickname.
                holder?.getTextView(ViewIds.tvTitle)?.text =
                    if (TextUtils.isEmpty(bean?.remark)) bean?.nickname else bean?.remark
                // Avatar URL is passed through `rewriteCdnUrl` and drawn circle-cropped, with the
                // default avatar both while loading and on error.
                Glide.with(this@TagDetailAct).asBitmap().load(ChatMsgUtils.rewriteCdnUrl(bean?.avatar))
                    .apply(
                        RequestOptions.bitmapTransform(CircleCrop())
                            .error(DrawableIds.ic_default_avatar)
                            .placeholder(DrawableIds.ic_default_avatar)
                    )
                    .into(holder!!.getImageView(ViewIds.ivAvatar))
                holder.getView(ViewIds.ivCheck).visibility = if (editMode) View.VISIBLE else View.GONE
                // Rebinding restores each row's check state from its bean, since views are
                // recycled.
                holder.getView(ViewIds.ivCheck).isSelected = bean?.isChecked() ?: false
                holder.itemView.setOnClickListener {
                    if (editMode) {
                        // Toggles the bean, then rebuilds the remove label, e.g. with 2 checked it
                        // reads the remove text plus "(2)". The button is selected exactly when a
                        // suffix exists, which the remove click handler requires.
                        bean!!.setChecked(!bean.isChecked())
                        val remove = findViewById<StatusTextView>(ViewIds.tvRemove)
                        remove.text = getString(StringIds.string_remove) + getCheckedSuffix()
                        remove.isSelected = remove.text != getString(StringIds.string_remove)
                        holder.getView(ViewIds.ivCheck).isSelected = bean.isChecked()
                    } else {
                        // Outside edit mode a tap opens the user's detail screen by uid.
                        startActivity<UserDetailsActivity>("uid" to bean?.uid)
                    }
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.rvList).adapter = adapter
        object : SectionDecoration(this) {
            /**
             * The decoration asks by adapter position; an out-of-range position yields null
             * instead of throwing.
             */
            override fun getLetter(position: Int): String? {
                return try {
                    userList[position].letter
                } catch (e: Exception) {
                    null
                }
            }
        }.apply {
            setTextColor(Color.WHITE)
            // 12 dp converted to pixels for the section header height.
            setHeaderHeight(CommonUtils.dpToPx(this@TagDetailAct, 12f).toInt())
        }.let { decoration ->
            findViewById<RecyclerView>(ViewIds.rvList).addItemDecoration(decoration)
        }

        // Initial load; the remaining views stay hidden until its callback decides between empty
        // and content.
        performAction(GET_TAG_INFO)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateViews() {
        findViewById<ImageView>(ViewIds.ivMore).visibility = if (editMode) View.GONE else View.VISIBLE
        findViewById<StatusTextView>(ViewIds.tvRemove).visibility = if (editMode) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(ViewIds.rlSearch).visibility = if (editMode) View.GONE else View.VISIBLE
        findViewById<TextView>(ViewIds.tvAddMember).visibility = if (editMode) View.GONE else View.VISIBLE
        findViewById<TextView>(ViewIds.tvEdit).visibility = if (editMode) View.GONE else View.VISIBLE
        findViewById<ImageView>(ViewIds.ivBack).visibility = if (editMode) View.GONE else View.VISIBLE
        findViewById<TextView>(ViewIds.tvCancel).visibility = if (editMode) View.VISIBLE else View.GONE
        // The count is `userList.size`, so while a search filter is active it shows the filtered
        // count.
        findViewById<TextView>(ViewIds.tvTitle).text = if (editMode) "移除好友" else "${tag?.title}(${userList.size})"
        // Drops any unsaved title typed into the rename dialog.
        editedTitle = tag?.title
        findViewById<TextView>(ViewIds.tvSend).visibility = if (editMode) View.GONE else View.VISIBLE
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun searchUsers(keyword: String) {
        // The "no result" message is built from a string resource containing the keyword and
        // parsed as HTML, using the flags overload on Nougat and later.
        findViewById<TextView>(ViewIds.tvSearchEmpty).text =
            String.format(resources.getString(StringIds.string_search_empty_user), keyword).let { if (isNougatOrLater()) Html.fromHtml(it, 0) else Html.fromHtml(it) }

        // Case-sensitive substring match on nickname or remark, e.g. "li" matches "Olivia" but not
        // "Liam".
        tag?.users?.filter { bean ->
            (bean.nickname?.contains(keyword) == true || bean.remark?.contains(keyword) == true)
        }.let {
            // With no match only the tip is shown; `userList` keeps its previous rows underneath.
            if (it.isNullOrEmpty()) {
                findViewById<TextView>(ViewIds.tvSearchEmpty).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(ViewIds.tvSearchEmpty).visibility = View.GONE
                userList.clear()
                userList.addAll(it)
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun removeCheckedUsers() {
        // Removes from both lists because `userList` may be a subset of `tag.users`; converting to
        // a set makes `removeAll` membership checks cheap.
        userList.removeAll(userList.filter { bean -> bean.isChecked() }.toSet())
        tag?.users?.filter { bean -> bean.isChecked() }?.let { checked ->
            tag?.users?.removeAll(checked.toSet())
        }
    }

    private fun getCheckedSuffix(): String {
        // E.g. 3 checked gives "(3)"; none gives "", which leaves the remove button unselected.
        val checkedCount = userList.count { bean -> bean.isChecked() }
        return if (checkedCount == 0) "" else "($checkedCount)"
    }

    private fun getUids(): String {
        // Unchecked members of the full list, e.g. u1, u2 (checked), u3 gives "u1,u3". A null tag
        // or user list gives "".
        return tag?.users?.filter {
            !it.isChecked()
        }?.joinToString(",") { it.uid } ?: ""
    }

    /**
     * Single dispatcher for all four requests; each callback updates views, so calls and results
     * are expected on the main thread.
     */
    fun performAction(action: Int) {
        when (action) {
            GET_TAG_INFO -> {
                OkClientHelper.get(this, "tag/detail?tag_id=" + tagId, SingleTagData::class.java, object : ObjectCallback {
                    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                    override fun onSuccess(o: Any?) {
                        val it: SingleTagData = o as SingleTagData

                        // Shown on every successful response before the code check, so it replaces
                        // the progress or offline view even when the code is not 200.
                        multipleLayout.showContent()
                        if (it.code == 200) {
                            tag = it.data
                            findViewById<TextView>(ViewIds.tvTitle).text = "${it.data.title}(${it.data?.users?.size ?: 0})"
                            editedTitle = it.data.title
                            if (it.data.users.isEmpty()) {
                                multipleLayout.showEmpty()
                            }
                            userList.clear()
                            try {
                                // Sorts `tag.users` in place, so `tag` and `userList` share one
                                // order, and the sidebar and section headers follow the
                                // `UserComparator` order.
                                Collections.sort(it.data.users, UserComparator())
                                userList.addAll(it.data.users)
                            } catch (e: Exception) {
                            }
                            adapter.notifyDataSetChanged()
                        }

                        // Also runs for a non-200 code, when `userList` still holds the previous
                        // rows.
                        if (userList.isEmpty()) {
                            multipleLayout.showEmpty()
                            findViewById<SideBar>(ViewIds.sideBar).visibility = View.GONE
                        } else {
                            findViewById<RelativeLayout>(ViewIds.rlSearch).visibility = View.VISIBLE
                            // These controls are only made visible here, once there is at least
                            // one member.
                            findViewById<RelativeLayout>(ViewIds.rlManage).visibility = View.VISIBLE
                            findViewById<TextView>(ViewIds.tvSend).visibility = View.VISIBLE
                            findViewById<SideBar>(ViewIds.sideBar).visibility = View.VISIBLE
                        }
                    }

                    override fun onError(o: Any?) {
                        // The offline view's button retries GET_TAG_INFO.
                        multipleLayout.showOffline()
                    }
                })
            }

            SAVE_GROUP -> {
                // Covers the screen until a callback calls `showContent` or `showEmpty`.
                multipleLayout.showProgress()
                OkClientHelper.post(this, "tag/save", FormBody
                    .Builder()
                    .add("user_ids", getUids())
                    .add("title", editedTitle.toString())
                    .add("tag_id", tagId.toString())
                    .build(), BaseResData::class.java, object : ObjectCallback {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(o: Any?) {
                        val it: BaseResData = o as BaseResData

                        if (it.code == 200) {
                            // Local state is updated only on code 200. Checked users are removed
                            // before `updateViews` so the title count shows the new size.
                            tag?.title = editedTitle
                            editMode = false
                            removeCheckedUsers()
                            updateViews()
                            // Posts a "refresh" event on the default EventBus after the save
                            // succeeds.
                            EventBus.getDefault().post(TypeIdInfo("refresh"))
                            showToast("保存成功")
                            renameDialog?.dismiss()
                        } else {
                            showToast(it.msg)
                        }
                        // Runs whatever the response code.
                        if (userList.isEmpty()) {
                            findViewById<TextView>(ViewIds.tvSearchEmpty).visibility = View.VISIBLE
                        }

                        // The empty or content view is chosen from the full list, not from the
                        // possibly filtered `userList`.
                        if (tag?.users.isNullOrEmpty()) {
                            multipleLayout.showEmpty()
                        } else {
                            multipleLayout.showContent()
                        }

                        // Re-enabled on both success and error, releasing the lock set by the
                        // remove click.
                        findViewById<StatusTextView>(ViewIds.tvRemove).isEnabled = true
                    }

                    override fun onError(o: Any?) {
                        findViewById<StatusTextView>(ViewIds.tvRemove).isEnabled = true
                        showToast(ResponseMessages.getMessage(o))

                        multipleLayout.showContent()
                    }

                })
            }

            REENTER_GROUP -> {
                multipleLayout.showProgress()
                OkClientHelper.post(this, "tag/save", FormBody
                    .Builder()
                    .add("user_ids", selectedUid.toString())
                    .add("title", tag?.title.toString())
                    .add("tag_id", tagId.toString())
                    .build(), BaseResData::class.java, object : ObjectCallback {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(o: Any?) {
                        val it: BaseResData = o as BaseResData

                        if (it.code == 200) {
                            showToast("添加成功")
                            // The reload's success replaces the progress view and re-sorts the
                            // list with the added member.
                            performAction(GET_TAG_INFO)
                            EventBus.getDefault().post(TypeIdInfo("refresh"))
                        } else {
                            showToast(it.msg)
                            multipleLayout.showContent()
                        }
                    }

                    override fun onError(o: Any?) {
                        showToast(ResponseMessages.getMessage(o))
                        multipleLayout.showContent()
                    }

                })
            }

            DELETE_GROUP -> {
                // No progress view is shown for deletion; on success it posts the "refresh" event
                // and closes the screen.
                OkClientHelper.post(this, "tag/delete", FormBody
                    .Builder()
                    .add("tag_id", tagId.toString())
                    .build(), BaseResData::class.java, object : ObjectCallback {
                    override fun onSuccess(o: Any?) {
                        val it: BaseResData = o as BaseResData

                        multipleLayout.showContent()
                        if (it.code == 200) {
                            EventBus.getDefault().post(TypeIdInfo("refresh"))
                            finish()
                        } else {
                            showToast(it.msg)
                        }
                    }

                    override fun onError(o: Any?) {
                        showToast(ResponseMessages.getMessage(o))
                        multipleLayout.showContent()
                    }

                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the add-member request is handled; cancelling or returning an
        // empty uid makes no request.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_BASE) {
            selectedUid = data?.getStringExtra("uid")
            if (selectedUid.isNullOrEmpty()) {
                return
            }
            performAction(REENTER_GROUP)
        }
    }

    companion object {
        /**
         * Action codes for `performAction`; only the values matter, and they must stay distinct.
         */
        private const val GET_TAG_INFO = 0
        private const val DELETE_GROUP = 1
        private const val SAVE_GROUP = 2
        private const val REENTER_GROUP = 3
        /**
         * 0xFF is 255, the request code used for both add-member launches and checked in
         * `onActivityResult`.
         */
        private const val REQUEST_CODE_BASE = 0xFF
    }

}
