/*
 * Lets the user pick tags for one friend. It loads every tag from "tag/get" into one flow layout
 * and mirrors the chosen ones as chips in a second flow layout. selectedTags holds the chosen ids
 * as strings and is the state shared by both layouts, the save request and the result Intent.
 * Tapping a tag toggles it through updateTagView. The trailing add button opens a dialog that
 * posts "tag/create_title" and then reloads the list. Saving posts the comma-joined ids with the
 * user id to "tag/bind_tag", and on success it returns ids and titles to the caller, posts a
 * refresh event and closes.
 */
package com.jalroLia.serveros.module.contact.tags

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import app.base.ColorRes
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.dialog.RemarkDialog
import app.dialog.StringListener
import app.event.TypeIdInfo
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.TagBean
import com.jalroLia.serveros.entity.TagsData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.CustomFlowTables
import com.jalroLia.serveros.widget.MultipleLayout
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

/**
 * 功能：好友标签页面
 *
 */
class FriendTagAct : BaseAct() {

    // 当前选中的标签ID列表
    private var selectedTags: List<String>? = null

    // 当前操作的用户ID
    private var uid: String? = null

    // 创建标签弹窗
    private var tagDialog: RemarkDialog? = null

    // 标签列表数据
    private val tagList by lazy { ArrayList<TagBean>() }

    // 首次加载标记
    private var firstLoad = true

    /**
     * 功能：获取布局ID
     */
    override fun getLayoutId(): Int = LayoutIds.act_friend_tag

    /**
     * 功能：初始化视图
     */
    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    /**
     * 处理返回按钮点击事件
     * @param view 点击的视图组件
     */
    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * 处理保存按钮点击事件
     * @param view 点击的视图组件
     */
    private fun onSaveClick(view: View) {
        // Action code 1 sends the current selection to the server; code 0 would only reload the
        // tag list.
        handleAction(1)
    }

    /**
     * 功能：标签点击事件
     * @param it 被点击的视图
     */
    private fun onTagClick(it: View) {
        // 切换选中状态
        it.isSelected = !it.isSelected
        // isSelected is flipped first so updateTagView receives the new state. The view tag holds
        // the id set in renderTagList, so the new chip gets the same id and label as the tapped
        // tag.
        updateTagView(it.isSelected, it.tag.toString(), it.findViewById<TextView>(ViewIds.tvTagName).text.toString())
    }

    /**
     * 功能：新标签点击事件
     * @param it 被点击的视图
     */
    private fun onNewTagClick(it: View) {
        // 创建标签编辑弹窗
        tagDialog = RemarkDialog(this).configure(
            getString(StringIds.string_create_new_tag)
        ).setCountEnabled(false)
            .setKeepOpen(true)
            .setRemarkListener(object : StringListener {
                override fun onResult(title: String) {
                    createTag(title) {
                        // onDone is only ever invoked with true, after a 200 response, so dismiss
                        // runs only once the tag exists and errors leave the dialog showing the
                        // typed title.
                        if (it) tagDialog?.dismiss()
                    }
                }
            })
        tagDialog?.show()
    }

    /**
     * 功能：更新选中标签视图
     * @param isSelected 是否选中
     * @param id 标签ID
     * @param title 标签标题
     */
    private fun updateTagView(isSelected: Boolean, id: String, title: String) {
        val ctfSelected = findViewById<CustomFlowTables>(ViewIds.flowTablesSelected)
        // A chip is added only when the tag is selected and its id is not yet in the list. Every
        // other case removes the id and any chip carrying it. For example, with ["3","7"],
        // selecting "9" gives ["3","7","9"] and a third chip, while tapping "3" again gives ["7"].
        if (isSelected && !selectedTags!!.contains(id)) {
            // 添加到选中列表
            selectedTags = selectedTags!! + id

            // 创建并添加标签视图
            val itemView = View.inflate(this, LayoutIds.item_tag, null)
            itemView.tag = id
            itemView.findViewById<TextView>(ViewIds.tvTagName).text = title
            ctfSelected.addView(itemView)
        } else {
            // 从选中列表移除
            selectedTags = selectedTags?.minus(id)

            // 移除标签视图
            ctfSelected.children.filter { it.tag.toString() == id }
                .forEach { ctfSelected.removeView(it) }
        }

        // 更新已选标签容器可见性
        ctfSelected.visibility = if (ctfSelected.childCount == 0) View.GONE else View.VISIBLE

        // 更新提示文本可见性
        findViewById<TextView>(ViewIds.tvSelectedEmpty).visibility = if (ctfSelected.visibility != View.VISIBLE) View.VISIBLE else View.GONE

        // 更新保存按钮状态
        if (ctfSelected.childCount == 0) {
            findViewById<TextView>(ViewIds.tvSave).setBackgroundResource(DrawableRes.bg_save_disabled)
        } else {
            findViewById<TextView>(ViewIds.tvSave).setBackgroundResource(DrawableRes.bg_save_enabled)
        }
    }

    /**
     * 功能：创建新标签
     * @param title 标签标题
     * @param onDone 创建完成回调
     */
    private fun createTag(title: String, onDone: ((Boolean) -> Unit)?) {
        // Progress is shown before the request, and each callback path below calls showContent to
        // take it down again.
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        val formBody = FormBody.Builder()
            .add("title", title)
            .build()
        OkClientHelper.post(this,"tag/create_title", formBody,
            BaseResData::class.java, object : ObjectCallback {
                override fun onError(resData: Any?) {
                    showToast(ResponseMessages.errorMessage(resData))
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }

                override fun onSuccess(resData: Any?) {
                    val data = resData as BaseResData
                    // Non-200 codes only show the server message, so the dialog stays open for
                    // another try.
                    if (data.code == 200) {
                        onDone?.invoke(true)
                        // Posts a TypeIdInfo carrying "refresh" on the default EventBus so any
                        // subscriber can reload its tag data.
                        EventBus.getDefault().post(TypeIdInfo("refresh"))

                        // 刷新标签列表
                        handleAction(0)
                    } else {
                        showToast(data.msg)
                    }
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
            })
    }

    /**
     * 功能：构建标签标题字符串
     * @return 选中的标签标题字符串
     */
    private fun buildTagTitle(): String {
        var title = ""
        if (selectedTags != null && selectedTags!!.isNotEmpty() && findViewById<CustomFlowTables>(ViewIds.flowTablesSelected).childCount > 0) {
            // Titles come from the cached server list filtered by id, so they follow server order
            // rather than tap order. Ids missing from the cache are dropped, so with cache [A id
            // "1", B id "2"] and selection ["2","1"], the result is "A、B".
            val filteredTags = getTagBeans().filter { it.id in selectedTags!! }
            title = filteredTags.joinToString("、") { it.title }
        }
        return title
    }

    /**
     * 功能：构建标签ID字符串
     * @return 选中的标签ID字符串
     */
    private fun buildTagIds(): String {
        return if (selectedTags == null || selectedTags!!.isEmpty()) {
            ""
        } else {
            // Ids keep selection order, so ["3","7"] becomes "3,7", and an empty or null selection
            // becomes "". The order may therefore differ from buildTagTitle's.
            selectedTags!!.joinToString(separator = ",")
        }
    }

    /**
     * 功能：获取标签列表数据
     * @return 标签列表
     */
    private fun getTagBeans(): MutableList<TagBean> = tagList


    /**
     * 功能：处理不同类型的操作
     * @param type 操作类型
     */
    private fun handleAction(type: Int) {
        when(type) {
            // 获取标签列表数据
            0 ->    {
                OkClientHelper.get(this,
                    "tag/get", TagsData::class.java, object : ObjectCallback {
                        // A failed load shows no message and leaves the current views and cache
                        // unchanged.
                        override fun onError(resData: Any?) {

                            }

                        override fun onSuccess(resData: Any?) {
                            val data = resData as TagsData
                            if (data.code == 200) {
                                // renderTagList draws from its argument, not the cache, so drawing
                                // before the cache is refilled has no effect on the result.
                                renderTagList(data.data)
                                getTagBeans().clear()
                                if (data.data != null && data.data.isNotEmpty()) {
                                    getTagBeans().addAll(data.data)
                                }
                                // Runs on the first successful non-empty load only. Ids passed in
                                // by the caller that the server does not return get no chip, but
                                // they stay in selectedTags and are still sent on save.
                                if (selectedTags != null && firstLoad &&
                                    data.data != null && data.data.isNotEmpty()) {
                                    // 首次加载时渲染已选标签
                                    firstLoad = false
                                    renderSelectedTags(data.data.filter { it.id in selectedTags!! })
                                }
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
            }
            // 绑定标签到好友
            1 -> {
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                val formBody = FormBody.Builder()
                    .add("tag_ids", buildTagIds())
                    .add("user_id", uid.toString())
                    .build()
                OkClientHelper.post(this,"tag/bind_tag", formBody,
                    BaseResData::class.java, object : ObjectCallback {
                        override fun onError(resData: Any?) {
                            showToast(ResponseMessages.errorMessage(resData))
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }

                        override fun onSuccess(resData: Any?) {
                            val data = resData as BaseResData
                            if (data.code == 200) {
                                // The caller receives "tags" as comma-joined ids and "tagTitle" as
                                // titles joined with "、", both built from the selection at the
                                // moment of success.
                                setResult(RESULT_OK, Intent().putExtra("tags", buildTagIds())
                                    .putExtra("tagTitle", buildTagTitle()))
                                EventBus.getDefault().post(TypeIdInfo("refresh"))
                                finish()
                            } else {
                                showToast(data.msg)
                            }
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }
                    })
            }
        }
    }

    /**
     * 功能：渲染标签列表
     * @param tags 标签数据列表
     */
    private fun renderTagList(tags: List<TagBean>?) {
        // 全部标签容器
        val ctfGlobal = findViewById<CustomFlowTables>(ViewIds.flowTablesAll)
        // Clearing first makes every reload replace the list instead of appending to it.
        ctfGlobal.removeAllViews()
        tags?.forEach {
            val itemView = View.inflate(this, LayoutIds.item_tag, null)
            itemView.findViewById<TextView>(ViewIds.tvTagName).text = it.title
            // 标记选中状态
            if (selectedTags?.contains(it.id) == true) itemView.isSelected = true
            itemView.tag = it.id
            ctfGlobal.addView(itemView)
            itemView.setOnClickListener { view -> onTagClick(view) }
        }

        // 添加新标签按钮
        View.inflate(this, LayoutIds.item_tag, null).also {
            it.findViewById<TextView>(ViewIds.tvTagName).also {
                it.text = getString(StringIds.string_add_tag)
                it.setTextColor(ContextCompat.getColor(this, ColorRes.color_add_tag))
                it.setBackgroundResource(DrawableRes.bg_add_tag)
            }
            ctfGlobal.addView(it)
            it.setOnClickListener { view -> onNewTagClick(view) }
        }
    }

    /**
     * 功能：渲染已选标签
     * @param tags 已选标签数据列表
     */
    private fun renderSelectedTags(tags: List<TagBean>) {
        val ctfSelected = findViewById<CustomFlowTables>(ViewIds.flowTablesSelected)
        ctfSelected.removeAllViews()
        // Chips in the selected row get no click listener, so deselecting is done only from the
        // full list.
        tags.forEach {
            val itemView = View.inflate(this, LayoutIds.item_tag, null)
            itemView.tag = it.id
            itemView.findViewById<TextView>(ViewIds.tvTagName).text = it.title
            ctfSelected.addView(itemView)
        }

        // 更新已选标签容器可见性
        ctfSelected.visibility = if (ctfSelected.childCount == 0) View.GONE else View.VISIBLE

        // 更新提示文本可见性
        findViewById<TextView>(ViewIds.tvSelectedEmpty).visibility = if (ctfSelected.visibility != View.VISIBLE) View.VISIBLE else View.GONE
    }

    /**
     * 功能：读取页面参数并加载标签
     */
    override fun initListeners() {
        // Both extras are optional. tags is a comma-joined id list, so "3,7" becomes ["3","7"];
        // without the extra, or with it empty, the list stays empty and never null, which the
        // non-null assertions in updateTagView rely on.
        uid = intent.getStringExtra("uid")
        val tags = intent.getStringExtra("tags")
        if (!tags.isNullOrEmpty()) selectedTags = tags.split(",")
        if (selectedTags == null) selectedTags = emptyList()

        // 获取标签列表
        handleAction(0)
    }

    /**
     * 功能：设置点击事件
     */
    override fun initData() {
        // 点击返回
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { onBackClick(it) }

        // 保存点击
        findViewById<TextView>(ViewIds.tvSave).setOnClickListener { onSaveClick(it) }
    }
}
