/*
 * Function object that creates a new, empty mutable message list on each call.
 */
package com.jalroLia.serveros.module.chat

import com.jalroLia.serveros.entity.msg.MsgBean

object MessageListFactory : () -> ArrayList<MsgBean> {
    override fun invoke(): ArrayList<MsgBean> = arrayListOf()
}
