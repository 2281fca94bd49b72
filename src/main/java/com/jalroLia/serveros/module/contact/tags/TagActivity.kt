/*
 * Shows the user's tags as a list, where each row has the tag's member count and the names of its
 * members, and supports creating, searching and multi-select deleting tags, plus opening a tag's
 * detail or the send-history screen. loadTags(0) fetches the tags and fills both `list`, which the
 * adapter draws, and `originalRes`, a full snapshot. Search filters the snapshot into `list`, and
 * clearing the search copies the snapshot back. Deletes go through loadTags(1) and must remove
 * tags from both lists. An EventBus subscription runs from initData until onDestroy: "delete"
 * events drop a tag locally, and "add" or "refresh" events reload.
 */
package com.jalroLia.serveros.module.contact.tags

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.dialog.ConfirmDialog
import app.dialog.RemarkDialog
import app.dialog.StringListener
import app.event.TypeIdInfo
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.callback.SimpleTextWatcher
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.TagBean
import com.jalroLia.serveros.entity.TagsData
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class TagActivity : BaseAct() {

    /**
     * Bound to `list`. It is assigned in initData, so that must run before initListeners calls
     * setOnItemClickListener on it.
     */
    private lateinit var adapter: BaseItemAdapter<TagBean>
    /**
     * The rows being displayed, either everything or a search result. Item clicks index into this
     * list, so its order must match the adapter. addAll copies references, so a TagBean's
     * isSelected flag is shared with the same object in originalRes.
     */
    private val list: MutableList<TagBean> by lazy { ArrayList<TagBean>() }
    /**
     * When true, rows show a check view, item clicks toggle selection instead of opening the
     * detail screen, and updateViews swaps the header to delete/cancel.
     */
    private var selectMode = false
    /**
     * The full set from the last successful fetch. Search always filters from here, and every
     * delete path removes from it too, so clearing the search never restores a deleted tag.
     */
    private val originalRes: ArrayList<TagBean> by lazy { ArrayList() }
    /**
     * Held so the create callback can dismiss the dialog that started the request.
     */
    private var dialog: RemarkDialog? = null

    override fun getLayoutId() = R.layout.act_tags

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call at the start of initData, so events stop reaching a
        // destroyed screen.
        EventBus.getDefault().unregister(this)
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        this.adapter =
            object : BaseItemAdapter<TagBean>(this, R.layout.adapter_tagitem, this.list) {
                @SuppressLint("SetTextI18n")
                override fun convert(helper: BaseViewHolder, bean: TagBean?) {
                    // The trailing space separates the title from the count view. For example,
                    // title "Friends" with count 3 reads "Friends (3)", and a missing count shows
                    // "(0)".
                    helper.getTextView(R.id.adapter_tagitem_name).text = "${bean?.title} "
                    helper.getTextView(R.id.adapter_tagitem_count).text = "(${bean?.count ?: 0})"
                    helper.getTextView(R.id.adapter_tagitem_names).text =
                        if (bean != null) {
                            // A member's remark is preferred over the nickname when it is
                            // non-empty, and names are joined with "、". For example, remark "Bob"
                            // and a nickname "Ann" with no remark give "Bob、Ann". A null users
                            // list leaves the text null.
                            bean.users?.joinToString("、") {
                                if (it.remark.isNullOrEmpty()) {
                                    it.nickname
                                } else {
                                    it.remark
                                }
                            }
                        } else {
                            null
                        }
                    // The check view exists only in select mode, and its selected state mirrors
                    // the bean's flag, so toggling a flag needs a notify call to redraw.
                    helper.getView(R.id.adapter_tagitem_check).visibility =
                        if (selectMode) View.VISIBLE else View.GONE
                    helper.getView(R.id.adapter_tagitem_check).isSelected =
                        bean?.isSelected == true
                }
            }
        this.findViewById<RecyclerView>(R.id.act_tags_list).run {
            this.layoutManager = LinearLayoutManager(this@TagActivity)
            this.adapter = this@TagActivity.adapter
        }
        loadTags(0)
    }

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        this.findViewById<ImageView>(R.id.act_tags_back).setOnClickListener {
            finish()
        }
        // This is the create button inside the empty-state layout. The dialog is dismissed only
        // when requestCreateTag reports success, so a failed request leaves it open for another
        // try.
        this.findViewById<MultipleLayout>(R.id.act_tags_multiple).findViewById<View>(R.id.layout_empty_tag_create).setOnClickListener {
            dialog = RemarkDialog(this).configure(getString(R.string.string_create_new_tag)).setCountEnabled(false).setRemarkListener(object : StringListener {
                override fun onResult(s: String) {
                    requestCreateTag(s!!) {
                        if (it) {
                            dialog?.dismiss()
                        }
                    }
                }
            }
            )
            dialog?.show()
        }
        this.findViewById<TextView>(R.id.act_tags_create).setOnClickListener {
            // Same flow as the empty-state button, with setKeepOpen(true) also set on the dialog.
            dialog = RemarkDialog(this).configure(getString(R.string.string_create_new_tag)).setCountEnabled(false).setKeepOpen(true).setRemarkListener(object : StringListener {
                override fun onResult(s: String) {
                    requestCreateTag(s!!) {
                        if (it) {
                            dialog?.dismiss()
                        }
                    }
                }
            }
            )
            dialog?.show()
        }
        this.findViewById<TextView>(R.id.act_tags_edit).setOnClickListener {
            this.selectMode = true
            updateViews()
        }
        // Leaving select mode clears every flag in the displayed list and resets the delete label
        // to its plain text, so a later edit session starts with nothing selected.
        this.findViewById<TextView>(R.id.act_tags_cancel).setOnClickListener {
            this.selectMode = false
            this.list.forEach {
                it.isSelected = false
            }
            this.findViewById<TextView>(R.id.act_tags_delete).text = getString(R.string.title_delete)
            updateViews()
        }
        // In select mode a click flips one flag, redraws only that row and relabels the delete
        // button with the count. For example, two selected gives title_delete followed by "(2)",
        // and zero gives the bare title.
        this.adapter.setOnItemClickListener { _, p ->
            if (selectMode) {
                this.list[p].isSelected = !this.list[p].isSelected
                this.adapter.notifyItemChanged(p)
                this.findViewById<TextView>(R.id.act_tags_delete).text =
                    "${getString(R.string.title_delete)}${if (getSelectedCount() == 0) "" else "(${getSelectedCount()})"}"
            } else {
                startActivity<TagDetailAct>("id" to this.list[p].id)
            }
        }
        //跳转群发记录
        this.findViewById<ImageView>(R.id.act_tags_go_send).setOnClickListener {
            startActivity<TagSendHistoryActivity>()
        }
        this.findViewById<TextView>(R.id.act_tags_delete).setOnClickListener {
            // Deleting needs at least one selection. The request itself starts only after the
            // confirm dialog's click listener calls loadTags(1).
            if (this.getSelectedCount() == 0) {
                showToast("请选择要删除的标签")
                return@setOnClickListener
            }
            ConfirmDialog(this).setClickListener {
                loadTags(1)
            }.show()
        }
        // Clears the keyword and restores the full snapshot. The text change also triggers
        // afterTextChanged below, which does the same restore.
        this.findViewById<ImageView>(R.id.act_tags_search_delete)
            .setOnClickListener {
                this.findViewById<EditText>(R.id.etContent).setText("")
                list.clear()
                list.addAll(originalRes)
                this.findViewById<TextView>(R.id.act_tags_search_empty).visibility = View.GONE
                adapter.notifyDataSetChanged()
            }
        this.findViewById<EditText>(R.id.etContent)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !CommonUtils.isInputInvalid(
                        this.findViewById(R.id.etContent),
                        0
                    )
                ) {
                    this.filterByKeyword(
                        this.findViewById<EditText>(R.id.etContent).text.toString()
                            .trim())
                    return@setOnEditorActionListener true
                }
                false
            }
        this.findViewById<EditText>(R.id.etContent)
            .addTextChangedListener(object : SimpleTextWatcher() {
                // The clear button is shown only while text exists. Emptying the field by hand
                // restores the full list, the same as tapping clear. Any exception here is
                // swallowed.
                override fun afterTextChanged(s: Editable?) {
                    try {
                        this@TagActivity.findViewById<ImageView>(R.id.act_tags_search_delete).visibility =
                            if (s!!.isEmpty()) View.GONE else View.VISIBLE
                        if (s.isEmpty()) {
                            this@TagActivity.list.clear()
                            this@TagActivity.list.addAll(this@TagActivity.originalRes)
                            this@TagActivity.findViewById<TextView>(R.id.act_tags_search_empty).visibility =
                                View.GONE
                            this@TagActivity.adapter.notifyDataSetChanged()
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }

    override fun initViews() {
        this.setStatusBarDarkMode(true)
    }

    /**
     * Keeps a tag when its title contains the keyword or when all member nicknames joined with no
     * separator contain it, ignoring case. Because there is no separator, nicknames "ab" and "cd"
     * match "bc". Remarks are not searched, although rows may display them. Any exception while
     * testing a tag excludes that tag.
     */
    private fun filterByKeyword(keyword: String) {
        val filteredList = originalRes.filter { bean ->
            try {
                bean.title?.contains(keyword, ignoreCase = true) == true || bean.users.joinToString("") { it.nickname }
                    .contains(keyword, ignoreCase = true)
            } catch (e: Exception) {
                false
            }
        }
        list.clear()
        list.addAll(filteredList)
        adapter.notifyDataSetChanged()
        // An empty result shows string_search_empty_tag with the keyword formatted in and parsed
        // as HTML. The Nougat check picks the fromHtml overload that takes flags, which exists
        // only from API 24.
        if (list.isEmpty()) {
            this.findViewById<TextView>(R.id.act_tags_search_empty).run {
                this.visibility = View.VISIBLE
                this.text = if (isNougatOrLater()) {
                    Html.fromHtml(
                        resources.getString(R.string.string_search_empty_tag).format((keyword)),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    Html.fromHtml(
                        resources.getString(R.string.string_search_empty_tag).format((keyword))
                    )
                }
            }
        } else {
            this@TagActivity.findViewById<TextView>(R.id.act_tags_search_empty).visibility =
                View.GONE
        }
    }

    /**
     * Every header control flips on selectMode, and the search bar is hidden while selecting.
     * notifyDataSetChanged makes every row re-run convert so check views appear or disappear.
     */
    private fun updateViews() {
        this.findViewById<TextView>(R.id.act_tags_title).text =
            getString(if (!this.selectMode) R.string.title_custom_tags else R.string.title_please_choose_tags)
        this.adapter.notifyDataSetChanged()
        this.findViewById<TextView>(R.id.act_tags_create).visibility =
            if (!this.selectMode) View.VISIBLE else View.GONE
        this.findViewById<TextView>(R.id.act_tags_edit).visibility = if (!this.selectMode) View.VISIBLE else View.GONE
        this.findViewById<ImageView>(R.id.act_tags_back).visibility = if (!this.selectMode) View.VISIBLE else View.GONE
        this.findViewById<TextView>(R.id.act_tags_delete).visibility = if (this.selectMode) View.VISIBLE else View.GONE
        this.findViewById<TextView>(R.id.act_tags_cancel).visibility = if (this.selectMode) View.VISIBLE else View.GONE
        this.findViewById<ImageView>(R.id.act_tags_go_send).visibility =
            if (this.selectMode) View.GONE else View.VISIBLE
        this.findViewById<RelativeLayout>(R.id.act_tags_search_layout).visibility =
            if (this.selectMode) View.GONE else View.VISIBLE
    }

    private fun getSelectedCount(): Int {
        // Counts only the displayed rows, the same list that getSelectedIds reads, so the label
        // and the request agree.
        return this.list.filter { it.isSelected }.size
    }

    private fun getSelectedIds(): String {
        // Sends ids comma-joined, so selected ids "3" and "7" become "3,7" in the tag_id field.
        return this.list.filter { it.isSelected }.joinToString(",") { it.id }
    }

    /**
     * Runs on the main thread because it touches views. Events whose type is not "delete", "add"
     * or "refresh" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun tagEvent(typeIdInfo: TypeIdInfo) {
        if (typeIdInfo.type == "delete") {
            // Looks the tag up in the snapshot and removes that same object from both lists, even
            // when a search has hidden it from `list`.
            val find = this.originalRes.find { it.id == typeIdInfo.id }
            find?.run {
                list.remove(find)
                originalRes.remove(find)
                adapter.notifyDataSetChanged()
            }
            // The empty state depends on the snapshot, not on the filtered list, so an empty
            // search result alone does not trigger it.
            if (originalRes.isEmpty()) {
                this.findViewById<MultipleLayout>(R.id.act_tags_multiple)
                    ?.showEmpty()
                this.findViewById<RelativeLayout>(R.id.act_tags_bottom).visibility = View.GONE
            }
        } else if (typeIdInfo.type == "add" || typeIdInfo.type == "refresh") {
            loadTags(0)
        }
    }

    /**
     * Type 0 fetches the tags and type 1 deletes the selected ones. Any other value does nothing.
     */
    fun loadTags(type: Int) {
        when (type) {
            0 -> {
                OkClientHelper.get(this@TagActivity, "tag/get_list", TagsData::class.java,
                    object : ObjectCallback {
                        override fun onError(entity: Any?) {
                            this@TagActivity.findViewById<MultipleLayout>(R.id.act_tags_multiple)
                                .showOffline()
                        }
                        override fun onSuccess(entity: Any?) {
                            (entity as TagsData).let {
                                // Only code 200 replaces the data, and the snapshot is rebuilt
                                // from the new `list`. Any other code keeps the old rows, but the
                                // empty/content check below still runs on them.
                                if (it.code == 200) {
                                    list.clear()
                                    it.data?.let { data -> list.addAll(data) }
                                    this@TagActivity.adapter.notifyDataSetChanged()
                                    originalRes.clear()
                                    originalRes.addAll(list)
                                }
                            }
                            // An empty result hides the send-history button and the bottom bar and
                            // shows the empty layout. Otherwise content, the bottom bar and the
                            // search bar are shown.
                            if (list.isEmpty()) {
                                this@TagActivity.findViewById<ImageView>(R.id.act_tags_go_send).visibility = View.GONE
                                this@TagActivity.findViewById<MultipleLayout>(R.id.act_tags_multiple)
                                    ?.showEmpty()
                                this@TagActivity.findViewById<RelativeLayout>(R.id.act_tags_bottom).visibility =
                                    View.GONE
                            } else {
                                this@TagActivity.findViewById<ImageView>(R.id.act_tags_go_send).visibility = View.VISIBLE
                                this@TagActivity.findViewById<MultipleLayout>(R.id.act_tags_multiple)
                                    .showContent()
                                this@TagActivity.findViewById<RelativeLayout>(R.id.act_tags_bottom).visibility =
                                    View.VISIBLE
                                this@TagActivity.findViewById<RelativeLayout>(R.id.act_tags_search_layout).visibility = View.VISIBLE
                            }
                        }

                    })
            }
            1 -> {
                // Progress stays up until one of the callbacks calls showContent.
                this@TagActivity.findViewById<MultipleLayout>(R.id.act_tags_multiple).showProgress()
                OkClientHelper.post(
                    this@TagActivity,
                    "tag/delete",
                    FormBody.Builder()
                        .add("tag_id", getSelectedIds())
                        .build(),
                    BaseResData::class.java,
                    object : ObjectCallback {
                        override fun onError(entity: Any?) {
                            this@TagActivity.showToast(ResponseMessages.getMessage(entity))
                            this@TagActivity.findViewById<MultipleLayout>(R.id.act_tags_multiple).showContent()
                        }

                        override fun onSuccess(entity: Any?) {
                            (entity as BaseResData).let {
                                this@TagActivity.findViewById<MultipleLayout>(R.id.act_tags_multiple).showContent()
                                if (it.code == 200) {
                                    // `map` holds the selected beans. Removing them from both
                                    // lists keeps the snapshot in step with the screen.
                                    val map = list.filter {
                                        it.isSelected
                                    }
                                    list.removeAll(
                                        map
                                    )
                                    originalRes.removeAll(
                                        map
                                    )
                                    adapter.notifyDataSetChanged()
                                    // When the last tag is gone, select mode is left
                                    // automatically. If tags remain, select mode stays on with no
                                    // selections left.
                                    if (list.isEmpty()) {
                                        this@TagActivity.findViewById<MultipleLayout>(R.id.act_tags_multiple)
                                            ?.showEmpty()
                                        this@TagActivity.findViewById<RelativeLayout>(R.id.act_tags_bottom).visibility =
                                                View.GONE
                                        this@TagActivity.selectMode = false
                                        this@TagActivity.updateViews()
                                    }
                                    // The label is reset because the selected rows no longer
                                    // exist.
                                    this@TagActivity.findViewById<TextView>(R.id.act_tags_delete).text=
                                        getString(R.string.title_delete)
                                } else {
                                    showToast(it.msg)
                                }
                            }
                        }

                    })
            }
        }
    }

    /**
     * Shows progress, then posts the title. Only a code-200 response calls `l` with true, which
     * lets the dialog close, shows a toast and reloads through loadTags(0). Errors and other codes
     * only show a message, and `l` is never called with false.
     */
    private fun requestCreateTag(tag: String, l: Function1<Boolean, Unit>?) {
        this.findViewById<MultipleLayout>(R.id.act_tags_multiple).showProgress()
        OkClientHelper.post(this, "tag/create_title", FormBody.Builder().add("title", tag).build(), BaseResData::class.java,object : ObjectCallback{
            override fun onError(entity: Any?) {
                this@TagActivity.findViewById<MultipleLayout>(R.id.act_tags_multiple).showContent()
                this@TagActivity.showToast(ResponseMessages.getMessage(entity))
            }

            override fun onSuccess(entity: Any?) {
                this@TagActivity.findViewById<MultipleLayout>(R.id.act_tags_multiple).showContent()
                (entity as BaseResData).let {
                    if (it.code == 200) {
                        l?.invoke(true)
                        this@TagActivity.showToast("标签已创建")
                        loadTags(0)
                    } else {
                        showToast(it.msg)
                    }
                }
            }

        })
    }

}
