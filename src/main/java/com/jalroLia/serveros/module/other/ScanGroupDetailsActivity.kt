/*
 * Shows a group reached by its id, taken from the "gid" intent extra, and lets the user join it.
 * requestGroup(0) fetches the group details and stores them in groupModel, which also fills in the
 * avatar and the name line. The join button calls requestGroup(1) only once groupModel is set, so
 * a join cannot start before a detail load has succeeded. On a direct join the activity posts two
 * EventBus events, adds a push tag for the group, writes a notice message to the local database
 * and closes; a join awaiting approval leaves the screen open.
 */
package com.jalroLia.serveros.module.other

import android.annotation.SuppressLint
import android.view.View
import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.GroupDetailsBean
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.CreateGroupData
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.net.OkClientHelper
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.base.event.ChatTargetEvent
import app.event.MsgUnreadInfo
import app.chat.util.ChatMsgUtils
import app.util.CacheHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_scan_group_details.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

class ScanGroupDetailsActivity : BaseAct() {
    /**
     * Group id read from the launching intent; it is put straight into both request paths.
     */
    private var gid: String? = null
    /**
     * Set only by a successful detail load with non-null data; it gates joining and supplies the
     * name and avatar copied into the join messages.
     */
    private var groupModel: GroupDetailsBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_group_details
    }

    /**
     * Wires the back and join buttons; the detail request is started from initListeners instead.
     */
    override fun initData() {
        ivBack.setOnClickListener {
            this.onBackClick(it)
        }
        tv_join_group.setOnClickListener { this.onJoinClick(it) }
    }

    override fun initViews() {
    }

    override fun initListeners() {
        // gid must be read before requestGroup(0), since the request path is built from it.
        gid = intent.getStringExtra("gid")
        requestGroup(0)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onJoinClick(view: View) {
        // Joining is skipped until the details have loaded, so the join messages below have a
        // group name and avatar to copy.
        if (groupModel != null) {
            requestGroup(1)
        }
    }

    /**
     * Type 0 loads the group details and type 1 joins the group; any other value does nothing
     * because the when has no else branch.
     */
    fun requestGroup(type: Int) {
        when (type) {
            0 -> {
                OkClientHelper.get(
                    this,
                    "get_group/$gid",
                    CreateGroupData::class.java,
                    object : ObjectCallback {
                        // This callback only shows a toast. The parsed result is handled in
                        // onSuccess below.
                        override fun onError(obj: Any?) {
                            showToast(ResponseMessages.getMessage(obj))
                        }

                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(obj: Any?) {
                            obj as CreateGroupData
                            // Only a 200 code with data updates the screen; a 200 with null data
                            // changes nothing and shows no message.
                            if (obj.code == 200){
                                obj.data?.let {
                                    this@ScanGroupDetailsActivity.groupModel = it
                                    Glide.with(this@ScanGroupDetailsActivity)
                                        .load(ChatMsgUtils.rewriteCdnUrl(it.avatar))
                                        .apply(
                                            RequestOptions().placeholder(R.drawable.default_avatar)
                                                .error(R.drawable.default_avatar)
                                        ).transform(CircleCrop())
                                        .into(iv_group_avatar)
                                    // The name line combines the name and the member count, so
                                    // groupname "Team" and num 12 give "Team(12)".
                                    tv_group_name.text = "${it.groupname}(${it.num})"
                                }
                            } else {
                                showToast(obj.msg)
                            }
                        }
                    }
                )
            }
            1 -> {
                // Both callbacks switch the progress view back to content, so neither outcome
                // leaves it spinning.
                multipleLayout.showProgress()
                OkClientHelper.post(
                    this, "join_group/$gid",
                    FormBody.Builder().build(), BaseResData::class.java,
                    object : ObjectCallback {
                        override fun onError(obj: Any?) {
                            showToast(ResponseMessages.getMessage(obj))
                            multipleLayout.showContent()
                        }

                        override fun onSuccess(obj: Any?) {
                            multipleLayout.showContent()
                            when ((obj as BaseResData).code) {
                                200 -> {
                                    showToast("加群成功")
                                    // Announces the joined group as the chat target in the form
                                    // "group-<gid>"; the database key written below is
                                    // "group<gid>" without the dash.
                                    EventBus.getDefault().post(ChatTargetEvent("group-$gid"))
                                    // The current user's nickname from the cache goes into the
                                    // text of both join messages.
                                    val userinfo = CacheHelper.getObject(
                                        this@ScanGroupDetailsActivity,
                                        "userCache",
                                        ExtUserBean::class.java
                                    ) as ExtUserBean
                                    EventBus.getDefault().post(
                                        MsgUnreadInfo(
                                            this@ScanGroupDetailsActivity.let {
                                                MsgBean().let { bean ->
                                                    bean.type = "group"
                                                    // Timestamps are whole seconds since the epoch
                                                    // stored as Int, so 1,700,000,000,123 ms becomes
                                                    // 1,700,000,000.
                                                    bean.timestamp =
                                                        (System.currentTimeMillis() / 1000).toInt()
                                                    bean.to = it.gid
                                                    bean.to_name = it.groupModel?.groupname
                                                    bean.to_avatar = it.groupModel?.avatar
                                                    bean.content =
                                                        userinfo.nickname + "加入群聊"
                                                    bean.content_type = "txt"
                                                    bean.sub_type = "txt"
                                                    bean.unread_count = 0
                                                    bean
                                                }
                                            }
                                        )
                                    )
                                    // Subscribes this device to push messages tagged for this
                                    // group.
                                    MobPush.addTags(arrayOf("mpush_dev_tag_$gid"))
                                    // Stores the join as a local notice message; unlike the event
                                    // copy above, it uses notice as content and sub type and blank
                                    // mid, avatar and name.
                                    DbDao.getInstance(applicationContext).insertMsg("group$gid", MsgBean().let {
                                        it.type = "group"
                                        it.timestamp = (System.currentTimeMillis() / 1000).toInt()
                                        it.to = gid
                                        it.to_name = groupModel?.groupname
                                        it.to_avatar = groupModel?.avatar
                                        it.content = userinfo.nickname + "加入群聊"
                                        it.content_type = "notice"
                                        it.sub_type = "notice"
                                        it.mid = ""
                                        it.unread_count = 0
                                        it.avatar = ""
                                        it.name = ""
                                        it
                                    })
                                    // Only a direct join closes the screen; 201 and other codes
                                    // keep it open so the user can read the toast.
                                    finish()
                                }

                                201 -> {
                                    // 201 means the join needs approval, so no events, tag or
                                    // database entry are made.
                                    showToast("已提交申请，等待审核")
                                }

                                else -> {
                                    showToast((obj as BaseResData).msg)
                                }
                            }
                        }
                    })
            }
        }
    }

}
