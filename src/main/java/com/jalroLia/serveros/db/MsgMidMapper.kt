/*
 * Singleton function returning a message bean's mid, usable as a (MsgBean) -> CharSequence.
 */
package com.jalroLia.serveros.db

import com.jalroLia.serveros.entity.msg.MsgBean
import kotlin.jvm.internal.Lambda

object MsgMidMapper : Lambda<CharSequence>(1), (MsgBean) -> CharSequence {
    override fun invoke(bean: MsgBean): CharSequence {
       return bean.mid
    }
}
