/*
 * Shows a group's admins and ordinary members so the user can pick one as the new group owner.
 * loadMembers fetches the member lists, tags each admin with identity 2, places the admins at the
 * head of mData and sets managerCount to their number, then appends the ordinary members and
 * copies everything into originalRes. The adapter row binding and the section-header decoration
 * both use managerCount to mark where the admin block ends. Searching filters originalRes into
 * mData and clearing copies it back, recounting managerCount each time. Confirming a row posts the
 * transfer and closes the screen when the server returns code 200.
 */
package com.jalroLia.serveros.module.chat.group

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.lorletix.cytrituu.R
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.base.callback.ObjectCallback
import app.chat.util.ChatMsgUtils
import app.core.base.view.LetterItemDecoration as SectionItemDecoration
import app.dialog.ConfirmDialog2
import app.event.EmptyHeartbeatEvent
import app.util.CommonUtils
import app.util.TimeFormatUtils
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.group.AllGroupUserData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.TransLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import okhttp3.FormBody
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * Builds the adapter and list in initData, wires the clicks and search in initListeners, and sets
 * the title in initViews.
 */
class GroupTransferActivity: BaseAct() {

    /**
     * Read from the "gid" intent extra; it goes into the member-list path and the transfer form,
     * where the non-null assertion throws if it is still null.
     */
    var groupId:String? = null
    lateinit var adapter:BaseItemAdapter<ExtUserBean>
    /**
     * Count of admin rows at the head of mData; every change to mData recounts it, so headers and
     * divider lines follow the list shown.
     */
    var managerCount
        = 0
    /**
     * Backing list handed to the adapter; it is changed in place and followed by
     * notifyDataSetChanged so the adapter sees the new rows.
     */
    private val mData by lazy { arrayListOf<ExtUserBean>() }
    /**
     * Unfiltered copy of the loaded rows that the search and the clear button read from.
     */
    private val originalRes by lazy { arrayListOf<ExtUserBean>() }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_change_owner
    }

    override fun initData() {
        groupId = intent.getStringExtra("gid")
        adapter = object : BaseItemAdapter<ExtUserBean>(
            this,
            R.layout.item_group_supervise_owner,
            mData
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, bean: ExtUserBean?) {
                Glide.with(this@GroupTransferActivity)
                    .asBitmap().load(
                        ChatMsgUtils.rewriteCdnUrl(
                        bean!!.avatar)
                    ).apply(
                        RequestOptions().circleCrop().placeholder(R.mipmap.icon_user_default_avatar)
                            .error(R.mipmap.icon_user_default_avatar)
                    )
                    .into(holder!!.getImageView(R.id.iv_user_avatar))
                // Set username
                holder.getTextView(R.id.tv_title).text = when {
                    // The title falls back through name, remarks, user_remark and then nickname,
                    // taking the first that is neither null nor empty.
                    !bean.name.isNullOrEmpty() -> bean.name
                    !bean.remarks.isNullOrEmpty() -> bean.remarks
                    !bean.user_remark.isNullOrEmpty() -> bean.user_remark
                    else -> bean.nickname
                }
                //if contact name and user remark name is null or empty, hide contact name layout
                if (bean.user_remark.isNullOrEmpty() && bean.remarks.isNullOrEmpty() ) {
                    // With both remarks empty the title already comes from name or nickname, so
                    // the extra nickname line is hidden.
                    holder.getView(R.id.tv_contact_name).visibility = View.GONE
                } else {
                    holder.getView(R.id.tv_contact_name).visibility = View.VISIBLE
                    holder.getTextView(R.id.tv_contact_name).text = "${getString(R.string.contact_name)}：${bean.nickname}"
                }
                // Set source channel
                holder.getTextView(R.id.tv_user_country).apply {
                    // A null or empty channel hides the view; otherwise it is upper-cased with
                    // Locale.ROOT so the result does not depend on the device language.
                    bean.from_channel.let {
                        visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
                        text = it?.uppercase(Locale.ROOT)
                    }
                }

                // Show only for owner or admin
                holder.getTextView(R.id.tv_user_identity).apply {
                    // The badge appears only for identity 1 or 2; identity 1 gets the blue
                    // background and every other value the green one.
                    visibility = if (bean.identity == 1 || bean.identity == 2) View.VISIBLE else View.GONE
                    setBackgroundResource(if (bean.identity == 1) R.drawable.bg_radius_blue else R.drawable.bg_radius_green )
                }


                holder.getView(R.id.iv_user_state).apply {
                    // Selected means the state string is anything other than exactly "online".
                    isSelected = bean.state != "online"
                    visibility = View.VISIBLE
                }
                // This forces the contact-name view visible and replaces its text with the online
                // status, so after binding it shows the status, not the nickname line set above.
                holder.getTextView(R.id.tv_contact_name).visibility = View.VISIBLE
                // For offline members the elapsed seconds are passed on, e.g. now 1,700,000,600 s
                // and a logout at 1,700,000,000 gives 600.
                holder.getTextView(R.id.tv_contact_name).text = if (bean.state != "online") {
                    // The last seen time is the difference between the current time and the last logout time
                    TimeFormatUtils.formatOnlineStatus(
                        (System.currentTimeMillis() / 1000) - bean.logout_timestamp
                    )
                } else {
                    "在线"
                }
                try {
                    // Reads the row index from the item view's tag; if the tag is missing or not
                    // an Int the cast throws, the catch swallows it, and both lines keep whatever
                    // visibility the recycled view had.
                    val position = holder.itemView.tag as Int

                    // Example with managerCount 3: rows 0 and 3 show the top line, marking the
                    // start of the admin block and of the member block.
                    when (position) {
                        0 -> {
                            holder.getView(R.id.v_super_line).visibility = View.VISIBLE
                        }
                        managerCount -> {
                            holder.getView(R.id.v_super_line).visibility = View.VISIBLE
                        }
                        else -> {
                            holder.getView(R.id.v_super_line).visibility = View.GONE
                        }
                    }
                    // With managerCount 3 only row 2, the last admin, shows the bottom line; with
                    // 0 admins no row does.
                    if (position == managerCount - 1) {
                        holder.getView(R.id.v_bottom_line).visibility = View.VISIBLE
                    } else {
                        holder.getView(R.id.v_bottom_line).visibility = View.GONE
                    }
                }
                catch (ex:Exception) { }

                // region set the name tag
                holder.getTextView(R.id.tv_user_identity).text = when {
                    // The badge text is the owner label for identity 1, the admin label for 2, and
                    // empty otherwise.
                    bean.identity == 1 -> "群主"
                    bean.identity == 2 -> "管理员"
                    else -> ""
                }
                // endregion
            }
        }
        findViewById<RecyclerView>(R.id.available_members_rv).layoutManager = LinearLayoutManager(this)
        // Supplies the section title for each position: the admin heading for indices below
        // managerCount and the members string for the rest.
        val supervisedItemDecoration = object : SectionItemDecoration(this) {
            override fun getLetter(position: Int): String? {
                return try {
                    when ( position < managerCount ) {
                        true -> "群管理员"
                        else -> {
                            getString(R.string.string_group_member)
                        }
                    }
                } catch (ignore: Exception) {
                    // Any failure while building the title gives null.
                    null
                }
            }
        }
        supervisedItemDecoration.setDividerHeight(0)
        // The 12 dp header text size is converted to pixels for the current screen density.
        supervisedItemDecoration.setTextSize(CommonUtils.dpToPx(this@GroupTransferActivity, 12f).toInt())
        findViewById<RecyclerView>(R.id.available_members_rv).adapter = adapter
        findViewById<RecyclerView>(R.id.available_members_rv).addItemDecoration(supervisedItemDecoration)

        //获取群管理员和普通成员
        loadMembers( 0 )
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initListeners() {
        // Clicking a member other than the owner asks to transfer ownership to them
        adapter.setOnItemClickListener { view, position ->
            if (mData[position].identity != 1) {
                // Uses the same name fallback as the row title, so the dialog names the member as
                // the list shows them.
                val contactName = mData[position].let { bean ->
                    when {
                        !bean.name.isNullOrEmpty() -> bean.name
                        !bean.remarks.isNullOrEmpty() -> bean.remarks
                        !bean.user_remark.isNullOrEmpty() -> bean.user_remark
                        else -> bean.nickname
                    }
                }
                ConfirmDialog2(this)
                    .setMessage(contactName)
                    .setOnConfirmListener {
                        // The member's uid is read from mData when the user confirms.
                        transferOwner(mData[position].uid)
                    }
                    .show()
            }
        }

        // Back button, and retry on the loading view
        findViewById<ImageView>(R.id.iv_widget_return).setOnClickListener { finish() }
        // The retry button on the loading layout asks for the first page again.
        findViewById<TransLayout>(R.id.pl_progress).findViewById<View>(R.id.btn_layout_reload).setOnClickListener {
            loadMembers(0)
        }

        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The clear icon hides only when the text is non-null and empty; a null Editable
                // leaves it visible.
                findViewById<ImageView>(R.id.iv_search_clear).visibility =
                    if (s != null && s.isEmpty()) View.GONE else View.VISIBLE
            }
        })

        findViewById<ImageView>(R.id.iv_search_clear).setOnClickListener {
            findViewById<EditText>(R.id.etContent).setText("")
            // Puts back the full loaded list and clears the no-result message.
            mData.clear()
            mData.addAll(originalRes)
            // Counting identity 2 is enough here because the admins sit at the head of
            // originalRes.
            managerCount = originalRes.count { it.identity == 2 }
            findViewById<TextView>(R.id.tv_no_search_result).visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
        // Only the IME search action is handled; other actions return false so the default
        // behaviour runs.
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { v, actionId, event -> if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (findViewById<EditText>(R.id.etContent).text.isNotEmpty()) {
                // The emptiness check runs before trim, so input of only spaces searches for "".
                // Because contains("") is true, every member with a non-null name, nickname or remark
                // matches.
                filterMembers(findViewById<EditText>(R.id.etContent).text.toString().trim())
                // Returning true consumes the search action.
                true
            } else {
                // Empty input is not consumed and starts no search.
                false
            }
        } else false }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        // The title is set on screen creation, before any list is loaded.
        findViewById<TextView>(R.id.tv_title).text = "群主转让"
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun filterMembers(keyword: String) {
        // Filtering keeps the order of originalRes, so matching admins stay ahead of matching
        // members.
        val filteredList = originalRes.filter { bean ->
            try {
                // Name, nickname and both remarks match on a case-insensitive substring, while
                // from_channel must equal the whole keyword.
                bean.name?.contains(keyword, ignoreCase = true) == true ||
                        bean.nickname?.contains(keyword, ignoreCase = true) == true ||
                        bean.remarks?.contains(keyword, ignoreCase = true) == true ||
                        bean.user_remark?.contains(keyword, ignoreCase = true) == true ||
                        keyword.equals(bean.from_channel, ignoreCase = true)
            } catch (ex: Exception) {
                // A row whose check throws is treated as not matching.
                false
            }
        }
        mData.clear()
        mData.addAll(filteredList)
        // Example: if 2 of 5 admins and 4 members match, managerCount becomes 2 and only the first
        // two rows fall under the admin heading.
        managerCount = filteredList.count { it.identity == 2 }
        adapter.notifyDataSetChanged()
        if (mData.isEmpty()) {
            findViewById<TextView>(R.id.tv_no_search_result).visibility = View.VISIBLE
            // The keyword is put into the empty-result string resource and the result is rendered
            // as HTML, with the flag form chosen when isNougatOrLater returns true.
            findViewById<TextView>(R.id.tv_no_search_result).text = if (isNougatOrLater()) {
                Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user), keyword), Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user), keyword))
            }
        } else {
            findViewById<TextView>(R.id.tv_no_search_result).visibility = View.GONE
        }
    }

    private fun loadMembers(page:Int) {
        // GETs the member lists for this group and parses the reply into AllGroupUserData.
        OkClientHelper.get( this, "lists_member_group/" + groupId,
            AllGroupUserData::class.java, object : ObjectCallback {
                override fun onError(returnObject: Any?) {
                    // The error view is shown only when no network is available; other failures
                    // leave the screen as it is.
                    if ( !CommonUtils.isNetworkAvailable( this@GroupTransferActivity ) ) {
                        findViewById<TransLayout>(R.id.pl_progress).showError()
                    }
                }

                @SuppressLint("SetTextI18n")
                override fun onSuccess(returnObject: Any?) {
                    // The reply is cast to the class passed to the request above.
                    val groupData = returnObject as AllGroupUserData
                    // The loading layout switches to its content before the lists are read.
                    findViewById<TransLayout>(R.id.pl_progress).showContent()

                    // A reply with no data changes nothing, not even originalRes.
                    groupData.data?.let {
                        try {
                            // region Get managers and supervised list
                            it.manager?.forEach { m ->
                                m.identity = 1
                            }
                            // Only the supervise list is added to the screen; manager entries are
                            // tagged but never placed in mData.
                            it.supervise?.forEach { s ->
                                s.identity = 2
                            }

                            it.supervise?.let { supervisedList ->
                                mData.addAll(supervisedList)
                                // Counted right after the admins go in, so managerCount equals the
                                // length of the admin block.
                                managerCount = mData.size
                            }
                            // endregion

                            //非管理员用户
                            it.lists?.let { normalUserList ->

                                var supervisorUserIds = it.manager?.map { it.uid }
                                // The ids to skip combine the manager and supervise uids, so
                                // nobody in those lists appears again among the ordinary members.
                                it.supervise?.let {
                                    if(!it.isNullOrEmpty()) {
                                        supervisorUserIds = supervisorUserIds?.plus(it.map { suv -> suv.uid })
                                    }
                                }
                                // With no ids to skip, the ordinary list is added whole.
                                if ( !supervisorUserIds.isNullOrEmpty() ) {
                                    val filterNormalUserList = normalUserList.filter {
                                            member -> !supervisorUserIds.contains(member.uid)
                                    }
                                    mData.addAll(filterNormalUserList)
                                } else {
                                    mData.addAll(normalUserList)
                                }
                            }
                        } catch (ex:Exception) { }

                        // Runs after the try, so whatever reached mData before any exception is
                        // copied as the search source.
                        originalRes.addAll(mData)
                        adapter.notifyDataSetChanged()
                    }
                }
            })
    }

    private fun transferOwner(uid:String) {
        // The loading state stays up until either callback restores the content.
        findViewById<TransLayout>(R.id.pl_progress).showLoading()
        // POSTs the group id and the chosen uid as form fields to the transfer endpoint.
        OkClientHelper.post(
            this,
            "transfer",
            FormBody.Builder().add("gid", groupId!!).add("uid", uid)
                .build(),
            BaseResData::class.java, object : ObjectCallback {
                // A failed request only removes the loading state; the screen stays open for
                // another try.
                override fun onError(returnObject: Any?) {
                    findViewById<TransLayout>(R.id.pl_progress).showContent()
                }

                override fun onSuccess(returnObject: Any?) {
                    findViewById<TransLayout>(R.id.pl_progress).showContent()
                    val data = returnObject as BaseResData
                    // Only code 200 counts as success; any other code shows the server's message
                    // and keeps the screen open.
                    if (data.code == 200) {
                        showToast("群主转让成功")
                        // An empty heartbeat event goes out on the default EventBus before the
                        // screen closes.
                        EventBus.getDefault().post(EmptyHeartbeatEvent())
                        finish()
                    } else {
                        showToast(data.msg)
                    }
                }
            })

    }
}
