/*
 * Holds one MsgBean as msg; same shape as MsgEvent, but a distinct type.
 */
package app.event

import com.jalroLia.serveros.entity.msg.MsgBean

class MsgWrapper(val msg: MsgBean)
