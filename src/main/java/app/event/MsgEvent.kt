/*
 * Wraps one MsgBean in a read-only msg property.
 */
package app.event

import com.jalroLia.serveros.entity.msg.MsgBean

class MsgEvent(val msg: MsgBean)
