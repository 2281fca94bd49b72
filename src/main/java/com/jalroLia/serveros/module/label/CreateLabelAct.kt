/*
 * Builds a screen where the user names a new label, picks friends and groups as its members, and
 * posts the label to the server. Tapping the list header hides the keyboard and opens the memberLv
 * picker. The first time, the picker is filled by two requests. The picker callback copies the
 * selected candidates from allUserAndGroup into memberList, which the adapter shows. The create
 * button checks the name and member list before submitting. On a 200 reply it posts a ConfigItem
 * event carrying the new label id and finishes.
 */
package com.jalroLia.serveros.module.label

import android.annotation.SuppressLint
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.frag.AppConfig
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.event.ConfigItem

import com.bumptech.glide.Glide
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.GroupDetailsBean
import com.jalroLia.serveros.entity.FriendArraysData
import com.jalroLia.serveros.entity.group.GroupListData
import com.jalroLia.serveros.entity.label.CreateLabelData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.net.OkClientHelper

import com.bumptech.glide.load.resource.bitmap.CircleCrop

import kotlinx.android.synthetic.main.act_create_label.*

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus

class CreateLabelAct : BaseAct() {

    /**
     * Backs the adapter and holds only ExtUserBean or GroupDetailsBean items. It is rebuilt from
     * the selected candidates each time the picker callback fires, and its order is the order sent
     * in members.
     */
    private val memberList: MutableList<Any> by lazy { ArrayList() }
    /**
     * Every candidate loaded by the two requests, kept across picker openings so isSelected flags
     * survive. Once it is non-empty, opening the picker no longer refetches.
     */
    private val allUserAndGroup: MutableList<Any> by lazy { ArrayList() }
    /**
     * Lateinit, so reading it before initListeners inflates it throws.
     */
    private lateinit var headView: View
    private lateinit var adapter: BaseItemAdapter<Any>

    override fun getLayoutId(): Int = R.layout.act_create_label

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    override fun initListeners() {
        // Inflated against recyclerView with attachToRoot false, so it gets list layout params
        // while the adapter attaches it.
        headView = layoutInflater.inflate(R.layout.item_members_head, recyclerView, false)
        adapter = object :
            BaseItemAdapter<Any>(this, R.layout.item_discuss_member, memberList, headView) {
            override fun convert(holder: BaseViewHolder?, item: Any?) {
                holder?.getImageView(R.id.ivAvatar)?.let {
                    // Both drawables are chosen by type: users get qs_logo, and any other item
                    // gets img_group_bg.
                    Glide.with(AppConfig.appContext)
                        .load(if (item is ExtUserBean) item.avatar else if (item is GroupDetailsBean) item.avatar else "")
                        .placeholder(if (item is ExtUserBean) R.mipmap.qs_logo else R.mipmap.img_group_bg)
                        .error(if (item is ExtUserBean) R.mipmap.qs_logo else R.mipmap.img_group_bg)
                        .transform(CircleCrop())
                        .into(it)
                }
                holder?.getTextView(R.id.tvName)?.let {
                    it.text = if (item is ExtUserBean) {
                        // An empty remark falls back to nickname, and so does a null remark
                        // through the elvis below. Example: remark "" gives nickname, remark null
                        // gives nickname, remark "Bob" gives "Bob".
                        val userShow = if (item.remark?.isEmpty() == true) item.nickname else item.remark
                        userShow ?: item.nickname
                    } else if (item is GroupDetailsBean) {
                        item.groupname
                    } else {
                        ""
                    }
                }

                // the last member row gets the rounded bottom background
                val position = holder?.itemView?.tag as Int? ?: 0
                // With 3 members, the row tagged 2 gets the rounded background. The white branch
                // resets reused holders that earlier held the last row.
                if (position == memberList.size - 1) {
                    holder?.itemView?.setBackgroundResource(R.drawable.btn_quit_group)
                } else {
                    holder?.itemView?.setBackgroundColor(ContextCompat.getColor(this@CreateLabelAct, R.color.white))
                }
            }
        }

        recyclerView.adapter = adapter

        headView.setOnClickListener {
            val manager = (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            manager.hideSoftInputFromWindow(edtAccountName.windowToken, 0)
            // Only an empty candidate list triggers the requests, so later openings keep the
            // user's earlier selections.
            if (allUserAndGroup.size == 0) {
                createLabel(0)
            } else {
                memberLv.setFriend(allUserAndGroup)
            }
            // The picker is shown at once, before any request returns, and the callbacks fill it
            // afterwards.
            memberLv.visibility = View.VISIBLE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        back.setOnClickListener { finish() }
        memberLv.setCallback {
            memberLv.visibility = View.GONE
            // Items keep their order in allUserAndGroup, so friends come before groups whichever
            // request finished first.
            val filterList = allUserAndGroup.filter {
                if (it is ExtUserBean) it.isSelected
                else if (it is GroupDetailsBean) it.isSelected
                else false
            }
            memberList.clear()
            memberList.addAll(filterList)
            adapter.notifyDataSetChanged()
            // The header background switches depending on whether any member rows follow it.
            if (memberList.size == 0) {
                headView.setBackgroundResource(R.drawable.ty_list_header_bg)
            } else {
                headView.setBackgroundResource(R.drawable.ty_list_header_list_bg)
            }
        }
        tvToCreate.setOnClickListener {
            // The name is trimmed, so a whitespace-only name is rejected here.
            if (edtAccountName.text.toString().trim().isEmpty()) {
                this@CreateLabelAct.showToast("列表名称")
                return@setOnClickListener
            }
            // Submitting needs at least one member picked through the picker callback.
            if (memberList.isEmpty()) {
                this@CreateLabelAct.showToast("列表不能为空")
                return@setOnClickListener
            }
            createLabel(1)
        }
    }

    // users are sent as "uid:1", groups as "gid:2"
    private fun getMembers(): String = memberList.joinToString(",") {
            // Example: a user with uid 5 and a group with gid 9 give "5:1,9:2". Any other type
            // still takes an empty slot between commas.
            if (it is ExtUserBean) "${it.uid}:1"
            else if (it is GroupDetailsBean) "${it.gid}:2" else ""
    }

    // 0 loads the friends and groups to pick from, 1 submits the new label
    private fun createLabel(type: Int) {
        when (type) {
            0 -> {
                // The friend and group requests run independently and may finish in either order.
                OkClientHelper.get(this, "get_friend_list", FriendArraysData::class.java,
                object : ObjectCallback {
                    override fun onError(data: Any?) { }
                    // The parsed FriendArraysData is read in onSuccess; onError ignores its
                    // argument, so any change to list handling belongs here.
                    override fun onSuccess(data: Any?) {
                        val friendArraysData = data as FriendArraysData
                        val list = friendArraysData.data.list
                        if (list != null) {
                            // If groups arrived first, friends are inserted at index 0 so they
                            // still lead the list.
                            if (allUserAndGroup.size == 0) {
                                allUserAndGroup.addAll(list)
                            } else {
                                allUserAndGroup.addAll(0, list)
                            }
                            // The picker gets only this response's friends; groups reach it
                            // through setGroup.
                            memberLv.setFriend(list)
                        }
                    }
                })

                OkClientHelper.get(this, "lists_group", GroupListData::class.java, object : ObjectCallback {
                override fun onError(data: Any?) { }

                override fun onSuccess(data: Any?) {
                    val friendArraysData = data as GroupListData
                    val groups = friendArraysData.data
                    if (groups != null) {
                        val groupListData = allUserAndGroup
                        // Every group gets the same setLetter value before it is added to the
                        // candidates and the picker.
                        for (id in groups) {
                            id.setLetter("群组")
                        }
                        groupListData.addAll(groups)
                        memberLv.setGroup(groups)
                    }
                } })
            }
            1 -> {
                // Both callbacks call showContent, so the progress view is cleared on success and
                // on error.
                rlProgress.showProgress()
                val formBodyBuilder = FormBody.Builder()
                // The name is trimmed and its newlines removed. For example, " a\nb " is sent as
                // "ab".
                formBodyBuilder.add("label_name", edtAccountName.text.toString().trim().replace("\n", ""))
                    .add("members", getMembers())
                val formBody = formBodyBuilder.build()
                OkClientHelper.post(this, "labels/create", formBody, CreateLabelData::class.java, object : ObjectCallback {
                    override fun onError(data: Any?) { rlProgress.showContent() }

                    override fun onSuccess(data: Any?) {
                        val createLabelData = data as CreateLabelData
                        rlProgress.showContent()
                        // Only code 200 closes the screen. Any other code shows the server's msg
                        // and leaves the form open for another try.
                        if (createLabelData.code == 200) {
                            EventBus.getDefault().post(ConfigItem("create", createLabelData.data.label_id))
                            finish()
                        } else {
                            this@CreateLabelAct.showToast(createLabelData.msg)
                        }
                    } })
            }
        }
    }
}
