/*
 * Renders a group-notice bubble whose background, icons, text colours and marker side depend on
 * the message orientation. A tap opens GroupNoticeDetailsActivity with the whole message, and a
 * long press offers a menu in which only deletion is acted upon.
 */
package com.jalroLia.serveros.msgType

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.ColorRes
import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.shared.base.listener.MsgActionListener as MessageActionCallback
import app.chat.util.ChatMsgUtils
import app.league.popup.ItemSelectListener
import app.league.popup.PopItem
import app.league.popup.PopMenuBuilder
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.chat.group.GroupNoticeDetailsActivity
import com.jalroLia.serveros.widget.chatPop.PopType
import lib.android.ui.launch.ActivityLauncher

class MsgGroupNotice(context: Context, val msgBean: MsgBean) :
    BaseTypeMsgView(context) {

    override fun getLayoutId() = LayoutIds.msg_group_notice

    init {
        // Orientation 1 uses the right-side background and icons with white text; any other value
        // uses the left-side set with a colour resource for the title and a fixed dark colour for
        // the content.
        if (msgBean.orientation == 1) {
            findViewById<LinearLayout>(ViewIds.notice_layout).setBackgroundResource(DrawableRes.bg_notice_right)
            findViewById<ImageView>(ViewIds.notice_icon).setImageResource(DrawableIds.ic_notice_right)
            findViewById<TextView>(ViewIds.notice_content).setTextColor(Color.WHITE)
            findViewById<TextView>(ViewIds.notice_title).setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, DrawableIds.ic_notice_title_right), null, null, null
            )
            findViewById<TextView>(ViewIds.notice_title).setTextColor(Color.WHITE)
            findViewById<ImageView>(ViewIds.notice_left_mark).visibility = GONE
            findViewById<ImageView>(ViewIds.notice_right_mark).visibility = VISIBLE
        } else {
            findViewById<TextView>(ViewIds.notice_title).setTextColor(
                ContextCompat.getColor(
                    context,
                    ColorRes.notice_title_text
                )
            )
            findViewById<TextView>(ViewIds.notice_title).setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, DrawableIds.ic_notice_title_left), null, null, null
            )
            findViewById<TextView>(ViewIds.notice_content).setTextColor(Color.parseColor("#222222"))
            findViewById<ImageView>(ViewIds.notice_icon).setImageResource(DrawableIds.ic_notice_left)
            findViewById<LinearLayout>(ViewIds.notice_layout).setBackgroundResource(DrawableRes.bg_notice_left)
            findViewById<ImageView>(ViewIds.notice_left_mark).visibility = VISIBLE
            findViewById<ImageView>(ViewIds.notice_right_mark).visibility = GONE
        }
        // The content text is set after the styling, whatever the orientation.
        findViewById<TextView>(ViewIds.notice_content).text = msgBean.content
        setOnClickListener { onClick() }
        setOnLongClickListener { onLongClick() }
    }

    private fun onClick() {
        // The whole MsgBean travels as the "data" extra, so the detail screen gets every field
        // rather than just the text.
        ActivityLauncher.start(
            this.context,
            GroupNoticeDetailsActivity::class.java,
            "data" to msgBean
        )
    }

    private fun onLongClick(): Boolean {
        // The menu is built without the admin flag that the file and photo bubbles pass.
        val menus = ChatMsgUtils.buildMenuItems(this.context, msgBean)
        PopMenuBuilder(this.context).setItems(menus).setListener(object : ItemSelectListener {
            override fun onItemSelected(pop: PopItem) {
                // Only Delete is acted upon, via the host context cast to MessageActionCallback;
                // any other entry the menu lists does nothing.
                when (pop.type) {
                    PopType.Delete -> {
                        (context as MessageActionCallback).onDeleteMsg(msgBean)
                    }
                    else -> {}
                }
            }
        }).show(this, position = msgBean.orientation)
        return true
    }
}
