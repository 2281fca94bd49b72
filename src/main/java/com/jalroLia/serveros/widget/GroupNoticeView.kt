/*
 * Shows a group notice as a banner that stays hidden until bind supplies a message. The close
 * button and a tap on the banner both write the message's mid into the group details found by
 * msg.to, as nearbyNoticeMid. They then hide the banner. A tap also opens
 * GroupNoticeDetailsActivity with the message under the key "data".
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import app.base.ViewIds
import app.base.LayoutIds

import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.chat.group.GroupNoticeDetailsActivity

import org.jetbrains.anko.internals.AnkoInternals

class GroupNoticeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {

    init {
        visibility = View.GONE
        this.findViewById<TextView>(ViewIds.tvClose).setOnClickListener { onDismissClick(context, it) }
        this.setOnClickListener { onNoticeClick(context, it) }
    }

    /**
     * Null until bind runs. Until then the close button only hides the view and a banner tap does
     * nothing.
     */
    private var notice: MsgBean? = null

    override fun getLayoutId(): Int {
        return LayoutIds.layoutGroupNotice
    }

    fun bind(msgBean: MsgBean) {
        this.notice = msgBean
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(ViewIds.tvNoticeContent).text = msgBean.content
    }

    private fun onDismissClick(context: Context, v: View) {
        // If no group details exist for msg.to, nothing is stored, but the banner is still hidden
        // below.
        notice?.let { msg ->
            DbDao.getOrCreate(context.applicationContext)
                .getGroupDetailsByGid(msg.to)
                ?.apply {
                    nearbyNoticeMid = msg.mid
                    DbDao.getOrCreate(context.applicationContext)
                        .updateGroupDetails(this)
                }
        }
        visibility = View.GONE
    }

    private fun onNoticeClick(context: Context, v: View) {
        notice?.let { msg ->

            AnkoInternals.internalStartActivity(
                context, GroupNoticeDetailsActivity::class.java,
                arrayOf("data" to msg)
            )
            // The mid is stored after the activity is started. Unlike the close button, the banner
            // is hidden here only when a notice is set.
            DbDao.getOrCreate(context.applicationContext)
                .getGroupDetailsByGid(msg.to)
                ?.apply {
                    nearbyNoticeMid = msg.mid
                    DbDao.getOrCreate(context.applicationContext)
                        .updateGroupDetails(this)
                }
            visibility = View.GONE
        }
    }
}
