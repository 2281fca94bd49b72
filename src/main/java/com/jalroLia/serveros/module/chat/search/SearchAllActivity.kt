/*
 * Runs a combined search over contacts, groups and chat history when the user presses the
 * keyboard's search action, and fills three SearchContentView sections plus an empty-result hint.
 * Contacts are read from the local database at once, groups come from a network post tagged
 * "search_group", and messages come from an Rx query delivered on the main thread. Each source
 * marks its own slot in loadFlags when it finishes, and updateEmptyView decides about the hint
 * only after all three slots are set. Tapping a section opens a "more" screen with the last
 * keyword, and tapping an item opens the matching chat.
 */
package com.jalroLia.serveros.module.chat.search

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.base.core.AnimIds
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.util.callback.SimpleTextWatcher
import app.util.CommonUtils
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.GroupDetailsBean
import com.jalroLia.serveros.entity.group.GroupListData
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.module.chat.TeamChatActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.SearchContentGroupItem
import com.jalroLia.serveros.widget.SearchContentItem
import com.jalroLia.serveros.widget.SearchContentView
import okhttp3.FormBody
import org.jetbrains.anko.startActivity
import rx.android.schedulers.AndroidSchedulers

class SearchAllActivity : BaseAct() {
    /**
     * Last submitted, trimmed query, or null before the first search; it is passed as "tag" to the
     * "more" screens and shown in the empty hint.
     */
    private var keyword: String? = null
    /**
     * Results of the latest search; updateEmptyView treats null and empty the same, as no result.
     */
    private var users: List<BaseUserBean>? = null
    private var groups: List<GroupDetailsBean>? = null
    /**
     * One inner list per conversation, built by groupMessagesByKey.
     */
    private var messageGroups: List<List<MsgBean>>? = null
    // Finished flags for the user, group and message searches
    private val loadFlags = booleanArrayOf(false, false, false)


    override fun getLayoutId(): Int {
        return LayoutIds.activitySearchAll
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    override fun initListeners() {

    }

    /**
     * All click, editor-action and text listeners are attached here, while initListeners stays
     * empty.
     */
    override fun initData() {
        getCachedView(ViewIds.ivBack)!!.setOnClickListener(View.OnClickListener { it: View -> this.onBackClick(it) })
        (getCachedView(ViewIds.tvCancel)!! as TextView).setOnClickListener(View.OnClickListener { it: View -> this.onCancelClick(it) })
        (getCachedView(ViewIds.etContent)!! as EditText).setOnEditorActionListener { v, ac, event -> onSearchAction(v, ac, event) }
        (getCachedView(ViewIds.searchContactView)!! as SearchContentView).setOnClickListener(View.OnClickListener { it: View -> this.openMoreContacts(it) })
        (getCachedView(ViewIds.searchGroupView)!! as SearchContentView).setOnClickListener(View.OnClickListener { it: View -> this.openMoreGroups(it) })
        (getCachedView(ViewIds.searchChatHistoryView)!! as SearchContentView).setOnClickListener(View.OnClickListener { it: View -> this.openMoreChatHistory(it) })
        getCachedView(ViewIds.ivClear)!!.setOnClickListener(View.OnClickListener { it: View -> this.onClearClick(it) })
        (getCachedView(ViewIds.etContent)!! as EditText).addTextChangedListener(object : SimpleTextWatcher() {
            // The clear icon is visible only while the field has text; a null Editable throws
            // inside the try, the exception is swallowed and visibility stays unchanged.
            override fun afterTextChanged(s: Editable?) {
                try {
                    (getCachedView(ViewIds.ivClear)!! as ImageView).visibility =
                        if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                } catch (exception: Exception) {
                }
            }
        })
    }

    private fun onSearchAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Returning false for actions other than search leaves them to default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false
        }
        // When the helper reports the input invalid, no search runs but the action is still
        // consumed by the final return true.
        if (!CommonUtils.helper.isInputInvalid(
                getCachedView(ViewIds.etContent) as EditText,
                0
            )
        ) {
            val keyword = (getCachedView(ViewIds.etContent) as EditText).text.toString().trim()
            performSearch(keyword)
            // The keyboard is hidden only after the searches have been started.
            hideKeyboard()
            return true
        }
        return true
    }

    private fun searchGroups(keyword: String) {
        // Clears any queued request under the same tag that the post below uses.
        OkClientHelper.cancelQueuedByTag("search_group")
        // Reset first so that a failed request leaves no old groups counting as results in
        // updateEmptyView.
        groups = null
        val build = FormBody.Builder().add("keyword", keyword).build()
        OkClientHelper.post(
            this, "search_group", build,
            GroupListData::class.java, object : ObjectCallback {
                override fun onError(`object`: Any?) {
                    (getCachedView(ViewIds.searchGroupView)!! as SearchContentView).visibility = View.GONE
                    // A failure still marks the group search as finished, so the empty hint can
                    // appear.
                    loadFlags[1] = true
                    updateEmptyView()
                }

                override fun onSuccess(`object`: Any?) {
                    val data: List<GroupDetailsBean>? = (`object` as GroupListData).data
                    if (data.isNullOrEmpty()) {
                        (getCachedView(ViewIds.searchGroupView)!! as SearchContentView).visibility = View.GONE
                    } else {
                        (getCachedView(ViewIds.searchGroupView)!! as SearchContentView).visibility = View.VISIBLE
                        groups = `object`.data
                        (getCachedView(ViewIds.searchGroupView)!! as SearchContentView).fillItems(
                            `object`.data,
                            { bean: GroupDetailsBean ->
                                val searchContentGroupItem = SearchContentGroupItem(this@SearchAllActivity)
                                searchContentGroupItem.bind(
                                    bean.avatar,
                                    bean.groupname + if (bean.total == 0) "" else "(" + bean.total + ")",
                                    if (TextUtils.isEmpty(bean.name)) null else bean.name.toString(),
                                    keyword,
                                    DrawableIds.defaultGroupIcon,
                                    bean.from_channel?.uppercase()
                                )
                                searchContentGroupItem.setOnClickListener {
                                    // Opens the group chat with the group id and the plain group
                                    // name, without the count suffix.
                                    startActivity<TeamChatActivity>("gid" to bean.gid, "name" to bean.groupname)
                                }
                                return@fillItems searchContentGroupItem
                            })
                    }
                    loadFlags[1] = true
                    updateEmptyView()
                }
            }
        )
    }

    override fun finish() {
        super.finish()
        // Enter animation 0 with the exit animation is applied on every finish, including the back
        // and cancel buttons.
        overridePendingTransition(0, AnimIds.activityExit)
    }

    private fun openMoreContacts(v: View) {
        // Passes the last submitted keyword as "tag"; the same applies to the other two "more"
        // screens.
        startActivity<SearchMoreContactActivity>("tag" to keyword)
    }

    private fun openMoreGroups(v: View) {
        startActivity<SearchMoreGroupActivity>("tag" to keyword)
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun openMoreChatHistory(v: View) {
        startActivity<SearMoreChatHistoryActivity>("tag" to keyword)
    }

    /**
     * Empties the field and hides the three sections, but leaves loadFlags, the stored results and
     * the empty hint as they are.
     */
    private fun onClearClick(v: View) {
        (getCachedView(ViewIds.etContent)!! as EditText).setText("")
        (getCachedView(ViewIds.searchChatHistoryView)!! as SearchContentView).visibility = View.GONE
        (getCachedView(ViewIds.searchContactView)!! as SearchContentView).visibility = View.GONE
        (getCachedView(ViewIds.searchGroupView)!! as SearchContentView).visibility = View.GONE
        hideKeyboard()
    }

    private fun onCancelClick(v: View) {
        finish()
    }

    private fun performSearch(str: String) {
        // All three flags are reset first, so the empty hint waits for this search's three sources
        // rather than reusing earlier ones.
        loadFlags[0] = false
        loadFlags[1] = false
        loadFlags[2] = false
        keyword = str
        // The contact search runs synchronously; its section is hidden when the list is empty and
        // is filled from the same list.
        DbDao.factory.getOrCreate(applicationContext).searchBaseUsers(str)?.let {
            this.users = it
            (getCachedView(ViewIds.searchContactView)!! as SearchContentView).visibility = if (this.users.isNullOrEmpty()) View.GONE else View.VISIBLE
            (getCachedView(ViewIds.searchContactView)!! as SearchContentView).fillItems(
                it,
                { bean: BaseUserBean ->
                    val item = SearchContentItem(this@SearchAllActivity)
                    item.bind(
                        bean.avatar,
                        if (TextUtils.isEmpty(bean.remark)) bean.nickname else (if (bean.remark.contains(str, true)) bean.remark else bean.nickname),
                        "\u8d26\u53f7\uff1a" + bean.username,
                        str,
                        DrawableIds.defaultUserIcon,
                        bean.from_channel?.uppercase()
                    )
                    item.setOnClickListener {
                        startActivity<P2PActivity>(
                            "uid" to bean.uid,
                            "name" to if (TextUtils.isEmpty(bean.remark)) bean.nickname else bean.remark
                        )
                    }
                    item
                })
            loadFlags[0] = true
            updateEmptyView()
        }
        // The group search finishes asynchronously through its callback.
        searchGroups(str)
        // Results are observed on the main thread, and each emitted list goes to onMessagesLoaded
        // together with this search's keyword.
        DbDao.factory.getOrCreate(applicationContext).searchMsgsRx(str)?.list()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { onMessagesLoaded(str, it) }
    }



    /**
     * Groups messages by key in order of first appearance, e.g. keys [a, b, a] give [[m1, m3],
     * [m2]]; each key comes from the list itself, so no group is empty.
     */
    private fun groupMessagesByKey(list: List<MsgBean>): List<List<MsgBean>> {
        val keys = list.map { it.key }.distinct()
        return keys.mapNotNull { key ->
            list.filter { it.key == key }.takeIf { it.isNotEmpty() }
        }
    }

    private fun onMessagesLoaded(str: String, list: List<MsgBean>) {
        // Cleared before filling so an empty result leaves no stale groups for updateEmptyView.
        messageGroups = null
        (getCachedView(ViewIds.searchChatHistoryView)!! as SearchContentView).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        if (list.isNotEmpty()) {
            messageGroups = groupMessagesByKey(list)
            (getCachedView(ViewIds.searchChatHistoryView)!! as SearchContentView).fillItems(
                messageGroups!!,
                { bean: List<MsgBean> ->
                    val item = SearchContentItem(this)
                    item.bind(
                        if (bean[0].type == "group" || bean[0].from == App.uid) bean[0].to_avatar else bean[0].avatar,

                        if (bean[0].type == "group" || bean[0].from == App.uid) bean[0].to_name else bean[0].nickname,

                        bean.size.toString() + "\u6761\u76f8\u5173\u804a\u5929\u8bb0\u5f55",
                        "",
                        if (bean[0].type == "friend") DrawableIds.defaultUserIcon else DrawableIds.defaultGroupIcon,
                        if (bean[0].type == "friend") {
                            // The channel is looked up only for friend chats, using the peer's id
                            // (to when the current user sent the message, otherwise from); a
                            // missing user gives "".
                            DbDao.factory.getOrCreate(applicationContext)?.getBaseUser(if (bean[0].from == App.uid) bean[0].to else bean[0].from)?.from_channel?.uppercase() ?: ""
                        } else {
                            ""
                        }
                    )
                    item.setOnClickListener {
                        // The conversation is opened through its first message, along with the
                        // query.
                        startActivity<SearchChatResultActivity>("data" to bean[0], "tag" to str)
                    }
                    item
                })
        }
        loadFlags[2] = true
        updateEmptyView()
    }


    /**
     * Formats args into fmt, then parses the result as HTML, using the legacy-mode overload on
     * Nougat and later and the older overload before that.
     */
    private fun getSpanned(fmt: String, args: String?): Spanned {
        return if (isNougatOrLater()) {
            Html.fromHtml(String.format(fmt, args), Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(String.format(fmt, args))
        }
    }

    // Shows the empty hint once all three searches have finished without results
    private fun updateEmptyView() {
        // Nothing happens until all three sources have finished for the current search.
        if (!(loadFlags[0] && loadFlags[1] && loadFlags[2])) {

        } else if (users.isNullOrEmpty()
            && groups.isNullOrEmpty()
            && messageGroups.isNullOrEmpty()
        ) {
            (getCachedView(ViewIds.tvEmpty)!! as TextView).visibility = View.VISIBLE
            (getCachedView(ViewIds.tvEmpty)!! as TextView).text =
                getSpanned(resources.getString(StringIds.searchEmptyUserRegex), keyword?.let { TextUtils.htmlEncode(it) })
        } else {
            (getCachedView(ViewIds.tvEmpty)!! as TextView).visibility = View.GONE
        }
    }


    /**
     * Uses the edit field's window token, so the field must be attached to a window.
     */
    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow((getCachedView(ViewIds.etContent)!! as EditText).windowToken, 0)
    }

    /**
     * View lookups by id, filled lazily by getCachedView.
     */
    private val viewCache45: MutableMap<Int, View> = mutableMapOf()

    /**
     * A cache hit is returned directly; otherwise the view is found with findViewById and cached
     * only when non-null, so a missing id is searched for again on each call.
     */
    fun getCachedView(viewId: Int): View? {
        return viewCache45[viewId] ?: findViewById<View>(viewId)?.also {
            viewCache45[viewId] = it
        }
    }
}
