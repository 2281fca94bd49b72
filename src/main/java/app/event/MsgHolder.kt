package app.event

import com.jalroLia.serveros.entity.msg.MsgBean

/**
 * 消息载体事件
 */
class MsgHolder(val data: MsgBean)
