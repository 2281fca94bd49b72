/*
 * Shows the user's labels as a list: labels in use go in the adapter rows, and the preset labels
 * not yet added go in a footer built by hand. The lists are loaded from "label/lists", and each
 * create, delete or sort call to the server updates them in place. When the server accepts a
 * change, this screen posts a ConfigItem with isList = true so other screens can refresh. A sort
 * panel (labelView) works on the same lists. cloneList holds a snapshot taken when that panel
 * opens, and closing the panel puts validList back to that snapshot if the order changed.
 */
package com.jalroLia.serveros.module.label

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.dialog.ConfirmDialog2
import app.event.ConfigItem
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.ui.binding.EmptyStateBinding
import app.ui.binding.ItemAvatarBinding
import app.ui.binding.ItemInfoBinding
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.label.CreateLabelData
import com.jalroLia.serveros.entity.label.LabelData
import com.jalroLia.serveros.entity.label.LabelList
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.LabelSortView
import com.jalroLia.serveros.widget.MultipleLayout
import kotlinx.android.synthetic.main.act_label.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class LabelListAct : BaseAct() {

    /*-----------------View Properties----------------*/
    private lateinit var headView: EmptyStateBinding
    /**
     * Both bindings are inflated in initData and passed to the adapter as header and footer, so
     * initData must run before initViews.
     */
    private lateinit var footView: ItemInfoBinding
    private lateinit var adapter: BaseItemAdapter<LabelList>
    //    标签集合
    private val validList by lazy { mutableListOf<LabelList>() }
    /**
     * Preset labels the user has not added yet. The footer rows are built from this list, and each
     * row's add icon creates the label.
     */
    private val invalidList by lazy { mutableListOf<LabelList>() }
    //    克隆集合
    private val cloneList by lazy { mutableListOf<LabelList>() }

    /**
     * Joins the ids in their current order, for example ids 5, 9 and 2 give "5,9,2". The sort
     * request sends this string, and it is also compared with cloneList to tell whether the order
     * changed.
     */
    private fun getValidListIds(): String{
        return validList.map { it.label_id }.joinToString(",")
    }

    override fun getLayoutId(): Int {
        return R.layout.act_label
    }

    override fun initData() {
        setStatusBarDarkMode(true)
        headView =
            EmptyStateBinding.inflate(layoutInflater, recyclerView, false)
        footView =
            ItemInfoBinding.inflate(layoutInflater, recyclerView, false)
    }

    override fun initViews() {
        EventBus.getDefault().register(this)
        adapter = object : BaseItemAdapter<LabelList>(
            this,
            R.layout.item_interaction_disturb_pmen,
            validList,
            headView.root,
            footView.root
        ) {
            // A row is read-only when is_system is 1 and label_type is 2 or 3. For example, a
            // label with is_system 1 and label_type 2 gets the " (预设)" suffix, an empty member
            // count and a hidden arrow. A label with label_type 1 shows its member count and its
            // arrow.
            override fun convert(holder: BaseViewHolder?, item: LabelList?) {
//                预设列表 禁止添加成员
                val readOnly = item?.is_system == 1 && (item.label_type == 2 || item.label_type == 3)
                holder?.getTextView(R.id.label)?.run {
                    text = "${item?.label_name}${if (readOnly){" (预设)"}else{""}}"
                }
                holder?.getTextView(R.id.stat)?.run {
                    text = if (item?.is_system == 1 && (item.label_type == 2 || item.label_type == 3)){""}else{"${item?.members?.size ?: 0}"}
                }
                val arrow = holder?.getView(R.id.arrow)
                arrow?.visibility = if (readOnly){ View.GONE }else{ View.VISIBLE }
//                最后一个列表
                val tag = holder?.itemView?.tag as Int?
                if (tag !=null && tag == validList.size - 1){
                    holder?.itemView?.setBackgroundResource(R.drawable.bg_item_bottom)
                }else{
                    holder?.itemView?.setBackgroundColor(ContextCompat.getColor(this@LabelListAct, R.color.white))
                }

            }
        }
        recyclerView.adapter = adapter
        requestData(0)

    }

    override fun initListeners() {
        // Opens the detail screen only for a label that is not a system label, or whose label_type
        // is 1. The id and name are passed as extras.
        adapter.setOnItemClickListener { _, i ->
//            非系统标签 或 label_type 为 1 时才可进入详情编辑
            if (validList[i].is_system != 1 || validList[i].label_type == 1){
                AnkoInternals.internalStartActivity(
                    this, LabelInfoAct::class.java,
                    arrayOf("id" to validList[i].label_id,"name" to validList[i].label_name)
                )
            }
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        headView.root.setOnClickListener {
            AnkoInternals.internalStartActivity(this, CreateLabelAct::class.java, arrayOf())
        }
        // Opening the sort panel gives it the live lists and snapshots the current order into
        // cloneList. Closing the panel later compares against this snapshot.
        findViewById<TextView>(R.id.sort).setOnClickListener {
            labelView.visibility = View.VISIBLE
            labelView.setLabels(validList, invalidList)
            cloneList.clear()
            cloneList.addAll(validList)
        }
        // Type 0 adds a preset, type 1 asks for confirmation and then deletes, and type 2 sends
        // the current order of validList to the server. The confirmation text is different for
        // system labels.
        labelView.setCallback { type, labelList ->
            when(type){
//                添加预设 - 创建和预设一样名称的标签
                0-> {
                    labelList?.let {
                        createLabel(labelList)
                    }
                }
//                移除标签
                1-> {
                    labelList?.let {
                        ConfirmDialog2(this@LabelListAct)
                            .setContent(if (labelList.is_system == 1){ "此预设列表删除后便不会显示。你与好友和群聊的聊天不会被删除。要再次添加此列表，请前往“设置”中的聊天列表。" }else{ "此列表删除后便不会显示。你与好友和群聊的聊天不会被删除。" }, "删除")
                            .setOnConfirmListener {
                                deleteLabel(labelList)
                            }
                            .show()
                    }
                }
//                拖拽成功
                2-> {
                    requestData(1)
                }
            }
        }
        // Closing the panel with its back button resets validList to the snapshot, but only when
        // the id order differs. A successful sort hides the panel itself, so this path runs when
        // the user leaves without one.
        labelView.findViewById<View>(R.id.back).setOnClickListener {
            this.labelView.visibility = View.GONE
//            重新排列了数据
            val ids = cloneList.map { it.label_id }.joinToString(",")
            if (ids != getValidListIds()){
                validList.clear()
                validList.addAll(cloneList)
                adapter.notifyDataSetChanged()
            }

        }
        findViewById<TextView>(R.id.plus).setOnClickListener {
            AnkoInternals.internalStartActivity(this, CreateLabelAct::class.java, arrayOf())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initViews, so the destroyed activity no longer receives
        // ConfigItem events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * @param code 0=获取标签列表;1=排列
     */
    private fun requestData(code:Int){
        // Code 0 reloads both lists and code 1 sends the sort order. Any other code does nothing.
        if (code == 0){
            OkClientHelper.get(this,"label/lists", LabelData::class.java, object : ObjectCallback {
                override fun onSuccess(result: Any?) {
                    val data = result as LabelData
                    // A reply with a code other than 200 leaves the lists unchanged, but the
                    // content view is still shown.
                    if (data.code == 200){
                        validList.clear()
                        invalidList.clear()
                        validList.addAll(data.data.use_list)
                        invalidList.addAll(data.data.no_use_list)
                        adapter.notifyDataSetChanged()
                        updateFootView()
//                        查找是否有预设列表
                        if (validList.any { it.is_system == 1 }){
                            findViewById<LinearLayout>(R.id.createlist).visibility = View.GONE
                        }else{
                            findViewById<LinearLayout>(R.id.createlist).visibility = View.VISIBLE
                        }
                    }
                    findViewById<MultipleLayout>(R.id.multipleStatusView).showContent()

                }

                override fun onError(result: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleStatusView).showOffline()
                }
            })
        }else if (code == 1){
            // No progress view is shown for this call, and a failed request leaves the panel open
            // as it is. On success the panel is hidden and other screens are told the order
            // changed.
            OkClientHelper.post(this,"labels/sort",
                FormBody.Builder()
                    .add("label_ids",getValidListIds())
                    .build(),BaseResData::class.java,object : ObjectCallback {
//                        拖拽排序不需要加载窗
                    override fun onError(result: Any?) {

                    }

                    override fun onSuccess(result: Any?) {
                        val data = result as BaseResData
                        if (data.code == 200){
                            labelView.visibility = View.GONE
                            adapter.notifyDataSetChanged()
                            EventBus.getDefault().post(ConfigItem("sort", isList = true))
                        }else showToast(data.msg)
                    }
                })
        }
    }

//    显示未预设列表
    private fun updateFootView(){
        // Clearing first stops repeated calls from stacking duplicate rows. Each change to
        // invalidList is followed by a call here, so the index each row captures matches the list.
        footView.container.removeAllViews()
        // With no presets left, only the title text shows.
        if (invalidList.size == 0){
            footView.titleText.visibility = View.VISIBLE
        }else{
            footView.titleText.visibility = View.GONE
            invalidList.forEachIndexed { index, item ->
                val linearItem = ItemAvatarBinding.inflate(layoutInflater, footView.container, false)
    //                列表名称
                linearItem.label.text = "${item.label_name} (预设)"
    //                按位置设置背景
                if (invalidList.size == 1){
                    linearItem.root.setBackgroundResource(R.drawable.bg_item_singleton)
                }else if (index == 0){
                    linearItem.root.setBackgroundResource(R.drawable.bg_item_top)
                }else if (index == invalidList.size - 1){
                    linearItem.root.setBackgroundResource(R.drawable.bg_item_bottom)
                }else{
                    linearItem.root.setBackgroundColor(ContextCompat.getColor(this,R.color.white))
                }
    //                添加列表
                linearItem.icon.setOnClickListener {
                    createLabel(invalidList[index])
                }
                footView.container.addView(linearItem.root)
            }
        }

    }

//    创建标签
    private fun createLabel(b : LabelList) {
        findViewById<MultipleLayout>(R.id.multipleStatusView).showProgress()
        // The request is always sent with is_system "1", because this method only creates labels
        // from preset entries.
        OkClientHelper.post(this,"labels/create",
            FormBody.Builder()
                .add("label_name",b.label_name)
                .add("is_system","1")
                .add("label_type",b.label_type.toString())
                .build(),CreateLabelData::class.java,object : ObjectCallback {
                override fun onError(result: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleStatusView).showContent()
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(result: Any?) {
                    val data = result as CreateLabelData
                    if (data.code == 200){
//                        移除预设列表
                        invalidList.remove(b)
                        validList.add(b)
                        cloneList.add(b)
                        adapter.notifyDataSetChanged()
//                        更新id
                        b.label_id = data.data.label_id
//                        通知其他页面刷新标签列表
                        EventBus.getDefault().post(ConfigItem("create",labelId = data.data.label_id, isList = true))
                        updateFootView()

                        // The sort panel keeps its own view of the presets, so it is refreshed
                        // only while it is showing.
                        if (labelView.visibility == View.VISIBLE){
                            labelView.refreshInvalid(invalidList)
                        }
                    }else showToast(data.msg)
                    findViewById<MultipleLayout>(R.id.multipleStatusView).showContent()
                }

            })
    }


//    删除标签
    private fun deleteLabel(b : LabelList){
        findViewById<MultipleLayout>(R.id.multipleStatusView).showProgress()
        // The label id goes in the path, and the form body is empty.
        OkClientHelper.delete(this,"labels/${b.label_id}",
            FormBody.Builder()
                .build(),BaseResData::class.java,object : ObjectCallback {
                override fun onError(result: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleStatusView).showContent()
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(result: Any?) {
                    val data = result as BaseResData
                    if (data.code == 200){
//                        移除标签
                        validList.remove(b)
                        // Removing the label from the snapshot too keeps closing the panel from
                        // putting the deleted label back.
                        cloneList.remove(b)
                        adapter.notifyDataSetChanged()
//                        是预设标签 需要添加回可以预设标签列表中
                        if (b.is_system == 1){
                            invalidList.add(b)
                            updateFootView()
                        }
                        if (labelView.visibility == View.VISIBLE){
                            labelView.refreshInvalid(invalidList)
                        }
//                        通知其他页面刷新标签列表
                        EventBus.getDefault().post(ConfigItem("delete",labelId = b.label_id, isList = true))

                    }
                    findViewById<MultipleLayout>(R.id.multipleStatusView).showContent()
                }

            })
    }

    /**
     * Events are handled on the main thread because every branch touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun labelEvent(event: ConfigItem) {
        // This screen posts its own events with isList = true, so skipping them keeps it from
        // reacting to its own changes.
        if (event.isList) return
        when(event.type){
            "create",
            "updateMember"->{ requestData(0) }

            "delete"->{
//                删除标签列表
                validList.removeIf { it.label_id == event.labelId }
                adapter.notifyDataSetChanged()
            }

            "updateName"->{
                // If no label in use has this id, the event is ignored.
                val list = validList.firstOrNull { it.label_id == event.labelId } ?: return
                list.label_name = event.name
                adapter.notifyDataSetChanged()
            }

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the sort panel is open, the back key closes it with the same snapshot reset as the
        // panel's back button. Returning true keeps the activity from finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (labelView.visibility == View.VISIBLE){
                labelView.visibility = View.GONE
                val ids = cloneList.map { it.label_id }.joinToString(",")
                if (ids != getValidListIds()){
                    validList.clear()
                    validList.addAll(cloneList)
                    adapter.notifyDataSetChanged()
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
