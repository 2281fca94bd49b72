package app.shared.base.listener

import com.jalroLia.serveros.entity.msg.MsgBean

/**
 * What a message view asks of the chat screen that hosts it: the views cast their context to
 * this, so every chat host implements it.
 */
interface MsgActionListener {
    fun onToast(str: String?)
    fun onMsgLongClick(bean: MsgBean?)
    /** Delete the message on this device. */
    fun onDeleteMsg(bean: MsgBean?)
    /** Open an image or video; position tells which kind of media view asked. */
    fun onMediaClick(bean: MsgBean?, position: Int)
    fun onForwardMsg(bean: MsgBean?)
    /** Withdraw a sent message. */
    fun onRevoke(bean: MsgBean?)
    /** Add the message to the collection. */
    fun onCollect(bean: MsgBean?)
    /** Delete the message for everyone in the chat. */
    fun onDeleteOther(bean: MsgBean?)
    fun enterSelectMode()
    /** Quote the message in the input panel; hosts without an input panel ignore it. */
    fun onQuote(bean: MsgBean?) {}
}
