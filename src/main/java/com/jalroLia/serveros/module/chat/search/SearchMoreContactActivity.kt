/*
 * Searches the local user table and lists matching contacts, opening a private chat when one is
 * tapped. initListeners prefills the field from the "tag" extra, builds the adapter over mData and
 * runs the first search; initEvent then wires the item, editor, close and back handlers, so it
 * must follow initListeners. searchUsers sets query before filling mData, and mData is filled only
 * there, so query is non-null whenever a row is bound. Rows show the avatar with a logo fallback,
 * a highlighted remark or nickname, an upper-cased channel tag and the account name.
 */
package com.jalroLia.serveros.module.chat.search

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.chat.util.rewriteCdnUrl
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.callback.SimpleTextWatcher

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.widget.SpanTextView

import org.jetbrains.anko.internals.AnkoInternals

import java.util.Locale

/**
 * desc : 搜索更多联系人页面
 */
class SearchMoreContactActivity : BaseAct() {

    /**
     * Backing list shared with the adapter; it is changed only in searchUsers and clearResults.
     */
    private val mData: ArrayList<BaseUserBean> by lazy { ArrayList() }
    private lateinit var adapter: BaseItemAdapter<BaseUserBean>
    /**
     * Search term used for highlighting; the !! in convert relies on searchUsers setting it before
     * any row exists.
     */
    private var query: String? = null

    override fun getLayoutId(): Int {
        return org.lorletix.cytrituu.R.layout.activity_search_chat_result
    }

    override fun initListeners() {
        query = intent.getStringExtra("tag")
        findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).setText(query)
        try {
            // Places the cursor after the prefilled text; a null query leaves the cursor where it
            // is.
            query?.let { findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).setSelection(it.length) }
        }catch (e:Exception){}
        // adapter is lateinit: it is set here and read by initEvent and clearResults.
        adapter = object : BaseItemAdapter<BaseUserBean>(
            this,
            org.lorletix.cytrituu.R.layout.item_search_chat_result,
            mData
        ) {
            // The logo drawable is both placeholder and error image, so rows without a loadable
            // avatar still show an icon.
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder?, item: BaseUserBean?) {
                Glide.with(this@SearchMoreContactActivity)
                    .asBitmap()
                    .load(item!!.avatar.rewriteCdnUrl()
                    )
                    .apply(RequestOptions().placeholder(org.lorletix.cytrituu.R.drawable.ic_logo).error(org.lorletix.cytrituu.R.drawable.ic_logo))
                    .into(holder!!.getImageView(org.lorletix.cytrituu.R.id.iv_avatar))
                // Prefer the remark only when it contains the search text
                (holder.getTextView(org.lorletix.cytrituu.R.id.tv_msg) as SpanTextView).setHighlightText(
                    if (!TextUtils.isEmpty(item.remark) && item.remark.contains(query!!, true)) item.remark else item.nickname,
                    query!!
                )
                // Rows without a channel hide the tag, so an empty tag view takes no space.
                holder.getTextView(org.lorletix.cytrituu.R.id.tv_tag).visibility =
                    if (item.from_channel.isNullOrEmpty()) View.GONE
                    else View.VISIBLE
                // Locale.ROOT keeps upper-casing the same on every device locale.
                holder.getTextView(org.lorletix.cytrituu.R.id.tv_tag).text = item.from_channel?.uppercase(Locale.ROOT)
                // In this layout the count view shows the account name.
                holder.getTextView(org.lorletix.cytrituu.R.id.tv_count).text = "账号：" + item.username
            }
        }
        findViewById<RecyclerView>(org.lorletix.cytrituu.R.id.recyclerView).adapter = adapter
        searchUsers(findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).text.toString().trim())
    }

    override fun initEvent() {
        adapter.setOnItemClickListener { view: View?, position: Int -> openUserChat(view, position) }
        findViewById<TextView>(org.lorletix.cytrituu.R.id.tv_right).setOnClickListener { onBackClick(it) }
        findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            onEditorSearch(
                v,
                actionId,
                event
            )
        }
        findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).addTextChangedListener(object: SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(org.lorletix.cytrituu.R.id.iv_close).visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                }catch (e: java.lang.Exception){}
            }
        })
        findViewById<ImageView>(org.lorletix.cytrituu.R.id.iv_close).setOnClickListener {
            clearResults(it)
        }
    }

    /**
     * The same layout as the message search page is reused, and tv_more is shown only for this
     * page.
     */
    override fun initViews() {
        findViewById<RecyclerView>(org.lorletix.cytrituu.R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(org.lorletix.cytrituu.R.id.tv_more).visibility = View.VISIBLE
    }

    private fun onEditorSearch(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Searching with only blank text is skipped, leaving the previous results as they are.
            if (!TextUtils.isEmpty(findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).text.toString().trim())) {
                hideKeyboard()
                searchUsers(findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).text.toString().trim())
            }
        }
        // Always returns false, so the editor's default handling of the action still runs after a
        // search.
        return false
    }

    /**
     * Empties the list only; the field keeps its text, so the next search action can run the same
     * term again.
     */
    private fun clearResults(v: View?) {
        mData.clear()
        adapter.notifyDataSetChanged()
    }

    private fun onBackClick(v: View?) {
        finish()
    }

    private fun openUserChat(view: View?, position: Int){
        // A null or empty remark falls back to the nickname.
        val name = if (!TextUtils.isEmpty(mData[position].remark)) mData[position].remark else mData[position].nickname
        // Opens the private chat with the user's uid and chosen display name.
        AnkoInternals.internalStartActivity(this, P2PActivity::class.java,
            arrayOf(
                "uid" to mData[position].uid,
                "name" to name
            ))
    }

    private fun searchUsers(query: String) {
        // Set before the refresh so newly bound rows highlight this term.
        this.query = query
        // A null result keeps the old list; otherwise the list is replaced in place.
        DbDao.getInstance(applicationContext).searchBaseUsers(query)?.let {
            mData.clear()
            mData.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the search field's window token, so the keyboard is hidden for the window that
        // holds the field.
        imm.hideSoftInputFromWindow(findViewById<EditText>(org.lorletix.cytrituu.R.id.etContent).windowToken, 0)
    }
}
