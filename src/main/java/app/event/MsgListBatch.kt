/*
 * Carries a MsgBean list with its target string and type string.
 */
package app.event

import com.jalroLia.serveros.entity.msg.MsgBean

class MsgListBatch(val msg: List<MsgBean>, val to: String, val type: String) //type: personal,group
