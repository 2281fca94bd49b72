/*
 * Lets the user pick a group member, or everyone, to mention, and returns the choice to the caller
 * as a result Intent with "uid" and "name" extras. initViews inflates the header row, and
 * initListeners builds the adapter around that row and the shared dataList. initListeners then
 * fills the list from the local member cache, adds the letter decoration and requests the full
 * member list from the server. That response rewrites the cache and the list and sets isManager,
 * which controls whether the header shows and how the decoration maps positions to list items.
 * initEvent wires the back button, row taps, the side letter bar and the search box, so both
 * headView and adapter must already exist when it runs.
 */
package com.jalroLia.serveros.module.chat

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.ColorRes
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.chat.util.ChatMsgUtils
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.TimeFormatUtils
import app.core.base.view.LetterItemDecoration as LetterDecoration
import app.base.callback.OnTouchingLetterChangedListener as LetterTouchListener
import app.util.callback.SimpleTextWatcher

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.GroupUserTable
import com.jalroLia.serveros.entity.group.GroupUserTableData
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.SideBar
import com.jalroLia.serveros.widget.SpanTextView

class GroupAtActivity : BaseAct() {
    /**
     * Maps view ids to views found earlier, so each id is looked up with findViewById only once.
     */
    private val viewCache = mutableMapOf<Int, View>()

    fun findViewCached(id: Int): View? {
        // When findViewById gives null, the return inside the lambda leaves findViewCached with
        // null before getOrPut stores anything, so a missing id is looked up again on every call.
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

    override fun getLayoutId(): Int = LayoutIds.activityGroupAt

    /**
     * The adapter gets this same list instance, so clearing and refilling it and then calling
     * notifyDataSetChanged is how both load paths update the screen.
     */
    private val dataList: ArrayList<GroupUserTable> by lazy { ArrayList() }
    private lateinit var adapter: BaseItemAdapter<GroupUserTable>
    private var groupId: String? = null
    /**
     * Header row that picks everyone; it is made visible only once the server reports the current
     * user as a manager.
     */
    private lateinit var headView: View;
    /**
     * When true, the header takes adapter position 0, so the decoration maps adapter position p to
     * dataList[p - 1].
     */
    private var isManager: Boolean = false;
    /**
     * Set by filterUsers before each refresh and read by convert to highlight matches in names.
     */
    private var searchKeyword: String = ""

    override fun initListeners() {
        // A missing "gid" extra leaves this null, and the groupId!! in filterUsers and onSuccess
        // then throws.
        groupId = intent.getStringExtra("gid")

        adapter = object : BaseItemAdapter<GroupUserTable>(
            this,
            LayoutIds.itemGroupAtUser,
            dataList,
            headView
        ) {
            // Binds one member row: avatar, highlighted name, online text and dot, and the letter
            // title.
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, data: GroupUserTable?) {
                // 头像
                val requestBuilder = Glide.with(this@GroupAtActivity)
                    .asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(data!!.avatar))
                    .apply(
                        RequestOptions().centerCrop()
                            .error(DrawableIds.defaultAvatar)
                            .placeholder(DrawableIds.defaultAvatar)
                    )
                // The default avatar is shown while loading and also when the load fails.
                requestBuilder.into(holder!!.getImageView(ViewIds.ivAvatar))
                // 昵称
                holder.getTextView(ViewIds.tvName)?.text = ""
                val nicknameTv = holder.getTextView(ViewIds.tvName) as SpanTextView
                // Shows remarks if set, else user_remark, else nickname; with remarks empty and
                // user_remark "Tom", "Tom" is shown with searchKeyword highlighted.
                nicknameTv.setHighlightText(
                    if (!TextUtils.isEmpty(data.remarks)) data.remarks else if (!TextUtils.isEmpty(data.user_remark)) data.user_remark else data.nickname,
                    this@GroupAtActivity.searchKeyword
                )
                // 在线状态
                holder.getTextView(ViewIds.tvStatus)?.text =
                    if (data.state == "online") "在线" else
                        TimeFormatUtils.formatOnlineStatus(System.currentTimeMillis() / 1000 - data.logout_timestamp)
                // 在线状态指示
                holder.getView(ViewIds.viewStatus)?.visibility = View.VISIBLE
                // The status view is selected only when the member is not "online"; offline rows
                // show a time built from the seconds since logout_timestamp.
                holder.getView(ViewIds.viewStatus)?.isSelected = data.state != "online"

                // 字母分组标题：分组的第一项才显示
                try {
                    // Reads the row's position from itemView.tag; if the tag is missing or not an
                    // Int the cast throws and the catch hides the title.
                    val headPosition = holder.itemView.tag as Int
                    // The title shows on the first row and wherever the letter changes from the
                    // previous item; letters A, A, B show it at 0 and 2 and hide it at 1.
                    if (headPosition == 0) {
                        holder.getView(ViewIds.tvLetter)?.visibility = View.VISIBLE
                    } else {
                        if (dataList[headPosition - 1].letter != data.letter) {
                            holder.getView(ViewIds.tvLetter)?.visibility = View.VISIBLE
                        } else {
                            holder.getView(ViewIds.tvLetter)?.visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                    holder.getView(ViewIds.tvLetter)?.visibility = View.GONE
                }
            }
        }

        (findViewCached(
            ViewIds.recyclerView
        ) as
                RecyclerView).adapter = adapter

        // 初始化加载本地缓存的数据
        filterUsers("")

        // Supplies the letter for each adapter position; a header position gives null for
        // managers, and an index outside dataList throws and also gives null.
        val decoration: LetterDecoration = object : LetterDecoration(this) {
            override fun getLetter(pos: Int): String? {
                return try {
                    if (adapter.isHeaderPosition(pos)) {
                        if (isManager) null else dataList[pos].letter
                    } else {
                        if (isManager) dataList[pos - 1].letter else dataList[pos].letter
                    }

                } catch (e: Exception) {
                    null
                }
            }
        }
        // Letter header bands are 29dp high.
        decoration.setHeaderHeight(CommonUtils.helper.dpToPx(this, 29f).toInt())
        decoration.setHeaderColor(ContextCompat.getColor(this, ColorRes.letterBackground))
        (findViewCached(ViewIds.recyclerView) as RecyclerView).addItemDecoration(
        decoration
        )
        // Replaces the cached list with the server's member list once the request returns.
        loadMembers(0)
    }

    /**
     * Used by both filterUsers and loadMembers, so cached and fetched lists sort the same way.
     */
    class UserLetterComparator : Comparator<GroupUserTable> {
        override fun compare(lhs: GroupUserTable?, rhs: GroupUserTable?): Int {
            return try {
                // "@" sorts before every letter and "#" after: ("@", "A") gives -1, ("#", "A")
                // gives 1, ("A", "#") gives -1, ("#", "#") gives 0. A null side makes this throw,
                // and the pair then compares equal.
                if (lhs!!.letter == rhs!!.letter) 0
                else if (lhs.letter == "@" || rhs.letter == "#") -1
                else if (lhs.letter == "#" || rhs.letter == "@") 1
                else lhs.letter.compareTo(rhs.letter)
            } catch (e: Exception) {
                0
            }
        }
    }

    /**
     * 搜索过滤群组用户（SpanTextView 支持颜色范围设置）
     *
     * @param keyword 搜索关键字
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun filterUsers(keyword: String) {
        // 保存搜索关键字，供 adapter 使用
        this.searchKeyword = keyword

        // An empty keyword returns every cached member of the group, which is how the first load
        // works.
        val users = DbDao.getInstance(applicationContext).searchGroupUsers(groupId!!, keyword)
        // A null result leaves the list, the adapter and the visible state as they were.
        if (users == null) {
            return
        }
        // 排除自己和无效的 uid
        val filteredUsers = users.filter { it.uid != App.uid && !it.uid.isNullOrBlank() }
        this.dataList.clear()
        this.dataList.addAll(filteredUsers)
        this.dataList.sortWith(UserLetterComparator())
        adapter.notifyDataSetChanged()

        // 如果搜索结果为空，显示空状态
        if (dataList.isEmpty()) {
            (findViewCached(ViewIds.multipleLayout) as MultipleLayout).showEmpty()
            // 设置空状态的提示文本
            val emptyView = (findViewCached(ViewIds.multipleLayout) as
                    MultipleLayout).findViewById<TextView>(ViewIds.tvEmpty)
            // The empty message is filled with the trimmed search box text, not the keyword
            // argument; Android N and later use FROM_HTML_MODE_LEGACY, older versions the
            // single-argument overload.
            emptyView.text = if (isNougatOrLater()) {
                Html.fromHtml(
                    String.format(
                        resources.getString(StringIds.string_search_empty_user),
                        (findViewCached(ViewIds.etSearch)
                                as
                                EditText).text.toString().trim()
                    ), Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(
                    String.format(
                        resources.getString(StringIds.string_search_empty_user),
                        (findViewCached(ViewIds.etSearch)
                                as
                                EditText).text.toString().trim()
                    )
                )
            }
        } else {
            (findViewCached(ViewIds.multipleLayout) as MultipleLayout).showContent()
        }


    }

    /**
     * Shows the progress state, then fetches the group's member list; both callbacks end by
     * showing content.
     */
    private fun loadMembers(page: Int) {
        (findViewCached(ViewIds.multipleLayout) as MultipleLayout).showProgress()
        OkClientHelper.get(
            this, "lists_member_group/" + groupId,
            GroupUserTableData::class.java, object : ObjectCallback {
                // On error the list loaded from the cache stays on screen.
                override fun onError(result: Any?) {
                    (findViewCached(ViewIds.multipleLayout) as MultipleLayout).showContent()
                }

                @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                override fun onSuccess(info: Any?) {
                    val groupUserData = info as GroupUserTableData
                    if (groupUserData.data != null) {
                        // The cache gets the full server list, the current user included; the
                        // current user is only left out of the displayed list.
                        DbDao.getInstance(applicationContext).replaceGroupUsers(groupId!!, groupUserData.data!!.lists)

                        this@GroupAtActivity.dataList.clear()
                        val filteredUsers =
                            groupUserData.data!!.lists.filter { it.uid != App.uid && !it.uid.isNullOrBlank() }
                        this@GroupAtActivity.dataList.addAll(filteredUsers)
                        // True when the current user's uid is among the manager uids, with
                        // supervise uids added when that list is non-empty; a null manager list or
                        // any exception gives false.
                        this@GroupAtActivity.isManager = try {
                            var managerIds = groupUserData.data!!.manager?.map { m -> m.uid }
                            if (!groupUserData.data!!.supervise.isNullOrEmpty()) {
                                managerIds = managerIds?.plus(groupUserData.data!!.supervise.map { m -> m.uid })
                            }
                            managerIds?.contains(App.uid) ?: false
                        } catch (e: Exception) {
                            false
                        }
                        // Managers see the header row; for everyone else load-more is turned off.
                        if (this@GroupAtActivity.isManager) {
                            this@GroupAtActivity.headView.visibility = View.VISIBLE
                        } else {
                            adapter.setLoadMoreEnabled(false)
                        }
                        this@GroupAtActivity.dataList.sortWith(UserLetterComparator())
                        this@GroupAtActivity.adapter.notifyDataSetChanged()
                    }
                    (findViewCached(ViewIds.multipleLayout) as MultipleLayout).showContent()
                }
            }
        );

    }

    // Needs headView (initViews) and adapter (initListeners), so it runs after both.
    override fun initEvent() {
        // 返回
        (findViewCached(ViewIds.ivBack) as ImageView).setOnClickListener {
            onBackClick(it)
        }

        // 成员点击事件
        adapter.setOnItemClickListener { view, pos ->
            onItemClick(
                view,
                pos
            )
        }

        // 侧边字母栏
        (findViewCached(ViewIds.sideBar) as SideBar)
            .setOnTouchingLetterChangedListener(object :
                LetterTouchListener {
                // Scrolls to the first member with the touched letter, using its index in
                // dataList; break stops at the first match, and a letter with no members does
                // nothing.
                override fun onTouchingLetterChanged(letter: String) {

                    for (user in this@GroupAtActivity.dataList) {
                        if (user.letter == letter) {
                            (findViewCached(ViewIds.recyclerView) as RecyclerView)
                                .smoothScrollToPosition(this@GroupAtActivity.dataList.indexOf(user))
                            break
                        }
                    }

                }

                override fun onTouchingLetterReleased(letter: String) {

                }
            })
        // 搜索框文本变化监听
        (findViewCached(ViewIds.etSearch) as EditText).addTextChangedListener(object : SimpleTextWatcher() {
            // Each edit runs a new database search with the full text, highlighting and empty
            // state included.
            override fun afterTextChanged(s: Editable?) {
                filterUsers(s!!.toString())
            }
        })

        // Tapping the header returns the everyone result.
        headView.setOnClickListener {
            onHeadClick(it)
        }


    }

    /**
     * Must run before initListeners, which hands headView to the adapter.
     */
    override fun initViews() {
        setStatusBarDarkMode(true)
        (findViewCached(ViewIds.tvTitle) as TextView).setText(getString(StringIds.groupAtTitle))
        (findViewCached(ViewIds.sideBar) as SideBar).visibility = View.VISIBLE
        (findViewCached(ViewIds.sideBar) as SideBar).setTextView(
            findViewCached(ViewIds.tvLetterDialog) as
                    TextView
        )
        (findViewCached(ViewIds.recyclerView) as RecyclerView).layoutManager =
            LinearLayoutManager(this)
        // Inflated against the RecyclerView so its layout params are resolved, but not attached;
        // the adapter places it.
        headView =
            LayoutInflater.from(this)
                .inflate(LayoutIds.groupAtHead, findViewCached(ViewIds.recyclerView) as RecyclerView, false)

    }

    /**
     * 返回按钮点击事件
     */
    fun onBackClick(v: View?) {
        finish()
    }

    /**
     * 成员点击事件 - 选择@用户
     */
    private fun onItemClick(v: View?, pos: Int) {
        // 将选中的用户信息返回给上一个 Activity
        val resultIntent = Intent().apply {
            // pos is used directly as an index into dataList.
            putExtra("uid", dataList[pos].uid)
            // The returned name is user_remark if set, else nickname; remarks, which the row may
            // show, is not used here.
            putExtra(
                "name",
                if (TextUtils.isEmpty(dataList[pos].user_remark)) dataList[pos].nickname else dataList[pos].user_remark
            )
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * 头部点击事件 - 选择所有人
     */
    fun onHeadClick(view: View?) {

        // 返回所有人
        val resultIntent = Intent().apply {
            // uid "0" with the name "所有人" marks the choice of every member.
            putExtra("uid", "0")
            putExtra("name", "所有人")

        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
