/*
 * Returns a fresh empty MsgBean list on every invocation.
 */
package com.jalroLia.serveros.module.live

import com.jalroLia.serveros.entity.msg.MsgBean

private object MsgListFactory : () -> ArrayList<MsgBean> {
    override fun invoke() = ArrayList<MsgBean>()
}
