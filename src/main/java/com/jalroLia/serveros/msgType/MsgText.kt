/*
 * Renders a single text chat message as a bubble and wires up its touch actions. The constructor
 * picks right- or left-side styling from msgBean.orientation, shows the content with web links
 * detected, and attaches a long-press menu and a tap handler. Both handlers live in the companion
 * object and receive the MsgText itself, reading msgBean and isOwner from it. Menu choices go to
 * the hosting context cast to MsgActionCallback, so the view must be created with a context
 * implementing that interface.
 */
package com.jalroLia.serveros.msgType

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.base.ColorRes
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.shared.base.listener.MsgActionListener as MsgActionCallback
import app.chat.util.ChatMsgUtils
import app.league.popup.ItemSelectListener
import app.league.popup.PopItem
import app.league.popup.PopMenuBuilder
import com.jalroLia.serveros.entity.AdminBean
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.other.ShowQuoteTxtAct
import com.jalroLia.serveros.widget.EmojiTextView
import com.jalroLia.serveros.widget.chatPop.PopType
import lib.android.ui.launch.ActivityLauncher

/**
 * An explicit true isPressEnable turns off the long-press menu while still consuming the press;
 * isGroup only reaches the popup's show call, and isOwner only supplies the admin flag for the
 * menu items, false when it is null.
 */
class MsgText(
    context: Context,
    val msgBean: MsgBean,
    isGroup: Boolean = false,
    isPressEnable: Boolean? = null,
    private val isOwner: AdminBean? = null
) : BaseTypeMsgView(context) {
    /**
     * Holds views already found by id, so repeated lookups skip the view-tree search.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private fun findCachedView(id: Int): View? {
        // When findViewById returns null, the non-local return exits with null before getOrPut
        // stores anything, so a missing id is searched again on the next call instead of being
        // cached.
        return viewCache.getOrPut(id) { findViewById<View>(id) ?: return null }
    }

    /**
     * Each access is cast straight to its view type, so the layout from getLayoutId must supply
     * these ids with these types. Content is shown after each carriage return becomes a newline,
     * so "a\r\nb" is displayed as "a\n\nb".
     */
    init {
        // Orientation 1 selects the right-side background, text colour and icon and hides the left
        // icon; every other value, 0 included, gets the left-side styling with the icon visibility
        // mirrored.
        if (msgBean.orientation == 1) {
            (findCachedView(ViewIds.tvContent) as EmojiTextView).setBackgroundResource(DrawableRes.bg_msg_right)
            (findCachedView(ViewIds.tvContent) as EmojiTextView).setTextColor(ContextCompat.getColor(context, ColorRes.msg_text_right))
            (findCachedView(ViewIds.tvContent) as EmojiTextView).setLinkTextColor(-1)
            (findCachedView(ViewIds.ivRight) as ImageView).visibility = View.VISIBLE
            (findCachedView(ViewIds.ivLeft) as ImageView).visibility = View.GONE
        } else {
            (findCachedView(ViewIds.tvContent) as EmojiTextView).setLinkTextColor(ContextCompat.getColor(context, ColorRes.msg_link_left))
            (findCachedView(ViewIds.tvContent) as EmojiTextView).setBackgroundResource(DrawableRes.bg_msg_left)
            (findCachedView(ViewIds.tvContent) as EmojiTextView).setTextColor(ContextCompat.getColor(context, ColorRes.msg_text_left))
            (findCachedView(ViewIds.ivLeft) as ImageView).visibility = View.VISIBLE
            (findCachedView(ViewIds.ivRight) as ImageView).visibility = View.GONE
        }
        (findCachedView(ViewIds.tvContent) as EmojiTextView).setAutoLinkMask(Linkify.WEB_URLS)
        (findCachedView(ViewIds.tvContent) as EmojiTextView).applyEmojiText(msgBean.content.replace("\r", "\n"))
        (findCachedView(ViewIds.tvContent) as EmojiTextView).setOnLongClickListener { v ->
            return@setOnLongClickListener onLongPress(
                isPressEnable,
                context,
                this,
                isGroup,
                v
            )
        }
        (findCachedView(ViewIds.tvContent) as EmojiTextView).setOnClickListener { v -> onQuoteClick(context, this, v) }

    }

    companion object {
        @JvmStatic
        private fun onLongPress(
            isPressEnable: Boolean?,
            context: Context,
            msgText: MsgText,
            isGroup: Boolean,
            view: View,
        ): Boolean {
            // Only an explicit true skips the menu; null and false both fall through to show it.
            if (isPressEnable == true) return true
            val msgBean = msgText.msgBean
            val isOwner = msgText.isOwner
            // Items come from ChatMsgUtils.buildMenuItems using the owner's admin flag, and the
            // popup is shown against this message view with isGroup and the message orientation.
            PopMenuBuilder(context)
                .setItems(
                    ChatMsgUtils.buildMenuItems(
                        context,
                        msgBean,
                        isOwner?.isAdmin
                            ?: false
                    )
                )
                .setListener(object : ItemSelectListener {
                    override fun onItemSelected(pop: PopItem) {
                        // Each recognised type is forwarded with this message to the host
                        // callback; unmatched types do nothing. Every branch casts context again,
                        // so a host without MsgActionCallback fails with ClassCastException only
                        // when an item is picked.
                        when (pop.type) {
                            PopType.Quote -> (context as MsgActionCallback).onQuote(msgText.msgBean)
                            PopType.Forward -> (context as MsgActionCallback).onForwardMsg(msgText.msgBean)

                            PopType.Delete -> (context as MsgActionCallback).onDeleteMsg(msgText.msgBean)

                            PopType.DeleteAll -> (context as MsgActionCallback).onDeleteOther(msgText.msgBean)

                            PopType.WithDraw -> (context as MsgActionCallback).onRevoke(msgText.msgBean)
                            PopType.Copy -> {
                                val clipboard =
                                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val clip =
                                    ClipData.newPlainText("Label", msgText.msgBean.content)
                                // Copies the raw msgBean.content, so carriage returns that the
                                // bubble shows as newlines are copied unchanged.
                                clipboard.setPrimaryClip(clip)
                                (context as MsgActionCallback).onToast("\u590d\u5236\u6210\u529f")
                            }
                            PopType.MultipleSelect -> {
                                // The message is marked checked before the host enters select
                                // mode, so it starts out selected.
                                msgText.msgBean.isChecked = true
                                (context as MsgActionCallback).enterSelectMode()
                            }
                            PopType.Collection -> (context as MsgActionCallback).onCollect(msgText.msgBean)
                            else -> {

                            }
                        }


                    }
                })
                .show(msgText, isGroup, msgText.msgBean.orientation)
            // Consumed, as the other bubbles do, so the tap handler does not also run on release.
            return true
        }

        /**
         * Runs on every tap regardless of isPressEnable and ignores the tapped view, passing the
         * full content under the "content" key.
         */
        private fun onQuoteClick(context: Context, msgText: MsgText, view: View) {
            ActivityLauncher.start(
                context, ShowQuoteTxtAct::class.java, arrayOf("content" to msgText.msgBean.content)
            )
        }
    }


    /**
     * The returned layout must contain the tvContent, ivLeft and ivRight ids that init looks up.
     */
    override fun getLayoutId() = LayoutIds.item_msg_text
}
