/*
 * Shows one label's members, fetched from the server, in a list with a header row. It lets the
 * user rename the label, remove members, add friends or groups through a selector, and delete the
 * label. Three lists share the state: _memberList backs the adapter and holds local removals,
 * originLabel is the last server snapshot, and allUserAndGroup holds the selector data, fetched
 * the first time the selector opens. Every save goes through OkClientHelper and reports to other
 * screens through EventBus ConfigItem events. A successful save reloads the members, which resets
 * both member lists.
 */
package com.jalroLia.serveros.module.label

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.ColorRes
import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.base.frag.AppConfig
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.dialog.ConfirmDialog2
import app.event.ConfigItem
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.GroupDetailsBean
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.FriendArraysData
import com.jalroLia.serveros.entity.group.GroupListData
import com.jalroLia.serveros.entity.label.LabelInfo
import com.jalroLia.serveros.entity.label.LabelMember
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.LabelSelectMemberView
import com.jalroLia.serveros.widget.MultipleLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

/**
 * Request kinds accepted by loadData.
 */
const val UPDATE_LABEL_MEMBER = 0
const val GET_FRIEND_AND_GROUP = 1
const val DELETE_LABEL = 2

/**
 * 标签详情
 */
@SuppressLint("NotifyDataSetChanged")
class LabelInfoAct(): BaseAct() {

    /**
     * Taken from the intent extra "id" in initData; 0 when the extra is absent.
     */
    private var labelId = 0
    /**
     * Toggles the per-row remove buttons and the name editor; the edit button, the back button and
     * the back key all flip it.
     */
    private var editMode = false
    /**
     * Set from the last successful member load, so it is null until the first response arrives.
     */
    private var labelEntity: LabelInfo.LabelEntity? = null
    // 成员
    private val _memberList: MutableList<LabelMember> by lazy { mutableListOf() }
    // 标签原始成员列表
    private val originLabel: MutableList<LabelMember> by lazy { mutableListOf() }
    // 本地好友和群聊
    private val allUserAndGroup: MutableList<Any> by lazy { mutableListOf() }

    /**
     * Assigned in initData and used by initListeners, so initData must run before the header
     * listener is set.
     */
    private lateinit var headView: View

    /**
     * Backed directly by _memberList, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private lateinit var _adapter: BaseItemAdapter<LabelMember>

    override fun getLayoutId() = LayoutIds.activityLabelInfo

    override fun initViews() {
        setStatusBarDarkMode(true)

    }

    override fun initListeners() {

        // Hides the keyboard from the name field first, so the selector is not covered by it.
        headView.setOnClickListener{
            // 打开成员选择器
            // 关闭软键盘
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.labelNameEdit).windowToken, 0)

            // Only local removals change _memberList's size, so a size mismatch means removals are
            // pending. In edit mode they are sent first, and deleteLabelMember opens the selector
            // once it succeeds.
            if (editMode && originLabel.size != _memberList.size) {
                // 移除成员
                deleteLabelMember()
            }else{
                showMemberSelector()
            }
        }

        // 编辑
        findViewById<TextView>(ViewIds.editButton).setOnClickListener{
            // Entering edit mode only changes the UI; leaving it sends the pending rename and
            // removals.
            editMode = !editMode
            if (editMode) {
                findViewById<TextView>(ViewIds.editButton).text = "完成"
                findViewById<TextView>(ViewIds.titleText).text = "编辑列表"
                // 非系统默认标签可以编辑名称
                if (labelEntity?.is_system != 1){
                    findViewById<View>(ViewIds.labelNameTitle).visibility = View.VISIBLE
                    findViewById<View>(ViewIds.labelNameEdit).visibility = View.VISIBLE
                }
            }else {
                findViewById<TextView>(ViewIds.editButton).text = "编辑"
                findViewById<TextView>(ViewIds.titleText).text = labelEntity?.label_name
                findViewById<View>(ViewIds.labelNameTitle).visibility = View.GONE
                findViewById<View>(ViewIds.labelNameEdit).visibility = View.GONE
                // 保存标签名称
                val text = findViewById<EditText>(ViewIds.labelNameEdit).text.toString().trim()
                // addLabelMember also sends any selector entries that are still selected, not just
                // the new name.
                if (text != labelEntity?.label_name) {
                    addLabelMember()
                }
                // 移除成员
                if (originLabel.size != _memberList.size) {
                    // This may run at the same time as the rename request; the two are not
                    // ordered.
                    deleteLabelMember()
                }
            }
            // Redraws the rows so the remove buttons appear or disappear with editMode.
            _adapter.notifyDataSetChanged()
        }
        // 返回
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            // Leaving edit mode here cancels it: pending removals are dropped by restoring the
            // snapshot, and nothing is sent to the server.
            if (editMode) {
                editMode = false
                // 更新_memberList为originLabel
                if (originLabel.size != _memberList.size) {
                    _memberList.clear()
                    _memberList.addAll(originLabel)
                }
                _adapter.notifyDataSetChanged()
                findViewById<TextView>(ViewIds.editButton).text = "编辑"
                findViewById<TextView>(ViewIds.titleText).text = labelEntity?.label_name
                findViewById<View>(ViewIds.labelNameTitle).visibility = View.GONE
                findViewById<View>(ViewIds.labelNameEdit).visibility = View.GONE
            } else {
                // 移除成员
                if (originLabel.size != _memberList.size) {
                    // 更新_memberList为originLabel
                    _memberList.clear()
                    _memberList.addAll(originLabel)
                    _adapter.notifyDataSetChanged()
                }
                // Outside edit mode, unsaved removals are rolled back before the screen closes.
                finish()
            }
        }

        // 添加/移除成员
        findViewById<LabelSelectMemberView>(ViewIds.selectMemberView).setCallback {
            // 添加成员
            addLabelMember()
        }

        // 删除
        findViewById<View>(ViewIds.deleteButton).setOnClickListener {
            // The confirmed dialog calls onDeleteConfirmed, which deletes the label on the server.
            ConfirmDialog2(this).setContent("此列表删除后便不会显示。你与好友和群聊的聊天不会被删除", "删除").setOnConfirmListener { view -> onDeleteConfirmed(view) }.show()
        }
    }

    /**
     * 删除确认回调，点击删除按钮后触发
     */
    private fun onDeleteConfirmed(view: View) {
        // The view argument is not used; the label is deleted through loadData.
        loadData(DELETE_LABEL)
    }

    override fun initData() {
        // A missing extra gives 0, and that 0 is then used in every request path.
        labelId = intent.getIntExtra("id", 0)

        // The header is inflated against the RecyclerView for its layout params but not attached,
        // because the adapter places it.
        headView = layoutInflater.inflate(LayoutIds.labelInfoHead, findViewById<RecyclerView>(ViewIds.recyclerView), false)
        val act = this
        _adapter = object : BaseItemAdapter<LabelMember>(
            this,
            LayoutIds.itemLabelMember,
            _memberList,
            headView
        ){
            // Binds one member row. It reads editMode and _memberList from the activity at bind
            // time.
            override fun convert(holder: BaseViewHolder?, item: LabelMember?) {
                holder?.getImageView(ViewIds.avatarImage)?.let {
                    // Type 1 is a user; any other type gets the group placeholder, which is shown
                    // while loading and on error.
                    val resId: Int =
                        if (item?.type == 1) DrawableIds.defaultUserAvatar
                        else DrawableIds.defaultGroupAvatar
                    Glide.with(AppConfig.getAppContext()).load(item?.avatar).placeholder(resId).error(resId).transform(CircleCrop()).into(it)
                }
                holder?.getView(ViewIds.removeButton)?.visibility = if (editMode) View.VISIBLE else View.GONE
                holder?.getTextView(ViewIds.nameText)?.text = item?.show_name

                // The row tag is read as the row position, and a null tag counts as 0. With 3
                // members, only the row tagged 2 gets the last-row background.
                if ((holder?.itemView?.tag as Int? ?: 0) == _memberList.size - 1) {
                    holder?.itemView?.setBackgroundResource(DrawableRes.itemBgLast)
                } else {
                    holder?.itemView?.setBackgroundColor(
                        ContextCompat.getColor(
                            act,
                            ColorRes.itemBackground)
                    )
                }

                // 点击减号
                holder?.getView(ViewIds.removeButton)?.setOnClickListener {

                    // The removal is only local until deleteLabelMember sends the difference
                    // against originLabel.
                    _memberList.remove(item)
                    _adapter.notifyDataSetChanged()

                    if (_memberList.size == 0) {
                        // The header background follows whether the list is now empty.
                        headView.setBackgroundResource(DrawableRes.headBgEmpty)
                    }else {
                        headView.setBackgroundResource(DrawableRes.headBgWithMembers)
                    }
                }

            }
        }
        // Attached before the first load, so the list starts empty and fills when the response
        // arrives.
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = _adapter

        // Fetches the label info and members, which also fills the title and the name field.
        loadData(UPDATE_LABEL_MEMBER)
    }

    /**
     * 保存标签成员
     */
    private fun addLabelMember() {
        // Sends new members and the renamed label in one request to the add endpoint.
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        // 选中的好友
        val filterIsInstance = allUserAndGroup.filter {
            if (it is ExtUserBean) {
                it.isSelected
            }else if (it is GroupDetailsBean){
                it.isSelected
            }else {
                false
            }
        }
        // Each entry is encoded as id and kind joined by a colon, 1 for a user and 2 for a group.
        // For example, user 5 and group 9 give "5:1,9:2".
        val newMember = filterIsInstance.joinToString(separator = ",") {
            if (it is ExtUserBean) {
                "${it.uid}:1"
            }else if (it is GroupDetailsBean) {
                "${it.gid}:2"
            }else {
                ""
            }

        }
        val urlString = "labels/$labelId/members/add"

        val formBody = FormBody.Builder().apply {
            // An empty selection leaves out the members field, so a rename alone sends only
            // label_name.
            if (newMember.isNotEmpty()) {
                add("members", newMember)
            }
            // 标签名称
            val name = findViewById<EditText>(ViewIds.labelNameEdit).text.toString().trim()
            // While labelEntity is null, any name differs, so label_name is always sent.
            if (labelEntity?.label_name != name) {

                add("label_name", name)
            }
        }.build()
        // The progress view is cleared on error and on a 200 response.
        OkClientHelper.post(this, urlString, formBody, BaseResData::class.java,object : ObjectCallback {
            override fun onError(response: Any?) {
                showToast(ResponseMessages.message(response))
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
            }

            override fun onSuccess(response: Any?) {
                val data = response as BaseResData
                // Only a 200 code counts as success; any other code shows the server message.
                if (data.code == 200) {
                    /**
                     * set:
                     * -checked
                     * -selected
                     */
                    allUserAndGroup.forEach {
                        if (it is ExtUserBean) {
                            // Selected entries become checked and are deselected, so the next save
                            // does not send them again.
                            it.setChecked(it.isSelected)
                            it.isSelected = false
                        }else if (it is GroupDetailsBean) {
                            it.isChecked = it.isSelected
                            it.isSelected = false
                        }
                    }

                    // A changed name posts only updateName; updateMember with the added members is
                    // posted only when the name is unchanged.
                    if (labelEntity?.label_name != findViewById<EditText>(ViewIds.labelNameEdit).text.toString().trim()) {
                        // 通知标签名称已更新
                        EventBus.getDefault().post(
                            ConfigItem(type = "updateName", labelId = labelId, name = findViewById<EditText>(ViewIds.labelNameEdit).text.toString().trim())
                        )
                    }else {
                        // 通知成员已更新
                        EventBus.getDefault().post(ConfigItem(type = "updateMember", labelId = labelId, addMember = newMember))
                    }

                    // 更新成员列表
                    loadData(UPDATE_LABEL_MEMBER)

                    // 关闭选择器
                    findViewById<LabelSelectMemberView>(ViewIds.selectMemberView).visibility = View.GONE
                    // The selector is hidden and the content shown only after a successful save.
                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }else {
                    showToast(data.msg)
                }
            }
        })
    }

    /**
     * 移除标签成员
     */
    private fun deleteLabelMember() {
        // 获取被移除的标签成员
        val b = originLabel.subtract(_memberList.toSet())
        val members = b.joinToString(separator = ",") {
            // Any type other than 1 is encoded as a group using gid.
            if (it.type == 1) {
                "${it.uid}:1"
            }else {
                "${it.gid}:2"
            }
        }

        // 调用移除标签成员接口
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        val formBody = FormBody.Builder().apply {
            // The members field is always added, even when the difference is empty.
            add("members", members)
        }.build()
        // Posts to the remove endpoint and waits for the result before touching any local state.
        OkClientHelper.post(this, "labels/${labelId}/members/remove", formBody, BaseResData::class.java, object : ObjectCallback {
            override fun onError(response: Any?) {
                showToast(ResponseMessages.message(response))
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
            }

            override fun onSuccess(response: Any?) {
                val data = response as BaseResData
                if (data.code == 200) {
                    // 原始成员更新为当前成员
                    originLabel.clear()
                    // The snapshot takes the current list, so the size checks stop seeing pending
                    // removals.
                    originLabel.addAll(_memberList)
                    /**
                     * 需更新：
                     * -checked
                     * -selected
                     */
                    if (allUserAndGroup.isNotEmpty()) {
                        // The checked flags are rebuilt from the remaining members, and every
                        // selection is cleared.
                        allUserAndGroup.forEach {
                            if (it is ExtUserBean) {
                                it.isSelected = false
                                val any = _memberList.any { m2 ->
                                    m2.type == 1 && it.uid == m2.uid
                                }
                                it.setChecked(any)
                            }else if (it is GroupDetailsBean) {
                                it.isSelected = false
                                val any = _memberList.any { m2 ->
                                    m2.type == 2 && it.gid == m2.gid
                                }
                                it.isChecked = any
                            }
                        }
                    }
                    // 通知标签成员已更新
                    EventBus.getDefault().post(ConfigItem(type = "updateMember", labelId = labelId, removeMember = members))
                    // Only the header-click path is still in edit mode at this point, so it goes
                    // on to open the selector; leaving edit mode clears the flag before the
                    // request.
                    if (editMode) {
                        showMemberSelector()
                    }
                }else {
                    showToast(data.msg)
                }
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
            }
        })

    }

    /**
     * 显示添加/移除成员
     */
    private fun showMemberSelector() {
        // The first call fetches the friend and group lists; later calls reuse the cached entries.
        if (allUserAndGroup.size == 0) {
            // 所有好友和群聊
            loadData(GET_FRIEND_AND_GROUP)
        }else {
            findViewById<LabelSelectMemberView>(ViewIds.selectMemberView).setFriend(allUserAndGroup)
        }
        // The selector is shown at once, even while the first fetch is still loading.
        findViewById<LabelSelectMemberView>(ViewIds.selectMemberView).visibility = View.VISIBLE
    }

    /**
     * 加载数据：0 成员列表，1 好友和群聊，2 删除标签
     */
    fun loadData(type: Int) {
        // Each type sends its own request; 0, 1 and 2 are the constants above.
        when (type) {
            UPDATE_LABEL_MEMBER -> {
                OkClientHelper.get(this, "label/$labelId/members", LabelInfo::class.java,
                    object : ObjectCallback {
                        override fun onError(response: Any?) {
                            showToast(ResponseMessages.message(response))
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }

                        // A failed or non-200 response leaves both lists unchanged but still hides
                        // the progress view.
                        override fun onSuccess(response: Any?) {
                            val data = response as LabelInfo
                            if (data.code == 200) {
                                originLabel.clear()
                                _memberList.clear()
                                labelEntity = data.data.label_info
                                // In edit mode the title keeps the edit-mode text.
                                if (!editMode) {
                                    findViewById<TextView>(ViewIds.titleText).text = labelEntity?.label_name
                                }
                                findViewById<EditText>(ViewIds.labelNameEdit).setText(labelEntity?.label_name ?: "")
                                _memberList.addAll(data.data.members)
                                originLabel.addAll(_memberList)
                                // 非系统默认标签可以删除
                                if (data.data.label_info.is_system != 1){
                                    findViewById<View>(ViewIds.deleteButton).visibility = View.VISIBLE
                                }
                                // 刷新列表
                                _adapter.notifyDataSetChanged()

                                // Chooses the header background from the member count, as the
                                // remove button does.
                                if (_memberList.size == 0) {
                                    headView.setBackgroundResource(DrawableRes.headBgEmpty)
                                }else {
                                    headView.setBackgroundResource(DrawableRes.headBgWithMembers)
                                }
                            }
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }

                    }
                )
            }
            // 获取好友列表
            GET_FRIEND_AND_GROUP -> {
                // The friend and group requests run independently, and errors from either are
                // ignored.
                OkClientHelper.get(this, "get_friend_list", FriendArraysData::class.java,
                    object : ObjectCallback {
                        override fun onError(response: Any?) {
                        }

                        override fun onSuccess(response: Any?) {
                            val data = response as FriendArraysData
                            data.data.list?.let { list ->
                                list.forEach { l1 ->
                                    val any = _memberList.any { m1 -> m1.type == 1 && l1.uid == m1.uid }
                                    // A friend is checked when a type 1 member has the same uid.
                                    l1.setChecked(any)
                                }
                                if (allUserAndGroup.size == 0) {
                                    allUserAndGroup.addAll(list)
                                }else {
                                    // If the groups arrived first, the friends are inserted in
                                    // front, so friends always come before groups in
                                    // allUserAndGroup.
                                    allUserAndGroup.addAll(0, list)
                                }

                                findViewById<LabelSelectMemberView>(ViewIds.selectMemberView).setFriend(list)
                            }
                        }
                    }
                )
                // Group checked flags are matched on type 2 members by gid.
                OkClientHelper.get(this, "lists_group", GroupListData::class.java, object : ObjectCallback {
                    override fun onError(response: Any?) {
                    }

                    override fun onSuccess(response: Any?) {
                        val data = response as GroupListData
                        data.data?.forEach {
                            val any = _memberList.any { m2 -> m2.type == 2 && it.gid == m2.gid }
                            it.isChecked  = any
                        }
                        /**
                         * 姓名首字母
                         */
                        data.data?.forEach {
                            // Every group gets the same letter value.
                            it.letter = "群组"
                        }
                        data.data?.let { allUserAndGroup.addAll(it) }
                        data.data?.let { findViewById<LabelSelectMemberView>(ViewIds.selectMemberView).setGroup(it) }
                    }

                })
            }
            // 删除标签
            DELETE_LABEL -> {
                // The delete request sends an empty form body.
                val formBody = FormBody.Builder().build()
                OkClientHelper.delete(this, "labels/$labelId", formBody, BaseResData::class.java, object : ObjectCallback {
                    override fun onError(response: Any?) {
                        showToast(ResponseMessages.message(response))
                    }

                    override fun onSuccess(response: Any?) {
                        val data = response as BaseResData
                        if (data.code == 200) {
                            // Other screens are told the label is gone, and this screen closes
                            // only on a 200 code.
                            EventBus.getDefault().post(ConfigItem(type = "delete", labelId = labelId))
                            finish()
                        }else {
                            showToast(data.msg)
                        }
                    }

                })
            }
        }
    }

    /**
     * The back key first leaves edit mode, discarding pending removals. If not in edit mode, it
     * hides an open selector. Only after both checks does it fall through to the default.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 编辑模式
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
            editMode = false
            // 更新_memberList为originLabel
            if (originLabel.size != _memberList.size) {
                _memberList.clear()
                _memberList.addAll(originLabel)
            }

            findViewById<TextView>(ViewIds.editButton).text = "编辑"
            findViewById<TextView>(ViewIds.titleText).text = labelEntity?.label_name
            findViewById<View>(ViewIds.labelNameTitle).visibility = View.GONE
            findViewById<View>(ViewIds.labelNameEdit).visibility = View.GONE

            _adapter.notifyDataSetChanged()
            // Consuming the event keeps the activity open.
            return true
        }
        // An open selector is closed instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<LabelSelectMemberView>(ViewIds.selectMemberView).visibility == View.VISIBLE) {
            findViewById<LabelSelectMemberView>(ViewIds.selectMemberView).visibility = View.GONE
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
