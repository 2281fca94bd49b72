/*
 * Shows one group notice passed in the launching intent under "data" (sender avatar, nickname,
 * content and time), then requests the group's details to label the sender's role. initData fills
 * the views and stores the notice and its `to` value before calling loadGroupInfo, which builds
 * the request path from that value. The callback checks the notice's from and uid against the
 * group owner first and then against the supervise uid list, and sets tv_role's text and
 * background.
 */
package com.jalroLia.serveros.module.chat.group

import android.widget.ImageView
import android.widget.TextView

import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.util.time.TimeFormatter
import app.chat.util.ChatMsgUtils

import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.entity.group.GroupInfoData
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.CustomRoundImageView

import com.bumptech.glide.Glide

class GroupNoticeDetailsActivity : BaseEmptyActivity() {

    private var groupId: String? = null
    private var notice: MsgBean? = null

    /**
     * Passing 0 for both animations after super.finish() removes the exit transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun getLayoutId(): Int = R.layout.activity_group_notice_details

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    override fun initData() {
        val rawData = intent.getParcelableExtra<MsgBean>("data")
        // The notice is kept in a field because the group-info callback later reads its from and
        // uid.
        notice = rawData
        if (rawData != null) {
            try {
                Glide.with(this)
                    .asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(rawData.avatar))
                    .into(findViewById<CustomRoundImageView>(R.id.iv_avatar))
                findViewById<TextView>(R.id.tv_nickname).text = rawData.nickname
                findViewById<TextView>(R.id.tv_content).text = rawData.content
                // A timestamp of 0 counts as unset and time is used instead; timestamp 0 with time
                // 1234 formats 1234, while timestamp 5678 formats 5678 whatever time holds.
                val timestamp = if (rawData.timestamp == 0) rawData.time else rawData.timestamp
                findViewById<TextView>(R.id.tv_time).text = TimeFormatter.format(timestamp)
                // This value becomes the id in the request path, so it must be assigned before
                // loadGroupInfo runs.
                groupId = rawData.to
            } catch (_: Exception) {
            }
        }
        loadGroupInfo(0)
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    fun loadGroupInfo(flag: Int) {
        // Sends a GET to "detail_group/" plus groupId and parses the reply as GroupInfoData; only
        // a successful reply touches tv_role.
        OkClientHelper.get(
            this,
            "detail_group/" + groupId,
            GroupInfoData::class.java,
            object : ObjectCallback {
                // Shows the sender's role in the group: owner, admin or regular member
                override fun onSuccess(`object`: Any?) {
                    // A missing data object or group ends the callback with tv_role left as laid
                    // out.
                    val info = (`object` as GroupInfoData).getData() ?: return
                    val group = info.getGroup() ?: return
                    // The owner check runs first, so a sender who is also in the supervise list is
                    // labeled owner; a match on either from or uid counts.
                    if (group.owner_uid == notice?.from || group.owner_uid == notice?.uid) {
                        findViewById<TextView>(R.id.tv_role).text = "群主"
                        findViewById<TextView>(R.id.tv_role).setBackgroundResource(R.drawable.bg_role_owner)
                    } else if (info.getSupervise_uid() != null && info.getSupervise_uid().size > 0 &&
                        info.getSupervise_uid().contains(notice?.from)
                    ) {
                        // The list is matched against from here and against uid in the next
                        // branch; both give the same label.
                        findViewById<TextView>(R.id.tv_role).text = "管理员"
                        findViewById<TextView>(R.id.tv_role).setBackgroundResource(R.drawable.bg_role_admin)
                    } else if (info.getSupervise_uid() != null && info.getSupervise_uid().size > 0 &&
                        info.getSupervise_uid().contains(notice?.uid)
                    ) {
                        findViewById<TextView>(R.id.tv_role).text = "管理员"
                        findViewById<TextView>(R.id.tv_role).setBackgroundResource(R.drawable.bg_role_admin)
                    } else {
                        // Any sender matching neither the owner nor the list, including when the
                        // list is null or empty, gets the regular label.
                        findViewById<TextView>(R.id.tv_role).setBackgroundResource(R.drawable.bg_role_normal)
                        findViewById<TextView>(R.id.tv_role).text = "普通"
                    }
                }

                // Failures leave the role label unchanged.
                override fun onError(`object`: Any?) {}
            }
        )
    }
}
