/*
 * Binds chat-history entries to row views in a group chat, deciding per row whether to show a day
 * header, which sender name and avatar side to use, the owner, admin or member badge, multi-select
 * controls and a message bubble built from the content type. Almost all state comes from the
 * hosting TeamChatActivity: its msgList, admin uid list, role, select mode and selected count are
 * read during binding and changed by click handlers. Every bound holder is kept in vhs so later
 * status and audio refreshes can find the row showing a given MsgBean. Long-pressing an avatar
 * opens an action sheet whose entries call back into the activity for mentions, kicks, forbidding
 * and admin changes.
 */
package com.jalroLia.serveros.module.chat

import android.annotation.SuppressLint
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.GravityCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import com.jalroLia.serveros.module.other.QuoteVoiceActivity
import com.jalroLia.serveros.module.other.ShowQuoteTxtAct
import com.jalroLia.serveros.msgType.MsgAudio
import com.jalroLia.serveros.msgType.MsgFile
import com.jalroLia.serveros.msgType.MsgGroupNotice
import com.jalroLia.serveros.msgType.MsgNotify
import com.jalroLia.serveros.msgType.MsgPhoto
import com.jalroLia.serveros.msgType.MsgText
import com.jalroLia.serveros.msgType.MsgVideo
import com.jalroLia.serveros.widget.CustomEditText
import com.jalroLia.serveros.widget.TransLayout

import org.lorletix.cytrituu.R
import app.dialog.ActionSheetDialog
import app.dialog.SingleButtonDialog
import app.chat.util.ChatMsgUtils as UrlHelper
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.PrefsUtil
import app.util.time.TimeFormatter
import app.util.time.TimeUtils

import org.jetbrains.anko.startActivity
import org.json.JSONObject

import java.util.ArrayList

class TeamChatAdapter(
    private val activity: TeamChatActivity, layoutId: Int, datas: ArrayList<MsgBean>,
) :
    BaseItemAdapter<MsgBean>(activity, layoutId, datas) {
    /**
     * Every holder this adapter has bound, each added once. updateMsgStatus and refreshAudioViews
     * scan it instead of asking the list for visible rows, so it keeps growing as new holders are
     * created.
     */
    val vhs: MutableList<BaseViewHolder> = mutableListOf()

    /**
     * Rebinds every part of the recycled row, so each visibility, gravity or text set for one item
     * must also be set for the other cases. Otherwise a reused view would keep state left by the
     * previous item.
     */
    override fun convert(holder: BaseViewHolder, item: MsgBean) {
        // The row position is read from the item view's tag, which must hold an Int before convert
        // runs.
        val position = holder.itemView.tag as Int

        try {
            // The day header is hidden only when the next entry in msgList falls on the same
            // calendar day. Timestamps are in seconds, so they are scaled by 1000 for isSameDay,
            // while formatTimestamp receives the raw value.
            if (position != activity.msgList.size - 1) {
                if (TimeUtils.isSameDay(
                        item.timestamp * 1000L,
                        activity.msgList[position + 1].timestamp * 1000L
                    )
                ) {
                    holder.getTextView(R.id.show_time).visibility = View.GONE
                } else {
                    holder.getTextView(R.id.show_time).visibility = View.VISIBLE
                    holder.getTextView(R.id.show_time).text = TimeFormatter.formatTimestamp(item.timestamp)
                }
            } else {
                holder.getTextView(R.id.show_time).visibility = View.VISIBLE
                holder.getTextView(R.id.show_time).text = TimeFormatter.formatTimestamp(item.timestamp)
            }
        } catch (e: Exception) {
            // Any failure in the comparison above, such as a position outside msgList, falls back
            // to showing the header.
            holder.getTextView(R.id.show_time).visibility = View.VISIBLE
            holder.getTextView(R.id.show_time).text = TimeFormatter.formatTimestamp(item.timestamp)
        }

        //已读，未读状态
        holder.getView(R.id.read_status).visibility = View.GONE
        // Status icons are reset here, before the bubble is rebuilt further down.
        refreshStatus(holder, item)
        holder.getView(R.id.team_content_layout).visibility = View.VISIBLE

        val layoutParams = holder.getView(R.id.msg_container).layoutParams as FrameLayout.LayoutParams
        // Notices, marked by either sub_type or content_type, are centered with no avatars, badge
        // row or nickname.
        if ("notice" == item.sub_type || "notice" == item.content_type) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            holder.getImageView(R.id.icon_right).visibility = View.GONE
            holder.getImageView(R.id.icon_left).visibility = View.GONE
            holder.getView(R.id.team_content_layout).visibility = View.GONE
            holder.getTextView(R.id.nickname).text = ""
        } else {
            holder.getView(R.id.team_content_layout).visibility = View.VISIBLE
            // Name priority depends on whether nickname equals from_name. If they differ, the
            // remark wins only for orientation 1. If they match, any non-empty remark wins.
            // Example: nickname "A", from_name "B", remark "R", orientation 0 gives "A"; with
            // orientation 1 it gives "R".
            holder.getTextView(R.id.nickname).text = if (item.nickname != item.from_name) {
                if (item.orientation == 1 && !TextUtils.isEmpty(item.from_name_remark)) {
                    item.from_name_remark
                } else {
                    if (!TextUtils.isEmpty(item.nickname)) {
                        item.nickname
                    } else {
                        item.from_name
                    }
                }
            } else {
                if (!TextUtils.isEmpty(item.from_name_remark)) {
                    item.from_name_remark
                } else {
                    if (!TextUtils.isEmpty(item.nickname)) {
                        item.nickname
                    } else {
                        item.from_name
                    }
                }
            }

            // The avatar goes into icon_left for orientation 0 and into icon_right for any other
            // value. The default_avatar mipmap is passed to the request options.
            Glide.with(activity.applicationContext).asBitmap().load(
                UrlHelper.rewriteCdnUrl(item.avatar)
            ).apply(
                RequestOptions().circleCrop().placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar)
            ).into(if (item.orientation == 0) holder.getImageView(R.id.icon_left) else holder.getImageView(R.id.icon_right))

            // Only the badge on the avatar's side is shown. The opposite badge is hidden so a
            // recycled row does not show both.
            holder.getView(if (item.orientation == 1) R.id.admin_icon_right else R.id.admin_icon_left).visibility =
                View.VISIBLE
            holder.getView(if (item.orientation == 1) R.id.admin_icon_left else R.id.admin_icon_right).visibility =
                View.GONE
            val adminIcon =
                holder.getTextView(if (item.orientation == 1)//右侧头像
                    R.id.admin_icon_right else R.id.admin_icon_left)//左侧头像
            //判断是否是管理员或者是群主
            try {
                // Index 0 of the admin uid list is treated as the group owner, and any other entry
                // as an admin. Example: list [u1, u2] with from u2 gives the admin badge.
                if (activity.getAdminUidsOf()[0] == item.from) {//群主
                    holder.getTextView(if (item.orientation == 1)//右侧头像
                        R.id.admin_icon_right else R.id.admin_icon_left)//左侧头像
                        .setBackgroundResource(R.drawable.bg_group_owner)
                    adminIcon.text = "群主"
                } else if (activity.getAdminUidsOf().contains(item.from)) {//群管理员
                    holder.getTextView(if (item.orientation == 1)//右侧头像
                        R.id.admin_icon_right else R.id.admin_icon_left//左侧头像
                    ).setBackgroundResource(R.drawable.bg_group_admin)
                    adminIcon.text = "管理员"
                } else {
                    holder.getTextView(if (item.orientation == 1)//右侧头像
                        R.id.admin_icon_right else R.id.admin_icon_left//左侧头像
                    ).setBackgroundResource(R.drawable.bg_group_member)
                    adminIcon.text = "普通"
                }
            } catch (e: Exception) {
                // An empty admin list makes index 0 throw, so every sender then gets the ordinary
                // member badge.
                holder.getTextView(if (item.orientation == 1)//右侧头像
                    R.id.admin_icon_right else R.id.admin_icon_left//左侧头像
                ).setBackgroundResource(R.drawable.bg_group_member)
                adminIcon.text = "普通"
            }
            val adminRel =
                holder.getView(R.id.quote_layout)//引用外层布局
                    .layoutParams as FrameLayout.LayoutParams

            // Orientation 0 aligns the bubble, quote block and badge row to the left with the left
            // avatar. Every other value mirrors them to the right.
            if (item.orientation == 0) {
                (holder.getView(R.id.team_content_layout) as LinearLayout).gravity =
                    GravityCompat.START
                layoutParams.gravity = Gravity.LEFT
                adminRel.gravity = Gravity.LEFT
                holder.getImageView(R.id.icon_left).visibility = View.VISIBLE
                holder.getImageView(R.id.icon_right).visibility = View.GONE
            } else {
                (holder.getView(R.id.team_content_layout) as LinearLayout).gravity =
                    GravityCompat.END
                holder.getImageView(R.id.icon_left).visibility = View.GONE
                holder.getImageView(R.id.icon_right).visibility = View.VISIBLE
                layoutParams.gravity = Gravity.RIGHT
                adminRel.gravity = Gravity.RIGHT
            }
        }
        // The checkbox appears only in select mode and only for the five forwardable types. The
        // select overlay itself covers every row in select mode.
        holder.getView(R.id.check_view).visibility =
            if ((item.content_type == "file" || item.content_type == "txt" || item.content_type == "img" || item.content_type == "voice" || item.content_type == "video") && activity.isSelectModeOf()) View.VISIBLE else View.GONE

        holder.getView(R.id.multi_select_layout).visibility =
            if (activity.isSelectModeOf()) View.VISIBLE else View.GONE

        holder.getView(R.id.check_view).isSelected = item.isChecked

        // 填充消息内容
        val bubbleContainer = holder.getView(R.id.bubble_container) as FrameLayout
        // Clears the bubble left by the previous item, because a recycled holder would otherwise
        // stack views. updateMsgStatus relies on the current bubble being child 0.
        bubbleContainer.removeAllViews()
        val msgView: View
        // Checks sub_type notice before content_type, so a notice is drawn as MsgNotify whatever
        // its content_type. Unknown types get an empty View as a placeholder.
        when {
            item.sub_type == "notice" -> {
                msgView = MsgNotify(activity, item)
            }
            item.content_type == "group_notice" -> {
                msgView = MsgGroupNotice(activity, item)
            }
            item.content_type == "txt" -> {
                msgView = MsgText(activity, item, isOwner = activity.getAdminBeanOf())
            }
            item.content_type == "img" -> {
                // isFirstPic is true only when this bean is the first in msgList by equality, not
                // by holder position.
                msgView = MsgPhoto(
                    activity, item,
                    isOwner = activity.getAdminBeanOf(),
                    isAuto = activity.msgList.indexOf(item) == 0
                )
            }
            item.content_type == "voice" -> {
                msgView = MsgAudio(
                    activity,
                    item,
                    soundPlay = activity.getAudioPlayerOf(),
                    isMineOpen = activity.getAdminBeanOf()
                )
            }
            item.content_type == "video" -> {
                msgView = MsgVideo(
                    activity,
                    item,
                    isOwner = activity.getAdminBeanOf()
                )
            }
            item.content_type == "file" -> {
                msgView = MsgFile(activity, item, isOwner = activity.getAdminBeanOf())
            }
            else -> {
                // 未知类型，临时占位
                msgView = View(activity)
            }
        }
        bubbleContainer.addView(msgView)

        // 引用区域：检测 quote，拼出文本显示
        if (!item.quote.isNullOrEmpty() && item.content_type == "txt") {
            // The quote block is shown only for text messages that carry a quote. bindQuote fills
            // its text and thumbnail.
            holder.getView(R.id.quote_layout).visibility = View.VISIBLE
            activity.bindQuote(
                item.quote,
                holder.getTextView(R.id.tvQuote),
                holder.getImageView(R.id.ivQuote)
            )
        } else {
            holder.getView(R.id.quote_layout).visibility = View.GONE
        }


        //设置点击事件
        holder.getView(R.id.quote_layout).setOnClickListener {
            // The quote string is parsed as JSON, and its type picks the viewer while its content
            // is passed as the extra. Unknown types do nothing. The listener is set even while the
            // block is hidden.
            try {
                if (!TextUtils.isEmpty(item.quote)) {
                    val json = JSONObject(item.quote ?: "")
                    if ("txt" == json.get("type")) {
                        activity.startActivity<ShowQuoteTxtAct>(
                            "content" to json.get("content")
                        )
                    } else if ("video" == json.get("type")) {
                        activity.startActivity<ShowVideoActivity>(
                            "video" to json.get("content")
                        )
                        activity.overridePendingTransition(R.anim.enter_anim, 0);
                    } else if ("img" == json.get("type")) {
                        activity.startActivity<ShowPicActivity>(
                            "path" to json.get("content")
                        )
                        activity.overridePendingTransition(R.anim.enter_anim, 0);
                    } else if ("voice" == json.get("type")) {
                        // Only the voice viewer receives a length extra, and both of its values
                        // are stringified.
                        activity.startActivity<QuoteVoiceActivity>(
                            "length" to json.get("length").toString(),
                            "path" to json.get("content").toString()
                        )
                    } else if ("file" == json.get("type")) {
                        activity.startActivity<FileBrowserActivity>(
                            "path" to (json.get("content"))
                        )
                        activity.overridePendingTransition(R.anim.enter_anim, 0);
                    }
                }
            } catch (e: Throwable) {
                // When the quote is not valid JSON, the text between the first ,"content": and the
                // first ,"from" is cut out and its key prefix removed. Example:
                // ...,"content":"a"b","from":"u1"} yields "a"b" with its outer quotes kept. If
                // either marker is missing, substring throws and the whole quote is shown.
                var content: String?
                content = try {
                    item.quote!!.substring(
                        item.quote!!.indexOf(",\"content\":", 0, false),
                        item.quote!!.indexOf(",\"from\"", 0, false)
                    ).replace(",\"content\":", "")
                } catch (e: Exception) {
                    item.quote
                }
                activity.startActivity<ShowQuoteTxtAct>(
                    "content" to content
                )
            }
        }
        //长按显示pop
        holder.getView(R.id.icon_left).setOnLongClickListener {
            // Only the left avatar opens the menu. Role 0 opens it at once with forbidState 0,
            // while other roles first query the sender's forbidden state.
            if (activity.getRoleOf() == 0) {//普通成员
                showMenu(item)
            } else {
                checkPermission(item)
            }
            true
        }
        //点击对头像，跳转到资料页面
        holder.getView(R.id.icon_left).setOnClickListener {
            // The left avatar passes group context to the details page: whether adding friends is
            // disabled, whether the current user (App.uid) or the sender is in the admin list, and
            // the group id. The right avatar passes only the uid.
            activity.startActivity<UserDetailsActivity>(
                "isAllowAdd" to activity.isAddFriendDisabled(),
                "isManager" to (activity.getAdminUidsOf()).contains(App.uid),
                "isAdmin" to (activity.getAdminUidsOf()).contains(item.from),
                "uid" to item.from,
                "gid" to activity.getGroupIdOf()
            )
        }
        holder.getView(R.id.icon_right).setOnClickListener {
            activity.startActivity<UserDetailsActivity>(
                "uid" to item.from
            )
        }

        //重发
        holder.getView(R.id.read_status).setOnClickListener {
            // isReSending stops repeated taps from sending the same bean again while a resend is
            // in flight. It is never cleared in this adapter.
            if (!item.isReSending) {
                item.isReSending = true
                activity.callSendExisting(item)
            }
        }

        //选择
        holder.getView(R.id.multi_select_layout).setOnClickListener {
            // Only the same five types that show a checkbox can be selected. Taps on other rows
            // are ignored.
            if (item.content_type == "file" || item.content_type == "txt" || item.content_type == "img" || item.content_type == "voice" || item.content_type == "video") {
                // The cap is read from prefs under forward_msg_count, defaulting to 20. At the
                // cap, an unchecked item cannot be added, but a checked item can still be
                // unchecked.
                if (activity.getSelectedCountOf() >= PrefsUtil.getInt(activity!!.applicationContext, "forward_msg_count", 20) && !item.isChecked) {
                    SingleButtonDialog(activity)
                        .setContent("最多可选择${PrefsUtil.getInt(activity!!.applicationContext, "forward_msg_count", 20)}条信息", activity.getString(R.string.string_confirm))
                        .show()
                } else {
                    // The item flag, the activity's count and the checkbox are updated together,
                    // so the count stays equal to the number of checked beans.
                    item.isChecked = !item.isChecked
                    activity.setSelectedCount(
                        if (item.isChecked) activity.getSelectedCountOf() + 1 else activity.getSelectedCountOf() - 1
                    )
                    holder.getView(R.id.check_view).isSelected = item.isChecked
                    // A count of 0 clears the hint. On Nougat or later, the Html.fromHtml overload
                    // that takes a flags int is used.
                    activity.findViewById<TextView>(R.id.txt_select_count_hint).text = if (activity.getSelectedCountOf() == 0) "" else if (isNougatOrLater()) Html.fromHtml(
                        String.format(activity.resources.getString(R.string.string_selected_msg_count), activity.getSelectedCountOf()),
                        0
                    ) else Html.fromHtml(
                        String.format(activity.resources.getString(R.string.string_selected_msg_count), activity.getSelectedCountOf())
                    )
                    // The forward and delete buttons are dimmed to 0.2 alpha with nothing selected
                    // and restored to full at one or more. Only their alpha changes here.
                    if (activity.getSelectedCountOf() == 0) {
                        activity.findViewById<TextView>(R.id.multi_forward_btn).alpha = 0.2f
                        activity.findViewById<TextView>(R.id.multi_delete_btn).alpha = 0.2f
                    } else {
                        activity.findViewById<TextView>(R.id.multi_forward_btn).alpha = 1.0f
                        activity.findViewById<TextView>(R.id.multi_delete_btn).alpha = 1.0f
                    }
                }
            }
        }
        // A holder is added once, so rebinding the same holder does not duplicate it in vhs.
        if (!vhs.contains(holder)) {
            vhs.add(holder)
        }
    }

    /**
     * Finds rows whose current bubble is a photo, text, audio, video or file view holding this
     * exact bean, and refreshes only their status icons without a full rebind. Notice and
     * group-notice bubbles are never matched.
     */
    fun updateMsgStatus(item: MsgBean?) {
        vhs.forEach {
            //刷新消息状态
            val temp = it.getView(R.id.bubble_container) as ViewGroup
            // Only child 0 is checked, because convert clears the container before adding the
            // single bubble.
            when (temp.getChildAt(0)) {
                is MsgPhoto -> {
                    val photo = temp.getChildAt(0) as MsgPhoto
                    if(photo.msgBean == item) {
                        refreshStatus(it, item!!)
                    }
                }
                is MsgText -> {
                    val text = temp.getChildAt(0) as MsgText
                    if(text.msgBean == item) {
                        refreshStatus(it, item!!)
                    }
                }
                is MsgAudio -> {
                    val audio = temp.getChildAt(0) as MsgAudio
                    if(audio.msgBean == item) {
                        refreshStatus(it, item!!)
                    }
                }
                is MsgVideo -> {
                    val video = temp.getChildAt(0) as MsgVideo
                    if(video.msgBean == item) {
                        refreshStatus(it, item!!)
                    }
                }
                is MsgFile -> {
                    val file = temp.getChildAt(0) as MsgFile
                    if(file.msgBean == item) {
                        refreshStatus(it, item!!)
                    }
                }
            }
        }
    }

    /**
     * 非普通成员长按头像时先查询权限
     */
    fun checkPermission(item: MsgBean) {
        // Shows a loading state on the activity's trans_layout, then opens the menu from the
        // callback with the sender's forbidden state.
        activity.findViewById<TransLayout>(R.id.trans_layout).showLoading()
        activity.queryForbiddenState(activity.getGroupIdOf(), item.from) { forbidState ->
            activity.findViewById<TransLayout>(R.id.trans_layout).hideLoading()
            showMenu(item, forbidState)
        }
    }

    //显示pop
    @SuppressLint("NotifyDataSetChanged")
    fun showMenu(
        item: MsgBean, forbidState: Int = 0
    ) {
        // memberType tells the sheet the sender's rank: 1 if the sender is the first admin uid, 2
        // if another admin, otherwise 0. Example: admins [u1, u2] with sender u1 gives 1.
        val dialog = ActionSheetDialog(activity).setMessage(0)
        dialog.setFlags(
            activity.isAdminOf(),
            activity.getRoleOf(),
            kind = when {
                // Checking isNotEmpty first keeps the [0] lookup from throwing on an empty admin
                // list.
                activity.getAdminUidsOf().isNotEmpty() -> {
                    when {
                        activity.getAdminUidsOf()[0].equals(item.from) -> {
                            1//群主
                        }
                        activity.getAdminUidsOf().contains(item.from) -> {
                            2//管理员
                        }
                        else -> {
                            0//普通成员
                        }
                    }
                }
                else -> 0
            },
            level = forbidState
        ).setClickListener {
            when (it.id) {
                R.id.tvCancel -> {
                    // The mention name prefers remark, then from_name, then nickname. This order
                    // differs from the nickname shown on the row.
                    val r = when {
                        !item.from_name_remark.isNullOrEmpty() -> {
                            item.from_name_remark
                        }
                        !item.from_name.isNullOrEmpty() -> {
                            item.from_name
                        }
                        else -> {
                            item.nickname
                        }
                    }
                    // The visible "@name " text is appended and the mention is registered with the
                    // sender uid, so the edit box can tie the tag to that uid.
                    activity.findViewById<CustomEditText>(R.id.etContent).editableText.append("@$r ")
                    activity.findViewById<CustomEditText>(R.id.etContent)
                        .putMention("@$r", item.from!!)
                }
                R.id.tvRelSetting -> {//踢人
                    activity.callShowKickConfirm(item)
                }
                // The two forbid entries differ only in the int passed to callForbidItem, 0 for
                // one and Int.MAX_VALUE for the other.
                R.id.tvRelLabel -> {//禁言一天
                    activity.callForbidItem(item, 0)
                }
                R.id.tvContactDel -> {//永久禁言
                    activity.callForbidItem(item, Int.MAX_VALUE)
                }
                R.id.tvCaption -> {//设置管理员
                    // On code 200 the uid joins the activity's admin list if it is not already
                    // there, and a full notifyDataSetChanged redraws every badge. Other codes only
                    // show the server message.
                    activity.setSuperAdmin(item.from!!, activity.getGroupIdOf()!!) { code, msg ->
                        when (code) {
                            200 -> {
                                activity!!.showToast("成功设置管理员")
                                if (!activity.getAdminUidsOf().contains(item.from)) {
                                    activity.getAdminUidsOf().add(item.from)
                                    activity.getAdapterOf().notifyDataSetChanged()
                                }
                            }
                            else -> {
                                activity!!.showToast(msg)
                            }
                        }
                    }
                }
                R.id.tvCaptionAlt -> {//取消管理员
                    // Mirrors setting an admin: on 200 the uid leaves the admin list and all rows
                    // are redrawn so its badge reverts.
                    activity.cancelSuperAdmin(item.from!!, activity.getGroupIdOf()!!) { code, msg ->
                        when (code) {
                            200 -> {
                                activity!!.showToast("取消管理员成功")
                                if (activity.getAdminUidsOf().contains(item.from)) {
                                    activity.getAdminUidsOf().remove(item.from)
                                    activity.getAdapterOf().notifyDataSetChanged()
                                }
                            }
                            else -> {
                                activity!!.showToast(msg)
                            }
                        }
                    }
                }
                else -> {
                    // do nothing
                }
            }
        }.show()
    }

    /**
     * Asks every audio bubble in vhs to redraw its play state, for example after playback starts
     * or stops elsewhere. Errors for a single holder are swallowed so the loop continues.
     */
    fun refreshAudioViews(isForward: Boolean) {
        vhs.forEach { item ->
            //刷新语音播放状态
            try {
                val temp = item.getView(R.id.bubble_container) as ViewGroup
                when (temp.getChildAt(0)) {
                    is MsgAudio -> {
                        (temp.getChildAt(0) as MsgAudio).refreshPlayState()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    //刷新消息状态
    fun refreshStatus(holder: BaseViewHolder, item: MsgBean) {
        // Both icons start hidden so a recycled row does not keep the previous message's icon.
        holder.getView(R.id.read_status).visibility = View.GONE
        holder.getView(R.id.resend_right).visibility = View.GONE

        // msgStatus 1 shows resend_right for every type except txt. msgStatus 2 shows read_status
        // unless the message is a notice.
        if (item.msgStatus == 1 && item.content_type != "txt") {
            holder.getView(R.id.resend_right).visibility = View.VISIBLE
        } else {
            if (item.msgStatus == 2 && item.sub_type != "notice") {
                holder.getView(R.id.read_status).visibility = View.VISIBLE
            }
            holder.getView(R.id.resend_right).visibility = View.GONE
        }

        // For video beans, the thumbnail is reloaded on whatever MsgVideo is currently child 0 of
        // the bubble container.
        if (item.content_type == "video") {
            // 视频消息刷新缩略图
            val bubbleContainer = holder.getView(R.id.bubble_container) as ViewGroup
            val child = bubbleContainer.getChildAt(0)
            if (child is MsgVideo) {
                child.loadThumbnail()
            }
        }
    }


}
