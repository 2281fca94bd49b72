/*
 * Lets the user pick one or more friends and forward a set of chat messages to them. The messages
 * arrive either as a serialized list under "data" or as an id string under "forwards" that is
 * resolved through the local database. The friend list is fetched from the server, falling back to
 * the local database, and is sorted off the UI thread. It is then shown with letter headers and a
 * side bar for jumping between letters. In single-select mode a tap opens the confirm dialog at
 * once. In multi-select mode taps toggle friends up to a limit, and the title's right button opens
 * the dialog. Confirming parses the messages, builds two JSON strings and posts them; a 200 reply
 * closes this screen and ForwardActivity. friendList is what the adapter shows, and originalList
 * is the unfiltered copy that search filters from and clearing restores.
 */
package com.jalroLia.serveros.module.chat

import android.annotation.SuppressLint
import android.app.Dialog
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ColorRes
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.base.callback.ObjectCallback
import app.base.callback.UrlChecker
import app.chat.util.ChatMsgUtils
import app.dialog.ShareDialog
import app.core.base.view.LetterItemDecoration as LetterDecoration
import app.base.callback.OnTouchingLetterChangedListener as LetterTouchListener
import app.util.callback.SimpleTextWatcher
import app.util.AppForegroundTracker
import app.util.CommonUtils
import app.util.PrefsUtil
import app.util.TopSmoothScroller
import app.util.UserComparator
import com.alibaba.fastjson2.JSONArray
import com.alibaba.fastjson2.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.entity.user.FriendsRequestData
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.SideBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals
import okhttp3.FormBody
import java.util.Collections
import java.util.Locale

class ForwardNewChatActivity : BaseAct() {
    private lateinit var headView: View
    private lateinit var adapter: BaseItemAdapter<BaseUserBean>
    /**
     * Raw comma separated id string from the intent; when null or empty, the messages come from
     * the serialized "data" extra instead. It is also passed on unchanged to ForwardGroupActivity.
     */
    private var forwards: String? = null
    /**
     * Messages to forward; while this is null or empty, both tap paths show a toast instead of
     * opening the dialog.
     */
    private var forwardData: List<MsgBean>? = null
    /**
     * Result of parseForwardMsg, filled only after the dialog is confirmed; buildMessagesJson
     * serializes this list, not forwardData.
     */
    private var messages: List<MsgBean> = emptyList()
    /**
     * List the adapter displays; because the header view takes adapter position 0, friendList[i]
     * sits at adapter position i + 1.
     */
    private val friendList: ArrayList<BaseUserBean> by lazy { ArrayList() }
    /**
     * Friends chosen for this forward. Single-select mode keeps at most one entry, and
     * showForwardDialog reads its first entry, so it must not be empty there.
     */
    private val selectedList: ArrayList<BaseUserBean> by lazy { ArrayList() }
    /**
     * Full sorted list kept apart from friendList, so a search can filter it and clearing the
     * search can copy it back.
     */
    private val originalList: ArrayList<BaseUserBean> by lazy { ArrayList() }
    /**
     * True means a tap forwards at once and the check icons are hidden; false means taps toggle
     * selection.
     */
    private var singleSelect = true
    /**
     * Held so the network callbacks and the empty-message path can dismiss the confirm dialog.
     */
    private var dialog: Dialog? = null

    override fun getLayoutId(): Int {
        return LayoutIds.activity_forward_new_chat
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)

        headView = LayoutInflater.from(this)
            .inflate(LayoutIds.head_forward_chat, findViewById<RecyclerView>(ViewIds.recyclerView), false)
        headView.findViewById<TextView>(ViewIds.tvHeadTip).visibility = View.GONE

        findViewById<TextView>(ViewIds.tvTitle).text = getString(StringIds.select_friend)
        findViewById<TextView>(ViewIds.tvGroup).text = getString(StringIds.select_group)

        // The side bar writes the letter under the finger into tvLetter while it is touched.
        findViewById<SideBar>(ViewIds.sideBar).setTextView(findViewById<TextView>(ViewIds.tvLetter))
        findViewById<SideBar>(ViewIds.sideBar).visibility = View.VISIBLE
    }

    override fun initListeners() {

        forwards = intent.getStringExtra("forwards")

        if (forwards.isNullOrEmpty()) {
            forwardData = intent.getSerializableExtra("data") as ArrayList<MsgBean>
        } else {
            // "forwards" holds comma separated message ids
            val ids = forwards!!.split(",").filter { it.isNotEmpty() && it != "," }

            forwardData =
                DbDao.getInstance(applicationContext).getMsgsByMids(ids)
        }

        // headView, inflated in initViews, is passed here, which is why list positions are shifted
        // by one throughout.
        adapter = object : BaseItemAdapter<BaseUserBean>(this, LayoutIds.item_forward_friend, friendList, headView) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            override fun convert(
                holder: BaseViewHolder?,
                bean: BaseUserBean?
            ) {
                // The check icon is shown only in multi-select mode, and it is disabled, so its
                // look is driven only through isSelected.
                holder!!.getView(ViewIds.ivCheck).apply {
                    visibility = if (singleSelect) View.GONE else View.VISIBLE
                    isEnabled = false
                }

                holder.getView(ViewIds.ivCheck).apply {
                    isEnabled = false
                }
                // The avatar URL is first passed through ChatMsgUtils.rewriteCdnUrl, then circle
                // cropped, with the default avatar shown both while loading and on error.
                Glide.with(this@ForwardNewChatActivity)
                    .asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(bean!!.avatar))
                    .apply(RequestOptions().circleCrop().placeholder(DrawableIds.default_avatar).error(DrawableIds.default_avatar))
                    .into(holder.getImageView(ViewIds.ivAvatar))
                // A non-empty remark wins over the nickname.
                holder.getTextView(ViewIds.tvName).text =
                    if (TextUtils.isEmpty(bean.remark)) bean.nickname else bean.remark

                holder.getTextView(ViewIds.tvChannel).visibility =
                    if (bean.from_channel.isNullOrEmpty()) View.GONE else View.VISIBLE

                // Locale.ROOT keeps the upper-casing independent of the device language.
                holder.getTextView(ViewIds.tvChannel).text = bean.from_channel?.uppercase(Locale.ROOT)
                holder.getView(ViewIds.ivCheck).isSelected = bean.isChecked()

                // The item tag is its position; a letter header is shown where the letter changes
                try {
                    // Read as an index into friendList, entry 0 always shows its header, and entry
                    // n shows one only when friendList[n - 1] has another letter; letters A, A, B
                    // give headers on entries 0 and 2. A missing tag, a bad cast or an
                    // out-of-range index falls to the catch and hides the header.
                    if (holder.itemView.tag as Int == 0) {
                        holder.getView(ViewIds.llLetter).visibility = View.VISIBLE
                    } else if (friendList[(holder.itemView.tag as Int) - 1].letter != bean.letter) {
                        holder.getView(ViewIds.llLetter).visibility = View.VISIBLE
                    } else {
                        holder.getView(ViewIds.llLetter).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    holder.getView(ViewIds.llLetter).visibility = View.GONE
                }

                holder.itemView.setOnClickListener {
                    if (singleSelect) {
                        // In single-select mode any earlier choice is dropped, so the dialog is
                        // built for exactly this friend.
                        selectedList.clear()
                        if (forwardData == null || forwardData!!.isEmpty()) {
                            showToast("转发失败")
                            return@setOnClickListener
                        }
                        selectedList.add(bean)
                        showForwardDialog()
                    } else {
                        // Deselecting is always allowed; only adding is capped.
                        if (selectedList.contains(bean)) {
                            selectedList.remove(bean)
                        } else {
                            // The cap is read from preferences under "forward_chat_count",
                            // defaulting to 20; with the default, once 20 friends are selected the
                            // 21st tap only shows a toast.
                            if (selectedList.size >= PrefsUtil.getInt(
                                    applicationContext,
                                    "forward_chat_count",
                                    20
                                )
                            ) {
                                showToast("最多选择${PrefsUtil.getInt(applicationContext, "forward_chat_count", 20)}条")
                                return@setOnClickListener
                            }
                            selectedList.add(bean)
                        }
                        // The bean's checked flag is flipped after the list changes, so the icon
                        // and selectedList stay in step on rebind.
                        bean.setChecked(!bean.isChecked())
                        holder.getView(ViewIds.ivCheck).isSelected = bean.isChecked()


                        // The button shows the send label with the count, for example three
                        // friends give the label followed by "(3)"; with nothing selected it shows
                        // the same text that entering multi-select mode sets.
                        if (selectedList.isNotEmpty()) {
                            findViewById<TextView>(ViewIds.tvRight).text =
                                getString(StringIds.send) + "(" + selectedList.size + ")"
                        } else {
                            findViewById<TextView>(ViewIds.tvRight).text = "单选"
                        }
                    }
                }
            }
        }
        var divider = object : LetterDecoration(this) {
            override fun getLetter(position: Int): String? {
                // Position 0 is the header view and gets no letter band; every other position
                // reads friendList one place earlier.
                if (position == 0) return null
                return friendList[position - 1].letter
            }
        }
        // The band height is given as 12 dp and converted to pixels here.
        divider.setHeaderHeight(CommonUtils.helper.dpToPx(this, 12f).toInt())
        divider.setHeaderColor(ContextCompat.getColor(this, ColorRes.letter_header_bg))
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        findViewById<RecyclerView>(ViewIds.recyclerView).addItemDecoration(divider)
        // The friend list is requested only after the adapter and decoration are attached, so the
        // load callbacks can notify the adapter.
        doRequest(0)
    }

    private fun showForwardDialog() {

        // A preview message is passed only when exactly one is forwarded, otherwise null plus the
        // count. The dialog gets every selected avatar but only the first selected friend's
        // nickname.
        dialog = ShareDialog(this).build(
            if (forwardData!!.size == 1) forwardData!![0] else null,
            selectedList.map { it.avatar }.toTypedArray(),
            selectedList[0].nickname,
            forwardData!!.size,
            mode = "friend"

        ).setOnConfirmListener {

            // The confirm step re-reads forwardData through parseForwardMsg. If nothing is left,
            // the dialog closes; otherwise the result is stored in messages before doRequest(1)
            // serializes it.
            parseForwardMsg(forwardData!!) {
                messages = it
                if (messages.isEmpty()) {
                    dialog?.dismiss()
                    showToast("没有可转发的消息")
                    return@parseForwardMsg
                }
                doRequest(1)
            }

        }
        dialog?.show()
    }

    /**
     * Builds one {"id", "type": "friend"} object per selected friend, in selection order, so two
     * friends give a two-element array.
     */
    private fun buildTargetsJson(): String {
        val array = JSONArray()
        selectedList.forEach { item ->
            array.add(JSONObject().apply {
                put("id", item.uid)
                put("type", "friend")
            })
        }
        return array.toJSONString()
    }

    private fun buildMessagesJson(): String {
        val array = JSONArray()
        messages.forEach { item ->
            array.add(JSONObject().apply {
                put(
                    "content", when (item.content_type) {
                        "img", "voice", "video", "file" -> {
                            // For image, voice, video and file messages, content is sent only when
                            // it is a network URL; otherwise localAudioPath is sent in its place
                            // for all four types.
                            if (UrlChecker.isNetworkUrl(item.content)) item.content
                            else item.localAudioPath
                        }

                        else -> {
                            item.content
                        }
                    }
                )
                put("content_type", item.content_type)
                // A null remark is sent as an empty string, so the key is always present.
                put("remark", item.remark ?: "")
            })
        }
        return array.toJSONString()
    }

    // 0: load the friend list, 1: forward the messages to the selected friends
    private fun doRequest(key: Int) {

        when (key) {

            0 -> {
                // GET on "get_friend_lists", with the reply parsed into FriendsRequestData.
                OkClientHelper.get(
                    this,
                    "get_friend_lists",
                    FriendsRequestData::class.java,
                    object : ObjectCallback {
                        override fun onError(data: Any?) {
                            // A failed request is not shown to the user; the list falls back to
                            // the friends stored in the local database.
                            loadLocalFriends()
                        }

                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(data: Any?) {
                            // The friend list from the response arrives through onSuccess, while
                            // onError falls back to the friends stored in the local database. A
                            // null list leaves the current list untouched.
                            val response = (data as FriendsRequestData).data
                            if (response != null) {
                                loadFriends(response)
                            }
                        }
                    })
            }

            1 -> {
                // Form POST carrying the message JSON and the target JSON, with uniqueId and
                // verify sent as empty strings.
                OkClientHelper.post(
                    this, "message/forward",
                    FormBody.Builder()
                        .add("message", buildMessagesJson())
                        .add("uniqueId", "")
                        .add("verify", "")
                        .add("to", buildTargetsJson())
                        .build(), BaseResData::class.java, object : ObjectCallback {

                        override fun onError(data: Any?) {
                            // On failure only the dialog closes; no toast is shown, and the
                            // selection and screen stay as they were.
                            dialog?.dismiss()
                        }

                        override fun onSuccess(data: Any?) {
                            dialog?.dismiss()
                            // In this callback the server's reply arrives through onSuccess: code
                            // 200 means the forward went through, so this screen and
                            // ForwardActivity are closed. Any other code shows the server's
                            // message and the screen stays open.
                            val response = data as BaseResData
                            if (response.code == 200) {
                                // ForwardActivity is closed by name before this screen finishes,
                                // so the user does not land back on it.
                                AppForegroundTracker.getInstance()
                                    .finishActivityByName("ForwardActivity")
                                finish()
                            } else {
                                showToast(response.msg)
                            }
                        }

                    })

            }

        }

    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun initData() {

        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            finish()
        }

        // Opening the group picker first resets this screen to single-select with nothing checked.
        // It then hands on the same source it received: the "data" list when forwards is empty,
        // otherwise the id string.
        findViewById<RelativeLayout>(ViewIds.rlGroup).setOnClickListener {
            singleSelect = true
            findViewById<TextView>(ViewIds.tvRight).text = getString(StringIds.multi_select)
            selectedList.forEach { it.setChecked(false) }
            selectedList.clear()
            adapter.notifyDataSetChanged()
            if (forwards.isNullOrEmpty()) {
                AnkoInternals.internalStartActivity(
                    this, ForwardGroupActivity::class.java,
                    arrayOf("data" to forwardData)
                )
            } else {
                AnkoInternals.internalStartActivity(
                    this, ForwardGroupActivity::class.java,
                    arrayOf("forwards" to forwards)
                )
            }
        }

        findViewById<TextView>(ViewIds.tvRight).setOnClickListener {


            // In multi-select mode with nothing selected, the button just returns to single-select
            // mode. With a selection, it opens the dialog, provided there are messages to forward.
            if (!singleSelect) {
                if (selectedList.isEmpty()) {
                    singleSelect = true
                    findViewById<TextView>(ViewIds.tvRight).text = getString(StringIds.multi_select)
                    adapter.notifyDataSetChanged()
                    return@setOnClickListener
                }
                if (forwardData == null || forwardData!!.isEmpty()) {
                    showToast("分享失败")
                    return@setOnClickListener
                }
                showForwardDialog()
            } else {
                // In single-select mode the button switches to multi-select, starting from an
                // empty selection.
                selectedList.clear()
                findViewById<TextView>(ViewIds.tvRight).text = "单选"
                singleSelect = !singleSelect
            }
            // Rebinding shows or hides every check icon to match the new mode.
            adapter.notifyDataSetChanged()
        }

        findViewById<EditText>(ViewIds.etContent).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search runs only on the IME search action and only when the CommonUtils
                // input check passes. Returning true consumes the action, while false leaves
                // default handling in place.
                if (!CommonUtils.helper.isInputInvalid(findViewById<EditText>(ViewIds.etContent), 0)) {
                    searchFriends(findViewById<EditText>(ViewIds.etContent).text.toString().trim())
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        findViewById<EditText>(ViewIds.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    // Emptying the field restores the full list and hides the empty tip, whereas
                    // non-empty text only shows the clear icon; filtering happens only on the
                    // search action.
                    if (s!!.isEmpty()) {
                        findViewById<ImageView>(ViewIds.ivClear).visibility = View.GONE
                        friendList.clear()
                        friendList.addAll(originalList)
                        findViewById<TextView>(ViewIds.tvEmpty).visibility = View.GONE
                        adapter.notifyDataSetChanged()
                    } else {
                        findViewById<ImageView>(ViewIds.ivClear).visibility = View.VISIBLE
                    }
                } catch (_: Exception) {
                }
            }
        })

        findViewById<ImageView>(ViewIds.ivClear).setOnClickListener {
            // setText("") also fires the text watcher above, which performs the same restore.
            findViewById<EditText>(ViewIds.etContent).setText("")
            friendList.clear()
            friendList.addAll(originalList)
            findViewById<TextView>(ViewIds.tvEmpty).visibility = View.GONE
            adapter.notifyDataSetChanged()
        }

        findViewById<SideBar>(ViewIds.sideBar).setOnTouchingLetterChangedListener(object : LetterTouchListener {
            override fun onTouchingLetterReleased(letter: String?) {
                // On release, the scroll waits 100 ms off the main thread, then smooth-scrolls on
                // the main thread. The first friend with that letter is brought to the top, one
                // position past its index because of the header; a first C at index 5 goes to
                // adapter position 6.
                val lifecycleScope = this@ForwardNewChatActivity.lifecycleScope
                lifecycleScope.launch(Dispatchers.IO) {
                    delay(100)
                    launch(Dispatchers.Main) out@{
                        try {
                            if (friendList.isEmpty()) return@out
                            friendList.firstOrNull { it.letter == letter }
                                ?.let {
                                    val scroller = TopSmoothScroller(this@ForwardNewChatActivity)
                                    scroller.targetPosition = friendList.indexOf(it) + 1
                                    findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager
                                        ?.startSmoothScroll(scroller)
                                }
                        } catch (_: Exception) {

                        }

                    }
                }
            }

            override fun onTouchingLetterChanged(letter: String?) {
                try {
                    // While dragging, the list jumps without animation to the first friend with
                    // the letter; a letter with no friend does nothing.
                    if (friendList.isEmpty()) return
                    friendList.firstOrNull { it.letter == letter }
                        ?.let {
                            findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager
                                ?.scrollToPosition(friendList.indexOf(it) + 1)
                        }
                } catch (_: Exception) {

                }
            }
        })


    }

    @SuppressLint("NotifyDataSetChanged")
    @Synchronized
    private fun loadFriends(list: List<BaseUserBean>) {
        // The list is sorted on a worker thread; friendList, which the adapter shows, and
        // originalList are refilled only on the UI thread once the sorted list is ready.
        Thread {
            try {
                val comparator = UserComparator()
                // Any exception during sorting is swallowed, which leaves friendList as it was.
                Collections.sort(list, comparator)
                runOnUiThread {
                    // The sort can finish after the activity is gone, in which case the result is
                    // dropped.
                    if (isDestroyed) return@runOnUiThread
                    friendList.clear()
                    friendList.addAll(list)
                    // originalList is filled from the freshly sorted friendList, so search works
                    // on the sorted order.
                    originalList.addAll(friendList)
                    adapter.notifyDataSetChanged()
                }

            } catch (e: Exception) {
            }
        }.start()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun searchFriends(key: String) {
        // Case-insensitive substring match on nickname or remark, where a null field never
        // matches; "an" matches the nickname "Ann" or the remark "Dan".
        val filteredList = originalList.filter { item ->
            try {
                item.nickname?.contains(key, ignoreCase = true) == true ||
                        item.remark?.contains(key, ignoreCase = true) == true
            } catch (_: Exception) {
                false
            }
        }
        friendList.clear()
        friendList.addAll(filteredList)
        adapter.notifyDataSetChanged()
        if (friendList.isEmpty()) {
            // The tip is a format string with the key inserted and rendered as HTML, using
            // FROM_HTML_MODE_LEGACY on Nougat and later and the single-argument form before that.
            val tip = String.format(resources.getString(StringIds.search_empty_user_regex), key)
            findViewById<TextView>(ViewIds.tvEmpty).apply {
                visibility = View.VISIBLE
                text = if (isNougatOrLater()) {
                    Html.fromHtml(tip, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(tip)
                }
            }
        } else {
            findViewById<TextView>(ViewIds.tvEmpty).visibility = View.GONE
        }
    }

    private fun loadLocalFriends() {
        // Local fallback: a null list is skipped, and any database error is swallowed.
        try {
            var list =
                DbDao.getInstance(this).getBaseUsers()
            if (list != null) {
                loadFriends(list)
            }
        } catch (_: Exception) {

        }
        // The content state is shown even when the database read failed or returned nothing.
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
    }
}
