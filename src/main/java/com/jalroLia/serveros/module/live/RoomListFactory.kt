/*
 * Returns a fresh empty RoomBean list on every invocation.
 */
package com.jalroLia.serveros.module.live

import com.jalroLia.serveros.entity.RoomBean

private object RoomListFactory : () -> ArrayList<RoomBean> {
    override fun invoke() = ArrayList<RoomBean>()
}
