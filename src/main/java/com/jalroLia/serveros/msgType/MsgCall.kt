/*
 * Draws a call-record message as a text bubble with a call icon set inside the text. Tapping a
 * friend call record opens a voice call. The init block styles the bubble by orientation, picks
 * the icon from the content, and places it in padded text with an image span. Taps and long
 * presses on the whole view go to the companion handlers. One starts the call screen; the other
 * shows a menu where only Delete has an action. Both go through the hosting Context.
 */
package com.jalroLia.serveros.msgType

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.base.AnimRes
import app.base.ColorRes
import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.chat.util.ChatMsgUtils
import app.league.popup.ItemSelectListener
import app.league.popup.PopItem
import app.league.popup.PopMenuBuilder
import app.shared.base.listener.MsgActionListener as ChatMsgActionListener
import com.jalroLia.serveros.util.span.CenteredImageSpan as IconSpan
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.chat.VoiceCallActivity
import com.jalroLia.serveros.module.live.LiveActivity
import com.jalroLia.serveros.widget.EmojiTextView
import com.jalroLia.serveros.widget.chatPop.PopType

/**
 * uid is passed as it is as the call screen's id extra and may be null. When isPressEnable is
 * true, tap and long press are disabled.
 */
@SuppressLint("ViewConstructor")
class MsgCall(
    context: Context,
    val msgBean: MsgBean,
    val uid: String? = null,
    isPressEnable: Boolean? = null
) : BaseTypeMsgView(context) {

    override fun getLayoutId(): Int
        = LayoutIds.msg_call

    init {
        (findViewById(ViewIds.callContent) as EmojiTextView).setTextIsSelectable(false)
        // Only orientation 1 gets the right-hand style here. Every other value, not only 0, is
        // drawn on the left.
        if (msgBean.orientation == 1) {
            (findViewById(ViewIds.callContent) as EmojiTextView).setBackgroundResource(DrawableRes.bg_chat_right)
            (findViewById(ViewIds.callContent) as EmojiTextView).setTextColor(
                ContextCompat.getColor(context, ColorRes.chat_text_right)
            )

            (findViewById(ViewIds.callRightMark) as ImageView).visibility = View.VISIBLE
            (findViewById(ViewIds.callLeftMark) as ImageView).visibility = View.GONE
        } else {
            (findViewById(ViewIds.callContent) as EmojiTextView).setBackgroundResource(DrawableRes.bg_chat_left)
            (findViewById(ViewIds.callContent) as EmojiTextView).setTextColor(
                ContextCompat.getColor(context, ColorRes.chat_text_left)
            )

            (findViewById(ViewIds.callLeftMark) as ImageView).visibility = View.VISIBLE
            (findViewById(ViewIds.callRightMark) as ImageView).visibility = View.GONE
        }
        // Content that contains the literal 拒绝 gets the rejected-call icon on either side.
        // Otherwise the icon follows orientation.
        val drawable = if ((msgBean.content.contains("拒绝"))){
            DrawableIds.ic_call_rejected
        }else {
            if (msgBean.orientation == 1) {
                DrawableIds.ic_call_right
            } else {
                DrawableIds.ic_call_left
            }
        }
        val imageSpan = IconSpan(context, drawable)

        // Two spaces pad each side. The icon replaces one outer space, and the inner space
        // separates it from the text. For example, content of 10 characters gives length 14, so a
        // right-side span covers index 13 to 14 and a left-side span covers 0 to 1. Empty content
        // still gives a four-character string to span.
        val builder = SpannableStringBuilder("  " + msgBean.content + "  ")
        if (msgBean.orientation == 1) {
            builder.setSpan(imageSpan, builder.length - 1, builder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        } else {
            builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        (findViewById(ViewIds.callContent) as EmojiTextView).text = builder

        // Here the listeners go on the whole view, not on a bubble child as in the audio view.
        setOnClickListener {
            onCallClick(isPressEnable, this, context, it)
        }
        setOnLongClickListener {
            onCallLongClick(
                isPressEnable,
                context,
                this, it
            )
        }
    }

    companion object {
        fun onCallClick(isPressEnable: Boolean?, singleMessageHolder: MsgCall, context: Context, it: View) {
            if (isPressEnable == true) {
                return
            }
            // Only friend call records react to taps; taps on other types do nothing.
            if (singleMessageHolder.msgBean.type == "friend") {
                // Any running LiveActivity instance is closed before the call screen opens.
                LiveActivity.getInstance()?.closeActivity()
                context.startActivity(
                    Intent(
                        context, VoiceCallActivity::class.java
                    ).putExtra("id", singleMessageHolder.uid).putExtra("type", "friend")
                        .apply {
                            // SINGLE_TOP reuses a call screen already on top. The Context is cast
                            // to Activity for the transition below, so a non-Activity context
                            // throws there after the call screen has already started.
                            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                )
                (context as android.app.Activity).overridePendingTransition(
                    AnimRes.call_enter,
                    0
                )
            }
        }

        /** 长按气泡操作 */
        fun onCallLongClick(
            isPressEnable: Boolean?,
            context: Context,
            msgCall: MsgCall,
            v: View
        ): Boolean {
            // The long press is consumed even when disabled, so no click fires after it.
            if (isPressEnable == true) {
                return true
            }
            // The menu items are built without the admin flag, and the popup is shown with
            // popupFlag false. Only Delete is acted on, through the Context cast to the message
            // action listener.
            PopMenuBuilder(context)
                .setItems(ChatMsgUtils.buildMenuItems(context, msgCall.msgBean))
                .setListener(object : ItemSelectListener {
                    override fun onItemSelected(pop: PopItem) {
                        when (pop.type) {
                            PopType.Delete -> (context as ChatMsgActionListener).onDeleteMsg(msgCall.msgBean)
                            else -> {}
                        }
                    }
                }).show(msgCall, false, msgCall.msgBean.orientation)
            return true
        }
    }
}
