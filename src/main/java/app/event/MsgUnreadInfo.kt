/*
 * Wraps a MsgBean with a type defaulting to 0 and a nullable unreadCount.
 */
package app.event

import com.jalroLia.serveros.entity.msg.MsgBean

class MsgUnreadInfo(val data: MsgBean, val type: Int = 0, val unreadCount: Int? = null)
