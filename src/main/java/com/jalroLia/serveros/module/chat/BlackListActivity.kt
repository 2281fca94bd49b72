/*
 * Shows the user's blacklist as a searchable list grouped by letter, with a side index bar. At
 * start it fills the list from the local database cache, with "#" entries first and the rest
 * ordered by display name, and then asks the server for the current list. The server reply
 * replaces that data, rebuilds the side bar and is saved through BlacklistManager. originalRes
 * holds the full set and _list holds what the adapter shows; showAllItems and filterByKeyword each
 * rebuild _list from originalRes. UserTypeInfo events from EventBus either remove one uid locally
 * or start a reload, so the activity registers in initListeners and unregisters in onDestroy.
 */
package com.jalroLia.serveros.module.chat

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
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
import org.lorletix.cytrituu.R
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import app.blacklist.BlacklistManager
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.BlackListBean
import com.jalroLia.serveros.entity.BlacklistArraysData
import app.event.UserTypeInfo
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import com.jalroLia.serveros.net.OkClientHelper
import app.core.base.view.LetterItemDecoration as LetterDecoration
import app.base.callback.OnTouchingLetterChangedListener
import app.util.callback.SimpleTextWatcher
import app.util.CommonUtils
import app.util.TopSmoothScroller
import com.jalroLia.serveros.widget.SideBar
import com.jalroLia.serveros.widget.TransLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.util.Locale

class BlackListActivity : BaseAct() {

    /**
     * Rows the adapter shows, replaced as a whole by showAllItems or filterByKeyword and never
     * edited row by row; the letter decoration and scrollToLetter index into it, so its positions
     * must match the adapter's.
     */
    private val _list: ArrayList<BlackListBean> by lazy { ArrayList<BlackListBean>() }
    /**
     * Full blacklist, whatever the search keyword; it only ever holds entries with a non-blank
     * uid, because setOriginalData filters out the rest.
     */
    private val originalRes: ArrayList<BlackListBean> by lazy { ArrayList<BlackListBean>() }
    /**
     * Stops loadBlacklist from starting a second request while one is pending; both onError and
     * onSuccess clear it.
     */
    private var isLoading: Boolean = false
    /**
     * Assigned in initListeners; showAllItems checks isInitialized before notifying, so it can run
     * earlier without failing.
     */
    private lateinit var _adapter: BaseItemAdapter<BlackListBean>


    @SuppressLint("NotifyDataSetChanged")
    override fun initListeners() {
        // onRefreshData only receives events between this call and the unregister in onDestroy.
        EventBus.getDefault().register(this)

        _adapter = object : BaseItemAdapter<BlackListBean>(
            this,
            R.layout.item_black_list,
            _list
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, model: BlackListBean?) {
                if (holder == null) return
                val textData = holder.getView<TextView>(R.id.tv_channel)
                // The channel label is filled but always hidden in each row.
                textData.visibility = View.GONE
                textData.text = model?.from_channel?.uppercase(Locale.ROOT)

                val textView = holder.getView<TextView>(R.id.tv_top_name)
                // The title uses remark and falls back to nickname when remark is null or empty.
                textView.text = if (TextUtils.isEmpty(model?.remark)) model?.nickname else model?.remark
                // Rows without a uid do nothing when tapped.
                holder.itemView.setOnClickListener { v: View? ->
                    val uid = model?.uid ?: return@setOnClickListener
                    // 从黑名单进入好友详情页，标记来源
                    this@BlackListActivity.startActivity<UserDetailsActivity>("uid" to uid, "isFromBlacklist" to true)
                }
            }
        }

        // Draws a header from each row's letter in _list; getOrNull gives null for a position past
        // the end instead of throwing.
        val itemDecoration: LetterDecoration = object : LetterDecoration(this) {
            override fun getLetter(position: Int): String? {
                return _list.getOrNull(position)?.letter
            }
        }
        itemDecoration.headerColor = ContextCompat.getColor(this, R.color.color_f2f2f2)
        // Header text size is 12dp converted to pixels.
        itemDecoration.textSize = (CommonUtils.dpToPx(this, 12f)).toInt()
        itemDecoration.textColor = Color.WHITE
        val rv: RecyclerView = findViewById<RecyclerView>(R.id.rv_list)
        rv.addItemDecoration(itemDecoration)

        rv.setAdapter(_adapter)
        
        // 加载缓存数据并立即显示
        val list = DbDao.getInstance(applicationContext).getBlackList()?.filter { !it.uid.isNullOrBlank() } ?: emptyList()
        // Cached entries without a letter are grouped under "#" so they still get a header and a
        // side bar entry; this changes the cached beans in place.
        list.forEach { bean ->
            if (bean.letter.isNullOrBlank()) bean.letter = "#"
        }
        // Sorting on a Boolean puts false before true, so "#" entries come first and all others
        // follow by lowercase display name. For example, "zed" under "#", "Bob" under "B" and
        // "amy" under "A" sort to zed, amy, Bob.
        val sortedList = list.sortedWith(compareBy<BlackListBean> { it.letter != "#" }
            .thenBy { bean ->
                // 在排序时忽略大小写
                getDisplayName(bean).lowercase(Locale.getDefault())
            }
        )
        // With an empty cache the list stays empty and the side bar unchanged until the server
        // reply arrives.
        if (sortedList.isNotEmpty()) {
            setOriginalData(sortedList)
            showAllItems()
            updateSideBarLetters()
        }
        
        // 加载黑名单数据
        loadBlacklist(0)
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        val sideBar = findViewById<SideBar>(R.id.side_bar)
        sideBar.setTextView(findViewById<TextView>(R.id.letter_dialog))
        sideBar.compactMode = true
    }

    override fun getLayoutId(): Int = R.layout.activity_black_list

    override fun initData() {
        findViewById<RelativeLayout>(R.id.rl_top_back).setOnClickListener { finish() }


        // Clearing the text fires afterTextChanged, which restores the full list and hides this
        // button.
        findViewById<ImageView>(R.id.iv_clean).setOnClickListener { findViewById<EditText>(R.id.etContent).setText("") }

        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only the search action filters, and only when isInputInvalid returns false;
                // otherwise false is returned and the action is not consumed.
                if (!CommonUtils.isInputInvalid(findViewById<EditText>(R.id.etContent), 0)) {
                    filterByKeyword(findViewById<EditText>(R.id.etContent).text.toString().trim())
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val inputKeyword: String = s?.toString()?.trim().orEmpty()
                findViewById<ImageView>(R.id.iv_clean).setVisibility(if (inputKeyword.isEmpty()) View.GONE else View.VISIBLE)
                // Typing alone never filters; an empty field is the only text change that updates
                // the list directly.
                if (inputKeyword.isEmpty()) {
                    showAllItems()
                }
            }
        })
        findViewById<SideBar>(R.id.side_bar).setOnTouchingLetterChangedListener(object : OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(letter: String) {
                // While the finger drags, jump to the letter at once, with no animation.
                scrollToLetter(letter, false)
            }

            override fun onTouchingLetterReleased(letter: String) {
                // On release, wait 100ms off the main thread and then smooth-scroll on the main
                // thread to the same letter; lifecycleScope cancels this if the activity is
                // destroyed first.
                this@BlackListActivity.lifecycleScope.launch(Dispatchers.IO) {
                    delay(100L)
                    launch(Dispatchers.Main) {
                        scrollToLetter(letter, true)
                    }
                }
            }
        })
    }

    /**
     * Replaces the old contents rather than merging; dropping blank uids here makes the cache data
     * and the server data follow the same rule.
     */
    private fun setOriginalData(data: List<BlackListBean>) {
        originalRes.clear()
        originalRes.addAll(data.filter { !it.uid.isNullOrBlank() })
    }

    private fun loadBlacklist(page: Int) {
        // Only page 0 is ever loaded; any other page, and any call while a request is pending, is
        // ignored.
        if (page != 0 || isLoading) return
        isLoading = true
        OkClientHelper.get(
            this,
            "blacklist/lists?group=1",
            BlacklistArraysData::class.java,
            object : ObjectCallback {
                override fun onError(data: Any?) {
                    isLoading = false
                    showToast(ResponseMessages.getMessage(data))
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(data: Any?) {
                    isLoading = false
                    // A reply of another type is ignored, and a code other than 200 leaves the
                    // list and the view state unchanged.
                    val bean = data as? BlacklistArraysData ?: return
                    if (bean.code == 200) {
                        val payload = bean.data
                        // A null payload or list counts as empty, which clears originalRes and
                        // leads to the empty state below.
                        val list: List<BlackListBean> = payload?.list ?: emptyList()
                        setOriginalData(list)

                        val currentKeyword = findViewById<EditText>(R.id.etContent)
                            .text?.toString()?.trim().orEmpty()
                        // Reapplies the keyword already typed, so a reply that arrives during a
                        // search keeps the filtered view.
                        if (currentKeyword.isEmpty()) {
                            showAllItems()
                        } else {
                            filterByKeyword(currentKeyword)
                        }

                        // Server letter keys are used only when they appear among the list's
                        // letters.
                        updateSideBarLetters(payload?.data_key)
                        val key = App.uid
                        if (!key.isNullOrBlank()) {
                            // The list is saved only when the signed-in uid is known.
                            BlacklistManager.saveBlacklist(key, list)
                        }

                        // The empty or content state follows the full list, not the filtered one;
                        // an empty search result is shown through the items TextView instead.
                        if (originalRes.isEmpty()) {
                            findViewById<TransLayout>(R.id.trans_layout).showEmpty()
                        } else {
                            findViewById<TransLayout>(R.id.trans_layout).showContent()
                        }
                    }
                }
            })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun filterByKeyword(keyword: String) {
        // Matching is a case-insensitive substring test on nickname or remark, or a
        // case-insensitive exact match on from_channel. For example, keyword "an" matches nickname
        // "Anna" or remark "Dan", but matches from_channel only when it is "an" or "AN".
        _list.clear()
        val tempList = ArrayList<BlackListBean>()

        for (contact in originalRes) {
            val matches = contact.nickname?.contains(keyword, ignoreCase = true) == true ||
                    contact.remark?.contains(keyword, ignoreCase = true) == true ||
                    keyword.equals(contact.from_channel, ignoreCase = true)

            if (matches) {
                tempList.add(contact)
            }
        }
        _list.addAll(tempList)
        _adapter.notifyDataSetChanged()

        if (_list.isEmpty()) {
            // The no-result string takes the keyword as a format argument and is shown as HTML;
            // Nougat and later use FROM_HTML_MODE_LEGACY and older versions use the one-argument
            // form.
            val layout = findViewById<TextView>(R.id.items)
            layout.visibility = View.VISIBLE
            layout.text = if (isNougatOrLater) {
                Html.fromHtml(getString(R.string.blacklist_search_no_result, keyword), Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(getString(R.string.blacklist_search_no_result, keyword))
            }
        } else {
            findViewById<TextView>(R.id.items).visibility = View.GONE
        }
    }


    private fun scrollToLetter(letter: String?, smooth: Boolean) {
        if (letter.isNullOrEmpty()) return
        // Searches the displayed list, so while a filter is on, a letter with no matching rows
        // does nothing; the target is the first row with that letter.
        val index = _list.indexOfFirst { it.letter == letter }
        if (index < 0) return
        if (smooth) {
            val scroller: RecyclerView.SmoothScroller = TopSmoothScroller(this)
            scroller.targetPosition = minOf(index, _list.lastIndex)
            findViewById<RecyclerView>(R.id.rv_list).layoutManager?.startSmoothScroll(scroller)
        } else {
            findViewById<RecyclerView>(R.id.rv_list).layoutManager?.scrollToPosition(index)
        }
    }

    /**
     * Uses remark, then nickname, then uid, then the empty string; only null falls through, so an
     * empty remark is kept as is, while the row title skips it.
     */
    private fun getDisplayName(bean: BlackListBean): String = bean.remark
        ?: bean.nickname
        ?: bean.uid
        ?: ""

    @SuppressLint("NotifyDataSetChanged")
    private fun showAllItems() {
        _list.clear()
        _list.addAll(originalRes)
        findViewById<TextView>(R.id.items).visibility = View.GONE
        if (::_adapter.isInitialized) _adapter.notifyDataSetChanged()
    }

    /**
     * Server keys count only if some entry has that letter; for example, keys A, B and Z with
     * entries only under A and Z give A and Z. With no usable keys, letters come from originalRes
     * in list order, without duplicates or blanks. The bar is hidden when there are no entries or
     * no letters.
     */
    private fun updateSideBarLetters(dataKeys: List<String>? = null) {
        val keys = dataKeys ?: emptyList()
        val validKeys = keys.filter { key -> key.isNotBlank() && originalRes.any { it.letter == key } }
        val letters = if (validKeys.isNotEmpty()) validKeys else originalRes.mapNotNull { it.letter?.ifBlank { null } }.distinct()
        findViewById<SideBar>(R.id.side_bar).apply {
            setIndexLetters(letters.toTypedArray())
            visibility = if (originalRes.isEmpty() || letters.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshData(event: UserTypeInfo) {
        val uid = event.uid
        if (uid.isBlank()) return

        when (event.type) {
            1 -> {
                // Only the in-memory list changes here; nothing is saved and no request is sent.
                originalRes.removeAll { it.uid == uid }
                val keyword = findViewById<EditText>(R.id.etContent).text?.toString()?.trim().orEmpty()
                if (keyword.isEmpty()) showAllItems() else filterByKeyword(keyword)
                updateSideBarLetters()
                if (originalRes.isEmpty()) findViewById<TransLayout>(R.id.trans_layout).showEmpty()
                else findViewById<TransLayout>(R.id.trans_layout).showContent()
            }
            2 -> { //加载数据
                loadBlacklist(0)
            }

            else -> {}
        }
    }
}
