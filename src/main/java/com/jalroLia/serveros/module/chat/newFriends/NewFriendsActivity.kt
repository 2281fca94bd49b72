/*
 * Runs a user search screen: the search key on the keyboard clears the list, fills in the
 * empty-state text and posts the trimmed keyword, and the response fills the list. Tapping a row
 * opens UserDetailsActivity for that user. mData is the one list behind the adapter, and search,
 * response and clear button all replace or empty it. The adapter is built in initData and used in
 * initListeners, so initData must run first. Views are fetched through findCachedView, which keeps
 * each found view by id.
 */
package com.jalroLia.serveros.module.chat.newFriends

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.entity.user.FriendsRequestData
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.TransLayout

import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.chat.util.ChatMsgUtils
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.util.callback.SimpleTextWatcher
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils

import org.jetbrains.anko.startActivity

import okhttp3.FormBody

class NewFriendsActivity : BaseAct() {

    /**
     * Backing list handed to the adapter, so it must be changed in place and followed by
     * notifyDataSetChanged.
     */
    private val mData by lazy { arrayListOf<BaseUserBean>() }

    /**
     * Assigned in initData; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseItemAdapter<BaseUserBean>

    override fun getLayoutId() = LayoutIds.activity_new_friends

    override fun initData() {
        adapter = object :
            BaseItemAdapter<BaseUserBean>(this, LayoutIds.item_new_friend, mData) {
            override fun convert(holder: BaseViewHolder?, data: BaseUserBean?) {
                // The avatar URL goes through ChatMsgUtils.rewriteCdnUrl, and the placeholder
                // shows until Glide finishes loading; a null item throws at data!!.
                Glide.with(this@NewFriendsActivity).asBitmap().load(ChatMsgUtils.rewriteCdnUrl(data!!.avatar))
                    .apply(RequestOptions().placeholder(DrawableIds.default_avatar))
                    .into(holder!!.getImageView(ViewIds.ivAvatar))
                holder.getTextView(ViewIds.tvNickname).text = data.nickname
            }
        }
        findCachedView<RecyclerView>(ViewIds.recyclerView)!!.adapter = adapter
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initListeners() {
        findCachedView<ImageView>(ViewIds.ivBack)!!.setOnClickListener { finish() }

        // Acts only on the search action with input that CommonUtils.isInputInvalid does not
        // reject. Returning true consumes the key; any other action returns false and keeps the
        // default behaviour.
        findCachedView<EditText>(ViewIds.etContent)!!.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !CommonUtils.isInputInvalid(
                    findCachedView(
                        ViewIds.etContent
                    )!!,
                    0
                )
            ) {
                try {
                    val keyword = findCachedView<EditText>(ViewIds.etContent)!!.text.toString()
                    // The keyword is formatted into the empty-state message ahead of the result;
                    // API 24 and later use the two-argument fromHtml, older devices the
                    // one-argument form.
                    findCachedView<TextView>(ViewIds.tvEmptyContent)!!.text = if (isNougatOrLater()) {
                        Html.fromHtml(
                            String.format(resources.getString(StringIds.search_empty_content), keyword),
                            Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        Html.fromHtml(
                            String.format(resources.getString(StringIds.search_empty_content), keyword)
                        )
                    }
                    // Old rows are dropped before the request so they do not stay visible while
                    // the new search loads.
                    mData.clear()
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                }
                // requestSearch reads the field again and trims it, while the message above shows
                // the untrimmed text.
                requestSearch(0)
                return@setOnEditorActionListener true
            }
            false
        }

        // The row position indexes mData directly, so the list must match what the adapter shows.
        adapter.setOnItemClickListener { _, position ->
            startActivity<UserDetailsActivity>(
                "type" to 1, "uid" to mData[position].uid
            )
        }

        findCachedView<EditText>(ViewIds.etContent)!!.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is GONE whenever the field is null or empty and visible
                // otherwise.
                findCachedView<ImageView>(ViewIds.ivClear)!!.visibility =
                    if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })

        // Empties both the field and the list, and leaves the TransLayout state as it is.
        findCachedView<ImageView>(ViewIds.ivClear)!!.setOnClickListener {
            findCachedView<EditText>(ViewIds.etContent)!!.setText("")
            mData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        findCachedView<RecyclerView>(ViewIds.recyclerView)!!.layoutManager = LinearLayoutManager(this)
    }

    // ---------------------------请求----------------------------

    fun requestSearch(pageNo: Int) {
        // Loading shows first; each callback path below then moves the TransLayout to content,
        // empty or error.
        findCachedView<TransLayout>(ViewIds.transLayout)!!.showLoading()
        OkClientHelper.post(this,
            "search",
            FormBody.Builder().add("keyword",
                findCachedView<EditText>(ViewIds.etContent)!!.text.toString().trim())
                .build(),
            FriendsRequestData::class.java,
            object : ObjectCallback {
                // A failed request shows the empty state rather than the error state, plus a
                // toast.
                override fun onError(result: Any?) {
                    findCachedView<TransLayout>(ViewIds.transLayout)!!.showEmpty()
                    showToast(ResponseMessages.errorMessage(result))
                }

                override fun onSuccess(
                    result: Any?
                ) {
                    val searchResult = result as FriendsRequestData
                    // Only code 200 counts as success; any other code toasts msg and shows the
                    // error state.
                    if (searchResult.code == 200) {
                        val records = searchResult.data
                        // A null list leaves mData untouched, and the check below then shows the
                        // empty state.
                        if (records != null) {
                            findCachedView<TransLayout>(ViewIds.transLayout)!!.showContent()
                            mData.clear()
                            mData.addAll(records)
                            adapter.notifyDataSetChanged()
                        }
                        // An empty list first shows content and clears the rows, then this
                        // switches to empty; for example zero records end on the empty view.
                        if (records == null || records.isEmpty()) {
                            findCachedView<TransLayout>(ViewIds.transLayout)!!.showEmpty()
                        }
                    } else {
                        showToast(searchResult.msg)
                        findCachedView<TransLayout>(ViewIds.transLayout)!!.showError()
                    }
                }
            })
    }

    /**
     * Keyed by view id and filled only by findCachedView.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    // Looks a view up by id and keeps it once found
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findCachedView(viewId: Int): T? {
        var view = viewCache[viewId]
        // A miss falls back to findViewById; a null result is not stored, so the lookup repeats on
        // the next call.
        if (view == null) {
            view = findViewById<View>(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException where
        // the caller uses the result.
        return view as T?
    }
}
