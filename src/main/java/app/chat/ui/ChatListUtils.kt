/*
 * Helpers for the recent-chat list screen. They fill one chat row's avatar, name, channel tag,
 * preview text, time and badge views, and they handle the list's "more" popup menu.
 * bindRecentChatItem calls buildPreviewText to turn the last message into a short bracketed label
 * or its raw text. It then adds the unread count in front and, for non-friend chats, the sender
 * name. Menu clicks are routed by view id to group creation, friend adding or openScanner. A chat
 * counts as muted when its is_disturb flag is 1 or the Disturb argument is true, and the badge,
 * dot, icon and preview prefix all read that combined flag.
 */
package app.chat.ui

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.lorletix.cytrituu.R
import app.score.adapter.BaseViewHolder
import app.dialog.PopupMenuDialog
import app.chat.util.ChatMsgUtils
import app.util.CommonUtils
import app.util.time.TimeFormatter
import com.jalroLia.serveros.db.RecentChatListTable
import com.jalroLia.serveros.extension.isMarshmallowOrLater
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.chat.group.CreateGroupChatActivity
import com.jalroLia.serveros.module.chat.newFriends.NewFriendsActivity
import com.jalroLia.serveros.widget.EmojiTextView
import com.jalroLia.zxing.activity.ScanActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko.internals.AnkoInternals
import java.util.Locale

object ChatListUtils {

    /**
     * 获取内容预览文本（null安全版）
     */
    fun buildPreviewText(
        context: Context,
        contentType: String?,
        content: String?,
        isReadAudio: Boolean
    ): CharSequence {
        // A null content gives an empty preview whatever the type is, and a null or empty type
        // shows the content unchanged.
        if (content == null) return ""
        if (TextUtils.isEmpty(contentType)) return content
        // Known types map to a fixed bracketed label so calls and media never show their raw
        // payload; "call" and "VOICE_CALL" share one label, and unknown types fall through to the
        // content itself.
        return when (contentType) {
            "call",
            "VOICE_CALL" -> "[语音通话]"
            "group_notice" -> "[${context.getString(R.string.string_group_notice)}]"
            "img" -> "[图片]"
            "file" -> "[${context.getString(R.string.string_file)}]"

            "voice" -> {
                // A voice message that has been played gets the HTML-styled audio string; an
                // unplayed one gets a plain bracketed label.
                if (isReadAudio) {
                    // The Html.fromHtml overload with a flags argument exists only from API 24, so
                    // older releases use the one-argument form.
                    if (isNougatOrLater()) {
                        Html.fromHtml(context.resources.getString(R.string.string_audio_html), Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(context.resources.getString(R.string.string_audio_html))
                    }
                } else {
                    "[${context.getString(R.string.string_audio)}]"
                }
            }

            "video" -> "[视频]"
            else -> content
        }
    }
    /**
     * Shows the popup 45dp lower than its default position and passes each clicked view, together
     * with this context, to onMoreDialogClick.
     */
    fun Context.showMoreDialog() {
        PopupMenuDialog(this)
            .setOffsetY(CommonUtils.helper.dpToPx(this, 45f).toInt()) // 向下偏移 45dp
            .setClickListener { view ->
                onMoreDialogClick(this, view)
            }
            .show()
    }
    private fun onMoreDialogClick(context: Context, view: View?) {

        // A null view or any other id does nothing.
        when (view?.id) {
            R.id.llCreateGroupChat -> {
                AnkoInternals.internalStartActivity(context, CreateGroupChatActivity::class.java, arrayOf())
            }
            R.id.llAddFriend -> {
                AnkoInternals.internalStartActivity(context, NewFriendsActivity::class.java, arrayOf())
            }
            R.id.llScan -> openScanner(context)
            else -> {}
        }
    }

    /**
     * 绑定聊天列表项视图数据
     */
    fun Context.bindRecentChatItem(
        helper: BaseViewHolder,
        item: RecentChatListTable,
        Disturb: Boolean
    ) {
        // Loads the avatar as a circular bitmap from the URL after rewriteCdnUrl has swapped hosts
        // for the current line. Friends get the person placeholder, and every other type gets the
        // group one, both while loading and on error.
        Glide.with(this).applyDefaultRequestOptions(RequestOptions()
            .circleCrop()).asBitmap()
            .load(
                ChatMsgUtils.rewriteCdnUrl(item.avatar)
            )
            .apply(RequestOptions()
                .placeholder(if (item.type == "friend") R.drawable.ic_default_avatar else R.drawable.ic_default_group_avatar)
                .error(if (item.type == "friend") R.drawable.ic_default_avatar else R.drawable.ic_default_group_avatar)
            )
            .into(helper.getImageView(R.id.iv_avatar))

        helper.getTextView(R.id.tv_name).text = item.name

        // The trim check hides a channel made only of spaces; a real channel is shown upper-cased
        // with Locale.ROOT so the result does not depend on the device language.
        if (!item.from_channel.isNullOrEmpty() && (item.from_channel.trim().isNotEmpty())) {
            helper.getTextView(R.id.tv_channel).run {
                visibility = View.VISIBLE
                text = item.from_channel.uppercase(Locale.ROOT)
            }
        } else {
            helper.getTextView(R.id.tv_channel).visibility = View.GONE
        }

        (helper.getTextView(R.id.tv_content) as EmojiTextView).applyEmojiText(
            if (TextUtils.isEmpty(item.draft)) {
                // Without a draft the preview is built per chat type; a non-empty draft replaces
                // the whole preview, and the 15 after it is passed on to applyEmojiText.
                when (item.type) {
                    "friend" -> {
                        // For muted chats with unread messages the count moves into the preview as
                        // a prefix capped at "99+": 5 unread gives "[5条]" and 150 gives "[99+条]".
                        // Unmuted chats get no prefix because their badge shows the count.
                        SpannableStringBuilder((if ((item.is_disturb == 1 || Disturb) && item.unread_count > 0) {
                            "["+if (item.unread_count> 99){
                                "99+"
                            }else{
                                item.unread_count.toString()
                            } + "条]"
                        } else {
                            ""
                        })).append(
                            buildPreviewText(
                                this@bindRecentChatItem,
                                item.content_type,
                                item.content,
                                item.isReadAudio
                            )
                        )
                    }
                    else -> {
                        // Non-friend chats also put the sender name and a full-width colon before
                        // the preview, except for call messages. For example, a muted chat with 3
                        // unread, a set fromUserName and type img gives "[3条]", the name, "：" and
                        // "[图片]".
                        SpannableStringBuilder((if ((item.is_disturb == 1 || Disturb) && item.unread_count > 0){
                            "["+if (item.unread_count> 99){
                                "99+"
                            }else{
                                item.unread_count.toString()
                            } + "条]"
                        } else {
                            ""
                        }) + (if (!TextUtils.isEmpty(item.fromUserName) && item.content_type != "call") {
                            item.fromUserName + "："
                        } else "")).append(buildPreviewText(this@bindRecentChatItem, item.content_type, item.content, item.isReadAudio))
                    }

                }
            } else {
                item.draft
            },
            15
        )


        helper.getTextView(R.id.tv_time).text  = TimeFormatter.format(item.timestamp)



        // The numeric badge shows only for unmuted chats with a non-zero count; INVISIBLE keeps
        // its layout space, unlike GONE.
        helper.getView(R.id.tv_unread_count).visibility = if (!(item.is_disturb == 1 || Disturb) && item.unread_count != 0){
            View.VISIBLE
        }else {
            View.INVISIBLE
        }

        // The text is set even while the badge is hidden, and counts above 99 read "99+".
        helper.getTextView(R.id.tv_unread_count).text = if (item.unread_count <= 99){
            item.unread_count.toString()
        }else {
            "99+"
        }
        // Pinned rows (is_top == 1) are marked through the root view's selected state.
        helper.getView(R.id.item_root).isSelected = item.is_top == 1
        helper.getView(R.id.iv_disturb).visibility = if ((item.is_disturb == 1 || Disturb)) View.VISIBLE else View.GONE

        // The activated state is cleared on each bind so a reused row does not keep an earlier
        // value.
        helper.getView(R.id.item_root).isActivated = false

        // The remind label shows when there is a draft or a pending remind; with a draft it reads
        // "[草稿]", otherwise it shows the remind string.
        helper.getView(R.id.tv_remind).visibility = if (TextUtils.isEmpty(item.draft) && !item.isRemind) View.GONE else View.VISIBLE
        helper.getTextView(R.id.tv_remind).text = if (TextUtils.isEmpty(item.draft)) this@bindRecentChatItem.getString(R.string.string_remind) else "[草稿]"
        helper.getView(R.id.iv_online).visibility = if (item.isOnline == 1) {  View.VISIBLE }else{
            View.GONE
        }

        // The offline icon never shows for groups, while the online icon has no type check.
        helper.getView(R.id.iv_offline).visibility = if (item.isOnline != 1 && item.type != "group") {  View.VISIBLE }else{
            View.GONE
        }

        // Muted chats with unread messages get a plain dot instead of the numeric badge, so for a
        // positive count exactly one of the two is visible.
        helper.getView(R.id.iv_unread_dot).visibility = if (!(item.is_disturb == 1 || Disturb) || item.unread_count <= 0){
            View.GONE
        }else{
            View.VISIBLE
        }
    }


    fun openScanner(context: Context) {
        // The camera permission is checked at runtime only from Marshmallow on; earlier releases
        // open ScanActivity directly.
        if (isMarshmallowOrLater()) {
            val permissionGranted = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA)
            if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
                // The context is cast to Activity here, so callers must pass an Activity. Request
                // code 0 is used, and once permission is asked for, the scanner is not opened in
                // this call.
                ActivityCompat.requestPermissions(
                    context as Activity, arrayOf(android.Manifest.permission.CAMERA),
                    0
                )
            } else {
                AnkoInternals.internalStartActivity(context, ScanActivity::class.java, arrayOf())
            }
        } else {
            AnkoInternals.internalStartActivity(context, ScanActivity::class.java, arrayOf())
        }
    }
}
