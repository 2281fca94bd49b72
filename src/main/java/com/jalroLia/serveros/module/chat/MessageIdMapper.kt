/*
 * Function object that returns a message bean's mid unchanged.
 */
package com.jalroLia.serveros.module.chat

import com.jalroLia.serveros.entity.msg.MsgBean

object MessageIdMapper : (MsgBean) -> CharSequence {
    override fun invoke(it: MsgBean) = it.mid
}
